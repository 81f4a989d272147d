/*
 * Hosts the clinic setup flow: one container stacks fragments for the main page, registration
 * prompt, clinic list, health profile, clinic scan, ID input, confirmation and add-success pages.
 * Fragments reach the activity through the ClinicCallbackView methods, each of which maps to a
 * string tag that showFragment turns into a new fragment and a named back-stack entry. The view
 * model is built before any page is shown, and its LiveData drives the loading overlay and the
 * result of the add-clinic call. Back presses are debounced and handled specially only while the
 * health profile page is present.
 */
package com.brilano.lh.newlh.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicActivity;
import com.brilano.lh.newlh.clinic.fragment.AddClinicSuccessFragment;
import com.brilano.lh.newlh.clinic.fragment.ClinicListFragment;
import com.brilano.lh.newlh.clinic.fragment.ClinicMainFragment;
import com.brilano.lh.newlh.clinic.fragment.ConfirmAddClinicFragment;
import com.brilano.lh.newlh.clinic.fragment.HealthProfileFragment;
import com.brilano.lh.newlh.clinic.fragment.InputClinicIDFragment;
import com.brilano.lh.newlh.clinic.fragment.InputExtraIDFragment;
import com.brilano.lh.newlh.clinic.fragment.NeedToRegisterFragment;
import com.brilano.lh.newlh.clinic.fragment.ScanClinicFragment;
import com.brilano.lh.newlh.item.ClinicDataPassingItem;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.clinic.ClinicViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.clinic.ClinicViewModelFactory;
import com.brilano.lh.newlh.registerOrLogin.register.NewRegisterActivity;
import com.brilano.util.CacheTools;

import params.ClinicAddParams;

public class ClinicActivity extends BasicActivity implements ClinicCallbackView {

    private ClinicViewModel clinicViewModel;
    /**
     * Set only just before finish in onBackPressed, so the 500 ms guard blocks repeat presses
     * after a finish has started.
     */
    private long lastBackPressTime = 0;
    /**
     * Overlay shown or hidden by onLoading; found in initViewModel, so onLoading cannot run before
     * that.
     */
    private FrameLayout loadingArea;

