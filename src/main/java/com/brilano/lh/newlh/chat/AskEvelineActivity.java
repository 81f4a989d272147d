/*
 * Hosts the Ask Eveline screen and picks which fragment it shows. If the cached user email passes
 * isValidText, the chat fragment is added; otherwise a fragment asks the user to register. Both
 * fragments call back through AskEvelineCallbackView to show toasts, toggle the loading overlay,
 * open registration or close the page. The back key finishes the activity instead of popping the
 * fragment back stack.
 */
package com.brilano.lh.newlh.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicActivity;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.chat.fragment.AskEvelineFragment;
import com.brilano.lh.newlh.chat.fragment.AskEvelineNeedToRegisterFragment;
import com.brilano.lh.newlh.registerOrLogin.register.NewRegisterActivity;
import com.brilano.util.CacheTools;

public class AskEvelineActivity extends BasicActivity implements AskEvelineCallbackView{

    private long lastBackPressTime = 0;

    // Views
    private FrameLayout loadingArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_eveline);
        applyEdgeToEdge();
        bindViews();
        // Fragments are added only on a fresh start. A restored instance gets its fragments back
        // from the fragment manager, and adding them again would stack a duplicate, so only the
        // status bar is set again.
        if (savedInstanceState == null) {
            setViewValue();
        } else {
            setStatusBar(true);
        }
        setViewListener();
    }

    /**
     * Every branch sets the status bar the same way, and an unknown tag falls back to the chat
     * fragment. The fragment is added on top, not swapped in, and pushed on the back stack under
     * its tag.
     */
    private void showFragment(String tag, Bundle b) {
        BasicFragment f = null;
        switch (tag) {
            case "Ask_Eveline_Fragment_Tag":
                setStatusBar(true);
                f = new AskEvelineFragment();
                break;
            case "Ask_Eveline_Need_To_Register_Fragment_Tag":
                setStatusBar(true);
                f = new AskEvelineNeedToRegisterFragment();
                break;
            default:
                setStatusBar(true);
                f = new AskEvelineFragment();
                break;
        }

        // The new fragment slides in when added and slides out when popped. The do-nothing slots
        // leave the other transitions unanimated.
        int enterAnim = R.animator.fragment_anim_slide_right_in;
        int exitAnim = R.animator.fragment_anim_slide_right_out;
        switch (tag) {
            case "CLINIC_MAIN_FRA_TAG":
                enterAnim = R.animator.fragment_anim_slide_do_nothing;
                exitAnim = R.animator.fragment_anim_slide_do_nothing;
                break;
        }
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnim, R.animator.fragment_anim_slide_do_nothing,R.animator.fragment_anim_slide_do_nothing, exitAnim)
                .add(R.id.ask_eveline_fragment_container, f, tag).addToBackStack(tag).commit();
    }

    private void bindViews() {
        loadingArea = (FrameLayout) findViewById(R.id.ask_eveline_loading_area);
    }

    private void setViewListener() {
    }

    /**
     * With no cached email this falls back to an empty string, and isValidText alone
     * decides. The clinic click flag is set only on the registered path.
     */
    private void setViewValue() {
        String email = CacheTools.getUserInfoEmail(mContext, "");
        if (mBasicLogicPresenter.isValidText(email)) {
            showFragment("Ask_Eveline_Fragment_Tag", null);
            CacheTools.setClinicIsClick(mContext, true);
        } else {
            showFragment("Ask_Eveline_Need_To_Register_Fragment_Tag", null);
        }
    }

    @Override
    public void onCallToast(String msg, boolean islong) {
        showToast(msg, islong);
    }

    @Override
    public void openRegisterActivity() {
        Intent i = new Intent();
        i.setClass(mContext, NewRegisterActivity.class);
        startActivity(i);
        // The tracker flag is set before finish() so it is in place when this activity closes
        // after handing over to registration.
        mTracker.setSkipLeaveLog(true);
        finish();
    }

    @Override
    public void closeAskEvelinePage() {
        finish();
    }

    @Override
    public void onLoading(boolean isLoading) {
        if (isLoading) {
            loadingArea.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the overlay's layout space while it is hidden.
            loadingArea.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Presses less than 500 ms apart are ignored. A press at 1000 ms after one at 700 ms gives
        // 300 and returns; one at 1300 ms finishes. Math.abs keeps a clock set backwards by over
        // 500 ms from blocking presses.
        long clickTime = System.currentTimeMillis();
        long diff = Math.abs(clickTime - lastBackPressTime);
        if (diff < 500) {
            return;
        }
        lastBackPressTime = System.currentTimeMillis();
        finish();
    }
}
