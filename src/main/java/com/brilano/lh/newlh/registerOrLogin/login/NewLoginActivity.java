/*
 * Runs the email-and-password login screen and a phone-number sign-in through FirebaseUI, then
 * shows the follow-up pages as fragments. Clicks reach two ViewModels through clickListener, and
 * their LiveData results come back through the handlers wired in subscriptViewModel. Each handler
 * either makes the next ViewModel call or shows an error hint. Both login paths end in
 * onGetUserInformation, whose success opens the login-done fragment, and from there back goes to
 * HomeActivity. q0 stacks fragments over the form, and onBackPressed and onKeyDown decide where
 * back goes by which tagged fragment is present.
 */
package com.brilano.lh.newlh.registerOrLogin.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import account.AccountView;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicActivity;
import com.brilano.lh.newlh.home.HomeActivity;
import com.brilano.lh.newlh.item.server.ServerDataViewModel;
import com.brilano.lh.newlh.item.server.ServerDataViewModelFactory;
import com.brilano.lh.newlh.item.server.termsUrl.TermsAndPrivacyUrlRespond;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModelFactory;
import com.brilano.lh.newlh.registerOrLogin.login.fragement.LoginWelcomeFragment;
import com.brilano.lh.newlh.registerOrLogin.login.fragement.NewForgetPwdFragment;
import com.brilano.lh.newlh.registerOrLogin.login.fragement.NewResetPwdFragment;
import com.brilano.lh.newlh.registerOrLogin.login.fragement.NewVerifyCodeFragment;
import com.brilano.lh.newlh.registerOrLogin.register.NewRegisterActivity;
import com.brilano.lh.newlh.welcome.WelcomeActivity;
import com.brilano.util.CacheTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;
import com.brilano.util.ViewClick;
import repository.ClinicRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewLoginActivity extends BasicActivity implements AccountView {
    /**
     * Each tag names both a fragment and its back-stack entry, so findFragmentByTag and
     * popBackStack by name find the same entry that q0 added.
     */
    private static final String NEW_LOGIN_DONE_WELCOME_TAG = "New_Login_Done_Welcome_Fragment_Tag";
    private static final String NEW_LOGIN_VERIFY_CODE_TAG = "New_Verify_Code_Fragment_Tag";
    private static final String NEW_LOGIN_FORGET_PASSWORD_TAG = "New_Forget_Pwd_Fragment_Tag";
    private static final String NEW_LOGIN_RESET_PASSWORD_TAG = "New_Reset_Pwd_Fragment_Tag";

    private LoginAndForgetPwdViewModel loginViewModel;
    private ServerDataViewModel serverDataViewModel;
    private final String tag = getClass().getSimpleName();
    private FrameLayout layoutBack;
    private LinearLayout thirdPartyArea;
    private Button sendButton, thirdPartyPhoneButton;
    private EditText emailField, pwdField;
    private TextView errorText, forgetPwdText, headerTitleText, titleText;
    private RelativeLayout loadingView;

    /**
     * Set only by textWatcher. While it is false, send clicks do nothing and show no hint.
     */
    private boolean sending = false;
    /**
     * Captured when send is clicked, so handleLoginResult and handleCommonLogin use the address
     * that was checked even if the field changes while requests run.
     */
    private String email = "";
    /**
     * Stays true when the intent has no extras, but becomes false when extras exist without the
     * "from_welcome" key, because Bundle.getBoolean defaults to false.
     */
    private boolean fromWelcome = true;
    /**
     * Filled by handleAuthResult and read later by handlePhoneNumCheck and the phone-login
     * observer, so it must be set before those results arrive.
     */
    private String phoneNumber = "";

    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.new_login_lay_btn_back:
                    // Same choice as the last branch of onBackPressed: return to the welcome
                    // screen, or to registration if this screen was not opened from welcome.
                    if (fromWelcome) {
                        goToWelcome();
                    } else {
                        openRegisterPage();
                    }
                    break;
                case R.id.new_login_btn_third_party_login_phone_num:
                    // Requests the terms and privacy URLs in the device language. The FirebaseUI
                    // flow starts only when handleTermsUrl receives them.
                    if (LHUtils.networkConnectCheck(mContext)) {
                        serverDataViewModel.onGetTermsAndPrivacyUrlLink(Locale.getDefault().getLanguage());
                    } else {
                        updateErrorHint(true, getString(R.string.network_error_hint));
                    }
                    break;
                case R.id.new_login_btn_send:
                    // When sending is false, both fields are empty, so the click is ignored.
                    if (sending) {
                        if (LHUtils.networkConnectCheck(mContext)) {
                            email = emailField.getText().toString();
                            updateErrorHint(false, "");
                            loginViewModel.onCheckEmail(email);
                        } else {
                            updateErrorHint(true, getString(R.string.network_error_hint));
                        }
                    }
                    break;
                case R.id.new_login_txt_btn_forget_pwd:
                    showForgetPwdPage();
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button turns blue and sending becomes true once either field has text. For
            // example, email "a" with an empty password gives lengths 1 and 0, so the condition
            // fails and the else branch runs. Only two empty fields restore the light style.
            if ((emailField.getText().length() < 1) && (pwdField.getText().length() < 1)) {
                sendButton.setBackground(ContextCompat.getDrawable(getApplication(), R.drawable.custom_main_long_main_light_btn));
                sending = false;
                titleText.setVisibility(View.VISIBLE);
                headerTitleText.setVisibility(View.INVISIBLE);
            } else {
                sendButton.setBackground(ContextCompat.getDrawable(getApplication(), R.drawable.custom_main_long_main_blue_btn));
                sending = true;
                titleText.setVisibility(View.GONE);
                headerTitleText.setVisibility(View.VISIBLE);
            }
            // Any edit clears the last error hint.
            updateErrorHint(false, "");
        }
    };

    /**
     * A null value counts as not loading. setLoginLoading drives the same loadingView, so
     * whichever ViewModel reports last decides whether it shows.
     */
    private void setServerLoading(Boolean isLoading) {
        loadingView.setVisibility(isLoading != null && isLoading ? View.VISIBLE : View.INVISIBLE);
    }

    private void handleTermsUrl(TermsAndPrivacyUrlRespond data) {
        // Any non-zero status shows a toast and stops. Only status 0 opens the auth flow, with the
        // returned terms and privacy URLs.
        if (data.getStatus() != 0 ) {
            callToast(getString(R.string.server_fail_hint), true);
            return;
        }

        launchAuthFlow(data.getTermsUrl(), data.getPrivacyUrl());
    }

    private void handlePhoneNumCheck(Integer status) {
        // Status -1 shows the email-not-exist toast, and 0 logs in with the stored phone number
        // and the fixed "LH_token" string. Other codes show a server toast. A null status shows
        // the inline server hint.
        if (status != null) {
            if (status == -1) {
                callToast(getString(R.string.email_not_exist_hint), true);
            } else if (status == 0) {
                loginViewModel.onPhoneNumLoginSystem(phoneNumber, "LH_token");
            } else {
                callToast(getString(R.string.server_fail_hint), true);
            }
        } else {
            showServerError();
        }
    }

    @Override
    public void showVerifyCodePage() {
        q0(NEW_LOGIN_VERIFY_CODE_TAG);
    }

    private void openRegisterPage() {
        Intent intent = new Intent();
        intent.setClass(mContext, NewRegisterActivity.class);
        // The tracker flag is set before the activity switches. finish removes this screen, so
        // back on the register page does not come here.
        mTracker.setSkipLeaveLog(true);
        startActivity(intent);
        finish();
    }

    private void showServerError() {
        // Hides the spinner directly, because each handler calls this for a null status without a
        // loading update of its own.
        loadingView.setVisibility(View.INVISIBLE);
        updateErrorHint(true, getString(R.string.server_fail_hint));
    }

    private void updateErrorHint(boolean enable, String msg) {
        if (enable) {
            errorText.setText(msg);
            errorText.setVisibility(View.VISIBLE);
        } else {
            // Clearing the text and using GONE makes the hint take no space until the next error.
            errorText.setText("");
            errorText.setVisibility(View.GONE);
        }

    }

    public void launchAuthFlow(String tos, String pp) {
        // Always returns to onLoginResult through the launcher registered in the field below.
        loginLauncher.launch(createAuthIntent(tos, pp));
    }

    @Override
    public void callToast(String msg, boolean longToast) {
        showToast(msg, longToast);
    }

    @Override
    public void goToWelcome() {
        // Clears the login state before opening WelcomeActivity with its special extra, then
        // finishes this screen. handleUserInfoResult also calls this for status -998.
        LHTools.LHClearAllLogout(mContext);
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putBoolean(WelcomeActivity.SPECIAL_EXTRA_KEY, true);
        intent.setClass(mContext, WelcomeActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void goToHome() {
        Intent intent = new Intent();
        // Rebuilds the reminder list before HomeActivity starts.
        LHTools.reCreateReminderList(mContext);
        intent.setClass(mContext, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void showLoginDonePage() {
        q0(NEW_LOGIN_DONE_WELCOME_TAG);
    }

    public Intent createAuthIntent(String tos, String pp) {
        // FirebaseUI offers only the phone provider from buildIdpProviders, with Smart Lock off
        // and the default theme. The -1 passed to setLogo is used as given.
        AuthUI.SignInIntentBuilder uiBuilder = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setTheme(AuthUI.getDefaultTheme())
                .setLogo(-1)
                .setIsSmartLockEnabled(false)
                .setAvailableProviders(buildIdpProviders());

        uiBuilder.setTosAndPrivacyPolicyUrls(tos, pp);

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // If the current Firebase user is anonymous, FirebaseUI upgrades that anonymous account
        // with the phone credential instead of making a separate user.
        if (firebaseAuth.getCurrentUser() != null && firebaseAuth.getCurrentUser().isAnonymous()) {
            uiBuilder.enableAnonymousUsersAutoUpgrade();
        }

        return uiBuilder.build();
    }

    public void showForgetPwdPage() {
        q0(NEW_LOGIN_FORGET_PASSWORD_TAG);
    }

    @Override
    public void showResetPwdPage() {
        q0(NEW_LOGIN_RESET_PASSWORD_TAG);
    }

    /**
     * Needs the view fields that initViews binds, so onCreate calls it after initViews.
     */
    private void setViewListener() {
        layoutBack.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        forgetPwdText.setOnClickListener(clickListener);
        thirdPartyPhoneButton.setOnClickListener(clickListener);
        emailField.addTextChangedListener(textWatcher);
        pwdField.addTextChangedListener(textWatcher);
    }

    private void setViewValue() {
        emailField.requestFocus();
        // The third-party area is only made visible here, never hidden, so outside this region it
        // keeps its layout visibility.
        if (LHTools.checkRegionIsVN(mContext)) {
            thirdPartyArea.setVisibility(View.VISIBLE);
        }
    }

    private void subscriptViewModel() {
        // Loading flags use plain observe, so the current spinner state shows at once. Result
        // streams use observeNew so a stored result does not repeat its follow-up request.
        loginViewModel.getDataLoadingStatus().observe(this, this::setLoginLoading);
        observeNew(loginViewModel.getCheckEmailStatus(), this::handleLoginResult);
        observeNew(loginViewModel.getCommonLoginStatus(), this::handleCommonLogin);
        observeNew(loginViewModel.getGetUserInfoStatus(), this::handleUserInfoResult);
        serverDataViewModel.getDataLoading().observe(this, this::setServerLoading);
        serverDataViewModel.getTermsAndPrivacyUrlObj().observe(this, this::handleTermsUrl);
        observeNew(loginViewModel.getCheckPhoneNumExistStatus(), this::handlePhoneNumCheck);
        // Mirrors handleCommonLogin for the phone path, using phoneNumber instead of email. Any
        // non-zero status shows the server hint.
        observeNew(loginViewModel.getPhoneLoginStatus(), phoneLoginStatus -> {
            if (phoneLoginStatus != null) {
                if (phoneLoginStatus == 0) {
                    LHTools.LHHidingKeyBoard(mContext);
                    loginViewModel.onGetUserInformation(phoneNumber, CacheTools.getAccessToken(mContext, ""));
                } else {
                    updateErrorHint(true, getString(R.string.server_fail_hint));
                }
            } else {
                showServerError();
            }
        });
    }

    /**
     * Wraps an observer so it ignores the first delivery when the LiveData already held a non-null
     * value. The ViewModels outlive activity recreation and LiveData hands its last value to each
     * new observer. Without this, a recreated activity would repeat calls such as onLoginSystem.
     * The one-element array is a mutable flag the lambda can change.
     */
    private <T> void observeNew(LiveData<T> data, Observer<T> observer) {
        // A value already held when observing began was handled by an earlier instance.
        final boolean[] skip = {data.getValue() != null};
        // Observing with this activity as owner removes the observer when the activity is
        // destroyed.
        data.observe(this, value -> {
            if (skip[0]) {
                skip[0] = false;
                return;
            }
            observer.onChanged(value);
        });
    }

    /**
     * Registered in a field initializer, so it is in place before the activity starts, which
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onLoginResult(result)
    );

    private void onLoginResult(ActivityResult result) {
        handleAuthResult(result.getResultCode(), result.getData());
    }

    private void setLoginLoading(Boolean isLoading) {
        loadingView.setVisibility(isLoading != null && isLoading ? View.VISIBLE : View.INVISIBLE);
    }

    private void handleLoginResult(Integer status) {
        String hint;

        // Status 0 goes on to the password login, reading the password field at this moment. -998
        // shows the format hint, -1 the email-not-exist hint, and anything else the server hint.
        // Null shows the server error.
        if (status != null) {
            switch (status) {
                case 0:
                    loginViewModel.onLoginSystem(email, pwdField.getText().toString(), "LH_token");
                    return;
                case -998:
                    hint = getString(R.string.email_format_error_hint);
                    break;
                case -1:
                    hint = getString(R.string.email_not_exist_hint);
                    break;
                default:
                    hint = getString(R.string.server_fail_hint);
            }
            updateErrorHint(true, hint);
        } else {
            showServerError();
        }
    }

    private void handleCommonLogin(Integer status) {
        String hint;
        // Status 0 hides the keyboard and fetches user info with the cached access token, which
        // defaults to "". -1 shows the account-or-password hint.
        if (status != null) {
            switch (status) {
                case 0:
                    LHTools.LHHidingKeyBoard(mContext);
                    loginViewModel.onGetUserInformation(email, CacheTools.getAccessToken(mContext, ""));
                    return;
                case -1:
                    hint = getString(R.string.account_or_passwd_error_hint);
                    break;
                default:
                    hint = getString(R.string.server_fail_hint);
            }
            updateErrorHint(true, hint);
        } else {
            showServerError();
        }
    }

    private void handleUserInfoResult(Integer status) {
        if (status != null) {
            // Both login paths end here. 0 opens the login-done page, -998 leaves through
            // goToWelcome, which clears the login state. Other codes show the server hint and log
            // the code.
            switch (status) {
                case 0:
                    showLoginDonePage();
                    break;
                case -998:
                    goToWelcome();
                    break;
                default:
                    updateErrorHint(true, getString(R.string.server_fail_hint));
                    MyLogger.d(getTAG(), String.valueOf(status));
                    break;
            }
        } else {
            showServerError();
        }
    }

    private void q0(String fragTag) {
        Fragment fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Enter slides in from the right and pop-exit slides out to the right. The other two
        // transitions are set to the do-nothing animator.
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction()
                .setCustomAnimations(
                        R.animator.fragment_anim_slide_right_in,
                        R.animator.fragment_anim_slide_do_nothing,
                        R.animator.fragment_anim_slide_do_nothing,
                        R.animator.fragment_anim_slide_right_out
                );

        Bundle bundle = new Bundle();
        // Each known tag turns off the status bar with setStatusBar(false) and adds its fragment
        // on top of the form rather than replacing it. It also pushes a back-stack entry named by
        // the tag. Verify, forget and reset get FromLogin true and ForgetType 0, while the welcome
        // fragment gets no arguments.
        switch (fragTag) {
            case NEW_LOGIN_DONE_WELCOME_TAG:
                setStatusBar(false);
                fragment = new LoginWelcomeFragment();
                fragmentTransaction
                        .add(R.id.new_login_page_fragment_container, fragment, NEW_LOGIN_DONE_WELCOME_TAG)
                        .addToBackStack(NEW_LOGIN_DONE_WELCOME_TAG);
                break;
            case NEW_LOGIN_VERIFY_CODE_TAG:
                setStatusBar(false);
                bundle.putBoolean("FromLogin", true);
                bundle.putInt("ForgetType", 0);
                fragment = new NewVerifyCodeFragment();
                fragment.setArguments(bundle);
                fragmentTransaction
                        .add(R.id.new_login_page_fragment_container, fragment, NEW_LOGIN_VERIFY_CODE_TAG)
                        .addToBackStack(NEW_LOGIN_VERIFY_CODE_TAG);
                break;
            case NEW_LOGIN_FORGET_PASSWORD_TAG:
                setStatusBar(false);
                bundle.putBoolean("FromLogin", true);
                bundle.putInt("ForgetType", 0);
                fragment = new NewForgetPwdFragment();
                fragment.setArguments(bundle);
                fragmentTransaction
                        .add(R.id.new_login_page_fragment_container, fragment, NEW_LOGIN_FORGET_PASSWORD_TAG)
                        .addToBackStack(NEW_LOGIN_FORGET_PASSWORD_TAG);
                break;
            case NEW_LOGIN_RESET_PASSWORD_TAG:
                setStatusBar(false);
                bundle.putBoolean("FromLogin", true);
                bundle.putInt("ForgetType", 0);
                fragment = new NewResetPwdFragment();
                fragment.setArguments(bundle);
                fragmentTransaction
                        .add(R.id.new_login_page_fragment_container, fragment, NEW_LOGIN_RESET_PASSWORD_TAG)
                        .addToBackStack(NEW_LOGIN_RESET_PASSWORD_TAG);
                break;
            default:
                // An unknown tag returns before commit, so the transaction is dropped and nothing
                // changes.
                return;
        }

        fragmentTransaction.commit();
    }

    private List<AuthUI.IdpConfig> buildIdpProviders() {
        List<AuthUI.IdpConfig> providers = new ArrayList<>();
        providers.add(new AuthUI.IdpConfig.PhoneBuilder().build());
        return providers;
    }

    /**
     * Starts at 0, so the first press is never ignored, since the current time is far past 500 ms.
     */
    private long lastBackTime = 0;
    @Override
    public void onBackPressed() {
        // Ignore back presses that follow the previous one within 500 ms
        if (System.currentTimeMillis() - lastBackTime < 500) {
            return;
        }

        // The time is stored before any check, so each press that gets through starts a new 500 ms
        // window.
        lastBackTime = System.currentTimeMillis();

        Fragment welcome = getSupportFragmentManager().findFragmentByTag(NEW_LOGIN_DONE_WELCOME_TAG);
        Fragment forget = getSupportFragmentManager().findFragmentByTag(NEW_LOGIN_FORGET_PASSWORD_TAG);
        Fragment verify = getSupportFragmentManager().findFragmentByTag(NEW_LOGIN_VERIFY_CODE_TAG);
        Fragment reset = getSupportFragmentManager().findFragmentByTag(NEW_LOGIN_RESET_PASSWORD_TAG);

        // Checks run in a fixed order: welcome, then reset, then verify, then forget. For example,
        // with forget under verify, the verify branch pops only its own entry and leaves forget
        // showing.
        if (welcome != null) {
            goToHome();
        } else {
            if (reset != null) {
                // Clear the whole back stack to return to the login page
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else if (verify != null) {
                // Popping up to the entry inclusively removes it and any entries above it.
                getSupportFragmentManager().popBackStack(NEW_LOGIN_VERIFY_CODE_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else if (forget != null) {
                getSupportFragmentManager().popBackStack(NEW_LOGIN_FORGET_PASSWORD_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                if (fromWelcome) {
                    goToWelcome();
                } else {
                    openRegisterPage();
                }
            }
        }
    }

    private void handleAuthResult(int resCode, Intent data) {
        IdpResponse resp = IdpResponse.fromResultIntent(data);
        int hintRes;

        // A cancelled flow or a missing response returns without any hint.
        if (resCode != RESULT_OK || resp == null) {
            return;
        }

        // Reads the number from the Firebase user that the flow just signed in.
        phoneNumber = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
        MyLogger.d(tag, resp.toString());
        MyLogger.d(tag, phoneNumber);

        // Signs out at once. Here Firebase serves only to get the number, and the login goes on
        // against the app's own server through onCheckPhoneNumID.
        FirebaseAuth.getInstance().signOut();

        // An empty number shows the server hint. The ID check also needs a network connection.
        if (!phoneNumber.equals("")) {
            if (LHUtils.networkConnectCheck(mContext)) {
                loginViewModel.onCheckPhoneNumID(phoneNumber);
            } else {
                hintRes = R.string.network_error_hint;
                updateErrorHint(true, getString(hintRes));
            }
        } else {
            hintRes = R.string.server_fail_hint;
            updateErrorHint(true, getString(hintRes));
        }

    }

    private void initViews() {
        // Reads the origin flag before anything else, so the back routes know where to go.
        if (getIntent().getExtras() != null) {
            fromWelcome = getIntent().getExtras().getBoolean("from_welcome");
        }

        layoutBack = findViewById(R.id.new_login_lay_btn_back);
        thirdPartyArea = findViewById(R.id.new_login_lay_third_party_login_area);
        sendButton = findViewById(R.id.new_login_btn_send);
        emailField = findViewById(R.id.new_login_edit_email);
        pwdField = findViewById(R.id.new_login_edit_pwd);
        errorText = findViewById(R.id.new_login_txt_error_msg);
        forgetPwdText = findViewById(R.id.new_login_txt_btn_forget_pwd);
        headerTitleText = findViewById(R.id.new_login_txt_header_title);
        titleText = findViewById(R.id.new_login_txt_title);
        thirdPartyPhoneButton = findViewById(R.id.new_login_btn_third_party_login_phone_num);
        loadingView = findViewById(R.id.new_login_page_loading_progress);
        LoginAndForgetPwdViewModelFactory loginAndForgetPwdViewModelFactory = new LoginAndForgetPwdViewModelFactory(
                getApplication(),
                new ClinicRepository(),
                new Apis(mContext)
        );
        // ViewModelProvider returns the existing ViewModel after recreation, so the factory with
        // its fresh repository and Apis is used only when the ViewModel is first made.
        loginViewModel = new ViewModelProvider(this, loginAndForgetPwdViewModelFactory).get(LoginAndForgetPwdViewModel.class);
        ServerDataViewModelFactory serverDataViewModelFactory = new ServerDataViewModelFactory(
                getApplication(),
                new ClinicRepository(),
                new Apis(mContext)
        );
        serverDataViewModel = new ViewModelProvider(this, serverDataViewModelFactory).get(ServerDataViewModel.class);
        // Runs only after both ViewModels exist, because every subscription reads their LiveData.
        subscriptViewModel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment verify = getSupportFragmentManager().findFragmentByTag(NEW_LOGIN_VERIFY_CODE_TAG);
        Fragment reset = getSupportFragmentManager().findFragmentByTag(NEW_LOGIN_RESET_PASSWORD_TAG);
        Fragment welcome = getSupportFragmentManager().findFragmentByTag(NEW_LOGIN_DONE_WELCOME_TAG);

        // The back key moves to HomeActivity while the login-done page is present.
        if (welcome != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                goToHome();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        // While the reset page is present, every key, not only back, goes to that fragment and is
        // consumed. Reset is checked before verify.
        if (reset != null) {
            ((NewResetPwdFragment)reset).handleBackKey(keyCode, event);
            return true;
        }

        // The verify page receives and consumes every key in the same way.
        if (verify != null) {
            ((NewVerifyCodeFragment)verify).handleKeyEvent(keyCode, event);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, whose findViewById calls need the layout.
        // Listeners are attached last, after the views and ViewModels are ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        applyEdgeToEdge();
        initViews();
        setViewValue();
        setViewListener();

    }
}
