/*
 * Walks MeasureActivity through its fragment pages while StripCamera feeds strip frames. A board
 * position is stored in CacheTools beforehand, standing in for a finger calibration. click spaces
 * taps more than half a second apart, and page looks fragments up by tag. The tests check the
 * rated result and saved report, the result page's share, fertility help and history links, and
 * the cancel and finger-reset exits.
 */
package com.brilano.lh.newlh.kernel.measure;

import static com.brilano.testing.StripCamera.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.brilano.lh.R;
import com.brilano.testing.StripCamera;
import com.brilano.util.CacheTools;
import com.brilano.lh.newlh.kernel.finger.FingerDetectActivity;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MeasureFlowTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StripCamera.install(app);
        // calibrated before (finger calibration)
        CacheTools.setDeviceBoardJson(app, "{\"x\":40,\"y\":0}");
    }

    @After
    public void tearDown() {
        StripCamera.remove();
    }

    /** A page takes one click per half second (ViewClick). */
    private static void click(MeasureActivity activity, int id) throws InterruptedException {
        // Sleeping 510 ms puts each tap past the 500 ms window of the click guard, so taps in a
        // row are each accepted.
        Thread.sleep(510);
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private static Fragment page(MeasureActivity activity, String tag) {
        // Returns null until a fragment with that tag has been added, which the waits below poll
        // for.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void stripReadThroughTheCameraIsRatedAndSaved() throws Exception {
        // The saved gRatio is later checked against 50 / 100 = 0.5 within 0.02.
        StripCamera.showStrip(100, 50);
        // Counting reports before the flow lets the test assert exactly one new entry.
        int reports = LHJsonTools.getJsonObjFromSDFile("report").length();
        MeasureActivity activity = Robolectric.buildActivity(MeasureActivity.class).setup().get();

        // Four instruction pages are passed in order before the measuring page reads frames.
        click(activity, R.id.wait_five_min_btn_next);
        click(activity, R.id.remove_cover_btn_next);
        click(activity, R.id.measure_ready_one_btn_next);
        click(activity, R.id.measure_ready_two_btn_next);
        // five "Best" positions in a row show the check
        waitFor(() -> activity.findViewById(R.id.measuring_img_check_circle_just_check).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.measuring_img_check_circle_just_check).getVisibility());
        click(activity, R.id.measuring_btn_next);
        waitFor(() -> page(activity, "Measure_Kernel_Show_Result_Fragment_Tag") != null);

        assertEquals(app.getString(R.string.measure_result_low_title),
                ((TextView) activity.findViewById(R.id.kernel_show_result_txt_result_title)).getText().toString());
        JSONArray report = LHJsonTools.getJsonObjFromSDFile("report");
        // One report is appended. Its result 1 goes with the low title shown on screen, and the
        // update flag in CacheTools is set after saving.
        assertEquals(reports + 1, report.length());
        JSONObject saved = report.getJSONObject(report.length() - 1);
        assertEquals(1, saved.getInt("result"));
        assertEquals(0.5, Double.parseDouble(saved.getString("gRatio")), 0.02);
        assertTrue(CacheTools.getReportNeedToUpdate(app, false));
    }

    @Test
    public void resultPageSharesAndLeadsToTheRecordPageAndItsDetail() throws Exception {
        long day = 86400000L;
        long now = System.currentTimeMillis();
        // Dates are anchored to the start of today minus 10 days, so the stored cycle lines up
        // with day boundaries.
        long start = LHUtils.sGetDayLongForDayLong(now) - 10 * day;
        LHJsonTools.addDataToPeriodCycleJson(start, start + 11 * day, start + 16 * day, start + 27 * day, 5, 28, app, false);
        // A stored level-2 result at now gives the history list the row that is opened at the end.
        LHJsonTools.addDataToResultJson(now, 1, 2, 2, "1.0", String.valueOf(now / 1000), "0.0", "0.0", "0.8",
                LHUtils.getPlatformVer(), LHUtils.getAppVer(), LHUtils.getMobileName(), app);
        MeasureActivity activity = Robolectric.buildActivity(MeasureActivity.class).setup().get();
        // showResultPage is called directly with level 2, now and 0.8, skipping the camera steps.
        activity.showResultPage(2, now, 0.8f);
        waitFor(() -> page(activity, "Measure_Kernel_Show_Result_Fragment_Tag") != null);
        String high = app.getString(R.string.measure_result_high_title);
        assertEquals(high, ((TextView) activity.findViewById(R.id.kernel_show_result_txt_result_title)).getText().toString());

        click(activity, R.id.kernel_show_result_lay_btn_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.brilano.lh.provider", shared.getAuthority());
        // Sharing writes the result screenshot to Screenshots/result.png under the app's external
        // files and offers it through the file provider.
        assertTrue(new File(app.getExternalFilesDir("/"), "Screenshots/result.png").length() > 0);

        click(activity, R.id.kernel_show_result_txt_btn_how_is_fer);
        Dialog fertility = ShadowDialog.getLatestDialog();
        // The explanation ends with the high-level text, matching the level 2 passed to
        // showResultPage.
        assertTrue(((TextView) fertility.findViewById(R.id.custom_dialog_how_is_fer_text_content)).getText().toString()
                .endsWith(app.getString(R.string.kernel_result_fertility_explain_content_high)));
        fertility.findViewById(R.id.custom_dialog_how_is_fer_img_cancel).performClick();
        assertFalse(fertility.isShowing());

        click(activity, R.id.kernel_show_result_lay_btn_history);
        // The history page lists the stored result. Its item opens the out-result fragment with
        // the same high title.
        waitFor(() -> activity.findViewById(R.id.list_item_test_inner_lay_inner_item_area) != null);
        click(activity, R.id.list_item_test_inner_lay_inner_item_area);
        assertTrue(page(activity, "Home_Out_Result_Fragment_Tag") != null);
        assertEquals(high, ((TextView) activity.findViewById(R.id.home_out_result_txt_result_title)).getText().toString());
    }

    @Test
    public void cancelLeavesAndPositioningHelpOffersFingerReset() throws Exception {
        StripCamera.showStrip(100, 50);
        MeasureActivity activity = Robolectric.buildActivity(MeasureActivity.class).setup().get();
        click(activity, R.id.wait_five_min_btn_next);
        click(activity, R.id.remove_cover_btn_next);
        click(activity, R.id.measure_ready_one_btn_next);
        click(activity, R.id.measure_ready_two_btn_next);

        // The help dialog is opened twice: first to check that its cancel closes it, then to use
        // its finger reset.
        click(activity, R.id.measuring_lay_help_area);
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.custom_dialog_how_to_move_strip_one_img_cancel).performClick();
        assertFalse(help.isShowing());
        click(activity, R.id.measuring_lay_help_area);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_how_to_move_strip_one_btn_reset_finger).performClick();
        // Finger reset finishes the measurement and starts FingerDetectActivity.
        waitFor(() -> activity.isFinishing());
        assertEquals(FingerDetectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A new activity starts again on the first page, where cancel finishes it.
        MeasureActivity again = Robolectric.buildActivity(MeasureActivity.class).setup().get();
        click(again, R.id.wait_five_min_txt_btn_cancel);
        assertTrue(again.isFinishing());
    }
}
