/*
 * Asks the user to confirm adding a clinic whose name comes from the ClinicAddParams singleton,
 * and forwards confirm or cancel to the host activity through ClinicCallbackView. The singleton
 * must already hold the clinic's names when the view is created. setViewValue reads them once in
 * onViewCreated, and the text is not refreshed afterwards.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.clinic.ClinicCallbackView;
import com.brilano.util.ViewClick;

import params.ClinicAddParams;

public class ConfirmAddClinicFragment extends BasicFragment {
    private View rootView;
    private ClinicCallbackView callbackView;
    private Button confirmButton;
    private TextView cancelButton, clinicNameText;

    public ConfirmAddClinicFragment() {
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
        confirmButton = rootView.findViewById(R.id.clinic_frg_confirm_add_btn_confirm);
        clinicNameText = rootView.findViewById(R.id.clinic_frg_confirm_add_txt_clinic_name);
        cancelButton = rootView.findViewById(R.id.clinic_frg_confirm_add_txt_btn_cancel);
    }

    private void setViewListener() {
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    private void setViewValue() {
        // A non-empty display name is shown; an empty one falls back to the plain name, e.g.
        // displayName "" with name "Clinic A" shows "Clinic A".
        clinicNameText.setText(ClinicAddParams.getInstance().getDisplayName().equals("") ? ClinicAddParams.getInstance().getName() : ClinicAddParams.getInstance().getDisplayName() );
    }

    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            // Confirm hands the add request to the host via startAddClinicAPI and cancel calls
            // cancelAddClinicPage; the fragment itself makes no network call.
            switch (v.getId()) {
                case R.id.clinic_frg_confirm_add_btn_confirm:
                    callbackView.startAddClinicAPI();
                    break;
                case R.id.clinic_frg_confirm_add_txt_btn_cancel:
                    callbackView.cancelAddClinicPage();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_confirm_add_clinic, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before setViewValue and setViewListener, which use the fields it
        // fills.
        initView();
        setViewValue();
        setViewListener();
    }
}
