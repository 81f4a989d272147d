/*
 * Runs the finger-cover check on the camera and decides when it has passed. When the view is
 * created, openCamera places a CameraviewFragment in the camera area, with this fragment's
 * listener attached. Each JSON result from that camera is turned into 0 (covered) or -1 (not
 * covered) and sent through the UI handler. MyHandler counts consecutive 0 results in progress; a
 * -1 resets the count. At maxProgress the camera is closed, and when its close signal arrives the
 * host is told to move to the next page.
 */
package com.brilano.lh.newlh.kernel.finger.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilano.algorithm.algkernel.BitmapNotifier;
import com.brilano.algorithm.algkernel.CameraControl;
import com.brilano.algorithm.algkernel.CameraviewFragment;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.kernel.finger.FingerDetectView;
import com.brilano.util.MyLogger;
import com.brilano.util.UIHandler;
import com.brilano.util.ViewClick;

import tracking.TrackEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must implement FingerDetectView. Cancel and completion are both reported back through
 * detectView.
 */
public class KernelFingerDetectFragment extends BasicFragment {

    private View rootView;
    private FingerDetectView detectView;
    private TextView cancelButton;

    private RelativeLayout loadingArea;

    /**
     * Set by openCamera. JSON messages are parsed only while it is FINGER_DETECT.
     */
    private CameraviewFragment.Task task;
    /**
     * Number of consecutive covered results needed to pass. At 20, the twentieth 0 in a row
     * completes the check.
     */
    private final int maxProgress = 20;
    /**
     * Consecutive covered results so far. For example, 19 covered frames and then one uncovered
     * frame bring it back to 0.
     */
    private int progress = 0;
    /**
     * Set once progress reaches maxProgress. It is never cleared, so completion is logged and the
     * camera closed only once, and CAMERA_CLOSE_FINISH only navigates after a pass.
     */
    private boolean finished = false;

