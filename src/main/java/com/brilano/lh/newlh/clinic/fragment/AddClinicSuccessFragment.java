/*
 * Shows the screen that follows a successful clinic add, with a single done button that asks the
 * host activity, through ClinicCallbackView, to close the clinic pages. The host is cast to that
 * interface on attach. onViewCreated then finds the button and wires the click handler, so the
 * listener relies on both steps having run.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.clinic.ClinicCallbackView;
import com.brilano.util.ViewClick;

public class AddClinicSuccessFragment extends BasicFragment {
    private View rootView;
    private ClinicCallbackView callbackView;
    private Button doneButton;

    public AddClinicSuccessFragment() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the cast also runs here. The Context overload below does the same cast on
        // every API level, so the host must implement ClinicCallbackView or attaching fails with a
        // ClassCastException.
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
        doneButton = rootView.findViewById(R.id.clinic_frg_add_success_btn_done);
    }

    private void setViewListener() {
        doneButton.setOnClickListener(clickListener);
    }

    private void setViewValue() {

    }

    /**
     * Only the done button is routed here; any other id falls through the switch and does nothing.
     */
    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.clinic_frg_add_success_btn_done:
                    callbackView.closeMainClinicPage();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_clinic_success, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView must fill doneButton before setViewListener attaches the
        // listener to it.
        initView();
        setViewValue();
        setViewListener();
    }
}
