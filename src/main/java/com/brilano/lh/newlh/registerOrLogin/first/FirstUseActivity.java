/*
 * Runs the first-use onboarding as a stack of fragments in first_use_fragment_container, starting
 * with the terms page on a fresh launch. The AccountView methods pack any arguments into a Bundle
 * and route through switchFragment, which adds the page on top under its tag and pushes that tag
 * on the back stack, so earlier pages stay beneath. onBackPressed looks up which tags are present
 * to decide whether to pop a page, go to HomeActivity or return to WelcomeActivity, logging
 * tracking events as it goes. App enter and leave events are logged from onStart and
 * onUserLeaveHint.
 */
package com.brilano.lh.newlh.registerOrLogin.first;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicActivity;
import com.brilano.lh.newlh.home.HomeActivity;
import com.brilano.lh.newlh.registerOrLogin.first.fragment.FirstUseWelcomeFragment;
import com.brilano.lh.newlh.registerOrLogin.first.fragment.SetPeriodDurationFragment;
import com.brilano.lh.newlh.registerOrLogin.first.fragment.SetPeriodDurationMaxFragment;
import com.brilano.lh.newlh.registerOrLogin.first.fragment.SetPeriodDurationMinFragment;
import com.brilano.lh.newlh.registerOrLogin.first.fragment.SetPeriodLastDateFragment;
import com.brilano.lh.newlh.registerOrLogin.register.fragment.NewTermsAndPrivacyFragment;
import com.brilano.lh.newlh.welcome.WelcomeActivity;
import com.brilano.util.LHTools;

import account.AccountView;
import tracking.TrackEvent;

public class FirstUseActivity extends BasicActivity implements AccountView {

    /**
     * Time of the last back press that was acted on; 0 means the first press is always accepted.
     */
    private long lastBackPressTime = 0;

