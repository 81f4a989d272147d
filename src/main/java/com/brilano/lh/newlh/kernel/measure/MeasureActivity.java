/*
 * Hosts the measurement flow as a stack of full-screen fragments in one container, and carries out
 * the MeasureView navigation requests those pages make. Most page changes go through
 * switchFragment, which clears the back stack and adds the new page. The record and out-result
 * pages are instead stacked over the current page, so onBackPressed can pop them. Leaving the
 * screen (onStop) finishes the activity, and some requests hand off to other activities.
 */
package com.brilano.lh.newlh.kernel.measure;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicActivity;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.HomeActivity;
import com.brilano.lh.newlh.home.outerFragment.result.OutResultFragment;
import com.brilano.lh.newlh.kernel.finger.FingerDetectActivity;
import com.brilano.lh.newlh.kernel.measure.fragment.KernelShowRecordFragment;
import com.brilano.lh.newlh.kernel.measure.fragment.KernelShowResultFragment;
import com.brilano.lh.newlh.kernel.measure.fragment.MeasureReadyOneFragment;
import com.brilano.lh.newlh.kernel.measure.fragment.MeasureReadyTwoFragment;
import com.brilano.lh.newlh.kernel.measure.fragment.MeasuringFragment;
import com.brilano.lh.newlh.kernel.measure.fragment.RemoveCoverFragment;
import com.brilano.lh.newlh.kernel.measure.fragment.WaitFiveMinFragment;
import com.brilano.lh.newlh.kernel.measure.item.ResultItem;
import com.brilano.lh.newlh.registerOrLogin.register.NewRegisterActivity;

public class MeasureActivity extends BasicActivity implements MeasureView {
    /**
     * Time of the last back press that was handled. It starts at 0, so the first press is never
     * ignored.
     */
    private long lastBackPressTime = 0;

