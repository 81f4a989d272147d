/*
 * Shows a register prompt to users who are not registered. The back button closes the whole clinic
 * page, and the register button opens the registration activity through the host. Both buttons
 * share one click listener, told apart by view id. The host must implement ClinicCallbackView,
 * which is checked when the fragment attaches.
 */
package com.brilano.lh.newlh.clinic.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.clinic.ClinicCallbackView;
import com.brilano.util.ViewClick;

// clinic 未註冊
public class NeedToRegisterFragment extends BasicFragment {
    /**
     * Set in onAttach; both button actions go through it.
     */
    private ClinicCallbackView callbackView;

    private View rootView;
    private FrameLayout backButton;
    private Button registerButton;

    /**
     * Back closes the main clinic page rather than popping only this fragment.
     */
    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                case R.id.clinic_frg_need_to_register_lay_btn_back:
                    callbackView.closeMainClinicPage();
                    break;
                case R.id.clinic_frg_need_to_register_lay_btn_register:
                    callbackView.openRegisterActivity();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails at attach time with a ClassCastException if the host does not implement
            // ClinicCallbackView.
            callbackView = (ClinicCallbackView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ClinicCallbackView");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Repeats the cast only for SDK levels below M.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            try {
                callbackView = (ClinicCallbackView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement ClinicCallbackView");
            }
        }
    }

    private void initView() {
        backButton = rootView.findViewById(R.id.clinic_frg_need_to_register_lay_btn_back);
        registerButton = rootView.findViewById(R.id.clinic_frg_need_to_register_lay_btn_register);
    }

    private void setViewListener() {
        backButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
    }

    private void setViewValue() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_clinic_need_to_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView must find both buttons before setViewListener attaches the listener to them.
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewValue();
        setViewListener();
    }
}
