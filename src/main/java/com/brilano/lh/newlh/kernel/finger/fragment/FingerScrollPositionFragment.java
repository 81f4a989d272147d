/*
 * Guides the user to pick a horizontal position by touch and saves it as the device board
 * coordinate. When the view is created it hides the system bars, shows step one, and adds a
 * transparent strip at the top of the screen as an overlay window. The first touch on that strip,
 * or a short horizontal scroll on the root view, computes a position in dp, switches to step two
 * and arms a listener on the touch line for fine adjustment. Confirm stores {"x": position, "y":
 * 0} and the density DPI through CacheTools, then asks the host FingerDetectView for the next
 * page; cancel asks the host to end the flow. Page, button and slide events are logged through
 * mTracker, and each slide event at most once per instance.
 */
package com.brilano.lh.newlh.kernel.finger.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.kernel.finger.FingerDetectView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import tracking.TrackEvent;

import java.util.Objects;

import org.json.JSONObject;

public class FingerScrollPositionFragment extends BasicFragment {


    private View rootView;
    /**
     * The host activity, cast in onAttach; it receives the navigation calls made after confirm or
     * cancel.
     */
    private FingerDetectView detectView;


    private TextView cancelTextView;
    private Button confirmButton;
    private LinearLayout stepOneArea;
    private LinearLayout stepTwoArea;
    private LinearLayout touchLine;
    private ImageView touchHolder;
    private View touchOverlay;
    /**
     * The screen density scale, read in initView; it converts between pixels and dp in the
     * position formula and in the holder offset.
     */
    float density;
    private GestureDetector gestureDetector;
    /**
     * Width in dp; half of it, converted to pixels, is subtracted from the touch X, so position
     * counts from that point rather than from the view's left edge.
     */
    private final int lineWidth = 155;
    private int touchX = 0;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * The last computed position in dp, written by each touch handler and stored on confirm. It is
     * 0 until a touch sets it, but confirm only becomes visible after setStepViews(false), which
     * every handler calls after computing position.
     */
    int position = 0;
    /**
     * Lets only the first overlay event act; once set by that listener it also stops onScroll from
     * acting, because onScroll resets it only after its own pass.
     */
    private boolean touchActive = false;

    public FingerScrollPositionFragment() {}

    // This event fires 1st, before creation of fragment or any views
    // The onAttach method is called when the Fragment instance is associated with an Activity.
    // This does not mean the Activity is fully initialized.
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

