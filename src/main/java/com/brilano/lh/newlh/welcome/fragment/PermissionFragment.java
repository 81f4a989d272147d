/*
 * Onboarding permission screen that shows a check mark for each permission already granted and
 * asks for the missing ones through AuthUtils. Once AuthUtils reports the permissions granted, the
 * button becomes a done button that leads on. onStart refreshes the marks and the granted flag
 * each time the page becomes visible, so coming back from a system settings screen updates them.
 * handlePermissionResult takes results by request code, and WelcomeCallback carries the move to
 * the next onboarding page. On API 31 and above, an extra alarm reminder row with a switch is
 * shown.
 */
package com.brilano.lh.newlh.welcome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.HomeActivity;
import com.brilano.util.AuthUtils;
import com.brilano.util.CacheTools;
import display.DensityUtil;
import com.brilano.util.ViewClick;

import h8.WelcomeCallback;

/**
 * 权限判断界面
 * */
public class PermissionFragment extends BasicFragment {

    // layout
    private View rootView;
    private LinearLayout contentLayout;
    private Button understandButton;
    private ImageView cameraCheck;
    private ImageView notificationCheck;
    private ImageView storageCheck;
    private ImageView settingCheck;
    private ImageView overlayCheck;
    private TextView otherAreaText;
    private RelativeLayout alarmAlertArea;
    private SwitchCompat alarmAlertSwitch;

    /**
     * Only ever set to true, by updateGrantedState. Once true, the button stops asking and moves
     * on instead.
     */
    private boolean permissionGranted = false;
    private WelcomeCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        try {
            callback = (WelcomeCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AccountView");
        }
    }

