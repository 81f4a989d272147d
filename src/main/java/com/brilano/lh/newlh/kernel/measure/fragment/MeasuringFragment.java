/*
 * Runs the positioning-and-measurement screen. It puts a CameraviewFragment in
 * R.id.measuring_camera_area, turns that fragment's JSON and signal messages into on-screen
 * guidance, and passes the final result to the host MeasureView. Position messages go through
 * positionHandler, which moves the aim circle; after five "Best" frames in a row it plays a check
 * animation that reveals Next, and pressing Next tells the camera fragment to measure. A "Result"
 * message is scored by Jni.getSmartValue and saved, then shown either when the camera reports it
 * has closed or after a nine-second fallback countdown. During the flow a green-tinted overlay
 * window sits at the board position with brightness forced to maximum, and restoreBrightness puts
 * the user's settings back.
 */
package com.brilano.lh.newlh.kernel.measure.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brilano.algorithm.algkernel.BitmapNotifier;
import com.brilano.algorithm.algkernel.CameraControl;
import com.brilano.algorithm.algkernel.CameraviewFragment;
import com.brilano.jni.Jni;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.kernel.board.CheckBoard;
import com.brilano.lh.newlh.kernel.measure.MeasureView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;
import com.brilano.util.UIHandler;
import com.brilano.util.ViewClick;

import urls.HealthProfileUrls;

import tracking.TrackEvent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs the host context to implement MeasureView, which onAttach checks, and uses the inherited
 * mContext and mTracker for settings, caches and tracking.
 */
public class MeasuringFragment extends BasicFragment {

