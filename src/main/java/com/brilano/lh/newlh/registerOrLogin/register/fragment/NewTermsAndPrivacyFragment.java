/*
 * Displays the terms or privacy text in a WebView during onboarding, login, registration or
 * settings, and routes the back and agree buttons to the host activity. After the view is created,
 * initView builds two fragment-scoped view models and observes them. setViewValue then asks the
 * server-data model for the page URL, which comes back through observeData to loadTermsUrl. In
 * register mode, agreeing on the privacy page sends a verification email, and the reply returns
 * through observeSendCode to onSendCodeResult. One loading overlay is shared by page loading, URL
 * fetching and code sending, and each button path logs tracking events for the page change.
 */
package com.brilano.lh.newlh.registerOrLogin.register.fragment;

import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import account.AccountView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.item.server.ServerDataViewModel;
import com.brilano.lh.newlh.item.server.ServerDataViewModelFactory;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModelFactory;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import account.ForgetPwdSession;

import tracking.TrackEvent;

import response.ApiResponse;

import repository.ClinicRepository;

import java.util.Locale;

/**
 * Shows the terms page when the "type" argument is true and the privacy page when it is false. The
 * "setting" and "register" arguments, read in onAttach, decide which host callback is used.
 * Outside setting mode the host must implement AccountView.
 */
public class NewTermsAndPrivacyFragment extends BasicFragment {

    /**
     * Set in onAttach only when register mode is on and setting mode is off, and null otherwise;
     * the register-only branches call it directly.
     */
    private AccountView registerView;
    /**
     * Set in onAttach only outside setting and register mode, and every use checks it for null, so
     * in other modes those calls are simply skipped.
     */
    private AccountView loginView;
    private FrameLayout backLayout;
    private ImageView backImage;
    private Button agreeButton;
    private TextView titleView;
    private View rootView;
    /**
     * Read from the "type" argument in initView, true for terms and false for privacy; it is
     * unboxed in every branch, so it must be set before any click or callback reads it.
     */
    private Boolean termsType;
    private WebView webView;
    private String termsUrl = "";
    /**
     * Overlay shown while the agree action, the URL request or the page load is in progress; see
     * setAgreeLoading and setCodeLoading.
     */
    private RelativeLayout loadingView;


    /**
     * Built in initView but observed only in register mode, where the privacy agree path uses it
     * to send the verification code.
     */
    private LoginAndForgetPwdViewModel loginViewModel;
    /**
     * Supplies the terms or privacy URL and its loading state, both observed in observeData.
     */
    private ServerDataViewModel serverDataViewModel;

    //是否為設定註冊流程
    private boolean settingMode = false;
    //是否為註冊的流程
    private boolean registerMode = false;