    /**
     * Each known tag adds a new fragment rather than replacing, and an unknown tag returns before
     * the commit, so a null transaction is never committed. The terms page uses no-op animations
     * in all four slots while the other pages slide in from the right. The welcome page skips
     * setStatusBar(false), and the welcome, min and max pages ignore the bundle.
     */
    private void switchFragment(String tag, Bundle bundle) {
        FragmentTransaction transaction = null;

        switch (tag) {
            case "New_Terms_Fragment_Tag":
                setStatusBar(false);
                Fragment termsFragment = new NewTermsAndPrivacyFragment();
                termsFragment.setArguments(bundle);
                transaction = getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing)
                        .add(R.id.first_use_fragment_container, termsFragment, tag)
                        .addToBackStack(tag);
                break;
            case "New_Privacy_Fragment_Tag":
                setStatusBar(false);
                Fragment privacyFragment = new NewTermsAndPrivacyFragment();
                privacyFragment.setArguments(bundle);
                transaction = getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_anim_slide_right_in, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_right_out)
                        .add(R.id.first_use_fragment_container, privacyFragment, tag)
                        .addToBackStack(tag);
                break;
            case "First_Use_Period_Date_Fragment_Tag":
                setStatusBar(false);
                Fragment fragment = new SetPeriodLastDateFragment();
                fragment.setArguments(bundle);
                transaction = getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_anim_slide_right_in, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_right_out)
                        .add(R.id.first_use_fragment_container, fragment, tag)
                        .addToBackStack(tag);
                break;
            case "First_Use_Welcome_Fragment_Tag":
                transaction = getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_anim_slide_right_in, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_right_out)
                        .add(R.id.first_use_fragment_container, new FirstUseWelcomeFragment(), tag)
                        .addToBackStack(tag);
                break;
            case "First_Use_Period_Duration_Fragment_Tag":
                setStatusBar(false);
                Fragment durationFragment = new SetPeriodDurationFragment();
                durationFragment.setArguments(bundle);
                transaction = getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_anim_slide_right_in, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_right_out)
                        .add(R.id.first_use_fragment_container, durationFragment, tag)
                        .addToBackStack(tag);
                break;
            case "First_Use_Period_Duration_Min_Fragment_Tag":
                setStatusBar(false);
                transaction = getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_anim_slide_right_in, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_right_out)
                        .add(R.id.first_use_fragment_container, new SetPeriodDurationMinFragment(), tag)
                        .addToBackStack(tag);
                break;
            case "First_Use_Period_Duration_Max_Fragment_Tag":
                setStatusBar(false);
                transaction = getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_anim_slide_right_in, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_right_out)
                        .add(R.id.first_use_fragment_container, new SetPeriodDurationMaxFragment(), tag)
                        .addToBackStack(tag);
                break;
            default:
                return;
        }
        transaction.commit();
    }

    private void initPageState() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logged on every onStart and paired with logAPPLeave below, which runs when the user
        // moves the activity to the background.
        logAPPEnter();
    }

    @Override
    protected void onUserLeaveHint() {
        logAPPLeave();
        super.onUserLeaveHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fisrt_use);
        applyEdgeToEdge();
        initPageState();
        // Only a fresh launch adds the terms page; after recreation the fragment manager restores
        // the saved stack, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            setViewValue();
        } else {
            setStatusBar(false);
        }
        setViewListener();
    }

    private void trackLeavePage() {
        // The skip flag is set before logging the page-leave and background events by hand.
        mTracker.setSkipLeaveLog(true);
        mTracker.logEvent(mContext, new TrackEvent("leave_page", "onboarding_4_firstDay", "page_view", "N/A", System.currentTimeMillis()),
                new TrackEvent("complete", "N/A", "app_enter_background", "N/A", System.currentTimeMillis()));
    }

    @Override
    public void openPeriodDurationMin() {
        switchFragment("First_Use_Period_Duration_Min_Fragment_Tag", null);
    }

    @Override
    public void openPeriodDurationMax() {
        switchFragment("First_Use_Period_Duration_Max_Fragment_Tag", null);
    }

    @Override
    public void closePeriodDurationRange() {
        // Back to the cycle length page, whose Next creates the account.
        getSupportFragmentManager().popBackStack("First_Use_Period_Duration_Min_Fragment_Tag", 1);
    }

    @Override
    public void openHome() {
        startActivity(new Intent().setClass(FirstUseActivity.this, HomeActivity.class));
        // The reminder list is rebuilt once onboarding reaches home, and finish() keeps back on
        // the home screen from returning here.
        LHTools.reCreateReminderList(mContext);
        finish();
    }

    @Override
    public void showTermsOrPrivacyFragment(boolean type) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("type", type);
        // "setting" and "register" are both false here, unlike the settings-style use in
        // CheckTermsActivity, which passes setting true.
        bundle.putBoolean("setting", false);
        bundle.putBoolean("register", false);
        switchFragment(type ? "New_Terms_Fragment_Tag" : "New_Privacy_Fragment_Tag", bundle);
    }

    @Override
    public void openPeriodDuration(long selectDate) {
        Bundle bundle = new Bundle();
        // The date chosen on the last-date page travels to the duration page under this key.
        bundle.putLong("GET_SET_LAST_DATE_KEY",selectDate);
        switchFragment("First_Use_Period_Duration_Fragment_Tag",bundle);
    }

    @Override
    public void openWelcome() {
        Bundle bundle = new Bundle();
        // Returning to WelcomeActivity carries its special flag and finishes this activity, so the
        // whole onboarding stack is dropped.
        bundle.putBoolean(WelcomeActivity.SPECIAL_EXTRA_KEY, true);
        startActivity(new Intent().setClass(FirstUseActivity.this, WelcomeActivity.class).putExtras(bundle));
        finish();
    }

    @Override
    public void openPeriodDate() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_first_use", true);
        switchFragment("First_Use_Period_Date_Fragment_Tag", bundle);
    }

    @Override
    public void openFirstUseWelcome() {
        switchFragment("First_Use_Welcome_Fragment_Tag", null);
    }

    private void setViewListener() {

    }

    private void setViewValue() {
        showTermsOrPrivacyFragment(true);
    }

    @Override
    public void callToast(String text, boolean isLongToast) {
        showToast(text, isLongToast);
    }

    @Override
    public void onBackPressed() {
        // Presses closer than 500 ms to the last accepted one are dropped without updating the
        // timestamp: presses at 1000, 1300 and 1600 ms act on the first, drop the second (300 ms)
        // and act on the third (600 ms). Math.abs makes a clock that jumped far backwards count as
        // a long gap.
        if (Math.abs(System.currentTimeMillis() - lastBackPressTime) < 500) {
            return;
        }
        lastBackPressTime = System.currentTimeMillis();

        Fragment termsFragment = getSupportFragmentManager().findFragmentByTag("New_Terms_Fragment_Tag");
        Fragment privacyFragment = getSupportFragmentManager().findFragmentByTag("New_Privacy_Fragment_Tag");
        Fragment periodFragment = getSupportFragmentManager().findFragmentByTag("First_Use_Period_Date_Fragment_Tag");
        Fragment durationFragment = getSupportFragmentManager().findFragmentByTag("First_Use_Period_Duration_Fragment_Tag");
        Fragment durationMaxFragment = getSupportFragmentManager().findFragmentByTag("First_Use_Period_Duration_Max_Fragment_Tag");
        Fragment durationMinFragment = getSupportFragmentManager().findFragmentByTag("First_Use_Period_Duration_Min_Fragment_Tag");
        Fragment firstUseWelcomeFragment = getSupportFragmentManager().findFragmentByTag("First_Use_Welcome_Fragment_Tag");

        // Order matters because several tags can be present at once. The welcome page wins, then
        // the cycle range pages, duration, then period date, privacy and terms.
        if(firstUseWelcomeFragment != null){
            ((FirstUseWelcomeFragment) firstUseWelcomeFragment).logPageLeave();
            // The welcome page leads straight to home, whatever pages lie beneath it.
            openHome();
        }else if(durationMaxFragment != null || durationMinFragment != null){
            // Only the top entry is popped, so from max the user lands on min, and from min on the
            // duration page.
            getSupportFragmentManager().popBackStack();
        }else if(durationFragment != null){
            ((SetPeriodDurationFragment) durationFragment).logPreviousPress();
            // Inclusive pop of the duration entry, returning to the last-date page.
            getSupportFragmentManager().popBackStack("First_Use_Period_Duration_Fragment_Tag", 1);
        }else{
               // The last-date and terms pages both leave onboarding through openWelcome below,
               // each after logging its own event; privacy only pops itself and returns early, and
               // with none of these tags present back does nothing at all.
               if (periodFragment != null) {
                   trackLeavePage();
            } else if (privacyFragment != null) {
                ((NewTermsAndPrivacyFragment) privacyFragment).trackPolicyPrevious();
                getSupportFragmentManager().popBackStack("New_Privacy_Fragment_Tag", 1);
                return;
            } else if (termsFragment != null) {
                ((NewTermsAndPrivacyFragment) termsFragment).trackTermsCancel();
            } else {
                return;
            }
            openWelcome();
        }
    }
}