    private TextView cancelText, titleText, contentText;
    private Button nextButton;
    private ImageView moveCircle, centerCircle, checkCircle, checkJustCheckCircle;
    private RelativeLayout loadingArea;
    private FrameLayout positionFailArea;
    private LinearLayout helpArea;
    private View rootView, coverMask;
    public ImageView brightnessOverlay;
    public WindowManager windowManager;
    private MeasureView measureView;
    /**
     * Centre of centerCircle in its parent's coordinates, captured once by the layout listener in
     * setViewValue; positionHandler places the aim circle relative to it, and both values stay 0
     * until the first layout.
     */
    private int circleCenterX, circleCenterY;
    /**
     * Task handed to the camera fragment; onMessage only handles JSON messages while this is
     * POSITIONING_MEASUREMENT.
     */
    private CameraviewFragment.Task currentTask;
    private Dialog dialog;
    private long countdownStartTime;
    /**
     * Set at the end of the first onMessage call; positionHandler ignores every message until
     * then.
     */
    private boolean listenerReady = false;
    /**
     * Inputs to computeScreenScale: referenceInches is divided by the measured diagonal,
     * resetDivisor splits the screen width, pixelDivisor divides the final product, and the two
     * marker sizes are the unscaled overlay width and height in dp.
     */
    private float referenceInches = 4.5f;
    private int resetDivisor = 9;
    private int pixelDivisor = 16;
    private int markerBaseWidth = 156;
    private int markerBaseHeight = 170;
    /**
     * The user's own brightness, brightness mode and screen-off timeout, saved before the overlay
     * forces its values and written back by restoreBrightness.
     */
    private int savedBrightness = 0;
    private int savedBrightnessMode = 0;
    private int savedScreenTimeout = 0;
    /**
     * Floored status from native scoring; a nonzero value together with a nonzero lastMeasureTime
     * tells CAMERA_CLOSE_FINISH that a result is ready to show.
     */
    private int realStatus = 0;
    private long lastMeasureTime = 0L;
    private float gRatio = 0f;
    /**
     * Set when scoring throws or the camera sends ERROR_EXIT, so that CAMERA_CLOSE_FINISH restarts
     * positioning instead of showing a result; showCameraFragment clears it.
     */
    private boolean cameraError = false;
    private final float smartLowThreshold = 0.7f;
    private final float smartHighThreshold = 0.9f;
    /**
     * Stops CAMERA_CLOSE_FINISH from opening the result page a second time after the fallback
     * countdown has already opened it.
     */
    private boolean resultShown = false;
    private final int stableThreshold = 10;
    /**
     * Counts aimed position frames; a miss resets it only while it is below stableThreshold, so
     * once 10 aimed frames arrive without a miss, isStripOne becomes false and nothing in this
     * class sets it back to true.
     */
    private int stableCount = 0;
    private boolean isStripOne = true;
    private CheckBoard checkBoard = new CheckBoard();
    /**
     * checkPending means the check animation can still play, checkShown means the checked layout
     * may be on screen and needs clearing, and checkAnimating blocks every state change until the
     * animation ends. checkShown starts true so the first negative update sets the normal layout.
     */
    private boolean checkPending = true, checkShown = true, checkAnimating = false;
    /**
     * Number of "Best" position frames in a row; any "Not Best", failure or parse error sets it
     * back to 0.
     */
    private int bestCount;
    /**
     * Start of the result fallback countdown; 0 means the next tick records the current time.
     */
    private long timeoutStart = 0L;
    /**
     * Whole seconds since the hold timer started, taken modulo 60 and refreshed once a second by
     * holdRunnable.
     */
    private long holdSeconds = 0L;
    private boolean holdTimerRunning = false;
    // Waits up to 9 seconds for the camera to close before showing the result anyway
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The start time is set on the first tick and cleared each time a result starts the
            // countdown.
            if (timeoutStart == 0L) {
                timeoutStart = System.currentTimeMillis();
            }
            // Elapsed whole seconds, wrapping at 60; for example 9,400 ms elapsed gives 9, which
            // sends the result.
            long seconds = (System.currentTimeMillis() - timeoutStart) / 1000 % 60;
            MyLogger.d("Info", "Count:" + seconds);
            if (seconds == 9) {
                handler.removeCallbacks(countdownRunnable);
                // Code 0 makes resultHandler set resultShown and open the result page.
                resultHandler.sendMsg(null, 0);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the fragment; it runs both countdownRunnable and holdRunnable, and onDestroy clears all of
     * its callbacks.
     */
    private Handler handler = new Handler();

    private final String hintButtonTag = "btn_hint";
    private final String cancelButtonTag = "btn_cancel";
    private final String nextButtonTag = "btn_next";
    private void closeCamera() {
        // Pops only when a fragment occupies the camera area, which removes the CameraviewFragment
        // that showCameraFragment pushed onto the back stack.
        if (getParentFragmentManager().findFragmentById(R.id.measuring_camera_area) != null) {
            getParentFragmentManager().popBackStack();
        }
    }

    private void initView() {

        // Must run before setViewValue and setViewListener, because both use these fields.
        cancelText = (TextView) rootView.findViewById(R.id.measuring_txt_btn_cancel);
        titleText = (TextView) rootView.findViewById(R.id.measuring_txt_title);
        contentText = (TextView) rootView.findViewById(R.id.measuring_txt_content);
        nextButton = rootView.findViewById(R.id.measuring_btn_next);
        moveCircle = (ImageView) rootView.findViewById(R.id.measuring_img_move_circle_holder);
        centerCircle = (ImageView) rootView.findViewById(R.id.measuring_img_center_white_circle);
        checkCircle = (ImageView) rootView.findViewById(R.id.measuring_img_check_circle);
        checkJustCheckCircle = (ImageView) rootView.findViewById(R.id.measuring_img_check_circle_just_check);
        loadingArea = (RelativeLayout) rootView.findViewById(R.id.measuring_lay_process_loading_area);
        positionFailArea = (FrameLayout) rootView.findViewById(R.id.measuring_lay_position_fail_area);
        helpArea = (LinearLayout) rootView.findViewById(R.id.measuring_lay_help_area);
        coverMask = rootView.findViewById(R.id.measuring_view_cover_mask);
    }

    private void setViewListener() {
        cancelText.setOnClickListener(buttonClick);
        nextButton.setOnClickListener(buttonClick);
        helpArea.setOnClickListener(buttonClick);
    }

    private void setViewValue() {
        // Smart data is loaded before the camera starts so that native scoring finds it. The views
        // are then set to their unpositioned state: spinner hidden, tune text shown, aim circle
        // hidden.
        loadSmartDataFromReport();
        applyBrightnessOverlay(true);
        setLoadingVisible(false);
        showPositionDone(false);
        updateMoveCircle(false, false, 0, 0, 0);
        // Position and size are only known after layout, so the centre is read in the first
        // global-layout pass and the listener then removes itself so it runs once.
        centerCircle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                circleCenterX = (int) centerCircle.getX() + centerCircle.getWidth() / 2;
                circleCenterY = (int) centerCircle.getY() + centerCircle.getHeight() / 2;
                centerCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // The camera starts last; its messages need the views and the circle centre set up above.
        showCameraFragment(CameraviewFragment.Task.POSITIONING_MEASUREMENT);
    }

    private ViewClick buttonClick = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.measuring_btn_next:
                    // Shows the spinner and asks the camera fragment to measure; the tracking
                    // event is only logged when a CameraviewFragment is actually in the area.
                    setLoadingVisible(true);
                    Fragment currentFragment = getParentFragmentManager().findFragmentById(R.id.measuring_camera_area);
                    if (currentFragment instanceof CameraviewFragment) {
                        ((CameraviewFragment) currentFragment).setMeasure(true);
                        trackNextPress();
                    }
                    break;
                case R.id.measuring_lay_help_area:
                    showTuneDialog();
                    break;
                case R.id.measuring_txt_btn_cancel:
                    // Cancel logs the press against the current page, then lets the host leave the
                    // measure flow.
                    trackCancelPress();
                    measureView.leaveMeasureFlow();
                    break;
            }
        }
    };

    private void setLoadingVisible(boolean isLoading) {
        loadingArea.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
    }

    private CameraviewFragment.CameraviewFragmentListener cameraListener = new CameraviewFragment.CameraviewFragmentListener() {
        @Override
        public void onMessage(MessageType messageType, Object msg) {
            switch (messageType) {
                case JSON_STRING:
                    switch (currentTask) {
                        case POSITIONING_MEASUREMENT: {
                            try {
                                MyLogger.d("Info", msg.toString());
                                JSONObject jsonObject = new JSONObject(msg.toString());
                                // The State field picks the path: "Result" triggers scoring,
                                // "Best" and "Not Best" carry a position, "Fail" clears the aim
                                // through code -1, and any other state is ignored.
                                if (jsonObject.get("State").equals("Result")) {
                                    try {
                                        final JSONObject measureJSONObject = new JSONObject(msg.toString());
                                        String testGRatio = measureJSONObject.getString("G Ratio");
                                        MyLogger.d("Info", measureJSONObject.toString());
                                        lastMeasureTime = System.currentTimeMillis();
                                        // The ratio text is trimmed before parsing; a bad number
                                        // ends in the catch below, which sets cameraError.
                                        gRatio = Float.parseFloat(testGRatio.trim());
                                        // Native scoring takes the ratio, the two thresholds, the
                                        // measure time in seconds and the map stored by
                                        // loadSmartDataFromReport, and returns text that is parsed
                                        // here as JSON.
                                        String smartRes = Jni.getSmartValue(gRatio, smartLowThreshold, smartHighThreshold, lastMeasureTime / 1000, LHUtils.getSmartData(), mContext).toString();
                                        JSONObject realSmartObject = new JSONObject(smartRes);

                                        // Numeric fields may arrive as decimals, so each is parsed
                                        // as a double and floored; for example "2.0" becomes 2.
                                        realStatus = (int) Math.floor(Double.parseDouble(realSmartObject.get("realStatus").toString()));
                                        MyLogger.d("Info", realSmartObject.toString());
                                        LHJsonTools.addDataToResultJson(
                                                lastMeasureTime,
                                                (int) Math.floor(Double.parseDouble(realSmartObject.get("testCount").toString())),
                                                (int) Math.floor(Double.parseDouble(realSmartObject.get("realStatus").toString())),
                                                realStatus,
                                                String.valueOf(Math.floor(Double.parseDouble(realSmartObject.get("firstHighCheck").toString()))),
                                                String.valueOf(Double.valueOf(realSmartObject.get("firstHighTime").toString())),
                                                String.valueOf(Math.floor(Double.parseDouble(realSmartObject.get("firstPeakCheck").toString()))),
                                                String.valueOf(Double.valueOf(realSmartObject.get("firstPeakTime").toString())),
                                                testGRatio,
                                                LHUtils.getPlatformVer(),
                                                LHUtils.getAppVer(),
                                                LHUtils.getMobileName(),
                                                mContext);

                                        CacheTools.setResultImgUpdateBoolean(mContext, true);

                                        try {
                                            // The measurement counter is set only when LHTools
                                            // accepts the saved reports for the user's zone; any
                                            // failure here is only logged and does not stop the
                                            // result flow.
                                            JSONArray array = LHJsonTools.getJsonObjFromSDFile("report");
                                            if (LHTools.checkMeasureCountByRegion(CacheTools.getUserZone(mContext, LHUtils.getCountryCode(mContext)), array))
                                                CacheTools.setMeasurementNumberCount(mContext, 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Status 3 flags the rate-app prompt for the host to open
                                        // later.
                                        if (realStatus == 3) {
                                            CacheTools.setRateAppNeedOpen(mContext, true);
                                        }
                                        // Stops the hold timer, then restarts the fallback
                                        // countdown from zero, so the result appears about 9
                                        // seconds later even if CAMERA_CLOSE_FINISH never arrives.
                                        updateHoldTimerState(false);
                                        timeoutStart = 0L;
                                        handler.post(countdownRunnable);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any failure while scoring or saving marks an error, so
                                        // the next CAMERA_CLOSE_FINISH restarts positioning
                                        // instead of showing the result.
                                        cameraError = true;
                                    }
                                } else if (jsonObject.get("State").equals("Best") || jsonObject.get("State").equals("Not Best")) {
                                    // Only Location, Rotation and State are forwarded, as code 0.
                                    // Text that fails validation is sent as code -1 with a null
                                    // payload, which ends in the catch branch of that case and
                                    // hides the aim circle.
                                    if (LHUtils.isJSONValid(msg.toString()))
                                        try {
                                            JSONObject analyzeJSONObject = new JSONObject(msg.toString());
                                            // Best and Not Best messages without a Location are
                                            // dropped without any UI change.
                                            if (analyzeJSONObject.has("Location")) {
                                                JSONObject newJObject = new JSONObject();
                                                newJObject.put("Location", analyzeJSONObject.getString("Location"));
                                                newJObject.put("Rotation", analyzeJSONObject.getString("Rotation"));
                                                newJObject.put("State", analyzeJSONObject.getString("State"));
                                                positionHandler.sendMsg(newJObject, 0);
                                            }
                                        } catch (JSONException e) {
                                            MyLogger.d("Measuring", msg.toString());
                                        }
                                    else
                                        positionHandler.sendMsg(null, -1);

                                } else if (jsonObject.get("State").equals("Fail"))
                                    positionHandler.sendMsg(jsonObject.toString(), -1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    break;
                case SIGNAL:
                    switch ((CameraviewFragment.Signal) msg) {
                        case FINISH_TASK:
                            // FINISH_TASK pops the camera fragment; the fragment then reports
                            // CAMERA_CLOSE_FINISH, which is handled below.
                            closeCamera();
                            break;
                        case CAMERA_CLOSE_FINISH:
                            // After the camera closes: an error restarts positioning through code
                            // -99, a recorded result cancels the fallback countdown and shows the
                            // page unless it is already shown, and otherwise nothing happens.
                            if (cameraError) {
                                resultHandler.sendMsg(msg.toString(), -99);
                            } else if (realStatus != 0 && lastMeasureTime != 0) {
                                handler.removeCallbacks(countdownRunnable);
                                if (!resultShown) {
                                    resultHandler.sendMsg(msg.toString(), 0);
                                }
                            }
                            break;
                        case ERROR_EXIT:
                            // Marks the error for the close handler and sets the cached
                            // error-update flag.
                            cameraError = true;
                            CacheTools.setErrorUpdateBoolean(mContext, true);
                            break;
                    }
                    break;

            }
            if (!listenerReady) {
                listenerReady = true;
            }
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            // Passes preview frames on to BitmapNotifier; the light and camera-ready callbacks do
            // nothing here.
            BitmapNotifier.notifyBitmap(this, bitmap);
        }

        @Override
        public void onLightRgbChanged(int r, int g, int b) {
        }

        @Override
        public void onCameraReady(CameraControl cameraControl) {
        }
    };

    /**
     * Reads the board position x from the cached device-board JSON; malformed JSON or a missing or
     * non-numeric x throws, and applyBrightnessOverlay catches it.
     */
    private void addBrightnessOverlay(boolean isAutoFocus) throws JSONException {
        String boardInfo = CacheTools.getDeviceBoardJson(mContext, "");
        JSONObject resoluJSONObject = new JSONObject(boardInfo);
        int boardPointX = Integer.parseInt(resoluJSONObject.getString("x"));
        windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Settings are saved only inside this null check, so applyBrightnessOverlay removes any
        // current overlay first; otherwise the forced values would be saved as the user's own.
        if (brightnessOverlay == null) {
            try {
                savedBrightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                savedBrightnessMode = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                savedScreenTimeout = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                // Switches to manual mode before setting 255, the highest brightness value, and
                // raises the screen-off timeout to 30 minutes (1,800,000 ms); writing needs the
                // write-settings permission, and a missing setting is only logged.
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30 * 60000);
            } catch (Settings.SettingNotFoundException e) {
                MyLogger.e("Error", "Cannot access system brightness");
                e.printStackTrace();
            }

            brightnessOverlay = new ImageView(mContext);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            int LAYOUT_FLAG;
            // From API 26 (O) an app overlay window must use TYPE_APPLICATION_OVERLAY; older
            // releases use TYPE_SYSTEM_OVERLAY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }
            params.type = LAYOUT_FLAG;
            // The window never takes key focus and may extend past the screen edges, with x and y
            // measured from the top-left because of the START|TOP gravity.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            params.gravity = Gravity.START | Gravity.TOP;
            params.format = PixelFormat.TRANSLUCENT;
            params.windowAnimations = 0;

            float screenDensity = getResources().getDisplayMetrics().density;
            //New X
            int newBoardPointX = (int) (((boardPointX + (markerBaseWidth - (computeScreenScale(markerBaseWidth) * 1.2f)) / 2) * screenDensity));
            params.x = newBoardPointX;
            params.y = 0;
            // With the same numbers the width is (int)(132 * 2.75 * 1.2) = 435; the height uses
            // the scaled marker height without the 1.2 factor.
            params.width = (int) (computeScreenScale(markerBaseWidth) * screenDensity * 1.2f);
            params.height = (int) (computeScreenScale(markerBaseHeight) * screenDensity);
            int brightnessColor = Color.argb(255, 0, 255, 0);

            String brightnessImage;
            // Auto-focus selects the normal board image and the strip-one help dialog selects the
            // turned image; both are looked up by drawable name.
            if (isAutoFocus)
                brightnessImage = "measure_ready_light_board";
            else
                brightnessImage = "measure_ready_light_board_turn";

            Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(brightnessImage,
                    "drawable", mContext.getPackageName()));
            // A mutable ARGB_8888 copy is scaled to the window size, then drawn onto itself
            // through a MULTIPLY color filter with opaque green to tint it.
            Bitmap tintedBitmap = bitmapOrg.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(tintedBitmap, params.width, params.height, false);
            Paint paint = new Paint();

            paint.setColorFilter(new PorterDuffColorFilter(brightnessColor, PorterDuff.Mode.MULTIPLY));
            Canvas canvas = new Canvas(resizedBitmap);
            canvas.drawBitmap(resizedBitmap, 0, 0, paint);
            brightnessOverlay.setImageBitmap(resizedBitmap);
            // The overlay is a separate window on the application's window manager and stays until
            // restoreBrightness removes it.
            windowManager.addView(brightnessOverlay, params);
        }
    }

    /**
     * Builds the smart-data map for native scoring. It scans the report array backwards from the
     * last entry down to index 1 and takes the first entry created before now; if that entry is
     * under six days old, its history fields are copied, otherwise every field is "0". A one-entry
     * array or a read or parse failure leaves the map empty or partly filled, and the map is
     * stored in every case.
     */
    private void loadSmartDataFromReport() {
        HashMap map = new HashMap();
        try {
            JSONArray array = LHJsonTools.getJsonObjFromSDFile("report");
            if (array.length() != 1) {
                JSONObject lastObject = new JSONObject();
                long nowTime = System.currentTimeMillis();
                long lastReportTime = 0L;
                for (int i = array.length() - 1; i > 0; i--) {
                    JSONObject reportObject = new JSONObject(array.get(i).toString());
                    if (reportObject.getLong("createTime") < nowTime) {
                        lastObject = new JSONObject(array.get(i).toString());
                        lastReportTime = reportObject.getLong("createTime");
                        break;
                    }
                }

                // 6 * 3600 * 24000 ms is 518,400,000 ms, or six days; an entry two days old
                // (172,800,000 ms) is copied. If no entry matched, lastReportTime stays 0, the
                // difference is the whole current time, and the zero branch runs.
                if ((nowTime - lastReportTime) < (long) 6 * 3600 * 24000) {
                    map.put("testCount", lastObject.getString("testCount"));
                    // The report's "result" field is stored under the key "realStatus".
                    map.put("realStatus", lastObject.getString("result"));
                    map.put("modifyStatus", lastObject.getString("modifyStatus"));
                    map.put("firstHighCheck", lastObject.getString("firstHighCheck"));
                    map.put("firstHighTime", lastObject.getString("firstHighTime"));
                    map.put("firstPeakCheck", lastObject.getString("firstPeakCheck"));
                    map.put("firstPeakTime", lastObject.getString("firstPeakTime"));
                } else {
                    map.put("testCount", "0");
                    map.put("realStatus", "0");
                    map.put("modifyStatus", "0");
                    map.put("firstHighCheck", "0");
                    map.put("firstHighTime", "0");
                    map.put("firstPeakCheck", "0");
                    map.put("firstPeakTime", "0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LHUtils.setSmartData(map);
    }

    /**
     * Scales a dp size by the screen diagonal and aspect ratio; any failure, including the
     * reflective getRealSize call, returns the input unchanged.
     */
    private int computeScreenScale(int preIntegter) {

        Point realSize = new Point();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            // getRealSize, called by reflection, fills the full display size in pixels, system
            // bars included.
            Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);

            int realHeight = realSize.y;
            int realWidth = realSize.x;

            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width and height in inches: an int divided by a float dpi gives a float, for example
            // 1080 / 400 = 2.7 and 2340 / 400 = 5.85.
            double x = Math.pow(realWidth / dm.xdpi, 2);
            double y = Math.pow(realHeight / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            // Rounds the diagonal to one decimal; sqrt(2.7² + 5.85²) = 6.443 becomes 6.4.
            double screenDiff = Math.round(screenInches * 10.0) / 10.0;
            int reviseIcon = (int) ((float) preIntegter * (referenceInches / screenDiff));

            // realWidth / resetDivisor is integer division and runs first: 1080 / 9 = 120, so the
            // ratio is 2340 / 120 = 19.5.
            float targetRatio = ((float) realHeight / (float) (realWidth / resetDivisor));
            float screenDiff2 = (float) targetRatio;

            MyLogger.d("Screen", "Screen inches : " + screenDiff);
            MyLogger.d("Screen", "resetRatio : " + screenDiff2);
            MyLogger.d("Screen", "Screen Original : " + reviseIcon);
            // Continuing the example, reviseIcon = (int)(156 * 4.5 / 6.4) = 109, and the result is
            // (int)(109 * 19.5 / 16) = 132.
            int screenScale = (int) (reviseIcon * screenDiff2 / pixelDivisor);
            MyLogger.d("Screen", "Screen Final : " + screenScale);

            return screenScale;


        } catch (Exception e) {
            return preIntegter;
        }

    }


    private void showCameraFragment(CameraviewFragment.Task task) {
        // The error flag is cleared and the task recorded even when a camera fragment already
        // exists; a new fragment is added only when the area is empty, and it goes on the back
        // stack so that closeCamera can pop it.
        cameraError = false;
        currentTask = task;
        if (getParentFragmentManager().findFragmentById(R.id.measuring_camera_area) == null) {
            CameraviewFragment currentFragment = CameraviewFragment.newInstance(null, task, true).setListener(cameraListener);
            getParentFragmentManager().beginTransaction().replace(R.id.measuring_camera_area, currentFragment).addToBackStack(currentFragment.getClass().getName()).commit();
        }
    }

    /**
     * Code 0 shows the result page and code -99 restarts positioning after a camera error; other
     * codes are ignored.
     */
    private final UIHandler resultHandler = new UIHandler(this) {

        @Override
        protected void handleMessage(Object t, Message msg) {
            handleFor((MeasuringFragment) t, msg);
        }

        protected void handleFor(MeasuringFragment tfmt, Message msg) {

            if (isUnsafe()) return;
            switch (msg.what) {
                case -99:
                    handleTimeoutNow();
                    break;
                case 0:
                    // Set before the page opens so that a later CAMERA_CLOSE_FINISH does not open
                    // it again.
                    resultShown = true;
                    measureView.showResultPage(realStatus, lastMeasureTime, gRatio);
                    break;
            }
        }
    };

    // After a camera error, reset the positioning UI and restart positioning
    private void handleTimeoutNow() {
        updateMoveCircle(false, false, 0, 0, 0);
        bestCount = 0;
        updateCheckState(false);
        setLoadingVisible(false);
        // The toast comes first, then a new camera fragment; showCameraFragment also clears
        // cameraError so the next result can be shown.
        measureView.callToast(getString(R.string.ana_oops_contain_move), true);
        showCameraFragment(CameraviewFragment.Task.POSITIONING_MEASUREMENT);
    }

    /**
     * Code 0 carries a position to draw and code -1 means no usable position; both only act while
     * the listener is ready and the fragment is added.
     */
    private final UIHandler positionHandler = new UIHandler(this) {
        @Override
        protected void handleMessage(Object t, Message msg) {
            handleFor((MeasuringFragment) t, msg);
        }

        protected void handleFor(MeasuringFragment tfmt, Message msg) {
            if (listenerReady && isAdded()) {
                switch (msg.what) {
                    case 0:
                        {
                            try {
                                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                                // The aim circle is centred on the circle centre offset by x, with
                                // y subtracted because the reported y grows upward; for centre
                                // (540, 900), a 200-pixel circle and x 30, y 40, it goes to (470,
                                // 760), and the rotation is negated.
                                int x = new JSONObject(jsonObject.getString("Location")).getInt("x");
                                int y = new JSONObject(jsonObject.getString("Location")).getInt("y");
                                double rotation = jsonObject.getDouble("Rotation");
                                if (jsonObject.get("State").equals("Best")) {

                                    bestCount++;
                                    // The fifth "Best" in a row switches to the check state
                                    // instead of moving the circle; later "Best" frames keep
                                    // calling updateCheckState, which then does nothing until the
                                    // state is cleared.
                                    if (bestCount >= 5) {
                                        updateCheckState(true);
                                    } else {
                                        updateMoveCircle(true, true, circleCenterX + x - (moveCircle.getWidth() / 2),
                                                circleCenterY - y - (moveCircle.getHeight() / 2), -(float) rotation);
                                    }
                                } else {
                                    // "Not Best" draws the pink circle at the reported position
                                    // and clears both the run count and the check state.
                                    updateMoveCircle(false, true, circleCenterX + x - (moveCircle.getWidth() / 2),
                                            circleCenterY - y - (moveCircle.getHeight() / 2), -(float) rotation);
                                    bestCount = 0;
                                    updateCheckState(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                updateMoveCircle(false, false, 0, 0, 0);
                                bestCount = 0;
                                updateCheckState(false);
                            }
                            // Every position message stops the hold timer, so it only measures
                            // time spent without a usable position.
                            updateHoldTimerState(false);
                            break;
                        }

                    case -1:
                        // No usable position: the run count and check state are cleared and the
                        // aim circle is hidden on every branch.
                        bestCount = 0;
                        updateCheckState(false);
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (jsonObject.get("State").equals("Fail"))
                                updateMoveCircle(false, false, 0, 0, 0);
                            else
                                updateMoveCircle(false, false, 0, 0, 0);
                        } catch (Exception e) {
                            updateMoveCircle(false, false, 0, 0, 0);
                        }
                        // The first -1 starts the hold timer, and the help dialog opens only when
                        // a -1 arrives while holdSeconds reads exactly 15; because holdSeconds
                        // wraps at 60, that is also true 75 seconds in.
                        if (updateHoldTimerState(true)) {
                            showTuneDialog();
                        }
                        break;
                }

            }
        }
    };

    /**
     * Switches between the checked layout (mask, check animation, Next after it ends) and the
     * normal positioning layout. The two flags make each direction run once until the other one
     * runs.
     */
    public void updateCheckState(boolean correct) {
        // While the check animation plays, both setting and clearing are ignored; onAnimationEnd
        // releases the block.
        if (checkAnimating) return;
        if (correct) {
            if (checkPending) {
                // Show check animation for imgLocationHint only
                coverMask.setVisibility(View.VISIBLE);
                helpArea.setVisibility(View.INVISIBLE);
                moveCircle.setVisibility(View.INVISIBLE);

                checkJustCheckCircle.setVisibility(View.VISIBLE);
                centerCircle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_kernel_measuring_fix_circle_center_anim));
                // The animation's end, handled by checkAnimListener, swaps to the check image and
                // reveals Next.
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.new_kernel_check_sizein);
                animation.setAnimationListener(checkAnimListener);
                centerCircle.setAnimation(animation);
                checkAnimating = true;
                LHTools.beepAlarm(mContext);
                checkShown = true;
                checkPending = false;
            }
        } else {
            if (checkShown) {
                // Clear check animation for measuring page UI
                coverMask.setVisibility(View.INVISIBLE);
                helpArea.setVisibility(View.VISIBLE);
                moveCircle.setVisibility(View.VISIBLE);

                checkJustCheckCircle.setVisibility(View.INVISIBLE);
                centerCircle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_kernel_measuring_fix_circle_center));
                centerCircle.setVisibility(View.VISIBLE);
                checkCircle.setVisibility(View.INVISIBLE);
                showPositionDone(false);

                // After clearing, a later positive update can play the animation again.
                checkShown = false;
                checkPending = true;
            }
        }
    }

    private Animation.AnimationListener checkAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hides the animated centre, shows the static check, vibrates, and switches the text
            // and Next button to the done state.
            centerCircle.setVisibility(View.INVISIBLE);
            checkCircle.setVisibility(View.VISIBLE);
            checkCircle.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            showPositionDone(true);
            checkAnimating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private void showPositionDone(boolean done) {
        if (done) {
            nextButton.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.measuring_position_done_title));
            contentText.setText(getString(R.string.measuring_position_done_content));
        } else {
            nextButton.setVisibility(View.INVISIBLE);
            titleText.setText(getString(R.string.measuring_tune_title));
            contentText.setText(getString(R.string.measuring_tune_content));
        }
    }

    /**
     * When aim is true, the circle moves to (x, y) at the given angle, blue if visible and pink if
     * not; otherwise it is hidden and, while isStripOne holds, the mask and failure hint are
     * shown.
     */
    private void updateMoveCircle(boolean visible, boolean aim, float x, float y, float angle) {
        if (aim) {
            coverMask.setVisibility(View.INVISIBLE);
            positionFailArea.setVisibility(View.INVISIBLE);
            moveCircle.setVisibility(View.VISIBLE);
            moveCircle.setBackground(ContextCompat.getDrawable(mContext, visible
                    ? R.drawable.custom_kernel_measuring_blue_position_circle
                    : R.drawable.custom_kernel_measuring_pink_move_circle));
            moveCircle.setX(x);
            moveCircle.setY(y);
            moveCircle.setRotation(angle);

            titleText.setText(getString(R.string.measuring_tune_two_title));
            contentText.setText(getString(R.string.measuring_tune_two_content));
            // Every aimed frame counts toward the stability threshold, whether it is "Best" or
            // "Not Best".
            stableCount++;
            if (stableCount >= stableThreshold) {
                isStripOne = false;
            }
            // A visible aim logs the located page and returns; every other path falls through to
            // trackLeaveLocated.
            if (visible) {
                trackLocated();
                return;
            }
        } else {
            moveCircle.setVisibility(View.INVISIBLE);
            // A miss below the threshold restarts the count; once the threshold is reached the
            // count is kept.
            if (stableCount < stableThreshold) {
                stableCount = 0;
            }
            if (isStripOne) {
                coverMask.setVisibility(View.VISIBLE);
                positionFailArea.setVisibility(View.VISIBLE);

                titleText.setText(getString(R.string.measuring_tune_title));
                contentText.setText(getString(R.string.measuring_tune_content));
            }
        }
        trackLeaveLocated();

    }

    /**
     * Puts a 30-pixel black bullet on the first character of the first place key occurs in
     * content, so a repeated line gets a bullet only once.
     */
    protected void applyBulletSpan(String content, String key, SpannableStringBuilder sBuilder) {
        sBuilder.setSpan(new BulletSpan(30, Color.BLACK), content.indexOf(key), content.indexOf(key) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Acts only while an overlay exists: it writes back the saved settings, removes the window and
     * clears the field so the next addBrightnessOverlay saves fresh values.
     */
    public void restoreBrightness() {

        if (brightnessOverlay != null) {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, savedScreenTimeout);
            windowManager.removeView(brightnessOverlay);
            brightnessOverlay = null;
        }
    }

    private void applyBrightnessOverlay(boolean isAutoFocus) {
        try {
            // Removing first makes this a swap and keeps the saved settings the user's own (see
            // addBrightnessOverlay).
            restoreBrightness();
            addBrightnessOverlay(isAutoFocus);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void showStripOneDialog() {
        // Swaps the overlay to the turned board image while this dialog is open.
        applyBrightnessOverlay(false);
        dialog = new Dialog(mContext, R.style.PauseDialog);
        dialog.setContentView(R.layout.custom_how_to_move_strip_one_dialog);
        dialog.setCancelable(false);

        //調整dialog背景大小
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ImageView cancelImgView = (ImageView) dialog.findViewById(R.id.custom_dialog_how_to_move_strip_one_img_cancel);
        Button resetFingerButton = (Button) dialog.findViewById(R.id.custom_dialog_how_to_move_strip_one_btn_reset_finger);
        TextView contactUsTextView = (TextView) dialog.findViewById(R.id.custom_dialog_how_to_move_strip_one_txt_btn_contact_us);
        String url = HealthProfileUrls.getContactUsUrl(LHUtils.getLangCode());
        String text = "<a href=\"" + url + "\">" + contactUsTextView.getText().toString() + "</a>";
        setTextViewFromHtml(contactUsTextView, text);
        contactUsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        ViewClick dialogOnClick = new ViewClick() {
            @Override
            protected void CustomOnClick(View v) {
                updateHoldTimerState(false);
                // Cancel closes the dialog and brings back the normal overlay, contact-us leaves
                // the measure flow, and the reset-finger button closes the camera and asks the
                // host to reset the front camera.
                if (v.getId() == R.id.custom_dialog_how_to_move_strip_one_img_cancel) {
                    dialog.dismiss();
                    applyBrightnessOverlay(true);
                } else if (v.getId() == R.id.custom_dialog_how_to_move_strip_one_txt_btn_contact_us) {
                    measureView.leaveMeasureFlow();
                } else {
                    closeCamera();
                    measureView.resetFrontCamera();
                }
            }
        };
        contactUsTextView.setOnClickListener(dialogOnClick);
        cancelImgView.setOnClickListener(dialogOnClick);
        resetFingerButton.setOnClickListener(dialogOnClick);
        dialog.show();
        // Showing the dialog resets the hold timer, so the 15-second count restarts after the user
        // returns.
        updateHoldTimerState(false);
    }

    private void showStripTwoDialog() {
        // The strip-two dialog removes the overlay and restores the settings while it is open;
        // closing it puts the overlay back.
        restoreBrightness();
        dialog = new Dialog(mContext, R.style.PauseDialog);
        dialog.setContentView(R.layout.custom_how_to_move_strip_two_dialog);
        dialog.setCancelable(false);

        //調整dialog背景大小
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ImageView cancelImgView = (ImageView) dialog.findViewById(R.id.custom_dialog_how_to_move_strip_img_cancel);
        TextView contentTextView = (TextView) dialog.findViewById(R.id.custom_dialog_how_to_move_strip_txt_content);
        TextView contactUsTextView = (TextView) dialog.findViewById(R.id.custom_dialog_how_to_move_strip_txt_btn_contact_us);
        try {
            String content = getString(R.string.dialog_strip_tune_content);
            String spClickedTemplate = content;
            // Each line of the content string gets a bullet at its start; any failure while
            // building the text or link is only logged, and the dialog still opens.
            String[] conentSp = spClickedTemplate.split("\n");
            SpannableStringBuilder sBuilder = new SpannableStringBuilder(spClickedTemplate);
            for (String tempString : conentSp) {
                applyBulletSpan(spClickedTemplate, tempString, sBuilder);
            }
            contentTextView.setText(sBuilder);

            String url = HealthProfileUrls.getContactUsUrl(LHUtils.getLangCode());
            String text = "<a href=\"" + url + "\">" + contactUsTextView.getText().toString() + "</a>";
            setTextViewFromHtml(contactUsTextView, text);
            contactUsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewClick dialogOnClick = new ViewClick() {
            @Override
            protected void CustomOnClick(View v) {
                updateHoldTimerState(false);
                // Contact-us leaves the measure flow; any other tap, in practice the cancel image,
                // puts the overlay back and closes the dialog.
                if (v.getId() == R.id.custom_dialog_how_to_move_strip_txt_btn_contact_us) {
                    measureView.leaveMeasureFlow();
                } else {
                    applyBrightnessOverlay(true);
                    dialog.dismiss();
                }
            }
        };
        contactUsTextView.setOnClickListener(dialogOnClick);
        cancelImgView.setOnClickListener(dialogOnClick);
        dialog.show();
        updateHoldTimerState(false);
    }

    private void showTuneDialog() {
        // Only one help dialog at a time; while one is showing, help taps and hold timeouts do
        // nothing.
        if (dialog != null && dialog.isShowing()) return;
        if (isStripOne) {
            showStripOneDialog();
        } else {
            showStripTwoDialog();
        }
        trackHintPress();
    }

    // Starts or stops the hold timer; returns true once it has reached 15 seconds
    private boolean updateHoldTimerState(boolean start) {
        boolean passed = false;
        if (start) {
            if (!holdTimerRunning) {
                holdTimerRunning = true;
                countdownStartTime = System.currentTimeMillis();
                // The first tick is posted at once and sets holdSeconds to 0, so an earlier count
                // cannot leak into this run.
                handler.postDelayed(holdRunnable, 0);
            }
            // Checked only when a caller starts the timer, and only an exact 15 counts.
            if (holdSeconds == 15) {
                passed = true;
            }
        } else {
            handler.removeCallbacks(holdRunnable);
            holdTimerRunning = false;
            // Stopping also clears the seconds, so the next start counts from 0.
            holdSeconds = 0L;
        }
        return passed;
    }

    private Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            long millis = System.currentTimeMillis() - countdownStartTime;
            // Whole elapsed seconds wrapping at 60; for example 15,700 ms gives 15.
            holdSeconds = (millis / 1000) % 60;
            handler.postDelayed(this, 1000);
        }
    };

    public void trackEnterLocating() {
        mTracker.logEvent(mContext,
                new TrackEvent("enter_page", "measurement_5_locating", "page_view", "N/A", System.currentTimeMillis())
        );
    }

    private void trackHintPress() {
        mTracker.logEvent(mContext,
                new TrackEvent("press_btn", "measurement_5_locating", hintButtonTag, "N/A", System.currentTimeMillis())
        );
    }

    /**
     * True between trackLocated and trackLeaveLocated, so each enter event is paired with one
     * leave event and repeated calls log nothing.
     */
    boolean located = false;

    public void trackLocated() {
        if (!located) {
            located = true;
            mTracker.logEvent(mContext,
                    new TrackEvent("enter_page", "measurement_6_located", "page_view", "N/A", System.currentTimeMillis()),
                    new TrackEvent("leave_page", "measurement_5_locating", "page_view", "N/A", System.currentTimeMillis())
            );
        }
    }

    boolean nextPressed = false;

    private void trackNextPress() {
        // Remembered so logPageLeave reports the analyzing page as the one left.
        nextPressed = true;
        mTracker.logEvent(mContext,
                new TrackEvent("press_btn", "measurement_6_located", nextButtonTag, "N/A", System.currentTimeMillis()),
                new TrackEvent("leave_page", "measurement_6_located", "page_view", "N/A", System.currentTimeMillis()),
                new TrackEvent("enter_page", "measurement_7_analyzing", "page_view", "N/A", System.currentTimeMillis())
        );
    }

    private void trackCancelPress() {
        mTracker.logEvent(mContext,
                new TrackEvent("press_btn", located ? "measurement_6_located" : "measurement_5_locating", cancelButtonTag, "N/A", System.currentTimeMillis())
        );
    }

    public void trackLeaveLocated() {
        if (located) {
            located = false;
            mTracker.logEvent(mContext,
                    new TrackEvent("leave_page", "measurement_6_located", "page_view", "N/A", System.currentTimeMillis()),
                    new TrackEvent("enter_page", "measurement_5_locating", "page_view", "N/A", System.currentTimeMillis())
            );
        }
    }

    /**
     * Called from onDestroy to log leaving whichever page was current when the fragment went away.
     */
    public void logPageLeave() {
        String page;
        // 若有locate過且按了next, page=7_analyze, 若有locate沒有按next,page=6_located, 其他=5_locating
        if (located) {
            // next
            if (nextPressed) {
                page = "measurement_7_analyzing";
            } else {
                page = "measurement_6_located";
            }
        } else {
            page = "measurement_5_locating";
        }
        mTracker.logEvent(mContext,
                new TrackEvent("leave_page", page, "page_view", "N/A", System.currentTimeMillis())
        );
    }

    /**
     * Used only below API 23; the Context overload below also runs and assigns measureView again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            try {
                measureView = (MeasureView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            measureView = (MeasureView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because initView looks up every view from it.
        rootView = inflater.inflate(R.layout.fragment_measuring, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound first, then set up, then given click listeners; the locating page event
        // is logged last.
        initView();
        setViewValue();
        setViewListener();
        trackEnterLocating();
    }

    @Override
    public void onDestroy() {
        // Pending messages and timer ticks are removed first so that no callback touches views
        // after this point; the overlay and settings are then restored, any dialog is closed and
        // the page leave is logged.
        positionHandler.removeCallbacksAndMessages(null);
        resultHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        restoreBrightness();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        logPageLeave();
        super.onDestroy();
    }

}