    /**
     * Maps the tag to an index and then to a new fragment, so an unknown tag falls to the default
     * case and adds a ClinicMainFragment under that unknown tag. The bundle is used only by the
     * list and health profile pages. The fragment is added on top rather than replacing the one
     * below, so earlier pages stay in the container and reappear when their entry is popped.
     */
    private void showFragment(String pageTag, Bundle bundle) {
        int pageIndex = -1;

        switch (pageTag) {
            case "HEALTH_PROFILE_FRA_TAG":
                pageIndex = 0;
                break;
            case "CLINIC_NEET_TO_REGISTER_FRA_TAG":
                pageIndex = 1;
                break;
            case "CLINIC_LIST_FRA_TAG":
                pageIndex = 2;
                break;
            case "CLINIC_ADD_SUCCESS_FRA_TAG":
                pageIndex = 3;
                break;
            case "CLINIC_CONFIRM_CLINIC_FRA_TAG":
                pageIndex = 4;
                break;
            case "CLINIC_INPUT_EXTRA_ID_FRA_TAG":
                pageIndex = 5;
                break;
            case "CLINIC_SCAN_CLINIC_FRA_TAG":
                pageIndex = 6;
                break;
            case "CLINIC_INPUT_CLINIC_ID_FRA_TAG":
                pageIndex = 7;
                break;
            case "CLINIC_MAIN_FRA_TAG":
                pageIndex = 8;
                break;
        }

        Fragment fragment;
        switch (pageIndex) {
            case 1:
                // The status bar is set only for the register prompt and main page; other pages
                // leave it as it was.
                setStatusBar(true);
                fragment = new NeedToRegisterFragment();
                break;
            case 2:
                fragment = new ClinicListFragment();
                fragment.setArguments(bundle);
                break;
            case 3:
                fragment = new AddClinicSuccessFragment();
                break;
            case 4:
                fragment = new ConfirmAddClinicFragment();
                break;
            case 5:
                fragment = new InputExtraIDFragment();
                break;
            case 6:
                fragment = new ScanClinicFragment();
                break;
            case 7:
                fragment = new InputClinicIDFragment();
                break;
            case 0:
                fragment = new HealthProfileFragment();
                fragment.setArguments(bundle);
                break;
            case 8:
            default:
                setStatusBar(true);
                fragment = new ClinicMainFragment();
                break;
        }

        int inAnim, outAnim;
        // Every page except the main page slides in from the right and slides out when popped, so
        // reopening the main page after cancelAddClinicPage has no visible transition.
        if (!pageTag.equals("CLINIC_MAIN_FRA_TAG")) {
            inAnim = R.animator.fragment_anim_slide_right_in;
            outAnim = R.animator.fragment_anim_slide_right_out;
        } else {
            inAnim = R.animator.fragment_anim_slide_do_nothing;
            outAnim = R.animator.fragment_anim_slide_do_nothing;
        }

        // Arguments are enter, exit, pop-enter, pop-exit; the page underneath never animates.
        // Naming the back-stack entry with the tag lets popBackStack target a page by name.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(inAnim, R.animator.fragment_anim_slide_do_nothing,
                        R.animator.fragment_anim_slide_do_nothing, outAnim)
                .add(R.id.clinic_fragment_container, fragment, pageTag)
                .addToBackStack(pageTag)//加入Activity的back Stack
                .commit();

    }

    /**
     * Must run after setContentView so findViewById can find the overlay, and before any page can
     * trigger loading. The provider scopes the view model to this activity, so fragments that
     * request it from the activity share this instance.
     */
    private void initViewModel() {
        this.loadingArea = findViewById(R.id.clinic_loading_area);
        ClinicViewModelFactory clinicViewModelFactory = new ClinicViewModelFactory(getApplication(),
                new repository.ClinicRepository(), new Apis(mContext));
        clinicViewModel = new ViewModelProvider(ClinicActivity.this, clinicViewModelFactory).get(ClinicViewModel.class);
        subscriptViewModel();
    }

    private void setViewValue() {
        // A cached email that passes isValidText counts as being signed in; otherwise the register
        // prompt is shown instead of the main page.
        if (mBasicLogicPresenter.isValidText(CacheTools.getUserInfoEmail(mContext, ""))) {//有登入過
            showFragment("CLINIC_MAIN_FRA_TAG", null);
            CacheTools.setClinicIsClick(mContext, true);//點過醫療站的按鈕
        } else {
            showFragment("CLINIC_NEET_TO_REGISTER_FRA_TAG", null);
        }
    }

    private void setViewListener() {

    }

    private void subscriptViewModel() {
        // Both observers are bound to this activity's lifecycle, so they stop delivering once it
        // is destroyed.
        clinicViewModel.getDataLoading().observe(this, d -> {
            onLoading(d);
        });
        clinicViewModel.getAddClinicStatus().observe(this, d -> {
            ClinicDataPassingItem data = d;
            // Failure shows the echoed message as an error toast and leaves the current page in
            // place; only success moves on.
            if (data.isError()) {
                showToast(data.getEchoString(), true);
            } else {
                CacheTools.setLastCheckZoneSupportUrlLimitTime(mContext,
                        0);//重設 zone support URL 檢查的時間限制
                openAddSuccessPage();
            }
        });
    }

    @Override
    public void cancelAddClinicPage() {
        // With a null name and flag 1 (inclusive), every entry is popped at once, so the main page
        // is rebuilt fresh on an empty back stack.
        getSupportFragmentManager().popBackStackImmediate(null, 1);
        showFragment("CLINIC_MAIN_FRA_TAG", null);
    }

    @Override
    public void closeMainClinicPage() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Math.abs keeps the guard working even if the system clock moves backwards between
        // presses.
        if (Math.abs(System.currentTimeMillis() - lastBackPressTime) < 500) {
            return;//避免短時間內重複觸發
        }
        // Only the health profile page gets its own handling; with any other page on top, back
        // closes the whole activity rather than popping one page.
        Fragment tmpFragment = getSupportFragmentManager().findFragmentByTag("HEALTH_PROFILE_FRA_TAG");
        //判斷是否是健康紀錄頁 且 是否有能夠上一頁的地方
        if (tmpFragment != null && ((HealthProfileFragment) tmpFragment).canWebGoBack()) {
            ((HealthProfileFragment) tmpFragment).goBackInWebView();
        } else {
            // Pops the health profile entry and everything added above it, returning to the page
            // below it.
            if (tmpFragment != null) {
                getSupportFragmentManager()
                .popBackStack("HEALTH_PROFILE_FRA_TAG", 1);
            } else {
                lastBackPressTime = System.currentTimeMillis();
                finish();
            }
        }
    }

    @Override
    public void onCallToast(String string, boolean isError) {
        showToast(string, isError);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic);
        applyEdgeToEdge();
        initViewModel();
        // On recreation the fragment manager restores the stacked pages itself, so only the status
        // bar is reapplied; calling setViewValue here would add a second copy of the first page.
        if (savedInstanceState == null) {
            setViewValue();
        } else {
            setStatusBar(true);
        }
        setViewListener();
    }

    @Override
    public void onLoading(boolean isLoading) {
        // INVISIBLE keeps the overlay's space in the layout while hiding it.
        loadingArea.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void openAddSuccessPage() {
        showFragment("CLINIC_ADD_SUCCESS_FRA_TAG", null);
    }

    @Override
    public void openClinicListPage() {
        Bundle bundle = new Bundle();
        // Tells the list page it was opened from this flow, not from settings; the health profile
        // page gets the same signal below under a different key.
        bundle.putBoolean("sBundleFromSettingKey", false);
        showFragment("CLINIC_LIST_FRA_TAG", bundle);
    }

    @Override
    public void openConfirmClinicPage() {
        showFragment("CLINIC_CONFIRM_CLINIC_FRA_TAG", null);
    }

    @Override
    public void openHealthProfilePage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromSetting", false);
        showFragment("HEALTH_PROFILE_FRA_TAG", bundle);
    }

    @Override
    public void openInputClinicIDPage() {
        showFragment("CLINIC_INPUT_CLINIC_ID_FRA_TAG", null);
    }

    @Override
    public void openInputExtraIDPage() {
        showFragment("CLINIC_INPUT_EXTRA_ID_FRA_TAG", null);
    }

    @Override
    public void openRegisterActivity() {
        startActivity(new Intent().setClass(mContext, NewRegisterActivity.class));
        // The tracker is set to skip its leave log before finish, since this activity is closing
        // because it is handing off to registration.
        mTracker.setSkipLeaveLog(true);
        finish();
    }

    @Override
    public void openScanClinicPage() {
        showFragment("CLINIC_SCAN_CLINIC_FRA_TAG", null);
    }

    @Override
    public void refreshClinicSurveyLayout() {
        // Does nothing when the main page is not in the fragment manager.
        Fragment fragment =
                getSupportFragmentManager().findFragmentByTag("CLINIC_MAIN_FRA_TAG");
        if (fragment != null) {
            ClinicMainFragment mFragment = (ClinicMainFragment) fragment;
            mFragment.reloadSurveyHintArea();
        }
    }

    @Override
    public void restartScanPage() {
        Fragment fragment =
                getSupportFragmentManager().findFragmentByTag("CLINIC_SCAN_CLINIC_FRA_TAG");
        if (fragment != null) {
            ScanClinicFragment mFragment = (ScanClinicFragment) fragment;
            mFragment.resetScan();
        }
    }

    @Override
    public void startAddClinicAPI() {
        // Clinic ID and extra ID come from the shared ClinicAddParams instance, so they must be
        // set before this call. The result arrives later through the add-status observer in
        // subscriptViewModel.
        ClinicAddParams params = ClinicAddParams.getInstance();
        clinicViewModel.startAddClinicAPI(
                params.getClinicId(),
                CacheTools.getAccessToken(mContext, ""), params.getExtraId());
    }

}
