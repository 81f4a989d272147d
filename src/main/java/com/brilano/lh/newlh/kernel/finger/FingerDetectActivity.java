/*
 * Hosts a finger-detection flow as a series of full-screen fragments in one container, starting
 * with a hint screen. Fragments drive the flow by calling the FingerDetectView methods this class
 * implements, and each call either swaps the current fragment through showFragment or ends the
 * activity. Every switch first pops the whole back stack, so one fragment is kept at a time. A
 * back press or a leave-dialog choice decides between staying and finishing, and the activity also
 * finishes itself whenever it is stopped.
 */
package com.brilano.lh.newlh.kernel.finger;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicActivity;
import com.brilano.lh.newlh.kernel.finger.fragment.FingerPositionDoneFragment;
import com.brilano.lh.newlh.kernel.finger.fragment.FingerScrollPositionFragment;
import com.brilano.lh.newlh.kernel.finger.fragment.FingerShowHintFragment;
import com.brilano.lh.newlh.kernel.finger.fragment.KernelFingerDetectFragment;
import com.brilano.lh.newlh.kernel.measure.MeasureActivity;
import com.brilano.util.ViewClick;

import java.util.Objects;

public class FingerDetectActivity extends BasicActivity implements FingerDetectView {


    /**
     * Read from the launching intent's come_from_first_key extra and passed on only to the
     * position-done fragment; stays false when the extra is absent.
     */
    private boolean comeFromFirstKey = false;

    /**
     * Time in milliseconds of the last back press that was acted on; 0 means none yet, so the
     * first press passes the debounce.
     */
    private long lastBackPressTime = 0;

    private void initData() {
    }

    private void setViewValue() {
        // Extras are null when the activity is started without any, hence the null check before
        // reading the flag.
        BaseBundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("come_from_first_key"))
            comeFromFirstKey = bundle.getBoolean("come_from_first_key");

        // The hint screen is the first fragment shown on every launch.
        showFragment("Finger_Detect_Show_Hint_Fragment_Tag");
    }

    private void setViewListener() {

    }

    private void showFragment(String whichFragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Pops every back-stack entry, including the first, before the new fragment is added, so
        // the previous screen is removed rather than left underneath; both operations are queued
        // and run in this order.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment;
        switch (whichFragment) {
            case "Finger_Detect_Fragment_Tag":
                fragment = new KernelFingerDetectFragment();
                break;
            case "Finger_Detect_Show_Hint_Fragment_Tag":
                fragment = new FingerShowHintFragment();
                break;
            // Only this screen receives the come_from_first_key flag, as a fragment argument the
            // fragment reads when it is attached.
            case "Finger_Position_Done_Fragment_Tag":
                fragment = new FingerPositionDoneFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("come_from_first_key", comeFromFirstKey);
                fragment.setArguments(bundle);
                break;
            case "Finger_Scroll_Fragment_Tag":
                fragment = new FingerScrollPositionFragment();
                break;
            // Unknown tags fall back to the hint screen.
            default:
                fragment = new FingerShowHintFragment();
        }
        // Adds rather than replaces, relying on the pop above to clear the container; the tag both
        // names the back-stack entry and lets onBackPressed find the fragment. The same animator
        // resource fills all four enter, exit, pop-enter and pop-exit slots.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing)
                .add(R.id.finger_detect_fragment_container,fragment,whichFragment)
                .addToBackStack(whichFragment)
                .commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 先隐藏标题栏

        // 再隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The content view is set after the window feature and flags, since requestWindowFeature
        // has to be called before setContentView.
        setContentView(R.layout.activity_finger_detect);

        applyEdgeToEdge();

        initData();
        setViewValue();
        setViewListener();
    }

    @Override
    public void openCameraToDetectFinger() {
        showFragment("Finger_Detect_Fragment_Tag");
    }

    @Override
    public void cancelFingerFlow() {
        finish();
    }

    @Override
    public void jumpToMeasurePage() {

        // Finishes this activity before starting MeasureActivity, so the finger flow is not left
        // on the task stack under the measure page.
        cancelFingerFlow();

        Intent intent = new Intent();
        intent.setClass(this, MeasureActivity.class);
        startActivity(intent);
    }

    @Override
    public void jumpToFingerPositionDonePage() {
        showFragment("Finger_Position_Done_Fragment_Tag");
    }

    @Override
    public void jumpToFingerScrollPage() {
        showFragment("Finger_Scroll_Fragment_Tag");
    }

    private Dialog leaveDialog;

    /**
     * Shared by both leave-dialog buttons: continue only dismisses the dialog, while give up
     * finishes the whole activity.
     */
    private ViewClick dialogClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            int vId = view.getId();
            switch (vId) {
                case R.id.custom_dialog_leave_btn_continue: {
                    leaveDialog.dismiss();
                    break;
                }
                case R.id.custom_dialog_leave_txt_btn_giveup: {
                    cancelFingerFlow();
                    break;
                }
            }
        }
    };

    @Override
    public void onBackPressed() {

        // ignore back presses that come too quickly after the previous one
        if (Math.abs(System.currentTimeMillis() - lastBackPressTime) < 500L) {
            return;
        }
        lastBackPressTime = System.currentTimeMillis();

        Fragment showHintFrag = getSupportFragmentManager().findFragmentByTag("Finger_Detect_Show_Hint_Fragment_Tag");
        Fragment detectFrag = getSupportFragmentManager().findFragmentByTag("Finger_Detect_Fragment_Tag");
        Fragment scrollFrag = getSupportFragmentManager().findFragmentByTag("Finger_Scroll_Fragment_Tag");
        // The leave dialog guards the hint, camera and scroll screens; on the position-done
        // screen, or with no tagged fragment found, back finishes directly.
        if (showHintFrag != null || detectFrag != null || scrollFrag != null) {
            showLeaveDialog();
        } else {
            finish();
        }
    }

    private void showLeaveDialog() {
        // Keeps a second dialog from stacking on a visible one; a dismissed dialog is replaced by
        // a fresh instance.
        if (null != leaveDialog && leaveDialog.isShowing()) {
            return;
        }

        leaveDialog = new Dialog(mContext, R.style.PauseDialog);
        leaveDialog.setContentView(R.layout.custom_leave_dialog);

        // A ColorDrawable of 0 is fully transparent, letting the dialog layout draw its own
        // background.
        Objects.requireNonNull(leaveDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
        TextView tv = leaveDialog.findViewById(R.id.custom_dialog_leave_txt_btn_giveup);
        Button btn = leaveDialog.findViewById(R.id.custom_dialog_leave_btn_continue);
        tv.setOnClickListener(dialogClickListener);
        btn.setOnClickListener(dialogClickListener);

        leaveDialog.show();
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity
        // that owns it.
        if (leaveDialog != null && leaveDialog.isShowing()) {
            leaveDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, such as moving to the background, ends the flow, so a later launch begins
        // again at the hint screen.
        cancelFingerFlow();
    }
}
