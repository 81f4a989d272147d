/*
 * First welcome page of onboarding, with a first-use button and a login link. Each tap logs a
 * press and a leave of onboarding_1_welcome, then asks the host through WelcomeCallback to start
 * first use or login. onAttach binds the callback, and onViewCreated finds the views, wires the
 * shared listener and logs the page entry.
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
import com.brilano.util.ViewClick;

import h8.WelcomeCallback;

import tracking.TrackEvent;

/**
 * welcome 初始界面
 */
public class SubWelcomeFragment extends BasicFragment {

    // layout
    private View rootView;

    private Button firstUseButton;
    private TextView loginText;

    /**
     * Cast from the host at attach time, so a host that is not a WelcomeCallback fails in onAttach
     * with a ClassCastException.
     */
    private WelcomeCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 on, onAttach(Context) binds the callback, so this path returns at once.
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
        mTracker.logEvent(mContext, new TrackEvent("enter_page", "onboarding_1_welcome", "page_view", "N/A", System.currentTimeMillis()));
    }

    private final String nextEventName = "btn_next";
    private final String loginEventName = "btn_login";

    /**
     * The skip flag is set before logging, as the next page opens in-app. The press also counts
     * as leaving the page.
     */
    private void trackLoginPress() {
        mTracker.setSkipLeaveLog(true);
        mTracker.logEvent(mContext,
                new TrackEvent("press_btn", "onboarding_1_welcome", "btn_login", "N/A", System.currentTimeMillis()),
                new TrackEvent("leave_page", "onboarding_1_welcome", "page_view", "N/A", System.currentTimeMillis()));
    }
    /**
     * Same as trackLoginPress, with btn_next as the pressed control.
     */
    private void trackNextPress() {
        mTracker.setSkipLeaveLog(true);
        mTracker.logEvent(mContext,
                new TrackEvent("press_btn", "onboarding_1_welcome", "btn_next", "N/A", System.currentTimeMillis()),
                new TrackEvent("leave_page", "onboarding_1_welcome", "page_view", "N/A", System.currentTimeMillis()));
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
        rootView = inflater.inflate(R.layout.fragment_welcome_sub_welcome, container, false);
        return rootView;
    }

    /**
     * 控件初始化，应该在setViewListener()之前调用
     */
    private void initView() {
        firstUseButton = (Button) rootView.findViewById(R.id.welcome_sub_welcome_btn_first_use);
        loginText = (TextView) rootView.findViewById(R.id.welcome_sub_welcome_txt_btn_login);
    }

    /**
     * 初始化控件点击事件，使用前须先initView()
     */
    private void setViewListener() {
        firstUseButton.setOnClickListener(clickListener);
        loginText.setOnClickListener(clickListener);
    }

    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                case R.id.welcome_sub_welcome_btn_first_use:
                    // The events are logged, with the skip flag set, before the host switches
                    // pages.
                    trackNextPress();
                    callback.startFirstUse();
                    break;
                case R.id.welcome_sub_welcome_txt_btn_login:
                    trackLoginPress();
                    callback.startLogin();
                    break;
            }
        }
    };
}
