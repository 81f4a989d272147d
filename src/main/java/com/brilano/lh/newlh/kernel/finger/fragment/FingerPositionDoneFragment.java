/*
 * Shows the last screen of the finger-position flow with one of two buttons, chosen by the
 * come_from_first_key argument: a done button that ends the flow or a ready button that moves on
 * to the measure page. Both routes go through the host's FingerDetectView callbacks, captured when
 * the fragment is attached. Page enter, page leave and button presses are logged as tracking
 * events under the camera_3_done page name through the inherited tracker.
 */
package com.brilano.lh.newlh.kernel.finger.fragment;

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
import com.brilano.lh.newlh.kernel.finger.FingerDetectView;
import com.brilano.util.ViewClick;

import tracking.TrackEvent;

public class FingerPositionDoneFragment extends BasicFragment {
    private Button readyButton;
    private Button doneButton;
    private View rootView;

    /**
     * Host activity cast at attach time; click handling calls it, so the host must implement
     * FingerDetectView or attaching throws ClassCastException.
     */
    private FingerDetectView detectView;

    private boolean comeFromFirstKey = false;

    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            int vId = view.getId();
            // Both buttons log the same button event before navigating.
            switch (vId) {
                case R.id.finger_position_done_btn_ready: {
                    logDoneButtonPress();
                    detectView.jumpToMeasurePage();
                    break;
                }
                case R.id.finger_position_done_btn_done: {
                    logDoneButtonPress();
                    detectView.cancelFingerFlow();
                    break;
                }
            }
        }
    };

    /**
     * Sent as the event label for both the ready and the done button.
     */
    private final String buttonName = "btn_done";

    private void logDoneButtonPress() {
        // tracker
        this.mTracker.logEvent(mContext, new TrackEvent(
                "press_btn",
                "camera_3_done",
                buttonName,
                "N/A",
                System.currentTimeMillis()
        ));
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below Android M this overload does the cast and the argument read; the Context overload
        // below repeats both on every version, so on older versions they run twice and assign the
        // same values.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                this.detectView = (FingerDetectView)activity;
                // Reads the flag set by the host's showFragment; getBoolean returns false when the
                // key is missing.
                comeFromFirstKey = getArguments().getBoolean("come_from_first_key");
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.detectView = (FingerDetectView) context;
            comeFromFirstKey = getArguments().getBoolean("come_from_first_key");
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    private void initView() {
        // Runs from onViewCreated, after onCreateView has assigned rootView.
        doneButton = rootView.findViewById(R.id.finger_position_done_btn_done);
        readyButton = rootView.findViewById(R.id.finger_position_done_btn_ready);
    }

    private void setViewValue() {
        // True shows only the done button, which finishes the flow; false shows only the ready
        // button, which opens the measure page.
        if (comeFromFirstKey) {
            doneButton.setVisibility(View.VISIBLE);
            readyButton.setVisibility(View.GONE);
        }else {
            doneButton.setVisibility(View.GONE);
            readyButton.setVisibility(View.VISIBLE);
        }
    }

    private void setViewListener() {
        doneButton.setOnClickListener(clickListener);
        readyButton.setOnClickListener(clickListener);
    }

    public void logPageEnter() {
        this.mTracker.logEvent(mContext, new TrackEvent(
                "enter_page",
                "camera_3_done",
                "page_view",
                "N/A",
                System.currentTimeMillis()
        ));
    }

    public void logPageLeave() {
        this.mTracker.logEvent(mContext, new TrackEvent(
                "leave_page",
                "camera_3_done",
                "page_view",
                "N/A",
                System.currentTimeMillis()
        ));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment manager attaches the returned
        // view.
        rootView = inflater.inflate(R.layout.fragment_finger_position_done, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
        setViewValue();
        setViewListener();

        // Page enter is logged once the view is built; the matching leave event is logged in
        // onDestroy of the fragment, not when its view is destroyed.
        logPageEnter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logPageLeave();
    }
}