    public MeasureActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_measure);
        applyEdgeToEdge();

        initData();
        setViewValue();
        setViewListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, including going to the background, ends the measurement flow rather than
        // leaving it to be resumed.
        leaveMeasureFlow();
    }

    @Override
    public void leaveMeasureFlow() {
        finish();
    }

    /**
     * Each tag is used both as the fragment tag and as its back stack entry name, which is what
     * lets onBackPressed find and pop a page by tag.
     */
    private static final String MEASURE_REMOVE_COVER_FRAGMENT_TAG = "Measure_Remove_Cover_Fragment_Tag";
    private static final String MEASURING_FRAGMENT_TAG = "Measuring_Fragment_Tag";
    private static final String MEASURE_WAIT_FIVE_FRAGMENT_TAG = "Measure_Wait_Five_Fragment_Tag";
    private static final String MEASURE_KERNEL_SHOW_RECORD_FRAGMENT_TAG = "Measure_Kernel_Show_Record_Fragment_Tag";
    private static final String HOME_OUT_RESULT_FRAGMENT_TAG = "Home_Out_Result_Fragment_Tag";
    private static final String MEASURE_KERNEL_SHOW_RESULT_FRAGMENT_TAG = "Measure_Kernel_Show_Result_Fragment_Tag";
    private static final String MEASURE_READY_ONE_FRAGMENT_TAG = "Measure_Ready_One_Fragment_Tag";
    private static final String MEASURE_READY_TWO_FRAGMENT_TAG = "Measure_Ready_Two_Fragment_Tag";

    private void initData() {

    }

    private void setViewListener() {

    }

    private void setViewValue() {
        // The flow always starts on the wait page.
        switchFragment(MEASURE_WAIT_FIVE_FRAGMENT_TAG, null);
    }

    @Override
    public void callToast(String msg, boolean isLong) {
        showToast(msg, isLong);
    }

    @Override
    public void jumpToMeasureReadyOnePage() {
        switchFragment(MEASURE_READY_ONE_FRAGMENT_TAG, null);
    }

    @Override
    public void jumpToMeasureReadyTwoPage() {
        switchFragment(MEASURE_READY_TWO_FRAGMENT_TAG, null);
    }

    @Override
    public void jumpToMeasuringPage() {
        switchFragment(MEASURING_FRAGMENT_TAG, null);
    }

    @Override
    public void jumpToRemoveCoverPage() {
        switchFragment(MEASURE_REMOVE_COVER_FRAGMENT_TAG, null);
    }

    @Override
    public void openRecordPage() {
        switchFragment(MEASURE_KERNEL_SHOW_RECORD_FRAGMENT_TAG, null);
    }

    @Override
    public void openRegisterPage() {
        startActivity(new Intent().setClass(mContext, NewRegisterActivity.class));
        // Set before finishing so the finish that follows skips the tracker's leave-page log.
        mTracker.setSkipLeaveLog(true);
        // Also closes the home screen through its static reference, when one is set, so register
        // replaces the whole flow.
        if(HomeActivity.HOME_ACTIVITY != null){
            HomeActivity.HOME_ACTIVITY.finish();
        }
        finish();
    }

    @Override
    public void resetFrontCamera() {
        // Restarts the finger detection step in its own activity and drops this one.
        startActivity(new Intent().setClass(this, FingerDetectActivity.class));
        finish();
    }

    @Override
    public void showResultPage(int lung_s_bro_border_middle, long testTime, float pef) {
        switchFragment(MEASURE_KERNEL_SHOW_RESULT_FRAGMENT_TAG,
                new ResultItem(lung_s_bro_border_middle, testTime, false, pef));
    }

    @Override
    public void openOutResultPage(int lung_s_bro_border_middle, long testTime, float pef) {
        switchFragment(HOME_OUT_RESULT_FRAGMENT_TAG,
                new ResultItem(lung_s_bro_border_middle, testTime, false, pef));
    }

    @Override
    public void onBackPressed() {
        long timePressed = System.currentTimeMillis();
        // Math.abs keeps a clock that moved backwards from blocking back presses. Presses within
        // 500 ms of the last handled one are ignored.
        long interval = Math.abs(timePressed - lastBackPressTime);

        if (interval < 500) {
            return;
        }

        lastBackPressTime = timePressed;

        Fragment recordFragment = getSupportFragmentManager().findFragmentByTag(MEASURE_KERNEL_SHOW_RECORD_FRAGMENT_TAG);
        Fragment resultFragment = getSupportFragmentManager().findFragmentByTag(HOME_OUT_RESULT_FRAGMENT_TAG);

        // Out-result is checked first. Flag 1 is POP_BACK_STACK_INCLUSIVE, so the named entry and
        // everything above it are removed, which shows the page underneath again.
        if (resultFragment != null) {
            getSupportFragmentManager().popBackStack(HOME_OUT_RESULT_FRAGMENT_TAG, 1);
        } else if (recordFragment != null) {
            getSupportFragmentManager().popBackStack(MEASURE_KERNEL_SHOW_RECORD_FRAGMENT_TAG, 1);
        } else {
            // Any other page is the base of a cleared stack, so back leaves the activity.
            finish();
        }
    }

    /**
     * Maps the tag to a fragment and adds it with that tag. itemObj is read only for the two
     * result tags and must be a ResultItem for them.
     */
    private void switchFragment(String fragmentTAG, Object itemObj) {
        //宣告Fragment、切換Fragment
        if (!fragmentTAG.equals(MEASURE_KERNEL_SHOW_RECORD_FRAGMENT_TAG) && !fragmentTAG.equals(HOME_OUT_RESULT_FRAGMENT_TAG)) {
            // Clearing the stack first leaves only one main page at a time. For example,
            // jumpToMeasuringPage removes the wait page, while openRecordPage keeps the page under
            // it.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        BasicFragment fragment = null;

        // Tags map to codes 1 to 8. An unknown tag stays -1 and falls to the default case.
        int switchFragment = -1;
        switch (fragmentTAG) {
            case MEASURE_REMOVE_COVER_FRAGMENT_TAG:
                switchFragment = 1;
                break;
            case MEASURING_FRAGMENT_TAG:
                switchFragment = 2;
                break;
            case MEASURE_WAIT_FIVE_FRAGMENT_TAG:
                switchFragment = 3;
                break;
            case MEASURE_KERNEL_SHOW_RECORD_FRAGMENT_TAG:
                switchFragment = 4;
                break;
            case HOME_OUT_RESULT_FRAGMENT_TAG:
                switchFragment = 5;
                break;
            case MEASURE_KERNEL_SHOW_RESULT_FRAGMENT_TAG:
                switchFragment = 6;
                break;
            case MEASURE_READY_ONE_FRAGMENT_TAG:
                switchFragment = 7;
                break;
            case MEASURE_READY_TWO_FRAGMENT_TAG:
                switchFragment = 8;
                break;
            default:
                break;
        }
        switch (switchFragment) {
            case 1:
                fragment = new RemoveCoverFragment();
                break;
            case 2:
                fragment = new MeasuringFragment();
                break;
            case 3:
                fragment = new WaitFiveMinFragment();
                break;
            case 4:
                fragment = new KernelShowRecordFragment();
                break;
            case 5:
                fragment = OutResultFragment.newInstance((ResultItem) itemObj);
                break;
            case 6:
                fragment = KernelShowResultFragment.newInstance((ResultItem) itemObj);
                break;
            case 7:
                fragment = new MeasureReadyOneFragment();
                break;
            case 8:
                fragment = new MeasureReadyTwoFragment();
                break;
            default:
                // Unknown tags still get a page: a WaitFiveMinFragment, added under the unknown
                // tag.
                fragment = new WaitFiveMinFragment();
                break;
        }

        FragmentTransaction transaction = null;
        // Only the out-result page slides in and out from the right. All other pages switch
        // without motion.
        if (fragmentTAG.equals(HOME_OUT_RESULT_FRAGMENT_TAG)) {
            transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_anim_slide_right_in,
                    R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing,
                    R.animator.fragment_anim_slide_right_out);
        } else {
            transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_anim_slide_do_nothing,
                    R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing,
                    R.animator.fragment_anim_slide_do_nothing);
        }

        // The add uses add rather than replace, so the stacked record and result pages cover the
        // page below without removing it.
        transaction.add(R.id.measure_fragment_container, fragment, fragmentTAG).addToBackStack(fragmentTAG).commit();
    }

}
