/*
 * Shows a prompt asking the user to accept updated terms, an updated privacy policy or both,
 * chosen by the "status" int extra, and lets them open either document in an overlay fragment. A
 * single click listener, built in the constructor, drives the page: the agree row toggles the
 * agreed flag and restyles the check image and confirm button. Confirm either records acceptance
 * in CacheTools right away or first asks RegisterViewModel to register a first-use account. The
 * view model's loading and result LiveData are observed from initViews, and onCreate must run
 * initViews before setViewValue and setViewListener because both use the views it looks up.
 */
package com.brilano.lh.newlh.policy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicActivity;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.register.RegisterViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.register.ViewModelFactory;
import com.brilano.lh.newlh.registerOrLogin.register.fragment.NewTermsAndPrivacyFragment;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import repository.ClinicRepository;

public class CheckTermsActivity extends BasicActivity {

    private ViewClick clickListener;
    private RegisterViewModel registerViewModel;

    private Context appContext;
    private TextView checkContentText, agreeContentText;
    private LinearLayout agreeChangeLayout;
    private RelativeLayout loadingLayout;
    private Button confirmButton;
    private ImageView agreeCheckImage;
    private FrameLayout termsLinkArea, privacyLinkArea;
    private View termsGrayLine;

    /**
     * Picks which documents the page covers: 1 shows the privacy text and hides the terms link, 2
     * shows the terms text and hides the privacy link, and any other value, including the default
     * 0, covers both.
     */
    private int status = 0;
    /**
     * Starts false, so confirm is ignored until the agree row is tapped once; a second tap clears
     * it again.
     */
    private boolean agreed = false;

    public CheckTermsActivity() {
        // The listener is created before any view exists, but it reads the view fields and
        // appContext only at click time, after onCreate has filled them.
        clickListener = new ViewClick() {
            @Override
            public void CustomOnClick(View v) {
                switch (v.getId()) {
                    case R.id.renew_terms_lay_btn_agree_change:
                        agreed = !agreed;
                        updateAgreeStyle(agreed);
                        break;
                    case R.id.renew_terms_btn_confirm:
                        // An unchecked confirm does nothing and shows no hint.
                        if (!agreed) {
                            return;
                        }

                        // With a non-empty cached email, acceptance is written locally and the
                        // page closes with no network call; with no email, a temporary account
                        // must be registered first, which needs a connection.
                        if (!CacheTools.getUserInfoEmail(appContext, "").equals("")) {
                            CacheTools.setStatementIsConfirm(appContext, true);
                            CacheTools.setStatementCheckStatus(appContext, 0);
                            finish();
                        } else if (LHUtils.networkConnectCheck(appContext)) {
                            // The outcome arrives later through getFirstUseRegisterStatus and is
                            // handled by onFirstUseRegisterResult, which makes the same two cache
                            // writes on success.
                            registerViewModel.onRegisterFirstUseAccount(LHUtils.getTempAccount(appContext), "LH_token");
                        } else {
                            showToast(getString(R.string.network_error_hint), true);
                        }
                        break;
                    case R.id.renew_terms_lay_terms_link_area:
                        if (LHUtils.networkConnectCheck(appContext)) {
                            showTermsFragment("New_Terms_Fragment_Tag", true);
                        } else {
                            showToast(getString(R.string.network_error_hint), true);
                        }
                        break;
                    case R.id.renew_terms_lay_privacy_link_area:
                        if (LHUtils.networkConnectCheck(appContext)) {
                            showTermsFragment("New_Privacy_Fragment_Tag", false);
                        } else {
                            showToast(getString(R.string.network_error_hint), true);
                        }
                        break;
                }
            }
        };
    }

