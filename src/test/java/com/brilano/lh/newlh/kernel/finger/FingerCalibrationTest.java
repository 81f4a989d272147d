/*
 * Runs FingerDetectActivity with frames from StripCamera, which is installed into the application
 * before each test and removed after it, so its shared state does not carry over. One test covers
 * the camera with a finger, touches the board band, and checks the stored board position, the
 * density and the hand-off to MeasureActivity. The other leaves through the back dialog.
 */
package com.brilano.lh.newlh.kernel.finger;

import static com.brilano.testing.StripCamera.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.brilano.lh.R;
import com.brilano.lh.newlh.kernel.measure.MeasureActivity;
import com.brilano.testing.Phone;
import com.brilano.testing.StripCamera;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FingerCalibrationTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StripCamera.install(app);
    }

    @After
    public void tearDown() {
        StripCamera.remove();
    }

    @Test
    public void fingerOverTheCameraThenATouchSavesTheBoardPosition() throws Exception {
        StripCamera.showFinger();
        FingerDetectActivity activity = Robolectric.buildActivity(FingerDetectActivity.class).setup().get();
        Phone.tap(activity, R.id.show_hint_btn_next);
        // twenty dark frames in a row: the finger covers the camera
        waitFor(() -> activity.findViewById(R.id.finger_scroll_btn_confirm) != null);

        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        // The band is taken as the last view added through the window manager, the topmost
        // overlay.
        View topBand = windows.get(windows.size() - 1);
        float density = app.getResources().getDisplayMetrics().density;
        // The touch lands 100 dp from the left plus half of a 155-dp width, rounded to pixels. At
        // density 1.0 that is 100 + round(77.5) = 178 px, and the stored x of 100 matches the
        // 100-dp offset.
        float x = 100 * density + Math.round(density * 155 / 2f);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at y 10, near the band's top, is enough for the confirm button to
        // become visible.
        topBand.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.finger_scroll_btn_confirm).getVisibility());
        Phone.tap(activity, R.id.finger_scroll_btn_confirm);

        JSONObject board = new JSONObject(CacheTools.getDeviceBoardJson(app, ""));
        assertEquals(100, board.getInt("x"));
        assertEquals(0, board.getInt("y"));
        // The device's density DPI is stored alongside the board position.
        assertEquals(LHUtils.getMobileDensityDPI(app), CacheTools.getDeviceDensityDPI(app, 0));
        Phone.tap(activity, R.id.finger_position_done_btn_ready);
        assertEquals(MeasureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOffersToLeaveTheCalibration() throws Exception {
        FingerDetectActivity activity = Robolectric.buildActivity(FingerDetectActivity.class).setup().get();
        // Back does not finish the activity at once. It opens the leave dialog, and only the
        // give-up button finishes.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_leave_txt_btn_giveup).performClick();
        assertTrue(activity.isFinishing());
    }
}
