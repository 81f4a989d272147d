/*
 * Runs account registration by email or by phone number, driving the work through two
 * activity-scoped ViewModels whose LiveData results come back to the handler methods here. On the
 * email path, typing enables the send button, the address is checked on the server, and a free
 * address is stored in the shared ForgetPwdSession before the terms fragment opens. On the phone
 * path, the server supplies terms and privacy links, FirebaseUI phone sign-in runs with them, and
 * the verified number is checked and then registered, which ends on the welcome fragment. Later
 * steps are fragments added over the form with tagged back-stack entries, which the back and key
 * handlers look up by tag.
 */
package com.brilano.lh.newlh.registerOrLogin.register;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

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
import com.brilano.lh.newlh.mvvm.viewmodel.register.RegisterViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.register.ViewModelFactory;
import com.brilano.lh.newlh.registerOrLogin.login.NewLoginActivity;
import com.brilano.lh.newlh.registerOrLogin.register.fragment.NewRegisterVerifyCodeFragment;
import com.brilano.lh.newlh.registerOrLogin.register.fragment.NewSetPwdFragment;
import com.brilano.lh.newlh.registerOrLogin.register.fragment.NewTermsAndPrivacyFragment;
import com.brilano.lh.newlh.registerOrLogin.register.fragment.RegisterWelcomeFragment;
import com.brilano.util.CacheTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;
import com.brilano.util.ViewClick;

import account.AccountView;
import account.ForgetPwdSession;
import repository.ClinicRepository;
import tracking.TrackEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registration screen with two paths: an email path that checks the address and then shows the
 * terms, and a phone path through FirebaseUI sign-in. Fragments move the flow forward through
 * AccountView.
 */
public class NewRegisterActivity extends BasicActivity implements AccountView {
    /**
     * Set to this activity in initViews before any other setup uses it; the click listener, text
     * watcher and Apis instances all read it.
     */
    private Context context;
    private final String tag = this.getClass().getSimpleName();
    private RegisterViewModel registerViewModel;
    private ServerDataViewModel serverDataViewModel;
    // view
    private FrameLayout backButtonLayout;
    private FrameLayout loadingArea;
    private LinearLayout thirdPartyLoginArea;

    private Button sendButton;
    private TextView loginTextButton;
    private TextView errorMsgView;
    private TextView titleView;
    private TextView headerTitleView;
    private EditText emailEdit;
    private Button phoneNumRegisterButton;
    /**
     * Zero at start, so the first back press always passes the 500 ms check in onBackPressed.
     */
    private long lastBackPressTime = 0;
    // register
    private ForgetPwdSession authManager;
    /**
     * Tracks whether the email field holds at least one character; the send button does nothing
     * while it is false.
     */
    private boolean hasInput = false;

