/*
 * Shows the adjustment step of the measurement flow, placing a light-board image from a cached
 * board offset and passing the user's choice back to the hosting MeasureView. The host is captured
 * in onAttach and the layout is inflated in onCreateView. onViewCreated then looks up the views,
 * positions the image, wires one shared click listener and logs page entry. Next logs a press
 * event and asks the host for the measuring page; cancel logs and asks the host to leave the flow.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.kernel.measure.MeasureView;
import com.brilano.util.CacheTools;
import com.brilano.util.ViewClick;

import tracking.TrackEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasureReadyTwoFragment extends BasicFragment {

    private final String nextAction = "btn_next";
    private final String cancelAction = "btn_cancel";

    /**
     * Host activity, cast in onAttach; both click branches call into it, so it has to be set
     * before any control can be clicked.
     */
    private MeasureView measureView;

    private View rootView;

    private Button nextButton;
    private TextView cancelText;
    private ImageView lightBoardImage;
    /**
     * One listener serves both controls and dispatches on view id; each branch logs its tracking
     * event first, then asks the host to navigate.
     */
    private ViewClick clickListener = new ViewClick(){
        @Override
        protected void CustomOnClick(View view){
            switch (view.getId()){
                case R.id.measure_ready_two_txt_btn_cancel:
                    sendCancelEvent();
                    measureView.leaveMeasureFlow();
                    break;
                case R.id.measure_ready_two_btn_next:
                    sendNextEvent();
                    measureView.jumpToMeasuringPage();
                    break;
                default:break;
            }
        }
    };

    private void sendCancelEvent(){
        mTracker.logEvent(mContext,
                new TrackEvent("press_btn", "measurement_3_adjustment", "btn_cancel", "N/A",System.currentTimeMillis()));

    }

    private void sendNextEvent(){
        mTracker.logEvent(mContext,
                new TrackEvent("press_btn", "measurement_3_adjustment", "btn_next", "N/A",System.currentTimeMillis()));
    }


    /**
     * Below API 23 this overload performs the cast; from 23 on, the Context overload does it. A
     * host that is not a MeasureView fails attachment with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            try {
                measureView = (MeasureView)activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    /**
     * Casts on every API level where this overload is invoked, so on older levels it can repeat
     * the cast above to the same host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            measureView = (MeasureView)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    public MeasureReadyTwoFragment() {

    }




    private void initView(){
        cancelText = (TextView)rootView.findViewById(R.id.measure_ready_two_txt_btn_cancel);
        nextButton = (Button)rootView.findViewById(R.id.measure_ready_two_btn_next);
        lightBoardImage = (ImageView)rootView.findViewById(R.id.measure_ready_two_img_light_board);

    }
    private void setViewListener(){
        cancelText.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }
    /**
     * Moves the light-board image horizontally by the cached board's "x" value, converted from dp
     * to pixels with the screen density; for example x = 12 on a density-2.0 screen gives
     * setX(24f).
     */
    private void setViewValue(){

        // Position the light board image using the cached board x offset (in dp)
        float density=mContext.getResources().getDisplayMetrics().density;
        String boardString = "";
        int x = 0;

        boardString = CacheTools.getDeviceBoardJson(mContext,boardString);
        try {
            // getString followed by Integer.valueOf accepts only an integer value, so a fractional
            // "x" such as 12.5 throws NumberFormatException.
            x = Integer.valueOf((new JSONObject(boardString)).getString("x"));

            lightBoardImage.setX(x*density);

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }



    }


    /*
    logPageEnter & logPageLeave is to log the page view.
        called in onViewCreated, onDestroy
     */
    public void logPageEnter(){
        mTracker.logEvent(mContext,
                new TrackEvent("enter_page", "measurement_3_adjustment", "page_view" , "N/A",System.currentTimeMillis()));
    }
    public void logPageLeave(){
        mTracker.logEvent(mContext,
                new TrackEvent("leave_page", "measurement_3_adjustment", "page_view" , "N/A",System.currentTimeMillis()));
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){
                        // Stored because initView finds the child views through it; attachToRoot
                        // is false because the framework adds the returned view to the container
                        // itself.
                        rootView =  inflater.inflate(R.layout.fragment_measure_ready_two, container, false);
        return rootView;

    }

    /**
     * Page leave is logged once per fragment instance here, while page enter is logged each time a
     * view is created.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        logPageLeave();
    }

    /**
     * initView must come first, since setViewValue and setViewListener dereference the fields it
     * fills.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewValue();
        setViewListener();
        logPageEnter();
    }



}