    /**
     * On cancel the camera is closed before the host is told to cancel. That way the camera
     * fragment is popped while this fragment's parent manager is still reachable.
     */
    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            int id = view.getId();
            if (id == R.id.finger_detect_txt_btn_cancel) {
                closeCamera();
                logCancelPress();
                detectView.cancelFingerFlow();
            }
        }
    };

    /**
     * Receives the 0 and -1 result codes produced in onMessage and turns them into progress and
     * visibility changes on the UI thread.
     */
    private final UIHandler handler = new MyHandler(this);

    private CameraviewFragment.CameraviewFragmentListener cameraListener = new CameraviewFragment.CameraviewFragmentListener() {
        @Override
        public void onCameraReady(CameraControl cameraControl) {
        }

        @Override
        public void onLightRgbChanged(int avgRed, int avgGreen, int avgBlue) {

        }

        @Override
        public void onMessage(MessageType type, Object message) {
            switch (type) {
                case SIGNAL:
                    CameraviewFragment.Signal signal = (CameraviewFragment.Signal) message;
                    switch (signal) {
                        // This signal also follows a cancel. Checking finished keeps a cancelled
                        // or failed check from jumping ahead.
                        case CAMERA_CLOSE_FINISH:
                            if (finished) {
                                detectView.jumpToFingerScrollPage();
                            }
                            break;
                    }
                    break;
                case JSON_STRING:
                    switch (task) {
                        case FINGER_DETECT:
                            MyLogger.d("Info", message.toString());
                            // Defaults to -1, so a missing key, a false value or unparsable JSON
                            // all count as "not covered".
                            int result = -1;
                            try {
                                boolean jsonResult = new JSONObject(message.toString()).getBoolean("Result");
                                if (jsonResult) {
                                    result = 0;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs in finally so every camera result sends exactly one code,
                                // even when parsing throws, which keeps the covered streak honest.
                                handler.sendMsg(null, result);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onBitmap(Bitmap bmp) {
            // Camera frames are not used here, only forwarded to BitmapNotifier.
            BitmapNotifier.notifyBitmap(this, bmp);
        }
    };

    public KernelFingerDetectFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Below API 23 this overload is used for attaching; onAttach(Context) covers later
        // versions. Either one fails fast if the host does not implement FingerDetectView.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                detectView = (FingerDetectView) activity;
            } catch (final ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            detectView = (FingerDetectView) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }


    private void openCamera() {
        task = CameraviewFragment.Task.FINGER_DETECT;

        // Adds the camera only if the container is empty, so calling this again does not stack a
        // second camera.
        if (getParentFragmentManager().findFragmentById(R.id.finger_detect_camera_area) == null) {
            CameraviewFragment fragment = CameraviewFragment.newInstance(null, task, true).setListener(cameraListener);
            // The back stack entry is what lets closeCamera remove the camera with popBackStack.
            getParentFragmentManager().beginTransaction().replace(R.id.finger_detect_camera_area, fragment).addToBackStack(fragment.getClass().getName()).commit();
        }
    }

    private void closeCamera() {
        if (getParentFragmentManager().findFragmentById(R.id.finger_detect_camera_area) != null) {
            // Pops the newest entry of the parent manager, which is expected to be the camera
            // added by openCamera.
            getParentFragmentManager().popBackStack();
        }
    }

    private void initView() {
        loadingArea = (RelativeLayout) rootView.findViewById(R.id.finger_detect_process_loading_area);
        cancelButton = rootView.findViewById(R.id.finger_detect_txt_btn_cancel);
    }


    private void setViewListener() {
        cancelButton.setOnClickListener(clickListener);
    }

    private void setViewValue() {
        // The camera is opened only while attached to an activity, since openCamera needs the
        // parent fragment manager.
        if (getActivity() != null) {
            openCamera();
        }
    }

    public void logPageEnter() {
        String eventName = "enter_page";
        String buttonName = "camera_1_position";
        String action_type = "page_view";
        String valueName = "N/A";
        long timestamp = System.currentTimeMillis();
        TrackEvent event = new TrackEvent(eventName, buttonName, action_type, valueName, timestamp);
        mTracker.logEvent(mContext, event);
    }

    public void logPageLeave() {
        String eventName = "leave_page";
        String buttonName = "camera_1_position";
        String action_type = "page_view";
        String valueName = "N/A";
        long timestamp = System.currentTimeMillis();
        TrackEvent event = new TrackEvent(eventName, buttonName, action_type, valueName, timestamp);
        mTracker.logEvent(mContext, event);
    }
    private final String detectEventName = "finger_cover_detect";
    private final String doneEventName = "finger_cover_done";
    private final String cancelEventName = "btn_cancel";
    /**
     * Keeps logCoverDetect to one event per covered streak. MyHandler clears it on each -1.
     */
    private boolean completeSent = false;
    /** Log camera press cancel */
    private void logCancelPress() {
        String eventName = "press_btn";
        String buttonName = "camera_1_position";
        String action_type = cancelEventName;
        String valueName = "N/A";
        long timestamp = System.currentTimeMillis();
        TrackEvent event = new TrackEvent(eventName, buttonName, action_type, valueName, timestamp);
        mTracker.logEvent(mContext, event);
    }

    /** Log camera detect, once until the cover is lost */
    private void logCoverDetect() {
        // Only the first 0 of a streak logs. A later streak after an uncovered frame logs again.
        if (!completeSent){
            completeSent = true;
            String eventName = "complete";
            String buttonName = "camera_1_position";
            String action_type = detectEventName;
            String valueName = "N/A";
            long timestamp = System.currentTimeMillis();

            TrackEvent event = new TrackEvent(eventName, buttonName, action_type, valueName, timestamp);
            mTracker.logEvent(mContext, event);
        }

    }
    /** Log finger cover done */
    private void logCoverDone() {
        String eventName = "complete";
        String buttonName = "camera_1_position";
        String action_type = doneEventName;
        String valueName = "N/A";
        long timestamp = System.currentTimeMillis();
        TrackEvent event = new TrackEvent(eventName, buttonName, action_type, valueName, timestamp);
        mTracker.logEvent(mContext, event);

    }
    /**
     * Static, and reaches the fragment only through the component passed to handleMessage, so it
     * works on the fragment without holding an inner-class reference to it.
     */
    private static class MyHandler extends UIHandler<KernelFingerDetectFragment> {
        public MyHandler(KernelFingerDetectFragment component) {
            super(component);
        }

        @Override
        protected void handleMessage(KernelFingerDetectFragment component, Message msg) {
            handleCoverMessage(component, msg);
        }

        protected void handleCoverMessage(KernelFingerDetectFragment component, Message msg) {
            // Drops results once the component reports it is unsafe to touch, for example after
            // its views are gone.
            if (component.isUnsafe()) {
                return;
            }
            switch (msg.what) {
                case -1:
                    // Uncovered: hide the loading area and restart the streak, so the detect event
                    // can be logged again.
                    component.loadingArea.setVisibility(View.INVISIBLE);
                    component.progress = 0;
                    component.completeSent = false;
                    break;
                case 0:
                    component.loadingArea.setVisibility(View.VISIBLE);
                    // Covered: grow the streak. The check below fires once at progress 20 and then
                    // sets finished, so later results do nothing more.
                    component.progress += 1;
                    component.logCoverDetect();
                    if (!component.finished && component.progress >= component.maxProgress) {
                        component.logCoverDone();
                        component.finished = true;
                        // Closing the camera leads to CAMERA_CLOSE_FINISH, which moves the flow
                        // forward because finished is now true.
                        component.closeCamera();
                    }
                    break;
                default:
                    break;
            }
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_finger_detect, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clears pending result codes so none are handled after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        logPageLeave();

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first: setViewListener needs cancelButton, and the camera opened by
        // setViewValue can soon send codes that use loadingArea.
        initView();
        setViewValue();
        setViewListener();
        logPageEnter();
    }
}
