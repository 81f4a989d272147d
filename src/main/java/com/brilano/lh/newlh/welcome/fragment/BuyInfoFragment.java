/*
 * Shows a where-to-buy web page in a WebView and logs analytics for it in one of three modes read
 * from the fragment arguments: opened from settings, opened with the back control hidden (which
 * also binds the host as a HomeView), or shown during onboarding. onAttach reads the arguments and
 * onCreateView inflates the layout. onViewCreated then runs initView, setViewValue,
 * setViewListener and logPageEnter, in that order, because the middle two use the views that
 * initView finds. Page loads show and hide a loading overlay, and the back and share controls
 * share one click listener.
 */
package com.brilano.lh.newlh.welcome.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.HomeView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;
import com.brilano.util.ViewClick;

import tracking.TrackEvent;

import urls.HealthProfileUrls;

import display.DensityUtil;

/**
 * For show where to buy
 */
public class BuyInfoFragment extends BasicFragment {

    /**
     * Set from the "hideBack" argument. When true, the back control is hidden, the title is
     * restyled, analytics use the shop_page name and homeView is taken from the host.
     */
    private boolean hideBack = false;
    /**
     * Set from the "fromSetting" argument. When true, every event uses the settings_shop page name
     * whatever hideBack holds.
     */
    private boolean fromSetting = false;

    // layout
    private View rootView;
    private FrameLayout backLayout;
    private FrameLayout shareLayout;
    private WebView webView;
    private RelativeLayout loadingLayout;
    private TextView whereToBuyText;