    /**
     * Holds the number Firebase verified, from the sign-in result until the existence check
     * returns and handlePhoneNumCheckResult registers it.
     */
    private String phoneNumber = "";

    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                case R.id.new_register_lay_btn_back:
                    goToHome();
                    break;
                // The network check runs before the ViewModel call, so offline taps show an inline
                // error and no loading state starts.
                case R.id.new_register_btn_send:
                    if (hasInput) {
                        if (LHUtils.networkConnectCheck(context)) {
                            registerViewModel.onCheckEmailIsExist(emailEdit.getText().toString());
                        } else {
                            showErrorText(true,getString(R.string.network_error_hint));
                        }
                    }
                    break;
                case R.id.new_register_txt_btn_login:
                    // Opening login from here sets from_welcome to false, and this screen finishes
                    // so it is not left behind login.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_welcome",false);
                    startActivity(new Intent().setClass(context, NewLoginActivity.class).putExtras(bundle));
                    finish();
                    break;
                case R.id.new_register_btn_third_party_register_phone_num:
                    if (LHUtils.networkConnectCheck(context)) {
                        // The device language picks which terms and privacy links the server sends
                        // back; handleTermsUrlResult then starts the Firebase sign-in.
                        serverDataViewModel.onGetTermsAndPrivacyUrlLink(Locale.getDefault().getLanguage());
                    } else {
                        showErrorText(true,getString(R.string.network_error_hint));
                    }
                    break;
            }

        }
    };

    // firebase
    ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onSignInResult
    );

    private TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only emptiness is checked here; format is checked by the server, which answers -998
            // in handleEmailCheckResult.
            if (emailEdit.getText().length() >= 1) {
                sendButton.setBackground(androidx.core.content.ContextCompat.getDrawable(context,R.drawable.custom_main_long_main_blue_btn));
                hasInput = true;
                titleView.setVisibility(View.GONE);
                headerTitleView.setVisibility(View.VISIBLE);
            } else {
                sendButton.setBackground(androidx.core.content.ContextCompat.getDrawable(context,R.drawable.custom_main_long_main_light_btn));
                hasInput = false;
                titleView.setVisibility(View.VISIBLE);
                headerTitleView.setVisibility(View.INVISIBLE);
            }
            // Any edit, including deleting the last character, hides the previous error.
            showErrorText(false,"");
        }
    };

    /**
     * Fragments are added, not replaced, so earlier ones stay in the container, and each entry
     * goes on the back stack under its tag, the name onBackPressed pops by. Only terms and privacy
     * use the argument bundle. An unknown tag leaves fragment null, so nothing happens.
     */
    private void showFragment(String fragmentTag, Bundle fragmentArgument) {
        Fragment fragment = null;
        switch (fragmentTag) {
            case "New_Register_Welcome_Fragment_Tag":
                setStatusBar(false);
                fragment = new RegisterWelcomeFragment();
                break;
            case "New_Register_Verify_Code_Fragment_Tag":
                setStatusBar(false);
                fragment = new NewRegisterVerifyCodeFragment();
                break;
            case "New_Register_Set_Pwd_Fragment_Tag":
                setStatusBar(false);
                fragment = new NewSetPwdFragment();
                break;
            case "New_Privacy_Fragment_Tag":
            case "New_Terms_Fragment_Tag":
                setStatusBar(false);
                fragment = new NewTermsAndPrivacyFragment();
                fragment.setArguments(fragmentArgument);
                break;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_anim_slide_right_in, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_right_out)
                .add(R.id.new_register_fragment_container, fragment, fragmentTag).addToBackStack(fragmentTag).commit();
        }
    }

    @Override
    public void showSetPwdFragment() {
        showFragment("New_Register_Set_Pwd_Fragment_Tag", null);
    }

    @Override
    public void goToHome() {
        startActivity(new Intent().setClass(context, HomeActivity.class));
        finish();
    }

    @Override
    public void showTermsOrPrivacyFragment(boolean type) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("type", type);
        bundle.putBoolean("setting", false);
        bundle.putBoolean("register", true);
        // true shows terms and false shows privacy; both tags build the same fragment class and
        // tell it apart through the "type" flag.
        showFragment(type ? "New_Terms_Fragment_Tag" : "New_Privacy_Fragment_Tag",
            bundle);
    }

    /**
     * Phone is the only provider offered, so FirebaseUI offers no other way to sign in.
     */
    private List buildIdpProviders() {
        List<AuthUI.IdpConfig> providers = new ArrayList<>();
        providers.add(new AuthUI.IdpConfig.PhoneBuilder().build()); // Phone
        return providers;
    }

    public Intent buildAuthIntent(String mTermsUrl, String mPrivacyUrl) {
        AuthUI.SignInIntentBuilder builder = AuthUI.getInstance()
          .createSignInIntentBuilder()
          .setTheme(AuthUI.getDefaultTheme())
          .setLogo(-1)
          .setIsSmartLockEnabled(false)
          .setAvailableProviders(buildIdpProviders());
        // The links come from the server response in handleTermsUrlResult and are shown by
        // FirebaseUI on its sign-in screens.
        builder.setTosAndPrivacyPolicyUrls(mTermsUrl,mPrivacyUrl);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // Auto-upgrade is switched on only when the current Firebase user is anonymous, so the
        // phone credential is linked to that user.
        if(null != firebaseAuth.getCurrentUser() && firebaseAuth.getCurrentUser().isAnonymous()) {
            builder.enableAnonymousUsersAutoUpgrade();
        }
        return builder.build();
    }

    /**
     * When the result is not RESULT_OK or has no IdpResponse, nothing is shown and the screen
     * stays as it was.
     */
    private void handleSignInResult(int resultCode, Intent data) {
        IdpResponse response = IdpResponse.fromResultIntent(data);

        if (resultCode == Activity.RESULT_OK) {
            if (response != null) {
                // The number must be read before signOut on the next lines, because getCurrentUser
                // returns null after signing out. Signing out keeps only the number; the Firebase
                // session is not kept.
                phoneNumber = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
                MyLogger.d(tag,response.toString());
                MyLogger.d(tag, phoneNumber);
                FirebaseAuth.getInstance().signOut();
                // An empty number means Firebase returned no phone, so the generic server error is
                // shown in place of a check.
                if (!phoneNumber.equals("")) {
                    if (LHUtils.networkConnectCheck(context)) {
                        registerViewModel.onCheckPhoneNumberIsExist(phoneNumber);
                    } else {
                        showErrorText(true, getString(R.string.network_error_hint));
                    }
                } else {
                    showErrorText(true, getString(R.string.server_fail_hint));
                }
            }
        }
    }

    @Override
    public void showVerifyCodeFragment() {
        showFragment("New_Register_Verify_Code_Fragment_Tag", null);
    }

    @Override
    public void showWelcomeFragment() {
        showFragment("New_Register_Welcome_Fragment_Tag", null);
    }

    private void onSignInResult(ActivityResult result) {
        handleSignInResult(result.getResultCode(), result.getData());
    }

    @Override
    public void callToast(String hint,boolean longShow) {
        showToast(hint,longShow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
        applyEdgeToEdge();
        initViews();
        setViewValue();
        setViewListener();
        trackPageEnter();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        trackPageLeave();
    }

    private void initViews() {
        context = this;
        backButtonLayout = findViewById(R.id.new_register_lay_btn_back);
        thirdPartyLoginArea = findViewById(R.id.new_register_lay_third_party_login_area);
        sendButton = findViewById(R.id.new_register_btn_send);
        loginTextButton = findViewById(R.id.new_register_txt_btn_login);
        errorMsgView = findViewById(R.id.new_register_txt_show_error_msg);
        titleView = findViewById(R.id.new_register_txt_title);
        headerTitleView = findViewById(R.id.new_register_txt_header_title);
        emailEdit = findViewById(R.id.new_register_edit_email);
        phoneNumRegisterButton = findViewById(R.id.new_register_btn_third_party_register_phone_num);
        loadingArea = findViewById(R.id.new_register_lay_loading_area);

        // Both ViewModels are obtained through ViewModelProvider(this), so they are scoped to this
        // activity and kept across configuration changes; each factory gets its own repository and
        // Apis.
        ViewModelFactory factory = new ViewModelFactory(getApplication(), new ClinicRepository(), new Apis(context));
        registerViewModel = new ViewModelProvider(this, factory).get(RegisterViewModel.class);
        ServerDataViewModelFactory serverDataViewModelFactory = new ServerDataViewModelFactory(getApplication(),new ClinicRepository(),new Apis(context));
        serverDataViewModel = new ViewModelProvider(this,serverDataViewModelFactory).get(ServerDataViewModel.class);
        // Observers must be attached after both ViewModels exist; subscriptViewModel uses both
        // fields.
        subscriptViewModel();
    }

    private void setViewListener() {
        backButtonLayout.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        loginTextButton.setOnClickListener(clickListener);
        phoneNumRegisterButton.setOnClickListener(clickListener);
        emailEdit.addTextChangedListener(emailTextWatcher);
    }

    private void setViewValue() {
        // Resetting on every create clears values a previous registration or password flow left in
        // the shared session.
        authManager = ForgetPwdSession.getInstance();
        authManager.reset();

        LHTools.LHHidingKeyBoard(context);
        // The phone register area is shown only when the region check passes; otherwise it keeps
        // the visibility set in the layout.
        if (LHTools.checkRegionIsVN(context)) {
            thirdPartyLoginArea.setVisibility(View.VISIBLE);
        }

        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            MyLogger.d(tag,FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        }

    }

    private void subscriptViewModel() {
        // Both ViewModels' loading flags drive the same loadingArea, so whichever reports last
        // decides whether it is shown.
        registerViewModel.getDataLoadingStatus().observe(this, isLoading ->
                setLoadingVisibility(isLoading));

        registerViewModel.getCheckEmailExistStatus().observe(this, resultCode ->
                handleEmailCheckResult(resultCode));

        registerViewModel.getCheckPhoneNumExistStatus().observe(this, resultCode ->
            handlePhoneNumCheckResult(resultCode));

        registerViewModel.getPhoneNumRegisterStatus().observe(this, resultCode ->
            handlePhoneNumRegisterResult(resultCode));

        serverDataViewModel.getDataLoading().observe(this,isLoading ->
            setPhoneRegisterLoadingVisibility(isLoading));

        serverDataViewModel.getTermsAndPrivacyUrlObj().observe(this, termsAndPrivacyUrlRes ->
            handleTermsUrlResult(termsAndPrivacyUrlRes));


    }

    private void setLoadingVisibility(Boolean isLoading) {
        // A null flag is treated as not loading; INVISIBLE keeps the layout space so the form does
        // not shift.
        loadingArea.setVisibility((isLoading != null && isLoading) ? View.VISIBLE : View.INVISIBLE);
    }

    private void handleEmailCheckResult(Integer resultCode) {
        if (resultCode != null) {
            int errorMsg;
            switch (resultCode) {
                case 0: // email already registered
                    errorMsg = R.string.email_be_used_hint;
                    break;
                // Only this case stores the email and moves on; the stored value is read from the
                // field as it is now, not as it was sent.
                case -1: // email free, continue with the terms page
                    LHTools.LHHidingKeyBoard(context);
                    authManager.setEmail(emailEdit.getText().toString());
                    showTermsOrPrivacyFragment(true);
                    return;
                case -998: // email format not accepted
                    errorMsg = R.string.email_format_error_hint;
                    break;
                default:
                    errorMsg = R.string.server_fail_hint;
                    break;
            }
            // Codes 0 and -998 and any other code fall through to an inline error under the field,
            // for example 0 shows the already-used message.
            showErrorText(true, getString(errorMsg));
        } else {
            // A null result also hides the loading area, which a normal code leaves to the loading
            // observer.
            showServerError();
        }
    }

    private void handlePhoneNumCheckResult(Integer resultCode) {
        if (resultCode != null) {
            switch (resultCode) {
                case -1: // phone number free, register it
                    // A free number (-1) moves straight to account creation with the cached access
                    // token; the outcome arrives in handlePhoneNumRegisterResult.
                    registerViewModel.onPhoneNumberRegisterSystemAccount(phoneNumber,CacheTools.getAccessToken(context,""));
                    break;
                case 0: // phone number already registered
                    // Phone-path errors are toasts rather than inline text, since the email field
                    // has nothing to do with this path.
                    callToast(getString(R.string.email_be_used_hint),true);
                    break;
                default:
                    callToast(getString(R.string.server_fail_hint),true);
                    break;
            }
        } else {
            showServerError();
        }
    }

    private void handlePhoneNumRegisterResult(Integer resultCode) {
        if (resultCode != null) {
            // Only 0 counts as success; it logs signup completion and shows the welcome fragment.
            // A null result is ignored with no message.
            if (resultCode != 0) {
                callToast(getString(R.string.server_fail_hint),true);
            } else {
                trackSignupComplete();
                showWelcomeFragment();
            }
        }
    }

    private void setPhoneRegisterLoadingVisibility(Boolean isLoading) {
        loadingArea.setVisibility((isLoading != null && isLoading) ? View.VISIBLE : View.INVISIBLE);
    }

    private void handleTermsUrlResult(TermsAndPrivacyUrlRespond obj) {
        // Status 0 means the links arrived and sign-in starts at once; any other status shows a
        // toast and sign-in is not started.
        if (obj.getStatus() == 0) {
            openTermsAndPrivacy(obj.getTermsUrl(),obj.getPrivacyUrl());
        } else {
            callToast(getString(R.string.server_fail_hint),true);
        }
    }

    public void openTermsAndPrivacy(String termsUrl,String privacyUrl) {
        Intent intent = buildAuthIntent(termsUrl, privacyUrl);
        signInLauncher.launch(intent);
    }


    @Override
    public void onBackPressed() {
        // ignore presses that follow each other within 500 ms
        if (Math.abs(System.currentTimeMillis() - lastBackPressTime) < 500L) {
            return;
        }
        lastBackPressTime = System.currentTimeMillis();

        Fragment fragmentTerms = getSupportFragmentManager().findFragmentByTag("New_Terms_Fragment_Tag");
        Fragment fragmentPrivacy = getSupportFragmentManager().findFragmentByTag("New_Privacy_Fragment_Tag");
        Fragment fragmentVerify = getSupportFragmentManager().findFragmentByTag("New_Register_Verify_Code_Fragment_Tag");
        Fragment fragmentSetPwd = getSupportFragmentManager().findFragmentByTag("New_Register_Set_Pwd_Fragment_Tag");
        Fragment welcomeFragment = getSupportFragmentManager().findFragmentByTag("New_Register_Welcome_Fragment_Tag");
        // When welcome is present the registration is done, so back always goes home and never
        // pops to earlier steps.
        if (welcomeFragment == null) {
            if (fragmentVerify != null) {
                // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the named entry and everything above it
                // are popped. Verify is checked before privacy and terms, so the newest step is
                // removed first.
                getSupportFragmentManager().popBackStack("New_Register_Verify_Code_Fragment_Tag", 1);
            } else if (fragmentPrivacy != null) {
                getSupportFragmentManager().popBackStack("New_Privacy_Fragment_Tag", 1);
            } else if (fragmentTerms != null) {
                getSupportFragmentManager().popBackStack("New_Terms_Fragment_Tag", 1);
            } else {
                // With no registration fragment on the stack the form itself is showing, and back
                // leaves to home, not to the previous activity.
                goToHome();
            }
        } else {
            goToHome();
        }

    }

    /**
     * This runs for every key. While set-pwd or verify is shown, the key goes to that fragment and
     * is consumed. When the welcome fragment is present, the back key opens home and is consumed;
     * other keys reach super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragmentVerify = getSupportFragmentManager().findFragmentByTag("New_Register_Verify_Code_Fragment_Tag");
        Fragment fragmentSetPwd = getSupportFragmentManager().findFragmentByTag("New_Register_Set_Pwd_Fragment_Tag");
        Fragment welcomeFragment = getSupportFragmentManager().findFragmentByTag("New_Register_Welcome_Fragment_Tag");
        // Welcome is checked first because added fragments stay in the manager, so set-pwd or
        // verify may still be found once welcome is on top.
        if (welcomeFragment != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                goToHome();
                return true;
            }
        } else if (fragmentSetPwd != null){
            NewSetPwdFragment newSetPwdFragment = (NewSetPwdFragment)fragmentSetPwd;
            // The return value of the fragment's handler is ignored; the key is always reported as
            // consumed.
            newSetPwdFragment.handleBackKey(keyCode,event);
            return true;
        } else if (fragmentVerify != null) {
            NewRegisterVerifyCodeFragment newRegisterVerifyCodeFragment = (NewRegisterVerifyCodeFragment)fragmentVerify;
            newRegisterVerifyCodeFragment.handleKeyEvent(keyCode,event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void trackSignupComplete() {
        // Completion uses this class's simple name as the third field, whereas the page enter and
        // leave events use "page_view".
        TrackEvent event = new TrackEvent("complete","signup_0_email",tag,"N/A", System.currentTimeMillis());
        mTracker.logEvent(context,event);
    }

    /**
     * Called last in onCreate, paired with trackPageLeave in onDestroy, so each instance logs one
     * enter and one leave.
     */
    public void trackPageEnter() {
        TrackEvent event = new TrackEvent("enter_page","signup_0_email","page_view","N/A",System.currentTimeMillis());
        mTracker.logEvent(context,event);
    }

    public void trackPageLeave() {
        TrackEvent event = new TrackEvent("leave_page","signup_0_email","page_view","N/A",System.currentTimeMillis());
        mTracker.logEvent(context,event);
    }

    private void showServerError() {
        // Hides the loading area as well as showing the error, for the null-result cases in the
        // check handlers.
        loadingArea.setVisibility(View.INVISIBLE);
        showErrorText(true,getString(R.string.server_fail_hint));
    }

    /**
     * Hiding uses GONE, so the error text takes no space until an error is shown again.
     */
    private void showErrorText(boolean isShow,String msg) {
        if (isShow) {
            errorMsgView.setText(msg);
            errorMsgView.setVisibility(View.VISIBLE);
        } else {
            errorMsgView.setText("");
            errorMsgView.setVisibility(View.GONE);
        }
    }
}
