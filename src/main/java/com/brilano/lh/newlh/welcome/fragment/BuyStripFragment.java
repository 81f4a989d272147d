/*
 * Onboarding notice page with a next button and a shop link. Each tap is passed to the host
 * through WelcomeCallback and logged as a press plus a leave of onboarding_0_notice. onAttach
 * binds the callback, and onViewCreated finds the views, wires the shared click listener and logs
 * the page entry.
 */
package com.brilano.lh.newlh.welcome.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import h8.WelcomeCallback;

import tracking.TrackEvent;

public class BuyStripFragment extends BasicFragment {

    // layout
    private View rootView;

    private Button nextButton;
    private TextView buyInfoText;

    /**
     * The host activity, cast at attach time. Every click path uses it, so a host that is not a
     * WelcomeCallback fails in onAttach rather than on the first tap.
     */
    private WelcomeCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 on, onAttach(Context) sets the callback, so this path returns at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        try {
            callback = (WelcomeCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AccountView");
        }
    }

    public void logPageEnter() {
        mTracker.logEvent(mContext, new TrackEvent("enter_page", "onboarding_0_notice", "page_view", "N/A", System.currentTimeMillis()));
    }

    private final String nextEventName = "btn_next";
    private final String shopEventName = "btn_shop";

    private void trackNextPress() {
        // Both events go in one call because pressing next also leaves the page.
        mTracker.logEvent(mContext,
            new TrackEvent("press_btn", "onboarding_0_notice", "btn_next", "N/A", System.currentTimeMillis()),
            new TrackEvent("leave_page", "onboarding_0_notice", "page_view", "N/A", System.currentTimeMillis()));
    }

    private void trackShopPress() {
        mTracker.logEvent(mContext,
            new TrackEvent("press_btn", "onboarding_0_notice", "btn_shop", "N/A", System.currentTimeMillis()),
            new TrackEvent("leave_page", "onboarding_0_notice", "page_view", "N/A", System.currentTimeMillis()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (WelcomeCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before setViewListener, which sets listeners on the fields it fills.
        initView();
        setViewListener();
        logPageEnter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_welcome_buy_strip, container, false);
        return rootView;
    }

    /**
     * 控件初始化，应该在setViewListener()之前调用
     */
    private void initView() {
        nextButton = (Button) rootView.findViewById(R.id.welcome_buy_btn_next);
        buyInfoText = (TextView) rootView.findViewById(R.id.welcome_buy_txt_btn_buy_info);
    }

    /**
     * 初始化控件点击事件，使用前须先initView()
     */
    private void setViewListener() {
        nextButton.setOnClickListener(clickListener);
        buyInfoText.setOnClickListener(clickListener);
    }

    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                case R.id.welcome_buy_btn_next:
                    // The host is asked to show the next page first, and the events are logged
                    // afterwards.
                    callback.showSubWelcomePage();
                    trackNextPress();
                    break;
                case R.id.welcome_buy_txt_btn_buy_info:
                    // The shop page needs a connection. Without one, only a toast appears, nothing
                    // is logged and the page stays.
                    if (LHUtils.networkConnectCheck(mContext)) {
                        callback.showBuyInfoPage();
                        trackShopPress();
                    } else {
                        callback.callToast(getString(R.string.network_error_hint), true);
                    }
                    break;
            }
        }
    };
}
