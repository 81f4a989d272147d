/*
 * Shows the clinic home screen with back, add, clinic-list and health-profile buttons, each
 * forwarded to the host activity through ClinicCallbackView. Back works without a network check;
 * the other three first check the network and show a toast instead when offline. A survey hint
 * area is styled from a cached survey status when the view is created, and the public
 * reloadSurveyHintArea can run the same styling again later.
 */
package com.brilano.lh.newlh.clinic.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.clinic.ClinicCallbackView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

public class ClinicMainFragment extends BasicFragment {
    private View rootView;
    private ClinicCallbackView callbackView;
    private FrameLayout backButton;
    private Button addButton;
    private LinearLayout openClinicListButton, healthProfileButton;
    private TextView surveyHintText;

    public ClinicMainFragment() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the cast also runs here. The Context overload repeats it on every API
        // level, so a host without ClinicCallbackView fails to attach.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                callbackView = (ClinicCallbackView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement ClinicCallbackView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbackView = (ClinicCallbackView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ClinicCallbackView");
        }
    }

    private void initView() {
        backButton = rootView.findViewById(R.id.clinic_frg_home_lay_btn_back);
        addButton = rootView.findViewById(R.id.clinic_frg_home_btn_add);
        surveyHintText = rootView.findViewById(R.id.clinic_frg_home_lay_txt_survey_hint);
        openClinicListButton = rootView.findViewById(R.id.clinic_frg_home_lay_btn_open_clinic_list);
        healthProfileButton = rootView.findViewById(R.id.clinic_frg_home_lay_btn_health_profile);
    }

    private void setViewListener() {
        backButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        openClinicListButton.setOnClickListener(clickListener);
        healthProfileButton.setOnClickListener(clickListener);
    }

    private void setViewValue() {
        reloadSurveyHintArea();
    }

    /**
     * One listener serves all four buttons and branches on the view id.
     */
    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                // Back skips the network check, so the page can be closed while offline.
                case R.id.clinic_frg_home_lay_btn_back:
                    callbackView.closeMainClinicPage();
                    break;
                default:
                    // Every other id passes through this check first. Offline, none of the three
                    // open calls is made; online, an id not listed below does nothing.
                    if (!LHUtils.networkConnectCheck(mContext)) {
                        callbackView.onCallToast(getString(R.string.network_error_hint), true);
                    } else switch (v.getId()) {
                        case R.id.clinic_frg_home_btn_add:
                            callbackView.openScanClinicPage();
                            break;
                        case R.id.clinic_frg_home_lay_btn_open_clinic_list:
                            callbackView.openClinicListPage();
                            break;
                        case R.id.clinic_frg_home_lay_btn_health_profile:
                            callbackView.openHealthProfilePage();
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_clinic_main, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView fills the view fields that reloadSurveyHintArea and setViewListener then use.
        initView();
        setViewValue();
        setViewListener();
    }

    /**
     * Relies on views from initView, so calling it before onViewCreated hits null fields. A status
     * of -1 gives the orange background and shows the hint, and 0 gives white and hides it. Any
     * other returned value leaves both unchanged. 99 is passed as the second argument to both
     * reads.
     */
    public void reloadSurveyHintArea() {
        if (CacheTools.getUserHealthProfileSurveyStatus(mContext, 99) == -1) {
            healthProfileButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_click_ripple_hint_orange));
            surveyHintText.setVisibility(View.VISIBLE);
        } else if (CacheTools.getUserHealthProfileSurveyStatus(mContext, 99) == 0) {
            healthProfileButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_click_ripple_white));
            surveyHintText.setVisibility(View.GONE);
        }
    }
}