    /**
     * Casts the host to FingerDetectView on every API level, so detectView is set before any click
     * can reach it; a host that does not implement it fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            detectView = (FingerDetectView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_finger_scroll_position, container, false);
        return rootView;
    }


    /**
     * Order matters: initView must fill the view fields before setViewValue and setViewListener
     * use them, and the overlay is added last because its listener uses touchLine, touchHolder and
     * density.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideSystemUi();
        initView();
        setViewValue();
        setViewListener();
        addTouchOverlay();
        logPageEnter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logPageLeave();
    }

    /**
     * Removes the overlay window if no touch removed it yet, so it does not outlive the fragment's
     * views, and nulls it so removal never runs twice; then restores the system bars.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (touchOverlay != null) {
            WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Objects.requireNonNull(wm).removeView(touchOverlay);
            touchOverlay = null;
        }
        showSystemUi();
    }

    private void initView() {
        cancelTextView = rootView.findViewById(R.id.finger_scroll_txt_btn_cancel);
        confirmButton = rootView.findViewById(R.id.finger_scroll_btn_confirm);
        stepOneArea = rootView.findViewById(R.id.finger_scroll_lay_step_one_area);
        stepTwoArea = rootView.findViewById(R.id.finger_scroll_lay_step_two_area);
        touchLine = rootView.findViewById(R.id.finger_scroll_lay_touch_line);
        touchHolder = rootView.findViewById(R.id.finger_scroll_img_touch_holder);
        density = mContext.getResources().getDisplayMetrics().density;
        // Touches on the root view feed this detector, and of its callbacks only onScroll acts.
        gestureDetector = new GestureDetector(mContext, gestureListener);
        rootView.setOnTouchListener( this::handleTouch);
    }

    private void setViewListener() {
        cancelTextView.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    /**
     * Starts in step one and gives a haptic tick on the step-one area.
     */
    private void setViewValue() {
        // 步驟 ： 0 -> 1
        setStepViews(true);
        stepOneArea.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /**
     * Step one hides confirm and shows the first area; step two shows confirm and the second area,
     * so confirm is reachable only after a position exists.
     */
    private void setStepViews(boolean isStepOne) {
        if (isStepOne) {
            confirmButton.setVisibility(View.GONE);
            stepOneArea.setVisibility(View.VISIBLE);
            stepTwoArea.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            stepOneArea.setVisibility(View.GONE);
            stepTwoArea.setVisibility(View.VISIBLE);
        }
    }

    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) throws NullPointerException {
            switch (v.getId()) {

                // y is always 0. Any exception while building or storing is printed and swallowed,
                // so the tracking call and the navigation still run.
                case R.id.finger_scroll_btn_confirm: {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("x", position);
                        jsonObject.put("y", 0);
                        CacheTools.setDeviceBoardJson(mContext, jsonObject.toString());
                        // The current density DPI from LHUtils is stored next to the position.
                        CacheTools.setDeviceDensityDPI(mContext, LHUtils.getMobileDensityDPI(mContext));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onConfirmPressed();
                    detectView.jumpToFingerPositionDonePage();

                }
                break;

                // Logs the cancel event, then lets the host end the flow.
                case R.id.finger_scroll_txt_btn_cancel:{
                    onCancelPressed();
                    detectView.cancelFingerFlow();
                }

                break;

            }
        }
    };


    /**
     * Returns whatever the detector reports as handled.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    /**
     * Listener on the overlay strip. Its first event, of any action, removes the overlay, computes
     * position from its X, arms lineTouchListener and shows step two; any later call returns
     * false.
     */
    private View.OnTouchListener holderTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!touchActive) {
                if (touchOverlay != null) {
                    WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    Objects.requireNonNull(wm).removeView(touchOverlay);
                    touchOverlay = null;
                }
                touchActive = true;
                touchX = (int) Math.abs(event.getX());

                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Example with density 2.0 and touchX 400: density * lineWidth / 2 is 155.0,
                // rounded to 155 px; 400 - 155 = 245; 245 / 2.0 = 122.5, rounded to 123 dp. A
                // touch left of the half-width gives a negative position.
                position = Math.round((touchX - (Math.round(density * lineWidth / 2)) ) / density);
                touchLine.setOnTouchListener(lineTouchListener);
                setStepViews(false);

                // Places the holder image 29 dp to the left of the touch X.
                touchHolder.setX(touchX - density * 29f);
                touchHolder.setVisibility(View.VISIBLE);
                // The slide-down event is logged at most once per instance.
                onSlideDownComplete();

                return true;
            }
            return false;

        }
    };

    private void trackCancelClick() {
        mTracker.logEvent(mContext, new TrackEvent(
                "press_btn",
                "camera_2_adjust",
                cancelEvent,
                "N/A",
                System.currentTimeMillis()
        ));
    }

    private void trackConfirmClick() {
        mTracker.logEvent(mContext, new TrackEvent(
                "press_btn",
                "camera_2_adjust",
                confirmEvent,
                "N/A",
                System.currentTimeMillis()
        ));
    }

    private final String slideDownEvent = "finger_slide_down";
    private final String slideXEvent = "slide_x_detect";
    private final String cancelEvent = "btn_cancel";
    private final String confirmEvent = "btn_confirm";
    /**
     * Set on the first report, so each slide event is logged at most once per fragment instance.
     */
    private boolean slideDownReported = false;
    private boolean slideXReported = false;

    private void trackSlideDownComplete() {
        if (slideDownReported) return;
        slideDownReported = true;
        mTracker.logEvent(mContext, new TrackEvent(
                "complete",
                "camera_2_adjust",
                slideDownEvent,
                "N/A",
                System.currentTimeMillis()
        ));
    }

    private void trackSlideXComplete() {
        if (slideXReported) return;
        slideXReported = true;
        mTracker.logEvent(mContext, new TrackEvent(
                "complete",
                "camera_2_adjust",
                slideXEvent,
                "N/A",
                System.currentTimeMillis()
        ));
    }

    /**
     * Uses TYPE_APPLICATION_OVERLAY from Android O and the system error type before that; both are
     * system overlay types, which Android only lets an app add with the draw-over-other-apps
     * permission.
     */
    private void addTouchOverlay() {
        WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        localLayoutParams.type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        localLayoutParams.gravity = Gravity.TOP;
        // Not focusable and not touch-modal, so touches outside the strip pass to the windows
        // below; it is laid out in screen coordinates against the top edge.
        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is 200 scaled pixels, for example 400 px at a scale of 2.0.
        localLayoutParams.height = (int) (200 * getResources().getDisplayMetrics().scaledDensity);
        localLayoutParams.format = PixelFormat.TRANSPARENT;

        // Kept in touchOverlay so that the first touch or onDestroyView can remove it.
        touchOverlay = new View(mContext);
        touchOverlay.setOnTouchListener(holderTouchListener);
        wm.addView(touchOverlay, localLayoutParams);
    }

    /**
     * Follows DOWN, MOVE and UP on the touch line. It moves the holder and recomputes position
     * with the same formula as the overlay listener, and returning true on DOWN keeps the MOVE and
     * UP events coming. Other actions, such as cancel, return false.
     */
    private View.OnTouchListener lineTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN ||
                    event.getAction() == MotionEvent.ACTION_MOVE) {
                // X here is relative to the touch line view.
                touchX = (int) event.getX();
                touchHolder.setX(touchX - density * 29f);
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                position = Math.round((touchX - (Math.round(density * lineWidth / 2)) ) / density);
                onSlideXComplete();
                return true;
            } else return false;
        }
    };

    /**
     * Only onScroll acts; the other callbacks do nothing or return false.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            motionEvent1.getY();
            motionEvent.getY();
            // Acts only while the horizontal distance from the down event is under 200 px; for
            // example, a down at 300 and a current X of 450 differ by 150 and pass.
            float thresh =200;

            if (Math.abs( motionEvent1.getX() - motionEvent.getX()) < thresh &&
                    !touchActive) {
                touchActive = true;
                // Uses the midpoint of the down X and the current X, for example 300 and 450 give
                // 375.
                touchX = (int) ((motionEvent.getX() + motionEvent1.getX()) / 2);
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                position = Math.round((touchX - (Math.round(density * lineWidth / 2)) ) / density);
                touchLine.setOnTouchListener(lineTouchListener);
                setStepViews(false);

                touchHolder.setX(touchX - density * 29f);
                touchHolder.setVisibility(View.VISIBLE);
                // With the flag reset, every later qualifying scroll repeats these steps. Unlike
                // the overlay path, this path neither removes the overlay nor logs the slide-down
                // event.
                touchActive = false;
                return true;
            } else return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }
    };



    /**
     * hide top and bottom ui bars
     */
    private void hideSystemUi() {
        // Needs an attached activity, otherwise nothing changes; sticky immersive mode lets the
        // bars reappear briefly on a swipe.
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void showSystemUi() {
        if (getActivity() != null) {
            // Resets to layout-stable alone, which drops the fullscreen and immersive flags set in
            // hideSystemUi.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    private void onCancelPressed() {
        trackCancelClick();
    }

    private void onConfirmPressed() {
        trackConfirmClick();
    }

    private void onSlideDownComplete() {
        trackSlideDownComplete();
    }

    private void onSlideXComplete() {
        trackSlideXComplete();
    }

    /**
     * Called from onViewCreated; the matching leave event is logged in onDestroy.
     */
    public void logPageEnter() {
        mTracker.logEvent(mContext, new TrackEvent(
                "enter_page",
                "camera_2_adjust",
                "page_view",
                "N/A",
                System.currentTimeMillis()
        ));
    }

    public void logPageLeave() {
        mTracker.logEvent(mContext, new TrackEvent(
                "leave_page",
                "camera_2_adjust",
                "page_view",
                "N/A",
                System.currentTimeMillis()
        ));
    }
}
