/*
 * Shows the clinic health-profile survey in a WebView and closes itself when the survey reports a
 * final status. onViewCreated runs three steps in order: initView builds the ClinicViewModel and
 * observes its loading and survey-status data, setupWebView installs a WebViewClient and loads the
 * survey URL, and setViewListener attaches the back listener. The WebViewClient watches each
 * navigation. An exit link pops the fragment, and a submitsuccess link asks the view model to
 * reload the survey status. The status observer then caches the status, refreshes the host and
 * leaves the page. The fromSetting argument, read in onAttach, decides which host field
 * (settingView or callbackView) receives toasts and refresh calls.
 */
package com.brilano.lh.newlh.clinic.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.clinic.ClinicCallbackView;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.clinic.ClinicViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.clinic.ClinicViewModelFactory;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import repository.ClinicRepository;
import urls.HealthProfileUrls;

// clinic 套表
public class HealthProfileFragment extends BasicFragment {
    /**
     * Host callback used when fromSetting is false; it is set in onAttach only when arguments
     * exist.
     */
    private ClinicCallbackView callbackView;

    private View rootView;
    private FrameLayout backButton;
    private FrameLayout loadingArea;
    private WebView webView;

    private ClinicViewModel clinicViewModel;

    private SettingOuterView settingView;

    /**
     * Read from the arguments in onAttach; when no arguments are passed it stays false and neither
     * host field is set.
     */
    private boolean fromSetting = false;

