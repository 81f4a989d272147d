/*
 * Shows the remove-cover step of the measurement flow, with next and cancel controls that report
 * to the hosting MeasureView and a hint link that opens a dialog at the bottom of the screen. The
 * host is captured in onAttach and the layout is inflated in onCreateView. onViewCreated looks up
 * the three controls, wires them to one shared listener and logs page entry. Next logs a press
 * event and asks the host for the ready-one page; cancel logs and asks the host to leave the flow.
 * onDestroy closes a still-open hint dialog, then logs page leave.
 */
package com.brilano.lh.newlh.kernel.measure.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.kernel.measure.MeasureView;
import com.brilano.util.ViewClick;

import tracking.TrackEvent;

public class RemoveCoverFragment extends BasicFragment {
    private final String nextAction = "btn_next";
    private final String cancelAction = "btn_cancel";

    /**
     * Host activity, cast in onAttach; the next and cancel branches call into it.
     */
    private MeasureView measureView;

    private View rootView;

    private Button nextButton;
    private TextView cancelText;
    private TextView stripHintText;
    /**
     * Dispatches on view id; the hint branch logs no tracking event and opens the dialog while
     * staying on this page.
     */
    private ViewClick clickListener = new ViewClick(){
        @Override
        protected void CustomOnClick(View view){
            switch (view.getId()){
                case R.id.remove_cover_txt_btn_cancel:
                    sendCancelEvent();
                    measureView.leaveMeasureFlow();
                    break;
                case R.id.remove_cover_btn_next:
                    sendNextEvent();
                    measureView.jumpToMeasureReadyOnePage();
                    break;
                case R.id.remove_cover_txt_btn_strip_hint:
                    showStripHintDialog();
                default:break;
            }
        }
    };
    /**
     * Holds the most recently created hint dialog so onDestroy can close it; each hint click
     * replaces it with a new Dialog.
     */
    private Dialog stripHintDialog;

    private void sendCancelEvent(){
        mTracker.logEvent(mContext,
                new TrackEvent("press_btn", "measurement_1_remove", "btn_cancel", "N/A",System.currentTimeMillis()));

    }

    private void sendNextEvent(){
        mTracker.logEvent(mContext,
                new TrackEvent("press_btn", "measurement_1_remove", "btn_next", "N/A",System.currentTimeMillis()));
    }

    /**
     * Builds a fresh dialog on each call from the PauseDialog style and the strip-hint layout.
     */
    private void showStripHintDialog(){

        stripHintDialog = new Dialog(mContext,R.style.PauseDialog);
        stripHintDialog.setContentView(R.layout.custom_strip_hint_dialog);
        Window window = stripHintDialog.getWindow();
        // A transparent window background leaves only the layout's own drawing visible, and the
        // gravity and MATCH_PARENT/WRAP_CONTENT settings pin it full-width along the lower edge at
        // the height of its content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        // Looked up after setContentView, because findViewById on the dialog searches the content
        // just set.
        ImageView imageCancel = (ImageView) stripHintDialog.findViewById(R.id.custom_dialog_strip_hint_img_cancel);
        imageCancel.setOnClickListener(new ViewClick() {
            @Override
            protected void CustomOnClick(View view) {

                stripHintDialog.dismiss();
            }
        });
        stripHintDialog.show();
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
     * Casts on every API level where this overload is invoked.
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

    public RemoveCoverFragment() {

    }



    private void initView(){
        cancelText = (TextView)rootView.findViewById(R.id.remove_cover_txt_btn_cancel);
        stripHintText = (TextView)rootView.findViewById(R.id.remove_cover_txt_btn_strip_hint);
        nextButton = (Button)rootView.findViewById(R.id.remove_cover_btn_next);

    }
    private void setViewListener(){
        cancelText.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        stripHintText.setOnClickListener(clickListener);
    }
    /**
     * Sets no values; onViewCreated still calls it between lookup and wiring.
     */
    private void setViewValue(){



    }


    /*
    logPageEnter & logPageLeave is to log the page view.
        called in onViewCreated, onDestroy
     */
    public void logPageEnter(){
        mTracker.logEvent(mContext,
                new TrackEvent("enter_page", "measurement_1_remove", "page_view" , "N/A",System.currentTimeMillis()));
    }
    public void logPageLeave(){
        mTracker.logEvent(mContext,
                new TrackEvent("leave_page", "measurement_1_remove", "page_view" , "N/A",System.currentTimeMillis()));
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){
                        // Stored because initView finds the child views through it; attachToRoot
                        // is false because the framework adds the returned view to the container
                        // itself.
                        rootView =  inflater.inflate(R.layout.fragment_remove_cover, container, false);
        return rootView;

    }

    /**
     * Closing a dialog that is still showing keeps its window from outliving the fragment; the
     * null check covers a page where the hint was never opened.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (stripHintDialog != null && stripHintDialog.isShowing()) {
            stripHintDialog.dismiss();
        }
        logPageLeave();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        // initView must come first, since setViewListener dereferences the three fields it fills.
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewValue();
        setViewListener();
        logPageEnter();
    }

}
