/*
 * Shows a hint screen before finger detection, with one sentence whose middle part is drawn in a
 * highlight color. The views are bound and filled in onViewCreated. Next logs a button event and
 * asks the host FingerDetectView to open the camera; cancel logs its event and asks the host to
 * end the flow. Page enter and leave are logged under camera_0_announcement.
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
import android.widget.TextView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.kernel.finger.FingerDetectView;
import com.brilano.util.ViewClick;

import tracking.TrackEvent;

public class FingerShowHintFragment extends BasicFragment {

    /**
     * The host activity, cast in onAttach; it receives the camera and cancel calls.
     */
    private FingerDetectView detectView;

    private TextView cancelTextView;
    private View rootView;
    private Button nextButton;
    private TextView contentTextView;

    public FingerShowHintFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast here happens only below API 23; from 23 on, only the Context overload performs
        // it.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                detectView = (FingerDetectView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts on every API level; a host that does not implement FingerDetectView fails here
        // with a ClassCastException.
        try {
            detectView = (FingerDetectView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_finger_detect_show_hint, container, false);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must bind the views before setViewValue and setViewListener use them.
        initView();
        setViewValue();
        setViewListener();
        logPageEnter();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        logPageLeave();
    }



    private void initView() {
        nextButton = rootView.findViewById(R.id.show_hint_btn_next);
        cancelTextView =  rootView.findViewById(R.id.show_hint_txt_btn_cancel);
        contentTextView =  rootView.findViewById(R.id.show_hint_txt_content);
    }

    private void setViewListener() {
        nextButton.setOnClickListener(clickListener);
        cancelTextView.setOnClickListener(clickListener);
    }

    private void setViewValue() {

        // Splits on the literal "*#" (the regex escapes the star), wraps the first and third parts
        // in white and the second in the highlight color. For example, "A*#B*#C" gives A, B and C.
        // The resource needs at least three parts, or list[1] or list[2] throws; any parts after
        // the third are dropped.
        String source =  getString(R.string.finger_detect_show_hint_sub_content);

        String[] list = source.split("\\*#");

        String target = "<font color="+ "#ffffff" +">"  +list[0]+"</font>" + "<font color="+ "#FF80A4" +">" +
                list[1]+"</font>" + "<font color="+ "#ffffff" +">"  +list[2]+"</font>";

        setTextViewFromHtml(contentTextView, target);
    }

    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) throws NullPointerException {
            // Each branch logs its event first and then hands control to the host.
            switch (v.getId()) {
                case R.id.show_hint_btn_next:
                    onNextPressed();
                    detectView.openCameraToDetectFinger();
                    break;

                case R.id.show_hint_txt_btn_cancel:
                    onCancelPressed();
                    detectView.cancelFingerFlow();
                    break;
            }
        }
    };


    private void trackCancelClick() {
        mTracker.logEvent(mContext, new TrackEvent(
                "press_btn",
                "camera_0_announcement",
                cancelEvent,
                "N/A",
                System.currentTimeMillis()
        ));
    }

    private void trackNextClick() {
        mTracker.logEvent(mContext, new TrackEvent(
                "press_btn",
                "camera_0_announcement",
                nextEvent,
                "N/A",
                System.currentTimeMillis()
        ));
    }

    /**
     * Event names sent with the two button logs.
     */
    private final String nextEvent = "btn_next";
    private final String cancelEvent = "btn_cancel";

    private void onNextPressed() {
        trackNextClick();
    }

    private void onCancelPressed() {
        trackCancelClick();
    }

    /**
     * Called from onViewCreated; the matching leave event is logged in onDestroy.
     */
    public void logPageEnter() {
        mTracker.logEvent(mContext, new TrackEvent(
                "enter_page",
                "camera_0_announcement",
                "page_view",
                "N/A",
                System.currentTimeMillis()
        ));
    }

    public void logPageLeave() {
        mTracker.logEvent(mContext, new TrackEvent(
                "leave_page",
                "camera_0_announcement",
                "page_view",
                "N/A",
                System.currentTimeMillis()
        ));
    }
}