    /**
     * Handles the back button. With flag 1 (FragmentManager.POP_BACK_STACK_INCLUSIVE),
     * popBackStack removes the HEALTH_PROFILE_FRA_TAG entry itself along with anything above it.
     */
    private ViewClick backClick = new ViewClick(100L) {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                case R.id.clinic_health_profile_lay_btn_back:
                    // Back first steps through the web history. popBackStack is called only when no history
                    // is left.
                    if (canWebGoBack()) {
                        goBackInWebView();
                    } else {
                        getParentFragmentManager().popBackStack("HEALTH_PROFILE_FRA_TAG", 1);
                    }
                    break;
            }
        }
    };

    /**
     * Configures the WebView and starts the first load. It must run after initView because it uses
     * webView and loadingArea, and the client uses clinicViewModel.
     */
    private void setupWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);//设置滚轮的样式
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebViewClient(new WebViewClient() {
            // Set by onPageStarted, so onPageFinished hides the loading area only after this
            // client has seen a page start.
            boolean pageStarted = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageStarted) {
                    loadingArea.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageStarted = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("brilano://EXIT")) {
                    getParentFragmentManager().popBackStack("HEALTH_PROFILE_FRA_TAG", 1);
                    return true;
                }

                // Without a network connection the navigation is cancelled and a toast is shown
                // through the host chosen by fromSetting.
                if (!LHUtils.networkConnectCheck(mContext)) {
                    showNetworkError();
                    return true;
                }

                if (url.contains("submitsuccess")) { // 完成作答後刷新患者狀態
                    // Loading stops here. The new status comes back through the getSurveyStatus
                    // observer, which calls handleSurveyStatus to close the page.
                    view.stopLoading();
                    clinicViewModel.initUserSurveyStatus(CacheTools.getAccessToken(mContext, ""), "test001");
                    return true;
                }

                // Any other URL is loaded in this same WebView.
                view.loadUrl(url);
                return false;
            }
        });

        // The survey URL takes the same survey id later sent to initUserSurveyStatus, the current
        // language code and the cached access token. The loading area is shown at once and is
        // hidden again by onPageFinished or by the view model's loading flag.
        webView.loadUrl(HealthProfileUrls.buildSurveyUrl("test001", LHUtils.getLangCode(), CacheTools.getAccessToken(mContext, ""), mContext));
        loadingArea.setVisibility(View.VISIBLE);
    }

    /**
     * Reads fromSetting and casts the host context to the matching interface, so a host without
     * that interface fails here with a ClassCastException instead of later on the first toast or
     * refresh.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (getArguments() != null) {
                fromSetting = getArguments().getBoolean("fromSetting");
                if (fromSetting)
                    settingView = (SettingOuterView) context;
                else
                    callbackView = (ClinicCallbackView) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    /**
     * Repeats the same cast only for SDK levels below M.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            try {
                if (getArguments() != null) {
                    fromSetting = getArguments().getBoolean("fromSetting");
                    if (fromSetting)
                        settingView = (SettingOuterView) activity;
                    else
                        callbackView = (ClinicCallbackView) activity;
                }
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    /**
     * Returns false before the view exists, so callers fall back to popping the fragment.
     */
    public boolean canWebGoBack() {
        if (webView == null)
            return false;
        return webView.canGoBack();
    }

    /**
     * Does nothing when there is no web history.
     */
    public void goBackInWebView() {
        if (canWebGoBack()) {
            // Going back needs the network, the same as link navigation.
            if (!LHUtils.networkConnectCheck(mContext)) {
                showNetworkError();
                return;
            }
            webView.goBack();
        }
    }

    private void showNetworkError() {
        // The toast goes to whichever host onAttach cast, which matches fromSetting.
        if (fromSetting) settingView.callToast(getString(R.string.network_error_hint), true);
        else callbackView.onCallToast(getString(R.string.network_error_hint), true);
    }

    /**
     * Creates a view model scoped to this fragment through the factory, with a new repository and
     * Apis instance, then subscribes to it.
     */
    private void initView() {
        loadingArea = rootView.findViewById(R.id.clinic_health_profile_lay_loading_area);
        backButton = rootView.findViewById(R.id.clinic_health_profile_lay_btn_back);
        webView = rootView.findViewById(R.id.clinic_health_profile_web_view_show);
        ClinicViewModelFactory clinicViewModelFactory = new ClinicViewModelFactory(
                requireActivity().getApplication(), new ClinicRepository(), new Apis(mContext)
        );
        clinicViewModel = new ViewModelProvider(this, clinicViewModelFactory).get(ClinicViewModel.class);
        subscriptViewModel();
    }

    /**
     * Driven by the view model's loading flag; false hides the area with GONE, while
     * onPageFinished uses INVISIBLE.
     */
    private void showLoading(Boolean showLoading) {
        loadingArea.setVisibility(showLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Only statuses 0 and -1 are acted on, and null or any other value leaves the page open. For
     * example, status 0 is cached, the host redraws its survey layout, and then the page steps
     * back or closes.
     */
    private void handleSurveyStatus(Integer status) {
        if (status != null && (status == 0 || status == -1)) {
            CacheTools.setUserHealthProfileSurveyStatus(mContext, status);
            if (fromSetting)
                settingView.refreshClinicSurveyLayout();
            else
                callbackView.refreshClinicSurveyLayout();

            // After the host refreshes, this steps back in the web history if possible, otherwise
            // it calls popBackStack.
            if (canWebGoBack()){
                goBackInWebView();
            } else {
                getParentFragmentManager().popBackStack("HEALTH_PROFILE_FRA_TAG", 1);
            }
        }
    }

    private void setViewListener() {
        backButton.setOnClickListener(backClick);
    }

    private void setViewValue() {
        setupWebView();
    }

    /**
     * Observers follow the view lifecycle and stop when the view is destroyed.
     * getViewLifecycleOwner is valid only once the view exists, which is why this runs from
     * onViewCreated.
     */
    private void subscriptViewModel() {
        clinicViewModel.getDataLoading().observe(getViewLifecycleOwner(), showLoading -> this.showLoading(showLoading));
        clinicViewModel.getSurveyStatus().observe(getViewLifecycleOwner(), status -> handleSurveyStatus(status));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated root so initView can look up the child views.
        return rootView = inflater.inflate(R.layout.fragment_health_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView must create the view model and find the views before setViewValue loads the
        // page.
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewValue();
        setViewListener();
    }
}