    private void updateAgreeStyle(boolean agreed) {
        if (!agreed) {
            agreeCheckImage.setBackground(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.icon_renew_terms_unselect));
            confirmButton.setBackground(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.custom_main_long_main_light_btn));
        } else {
            agreeCheckImage.setBackground(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.icon_renew_terms_blue_select));
            confirmButton.setBackground(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.custom_main_long_main_blue_btn));
        }
    }

    /**
     * Puts the flag into the fragment's "type" argument (true for terms, false for privacy) with
     * "setting" true, adds the fragment over check_term_frame_container and pushes it under its
     * tag, so onBackPressed can find it by that tag and pop it. A tag other than the two listed
     * builds the fragment but never commits it.
     */
    private void showTermsFragment(String tag, boolean isTerms) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("type", isTerms);
        bundle.putBoolean("setting", true);

        Fragment fragment = new NewTermsAndPrivacyFragment();
        fragment.setArguments(bundle);
        switch (tag) {
            case "New_Terms_Fragment_Tag":
            case "New_Privacy_Fragment_Tag":
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_anim_slide_right_in, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_right_out)
                        .add(R.id.check_term_frame_container, fragment, tag)
                        .addToBackStack(tag)
                        .commit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_terms);
        applyEdgeToEdge();
        initViews();
        setViewValue();
        setViewListener();
    }

    private void initViews() {
        // Pairs with the slide-down transition in finish(), so the page enters from below and
        // leaves the same way.
        overridePendingTransition(R.anim.page_slide_up, R.anim.page_do_nothing);
        // Must be set before the view model line below, because Apis receives this context.
        appContext = this;
        checkContentText = (TextView) findViewById(R.id.check_term_text_contain);
        agreeContentText = (TextView) findViewById(R.id.renew_terms_txt_agree_check_content);
        agreeChangeLayout = (LinearLayout) findViewById(R.id.renew_terms_lay_btn_agree_change);
        confirmButton = (Button) findViewById(R.id.renew_terms_btn_confirm);
        agreeCheckImage = (ImageView) findViewById(R.id.renew_terms_img_agree_check);
        termsLinkArea = (FrameLayout) findViewById(R.id.renew_terms_lay_terms_link_area);
        privacyLinkArea = (FrameLayout) findViewById(R.id.renew_terms_lay_privacy_link_area);
        termsGrayLine = findViewById(R.id.renew_terms_view_terms_gray_line);
        loadingLayout = (RelativeLayout) findViewById(R.id.renew_terms_lay_loading_area);

        registerViewModel = new ViewModelProvider(CheckTermsActivity.this, new ViewModelFactory(getApplication(), new ClinicRepository(), new Apis(appContext))).get(RegisterViewModel.class);
        subscriptViewModel();
    }

    private void updateLoadingVisibility(Boolean isLoading) {
        // A null value counts as not loading; INVISIBLE rather than GONE keeps the overlay's space
        // in the layout.
        loadingLayout.setVisibility(isLoading != null && isLoading ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A null value is ignored. Status 0 is success and stores the same confirmed flag and 0 check
     * status as the email path in the listener; any other code leaves the page open with a server
     * error toast so the user can retry.
     */
    private void onFirstUseRegisterResult(Integer status) {
        if (status == null) {
            return;
        }

        if (status == 0) {
            CacheTools.setStatementIsConfirm(appContext, true);
            CacheTools.setStatementCheckStatus(appContext, 0);
            finish();
        } else {
            showToast(getString(R.string.server_fail_hint), true);
        }
    }

    private void setViewListener() {
        agreeChangeLayout.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        termsLinkArea.setOnClickListener(clickListener);
        privacyLinkArea.setOnClickListener(clickListener);
    }

    private void setViewValue() {
        String itemContent;
        String checkTermsContain;

        Bundle bundle = getIntent().getExtras();
        // Missing extras or a missing key leave status at 0, so the combined text and both links
        // are shown.
        if (bundle != null && bundle.containsKey("status")) {
            status = bundle.getInt("status");
        }

        switch (status) {
            case 1:
                checkTermsContain = getString(R.string.check_term_new_terms_contain_policy);
                itemContent = getString(R.string.statement_renew_term_agree_content_privacy);
                termsLinkArea.setVisibility(View.GONE);
                break;
            case 2:
                checkTermsContain = getString(R.string.check_term_new_terms_contain_terms);
                itemContent = getString(R.string.statement_renew_term_agree_content_term);
                // The gray line is hidden only in this case, along with the privacy link.
                termsGrayLine.setVisibility(View.GONE);
                privacyLinkArea.setVisibility(View.GONE);
                break;
            default:
                checkTermsContain = getString(R.string.check_term_new_terms_contain_both);
                itemContent = getString(R.string.statement_renew_term_agree_content);
        }

        checkContentText.setText(checkTermsContain);
        agreeContentText.setText(itemContent);
    }

    private void subscriptViewModel() {
        // Both observers are bound to this activity's lifecycle; the values are cast, and both
        // handlers tolerate null.
        registerViewModel.getDataLoadingStatus().observe(this, given -> updateLoadingVisibility((Boolean) given));
        registerViewModel.getFirstUseRegisterStatus().observe(this, given -> onFirstUseRegisterResult((Integer) given));
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so every exit, including those in the listener and in
        // onFirstUseRegisterResult, slides the page down.
        overridePendingTransition(R.anim.page_do_nothing, R.anim.page_slide_down);
    }

    @Override
    public void onBackPressed() {
        Fragment termsFragment = getSupportFragmentManager().findFragmentByTag("New_Terms_Fragment_Tag");
        Fragment privacyFragment = getSupportFragmentManager().findFragmentByTag("New_Privacy_Fragment_Tag");

        // Back only closes an open terms or privacy overlay; super.onBackPressed is never called,
        // so back cannot dismiss this page and the user has to confirm.
        if (termsFragment != null || privacyFragment != null) {
            getSupportFragmentManager().popBackStack();
        }
    }
}