    /**
     * Request codes map as 1 storage, 2 camera and 3 notification. Only the first grant result is
     * checked, and an empty array or an unknown code changes nothing.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults, Context context) {
        ImageView tempCheck = null;
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tempCheck = storageCheck;
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tempCheck = cameraCheck;
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tempCheck = notificationCheck;
                }
                break;
        }
        // 显示 check 图标
        if (tempCheck != null) {
            tempCheck.setBackground(ContextCompat.getDrawable(context, R.drawable.welcome_permission_check));
            // After a grant, the check mark is shown and the ask runs again, which also rechecks
            // the overall granted state.
            requestPermission();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks are refreshed before the granted state; both read the live permission state from
        // AuthUtils.
        refreshCheckmarks();
        updateGrantedState();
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
        initView();
        setViewListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_welcome_permission, container, false);
        return rootView;
    }

    /**
     * 控件初始化，应该在setViewListener()之前调用
     */
    private void initView() {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.permission_lay_center);
        understandButton = (Button) rootView.findViewById(R.id.welcome_permission_btn_understand);
        cameraCheck = (ImageView) rootView.findViewById(R.id.welcome_permission_img_camera_check);
        notificationCheck = (ImageView) rootView.findViewById(R.id.welcome_permission_notification_check);
        storageCheck = (ImageView) rootView.findViewById(R.id.welcome_permission_img_storage_check);
        settingCheck = (ImageView) rootView.findViewById(R.id.welcome_permission_img_setting_check);
        overlayCheck = (ImageView) rootView.findViewById(R.id.welcome_permission_img_draw_up_check);
        otherAreaText = (TextView) rootView.findViewById(R.id.welcome_feature_other_area);
        alarmAlertArea = (RelativeLayout) rootView.findViewById(R.id.welcome_feature_alarm_alert_area);
        alarmAlertSwitch = (SwitchCompat) rootView.findViewById(R.id.welcome_feature_alarm_alert_switch);
    }

    /**
     * 初始化控件点击事件，使用前须先initView()
     */
    private void setViewListener() {
        understandButton.setOnClickListener(clickListener);
        // On API 31 and above, the centre list is fixed at 300dp and the alarm reminder row is
        // shown. Below that, the row and its heading are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
            layoutParams.height = DensityUtil.dpToPx(mContext, 300f);;
            contentLayout.setLayoutParams(layoutParams);

            otherAreaText.setVisibility(View.VISIBLE);
            alarmAlertArea.setVisibility(View.VISIBLE);
            // The listener consumes every touch, so the switch never toggles itself. Its checked
            // state is set only from AuthUtils.detectAlertReminder in refreshCheckmarks and
            // updateGrantedState.
            alarmAlertSwitch.setOnTouchListener(new View.OnTouchListener() {
                private long lastTouchTime = 0;
                private long CURRENT_TIME = 500;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    long currentTime = System.currentTimeMillis();
                    // Touches within 500 ms of the last accepted one are ignored. With an accepted
                    // touch at 1000 ms, one at 1300 ms is dropped and one at 1600 ms opens the
                    // settings again. This keeps the down and up events of one tap from opening
                    // the settings twice.
                    if (Math.abs(currentTime-lastTouchTime)<CURRENT_TIME) {
                        return true;
                    }
                    lastTouchTime = currentTime;
                    AuthUtils.goSettingAlarmAlert(mContext);
                    return true;
                }
            });
        } else {
            otherAreaText.setVisibility(View.GONE);
            alarmAlertArea.setVisibility(View.GONE);
        }
    }

    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                case R.id.welcome_permission_btn_understand:
                    // Until the permissions are granted, every tap asks again; after that, the tap
                    // leaves this page.
                    if(!isPermissionGranted()){
                        requestPermission();
                    } else {
                        // 权限确认通过后，判断登录状态
                        if(CacheTools.getUserBasicLoginStatus(mContext, false)){
                            Intent temp = new Intent();
                            temp.setClass(mContext, HomeActivity.class);
                            startActivity(temp);
                            getActivity().finish();  //关闭当前Activity
                        }else{
                            callback.showBuyStripPage();
                        }
                    }
                    break;
            }
        }
    };

    private void requestPermission(){
        // If the ask throws, AuthUtils opens a permission dialog instead. Either way, the alert
        // reminder is closed and the granted state rechecked.
        try {
            AuthUtils.askPermission(mContext);
        } catch (Exception e) {
            AuthUtils.openPermissionDialog(mContext, true);
        }

        AuthUtils.closeAlertReminder(mContext);

        updateGrantedState();
    }

    private boolean isPermissionGranted(){
        return permissionGranted;
    }

    // 显示权限获得状况，update understandButton 状态
    private void updateGrantedState(){
        // When the check fails nothing is reset, so an earlier true value and the done label stay.
        if (AuthUtils.checkPermission(mContext)) {
            permissionGranted = true;
            understandButton.setText(getText(R.string.common_btn_done));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                boolean isOpen = AuthUtils.detectAlertReminder(mContext);
                alarmAlertSwitch.setChecked(isOpen);
            }
        }
    }

    // 显示已获取权限check
    private void refreshCheckmarks() {
        // Each check only adds a mark, so a permission revoked while the view lives keeps the mark
        // it already had.
        if (AuthUtils.checkCameraPermission(mContext)) {
            cameraCheck.setBackground(ContextCompat.getDrawable(mContext, R.drawable.welcome_permission_check));
        }
        if (AuthUtils.checkNotificationPermission(mContext)) {
            notificationCheck.setBackground(ContextCompat.getDrawable(mContext, R.drawable.welcome_permission_check));
        }
        if (AuthUtils.checkStoragePermission(mContext)) {
            storageCheck.setBackground(ContextCompat.getDrawable(mContext, R.drawable.welcome_permission_check));
        }
        if (AuthUtils.checkSettingPermissionOverLays(mContext)) {
            overlayCheck.setBackground(ContextCompat.getDrawable(mContext, R.drawable.welcome_permission_check));
        }
        if (AuthUtils.checkSettingPermissionWrite(mContext)) {
            settingCheck.setBackground(ContextCompat.getDrawable(mContext, R.drawable.welcome_permission_check));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean isOpen = AuthUtils.detectAlertReminder(mContext);
            alarmAlertSwitch.setChecked(isOpen);
        }
    }
}