    /**
     * Shared by the back layout and the agree button; ViewClick hands the pressed view to
     * CustomOnClick, which switches on its id.
     */
    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()){
                case R.id.new_terms_privacy_lay_btn_back:
                    // Outside setting mode this handles every privacy page and the terms page of
                    // the login flow. Setting mode, and the terms page of the register flow, fall
                    // through to popBackStack below.
                    if(!settingMode && (!termsType || !registerMode)){
                        //點擊上一頁
                        if (!termsType) {
                            // Privacy page: log the return to terms, then pop the back stack up to
                            // and including the entry tagged New_Privacy_Fragment_Tag, since flag
                            // 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE.
                            trackPolicyPrevious();
                            //連同該標籤的頁面一起移除
                            getParentFragmentManager().popBackStack("New_Privacy_Fragment_Tag", 1);
                        } else {
                            // Terms page in the login flow: back acts as cancel and returns to the
                            // welcome page.
                            if (loginView != null) {
                                trackTermsCancel();
                                loginView.openWelcome();
                            }
                        }
                    }else {
                        // Setting mode, or the register-flow terms page: only the top back-stack
                        // entry is dropped.
                        getParentFragmentManager().popBackStack();
                    }
                    break;
                case R.id.new_terms_privacy_btn_agree:
                    // Terms page: agreeing asks the host to show the privacy page, but without a
                    // connection only a toast is shown and the page stays.
                    if(termsType){
                        //同意條款關閉
                        if(!registerMode || registerView == null){
                            // Reached in the login flow and in setting mode; in setting mode
                            // loginView is null and the button is hidden, so nothing happens
                            // there.
                            if (loginView != null) {
                                if (LHUtils.networkConnectCheck(mContext)) {
                                    trackTermsNext();
                                    loginView.showTermsOrPrivacyFragment(false);
                                } else {
                                    loginView.callToast(getString(R.string.network_error_hint), true);
                                }
                            }
                        }else {
                            //註冊關閉同意條款
                            if (LHUtils.networkConnectCheck(mContext)) {
                                // Register flow: the same step through the register host, with the
                                // same network check.
                                trackTermsNext();
                                registerView.showTermsOrPrivacyFragment(false);
                            } else {
                                registerView.callToast(getString(R.string.network_error_hint), true);
                            }

                        }

                    }else {
                        // Privacy page: the login flow goes straight to the period-date page, with
                        // no network check.
                        if(!registerMode){
                            //登入點下一步
                            if (loginView != null) {
                                trackPolicyNext();
                                loginView.openPeriodDate();
                            }
                        }else {
                            //註冊點下一步直接發驗證信
                            if (LHUtils.networkConnectCheck(mContext)) {
                                // The overlay is shown before sending and is hidden once the model
                                // reports loading as false. The address is read from the shared
                                // ForgetPwdSession, so the session must already hold the email
                                // being registered.
                                setAgreeLoading(true);
                                loginViewModel.onSendVerifyCode(ForgetPwdSession.getInstance().getEmail(),
                                        Apis.mail_verification_mode.registration, LHUtils.getLangCode());
                            }else {
                                registerView.callToast(getString(R.string.network_error_hint), true);
                            }



                        }


                    }
                    break;
            }
        }
    };

    /**
     * Package-level bridge that lets PageLoadWebViewClient, in the same package, toggle the
     * private loading state.
     */
    static void applyAgreeLoading(NewTermsAndPrivacyFragment fragment, boolean loading) {
        fragment.setAgreeLoading(loading);
    }

    /**
     * While loading, the button's press-shadow animator is removed and the overlay shown. When
     * done, the animator is reloaded from custom_button_click_shadow and the overlay hidden with
     * INVISIBLE, which keeps its layout space.
     */
    private void setAgreeLoading(boolean loading){
        if(loading){
            agreeButton.setStateListAnimator(null);
            loadingView.setVisibility(View.VISIBLE);
        }else {
            agreeButton.setStateListAnimator(AnimatorInflater.loadStateListAnimator(mContext,R.drawable.custom_button_click_shadow));
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike onDataLoading, a null status here hides the overlay, and the button animator is left
     * alone.
     */
    private void setCodeLoading(Boolean dataLoading) {
        if (dataLoading != null && dataLoading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Maps the send-code reply to a toast or the next page. For example, code -3 shows the
     * two-minute wait hint, and code 0 stores the returned data and opens the verify-code page.
     * Any code not listed, such as -2 or 1, does nothing.
     */
    private void onSendCodeResult(ApiResponse info) {
        if(info == null){
            registerView.callToast(getString(R.string.server_fail_hint),false);
        }else {
            switch (info.getCode()) {
                case -4:
                    registerView.callToast(getString(R.string.server_fail_hint), false);
                    break;
                case -5:
                case -3:
                case -1:
                    registerView.callToast(getString(R.string.wait_two_min_hint), false);
                    break;
                case 0:
                    // Stored before showVerifyCodeFragment so the next step can read the code
                    // from the session.
                    ForgetPwdSession.getInstance().setCode(info.getData());
                    registerView.showVerifyCodeFragment();
                    break;

            }

        }



    }

    /**
     * A null status is ignored, so the overlay keeps its last state.
     */
    private void onDataLoading(Boolean b){
        if(b != null){
            setAgreeLoading(b);
        }



    }
    /**
     * Null is ignored. An empty string, or an exception while setting up the WebView, shows a
     * server error toast and, only in the login flow, returns to the welcome page.
     */
    private void loadTermsUrl(String s) {
        if (s != null) {
            if (!s.equals("")){
                try {
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    // Set before loadUrl so the client receives onPageStarted for this load and
                    // can show the overlay.
                    webView.setWebViewClient(new PageLoadWebViewClient(this));
                    webView.loadUrl(s);
                }catch (Exception e){
                    Toast.makeText(getActivity(), getString(R.string.server_fail_hint), Toast.LENGTH_LONG).show();
                    if(loginView != null){
                        loginView.openWelcome();
                    }
                }


            }else {
                Toast.makeText(getActivity(), getString(R.string.server_fail_hint), Toast.LENGTH_LONG).show();
                if(loginView != null){
                    loginView.openWelcome();
                }
            }

        }
    }

    private void trackPolicyNext(){
        // Logs three events in one call: the next press, leaving the policy page, and entering the
        // first-day page, each with its own timestamp.
        mTracker.logEvent(mContext
                , new TrackEvent("press_btn", "onboarding_3_policy", "btn_next", "N/A",
                                  System.currentTimeMillis())
                , new TrackEvent("leave_page", "onboarding_3_policy", "view", "N/A",
                                 System.currentTimeMillis())
                ,

                new TrackEvent("enter_page", "onboarding_4_firstDay", "page_view", "N/A",
                               System.currentTimeMillis()));
    }

    //    監聽驗證碼發送狀態
    private void observeSendCode() {
        // Both observers exist only in register mode, the only mode whose agree path sends a code;
        // they are tied to the view lifecycle and stop when the view is destroyed.
        if(registerMode){
            loginViewModel.getDataLoadingStatus().observe(getViewLifecycleOwner(), this::setCodeLoading);
        }
        if(registerMode){
            loginViewModel.getSendCodeItem().observe(getViewLifecycleOwner(), this::onSendCodeResult);
        }


    }
    //監聽頁面資料
    private void observeData(){
        // Loading changes drive the agree overlay, and each new URL string is handed to
        // loadTermsUrl.
        serverDataViewModel.getDataLoading().observe(getViewLifecycleOwner(),this::onDataLoading);
        serverDataViewModel.getTermOfUseUrlStr().observe(getViewLifecycleOwner(),this::loadTermsUrl);
    }


    /**
     * Does the same work as onAttach(Context), but runs only below API 23 (Build.VERSION_CODES.M).
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                settingMode = getArguments().getBoolean("setting");
                registerMode = getArguments().getBoolean("register");
                if (!settingMode){
                    if(registerMode){
                        registerView = (AccountView) activity;
                    }else {
                        loginView = (AccountView) activity;
                    }
                }
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    /**
     * Reads both flags and casts the host for the active flow. getArguments must not be null,
     * because the resulting NullPointerException is not caught; a missing key reads as false. For
     * example, register true with setting false stores the host as registerView and leaves
     * loginView null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            settingMode = getArguments().getBoolean("setting");
            registerMode = getArguments().getBoolean("register");
            if (!settingMode){
                if(registerMode){
                    registerView = (AccountView) context;
                }else {
                    loginView = (AccountView) context;
                }
            }

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    /**
     * Must run before setViewValue, because it reads termsType and builds both view models, and
     * each observer is registered only after its model exists. The providers are scoped to this
     * fragment, so each fragment instance gets its own models.
     */
    private void initView() {
        backLayout = rootView.findViewById(R.id.new_terms_privacy_lay_btn_back);
        backImage = rootView.findViewById(R.id.new_terms_privacy_img_back);
        agreeButton = rootView.findViewById(R.id.new_terms_privacy_btn_agree);
        titleView = rootView.findViewById(R.id.new_terms_privacy_title);
        webView = rootView.findViewById(R.id.new_terms_privacy_webview);
        loadingView = rootView.findViewById(R.id.new_terms_privacy_loading_progress);

        termsType = getArguments().getBoolean("type");

        LoginAndForgetPwdViewModelFactory factory = new LoginAndForgetPwdViewModelFactory(getActivity().getApplication(),new ClinicRepository(),
                new Apis(mContext));
        loginViewModel = new ViewModelProvider(this,factory).get(LoginAndForgetPwdViewModel.class);
        observeSendCode();
        ServerDataViewModelFactory factory2 = new ServerDataViewModelFactory(getActivity().getApplication(),new ClinicRepository(),
                new Apis(mContext));
        serverDataViewModel = new ViewModelProvider(this,factory2).get(ServerDataViewModel.class);

        observeData();
    }

    private void setViewListener(){
        backLayout.setOnClickListener(clickListener);
        agreeButton.setOnClickListener(clickListener);
    }

    private void setViewValue(){
        if(termsType){
            titleView.setText(getString(R.string.statement_terms));
        }else {
            titleView.setText(getString(R.string.statement_privacy));
        }
        // Requests the URL for this page type and the device language; the answer reaches
        // loadTermsUrl through observeData.
        serverDataViewModel.onGetTermsOfUseUrlLink(termsType, Locale.getDefault().getLanguage());

        // In settings the text is only shown, so the agree button is removed from the layout.
        if(settingMode){
            agreeButton.setVisibility(View.GONE);
        }else {
            agreeButton.setVisibility(View.VISIBLE);
        }
        //非設定流程的條款頁 返回改用關閉圖示
        if(!settingMode && termsType){
            backImage.setBackground(ContextCompat.getDrawable(mContext,R.drawable.icon_black_cancel));
        }
    }

    /**
     * Logs the back press, leaving the policy page and re-entering the terms page, matching the
     * back-stack pop in the back handler.
     */
    public void trackPolicyPrevious(){
        mTracker.logEvent(mContext
                ,new TrackEvent("press_btn", "onboarding_3_policy", "btn_previous", "N/A",
                                System.currentTimeMillis())
                , new TrackEvent("leave_page", "onboarding_3_policy", "view", "N/A",
                                 System.currentTimeMillis())
                ,

                new TrackEvent("enter_page", "onboarding_2_terms", "view", "N/A", System.currentTimeMillis()));

    }

    //點取消
    public void trackTermsCancel(){
        // Called only from the login-flow cancel path; the skip-leave flag is set on mTracker
        // before the cancel, leave-terms and enter-welcome events are logged.
        mTracker.setSkipLeaveLog(true);
        mTracker.logEvent(mContext
                , new TrackEvent("press_btn", "onboarding_2_terms", "btn_cancel", "N/A",
                                  System.currentTimeMillis())
                , new TrackEvent("leave_page", "onboarding_2_terms", "view", "N/A",
                                 System.currentTimeMillis())
                ,
                new TrackEvent("enter_page", "onboarding_1_welcome", "page_view", "N/A",
                               System.currentTimeMillis()));
    }

    /**
     * Logs next on terms, leaving terms and entering the policy page; both agree paths call it
     * only after the network check passes.
     */
    public void trackTermsNext(){
        mTracker.logEvent(mContext
                , new TrackEvent("press_btn", "onboarding_2_terms", "btn_next", "N/A",
                                  System.currentTimeMillis())
                , new TrackEvent("leave_page", "onboarding_2_terms", "view", "N/A",
                                 System.currentTimeMillis())
                ,
                new TrackEvent("enter_page", "onboarding_3_policy", "view", "N/A",
                               System.currentTimeMillis()));
    }

    /**
     * Logs the entry event for whichever page this instance shows; it is called last in
     * onViewCreated, after termsType has been read.
     */
    public void logPageEnter() {
        mTracker.logEvent(mContext
                , new TrackEvent("enter_page", termsType ? "onboarding_2_terms" : "onboarding_3_policy", "view", "N/A",
                                 System.currentTimeMillis()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that initView can look up the child views.
        rootView = inflater.inflate(R.layout.fragment_new_terms_and_privacy, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView sets termsType and the view models that setViewValue and logPageEnter use, so
        // it must run first.
        initView();
        setViewValue();
        setViewListener();
        logPageEnter();
    }
}
