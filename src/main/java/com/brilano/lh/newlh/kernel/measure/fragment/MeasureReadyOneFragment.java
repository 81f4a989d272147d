/*
 * Shows the first preparation screen of the measuring flow, with a Next button and a Cancel text.
 * Both are wired to one ViewClick that logs the press and then asks the hosting activity, cast to
 * MeasureView, to go to the second ready page or to leave the flow. Page enter and leave events
 * and the button presses are sent to mTracker under the page name measurement_2_clipper.
 */
package com.brilano.lh.newlh.kernel.measure.fragment;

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
import com.brilano.lh.newlh.kernel.measure.MeasureView;
import com.brilano.util.ViewClick;

import tracking.TrackEvent;

public class MeasureReadyOneFragment extends BasicFragment{

    /**
     * Bound in onAttach; a host that does not implement MeasureView fails there with a
     * ClassCastException.
     */
    private MeasureView measureView;

    // Sys object
    private View rootView;

    // View Component
    private ViewClick clickListener;
    private Button nextButton;
    private TextView cancelText;

    // Button Name
    private final String nextButtonName = "btn_next";
    private final String cancelButtonName = "btn_cancel";

    /**
     * On Android versions below M the host is cast here; from M on the SDK check skips it and
     * onAttach(Context) does the cast.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                measureView = (MeasureView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            measureView = (MeasureView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AccountView");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_measure_ready_one, container, false);
        return rootView;
    }

    private void initView() {
        cancelText = (TextView) rootView.findViewById(R.id.measure_ready_one_txt_btn_cancel);
        nextButton = (Button) rootView.findViewById(R.id.measure_ready_one_btn_next);
    }

    /**
     * The listener is created here rather than at field setup, so it exists only once the views
     * are found; it dispatches by view id.
     */
    private void setViewListener() {

        clickListener = new ViewClick(){
            @Override
            protected void CustomOnClick(View view) {

                switch (view.getId()) {
                    // The press is logged before leaving, so the event is sent even though the
                    // flow ends right after.
                    case R.id.measure_ready_one_txt_btn_cancel:
                        logCancelPress();
                        measureView.leaveMeasureFlow();
                        break;
                    case R.id.measure_ready_one_btn_next:
                        logNextPress();
                        measureView.jumpToMeasureReadyTwoPage();
                        break;
                    default: break;
                }
            }
        };

        cancelText.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    private void setViewValue() {

    }

    // send track log
    public void logPageEnter() {

        TrackEvent page_enter_track = new TrackEvent("enter_page", "measurement_2_clipper", "page_view", "N/A", System.currentTimeMillis());
        mTracker.logEvent(mContext, page_enter_track);

    }

    public void logPageLeave() {

        TrackEvent page_leave_track = new TrackEvent("leave_page", "measurement_2_clipper", "page_view", "N/A", System.currentTimeMillis());
        mTracker.logEvent(mContext, page_leave_track);

    }

    private void logNextPress() {

        TrackEvent next_press_track = new TrackEvent("press_btn", "measurement_2_clipper", nextButtonName, "N/A", System.currentTimeMillis());
        mTracker.logEvent(mContext, next_press_track);

    }

    private void logCancelPress() {

        TrackEvent cancel_press_track = new TrackEvent("press_btn", "measurement_2_clipper", cancelButtonName, "N/A", System.currentTimeMillis());
        mTracker.logEvent(mContext, cancel_press_track);
    }

    /**
     * initView must run before setViewListener, because the listener is attached to the views it
     * looks up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewValue();
        setViewListener();
        logPageEnter();
    }

    /**
     * Pairs with logPageEnter from onViewCreated; the leave event is sent when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        logPageLeave();
    }
}