    /**
     * Assigned only when hideBack is true, so it stays null in the other modes; onPageFinished
     * calls it only under that same condition.
     */
    private HomeView homeView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Without arguments both flags stay false, which selects the onboarding mode.
            if (getArguments() != null) {
                fromSetting = getArguments().getBoolean("fromSetting");

                hideBack = getArguments().getBoolean("hideBack");
                if (hideBack) {
                    // The cast fails if the host is not a HomeView, and the ClassCastException is
                    // rethrown with the host's description.
                    homeView = (HomeView) context;
                }
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    /**
     * The page name is picked as fromSetting → settings_shop, else hideBack → shop_page, else
     * onboarding_shop. For example, fromSetting false and hideBack true logs enter_page for
     * shop_page.
     */
    public void logPageEnter() {
        if (fromSetting) {
            mTracker.logEvent(mContext, new TrackEvent("enter_page", "settings_shop", "page_view", "N/A", System.currentTimeMillis()));
        } else {
            mTracker.logEvent(mContext, new TrackEvent("enter_page", hideBack? "shop_page" : "onboarding_shop", "page_view", "N/A", System.currentTimeMillis()));
        }
    }

    public void logPageLeave() {
        if (fromSetting) {
            mTracker.logEvent(mContext, new TrackEvent("leave_page", "settings_shop", "page_view", "N/A", System.currentTimeMillis()));
        } else {
            // Outside settings, the leave event is logged together with an enter event for
            // onboarding_0_notice. The back control is hidden when hideBack is true, so this
            // branch runs only in onboarding mode, which is why onboarding_shop is fixed here.
            mTracker.logEvent(mContext,
                new TrackEvent("leave_page", "onboarding_shop", "page_view", "N/A", System.currentTimeMillis()),
                new TrackEvent("enter_page", "onboarding_0_notice", "page_view", "N/A", System.currentTimeMillis()));
        }
    }

    private final String shareButtonId = "btn_share";
    private final String shareButtonAction = "btn_share";
    private final String shareButtonLabel = "btn_share";

    /**
     * message carries the WebView's URL at the moment of the press; the page name follows the same
     * rule as logPageEnter.
     */
    public void logShareButtonPress(String message) {
        if (fromSetting) {
            mTracker.logEvent(mContext, new TrackEvent("press_btn", "settings_shop", "btn_share", message, System.currentTimeMillis()));
        } else {
            mTracker.logEvent(mContext, new TrackEvent("press_btn", hideBack ? "shop_page" : "onboarding_shop", "btn_share", message, System.currentTimeMillis()));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 on, this path returns at once and onAttach(Context) reads the arguments
        // instead. Below that, the same reads are repeated with the Activity as host and give the
        // same values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        try {
            if (getArguments() != null) {
                fromSetting = getArguments().getBoolean("fromSetting");

                hideBack = getArguments().getBoolean("hideBack");
                if (hideBack) {
                    homeView = (HomeView) activity;
                }
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AccountView");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because setViewValue and setViewListener dereference the fields
        // it fills.
        initView();
        setViewValue();
        setViewListener();
        logPageEnter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_welcome_buy_info, container, false);
        return rootView;
    }

    /**
     * 设置初始化，使用前须先initView()
     */
    private void setViewValue() {
        if (hideBack) {
            // With the back control gone, the title gets weight 1 and 16dp side margins and is
            // centred, so it spreads over the freed space.
            backLayout.setVisibility(View.GONE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(
                DensityUtil.dpToPx(mContext, 16f),DensityUtil.dpToPx(mContext, 0f),
                DensityUtil.dpToPx(mContext, 16f),DensityUtil.dpToPx(mContext, 0f));
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.weight = 1;
            whereToBuyText.setLayoutParams(layoutParams);

            // The size is in scaled pixels. Passing the current typeface with BOLD keeps its
            // family and only adds the bold style.
            whereToBuyText.setTextSize(24f);
            whereToBuyText.setTypeface(whereToBuyText.getTypeface(), Typeface.BOLD);
        }

        // JavaScript is enabled before the client is set and the URL loaded, so the first page
        // already runs with scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebViewClient(new WebViewClient() {
            // Records that a load has begun, so a finished callback with no matching start leaves
            // the overlay and the cached flag untouched.
            boolean pageStarted = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageStarted = true;
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageStarted) {
                    loadingLayout.setVisibility(View.INVISIBLE);
                    // Marks the where-to-buy page as opened in the cache; in hideBack mode the
                    // home view then refreshes its shop hint.
                    CacheTools.setWhereToBuyAlreadyOpen(mContext, true);
                    if (hideBack) {
                        homeView.refreshHomeShopHint();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView; returning true keeps the system from
                // handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        // The URL is built from the user zone that CacheTools returns for the device country code
        // from LHUtils.
        webView.loadUrl(HealthProfileUrls.getWhereToBuyUrl(mContext, CacheTools.getUserZone(mContext, LHUtils.getCountryCode(mContext))));
    }

    /**
     * 初始化控件点击事件，使用前须先initView()
     */
    private void setViewListener() {
        backLayout.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
    }

    /**
     * 控件初始化，应该在setViewListener()和setViewValue()之前调用
     */
    private void initView() {
        backLayout = (FrameLayout) rootView.findViewById(R.id.welcome_buy_info_lay_back);
        shareLayout = (FrameLayout) rootView.findViewById(R.id.welcome_buy_info_lay_btn_share);
        webView = (WebView) rootView.findViewById(R.id.welcome_buy_info_webview);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.welcome_buy_info_loading_progress);
        whereToBuyText = (TextView) rootView.findViewById(R.id.welcome_buy_info_txt_where_to_buy);
    }

    /**
     * Does nothing until onViewCreated has found the WebView.
     */
    public void scrollToTop() {
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }

    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                case R.id.welcome_buy_info_lay_back:
                    logPageLeave();
                    // Pops the back stack down to and including the entry named
                    // Welcome_Buy_Info_Fragment_Tag, which removes this page and anything pushed
                    // above it.
                    getParentFragmentManager().popBackStack("Welcome_Buy_Info_Fragment_Tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                case R.id.welcome_buy_info_lay_btn_share:
                    // The WebView's current URL is logged and then shared, so the link reflects
                    // whatever page the user has navigated to.
                    logShareButtonPress(webView.getUrl());
                    MyLogger.d("ShowLink:", webView.getUrl());
                    shareText(webView.getUrl());
                    break;
            }
        }
    };

    private void shareText(String message) {
        // 使用Android自带的分享组件
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, ""); // 非必要项
        intent.putExtra(Intent.EXTRA_TEXT, message);

        try {
            // The chooser lets the user pick a target app. If no activity handles it, the
            // exception is caught and the tap has no further effect.
            startActivity(Intent.createChooser(intent, "Share"));
        } catch (ActivityNotFoundException ex) {
        }
    }
}
