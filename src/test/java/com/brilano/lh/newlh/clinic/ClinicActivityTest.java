/*
 * Robolectric tests that drive ClinicActivity's add, remove and survey pages against a stub server
 * and then read back what the server stored for the logged-in user. setUp starts every test from a
 * fresh install with a logged-in user and a back camera, and builds the activity; the tests share
 * the activity and the access token it leaves in the cache. cameraOn and showQrCode stand in for
 * the camera: they hand the reader a surface and then one NV21 frame holding a real QR code. Pages
 * are told apart by fragment tag through shown(), and asynchronous steps are awaited with
 * Phone.waitFor before any assertion.
 */
package com.brilano.lh.newlh.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.LoggedInUser;
import com.brilano.testing.Phone;
import com.brilano.util.CacheTools;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import urls.HealthProfileUrls;

@RunWith(RobolectricTestRunner.class)
public class ClinicActivityTest {
    /**
     * Each test gets its own stub server; its dataDir is where permitsOnServer and the survey test
     * read the user's stored record.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private Application app;
    private String token;
    /**
     * Rebuilt in setUp for every test, so no page state carries over between tests.
     */
    private ClinicActivity activity;

    @Before
    public void setUp() throws Exception {
        // The install is reset before logging in so earlier tests leave no cached user or token
        // behind.
        Phone.freshInstall();
        app = RuntimeEnvironment.getApplication();
        LoggedInUser.logIn(app, LoggedInUser.EMAIL, LoggedInUser.PASSWORD);
        // The access token from this login is used by openAddedClinics and
        // aRefusedRemovalTakesTheLoadingAway to call the Apis directly, outside the UI.
        token = CacheTools.getAccessToken(app, "");
        // a back camera for the scan page's reader
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The activity is built only after the camera feature and camera 0 are registered, so
        // anything it checks during setup already finds them.
        activity = Robolectric.buildActivity(ClinicActivity.class).setup().get();
    }

    private boolean shown(String tag) {
        // True while a fragment with this tag is known to the support fragment manager; the tests
        // use it to tell which clinic page is up.
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /** The camera's surface comes up and the reader opens the shadow camera. */
    private QRCodeReaderView cameraOn() {
        QRCodeReaderView reader = activity.findViewById(R.id.qrdecoderview);
        // Robolectric creates no real surface, so this holder returns a Surface backed by a fresh
        // SurfaceTexture and the reader's callbacks are called by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface(new SurfaceTexture(false));
            }
        };
        reader.surfaceCreated(holder);
        // The reader is told of a 480x640 surface; the frame in showQrCode is a 640x480 preview.
        reader.surfaceChanged(holder, PixelFormat.RGBX_8888, 480, 640);
        return reader;
    }

    /** The camera delivers a frame of its 640x480 preview (NV21) showing the QR code. */
    private void showQrCode(QRCodeReaderView reader, String text) throws Exception {
        // NV21 is a full-size luminance plane followed by interleaved chroma at a quarter of the
        // size: 640*480 + 640*480/2 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma; the loop below overwrites only the luminance plane, the first
        // 307200 bytes.
        Arrays.fill(frame, (byte) 128);
        // The 480x480 code is placed in columns 80 to 559, centred in the 640-wide frame since
        // (640 - 480) / 2 = 80; column x reads module x - 80, so x = 80, y = 0 reads module (0,
        // 0).
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 480, 480);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // A dark module becomes luminance 0 and everything else 255, giving the decoder
                // full contrast.
                frame[y * 640 + x] = x >= 80 && x < 560 && code.get(x - 80, y) ? 0 : (byte) 255;
            }
        }
        // The frame goes straight into the reader's preview callback; the camera argument is not
        // needed for decoding here.
        reader.onPreviewFrame(frame, null);
    }

    private JsonArray permitsOnServer() throws Exception {
        // The permits array of the user's record on the stub server; each added clinic is expected
        // to appear here.
        return LoggedInUser.onServer(server.dataDir, LoggedInUser.EMAIL).getAsJsonArray("permits");
    }

    @Test
    public void addsTheClinicOfAScannedCode() throws Exception {
        Phone.tap(activity, R.id.clinic_frg_home_btn_add);
        QRCodeReaderView reader = cameraOn();
        // The code carries the clinic's id and display name as JSON; decoding and the lookup that
        // follows finish asynchronously, hence the wait.
        showQrCode(reader, "{\"clinic_id\":\"C0001\",\"display_name\":\"Sample Clinic\"}");
        Phone.waitFor(() -> shown("CLINIC_INPUT_EXTRA_ID_FRA_TAG"));
        Phone.type(activity, R.id.clinic_frg_input_extra_id_edit_id, "P-17");
        Phone.tap(activity, R.id.clinic_frg_input_extra_id_btn_next);
        assertEquals("Sample Clinic", ((TextView) activity.findViewById(R.id.clinic_frg_confirm_add_txt_clinic_name)).getText().toString());
        Phone.tap(activity, R.id.clinic_frg_confirm_add_btn_confirm);
        Phone.waitFor(() -> shown("CLINIC_ADD_SUCCESS_FRA_TAG"));
        JsonObject permit = permitsOnServer().get(0).getAsJsonObject();
        // The permit stores the clinic id as unit_account and the patient number typed on the
        // extra-id page as remark.
        assertEquals("C0001", permit.get("unit_account").getAsString());
        assertEquals("P-17", permit.get("remark").getAsString());
        Phone.tap(activity, R.id.clinic_frg_add_success_btn_done);
        // Tapping done on the success page closes the whole activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCodeThatIsNoClinicShowsTheErrorAndScansAgain() throws Exception {
        Phone.tap(activity, R.id.clinic_frg_home_btn_add);
        QRCodeReaderView reader = cameraOn();
        // A readable QR code whose text is not a clinic must bring up the error dialog rather than
        // the next page.
        showQrCode(reader, "https://example.com/");
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        Phone.tap(error.getWindow().getDecorView(), R.id.custom_clinic_qrcode_error_confirm);
        assertFalse(error.isShowing());
        // After the dialog is dismissed the same reader accepts a new frame, which shows scanning
        // resumed.
        showQrCode(reader, "{\"clinic_id\":\"C0001\",\"display_name\":\"Sample Clinic\"}");
        Phone.waitFor(() -> shown("CLINIC_INPUT_EXTRA_ID_FRA_TAG"));
    }

    @Test
    public void addsAClinicByItsId() throws Exception {
        Phone.tap(activity, R.id.clinic_frg_home_btn_add);
        // The bottom area of the scan page leads to typing the clinic id instead of scanning.
        Phone.tap(activity, R.id.clinic_frg_scan_clinic_lay_bottom_area);
        Phone.type(activity, R.id.clinic_frg_input_clinic_edit_id, "C0404");
        Phone.tap(activity, R.id.clinic_frg_input_clinic_btn_confirm);
        String invalid = app.getString(R.string.clinic_input_clinic_id_invalid);
        // An id the server does not know gives the invalid-id toast and keeps the user on the
        // input page.
        Phone.waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown("CLINIC_INPUT_EXTRA_ID_FRA_TAG"));

        Phone.type(activity, R.id.clinic_frg_input_clinic_edit_id, "C0002");
        Phone.tap(activity, R.id.clinic_frg_input_clinic_btn_confirm);
        Phone.waitFor(() -> shown("CLINIC_INPUT_EXTRA_ID_FRA_TAG"));
        Phone.type(activity, R.id.clinic_frg_input_extra_id_edit_id, "P-2");
        Phone.tap(activity, R.id.clinic_frg_input_extra_id_btn_next);
        // The confirm page shows the name that belongs to the typed id.
        assertEquals("Women's Health Centre", ((TextView) activity.findViewById(R.id.clinic_frg_confirm_add_txt_clinic_name)).getText().toString());
        Phone.tap(activity, R.id.clinic_frg_confirm_add_btn_confirm);
        Phone.waitFor(() -> shown("CLINIC_ADD_SUCCESS_FRA_TAG"));
        assertEquals("C0002", permitsOnServer().get(0).getAsJsonObject().get("unit_account").getAsString());
    }

    @Test
    public void showsTheClinicsRuleWhenItRefuses() throws Exception {
        Phone.tap(activity, R.id.clinic_frg_home_btn_add);
        Phone.tap(activity, R.id.clinic_frg_scan_clinic_lay_bottom_area);
        Phone.type(activity, R.id.clinic_frg_input_clinic_edit_id, "C0002");
        Phone.tap(activity, R.id.clinic_frg_input_clinic_btn_confirm);
        Phone.waitFor(() -> shown("CLINIC_INPUT_EXTRA_ID_FRA_TAG"));
        // this clinic needs a patient number, and a blank one is none
        Phone.type(activity, R.id.clinic_frg_input_extra_id_edit_id, " ");
        Phone.tap(activity, R.id.clinic_frg_input_extra_id_btn_next);
        Phone.tap(activity, R.id.clinic_frg_confirm_add_btn_confirm);
        // The server's reason is formatted into the clinic_confirm_add_clinic_error_1 string, so
        // the toast must match it exactly.
        String refused = app.getString(R.string.clinic_confirm_add_clinic_error_1, "a patient ID is required");
        Phone.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown("CLINIC_ADD_SUCCESS_FRA_TAG"));
        // A refused add must leave no permit behind.
        assertEquals(0, permitsOnServer().size());
    }

    private void openAddedClinics() throws Exception {
        // The clinic is added through the Apis and blockingFirst waits for the reply, so the list
        // already has one entry when it loads.
        new Apis(app).onApiAddUserToClinic(app, "C0001", token, "").blockingFirst();
        Phone.tap(activity, R.id.clinic_frg_home_lay_btn_open_clinic_list);
        Phone.tap(activity, R.id.clinic_frg_list_txt_btn_clinic_is_added);
        RecyclerView list = activity.findViewById(R.id.clinic_frg_list_recycleview_is_add);
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Robolectric does not lay out the RecyclerView by itself; without measure and layout
        // getChildAt(0) has no row to read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Sample Fertility Clinic", ((TextView) list.getChildAt(0).findViewById(R.id.custom_clinic_is_added_item_txt_name)).getText().toString());
    }

    private void removeFirstClinic() {
        RecyclerView list = activity.findViewById(R.id.clinic_frg_list_recycleview_is_add);
        // Relies on openAddedClinics having laid out the list; row 0 is the only added clinic.
        Phone.tap(list.getChildAt(0), R.id.custom_clinic_is_added_item_lay_btn_delete);
        Phone.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.custom_dialog_clinic_delete_txt_btn_delete);
    }

    @Test
    public void removesAnAddedClinic() throws Exception {
        openAddedClinics();
        removeFirstClinic();
        View noData = activity.findViewById(R.id.clinic_frg_list_lay_is_added_no_data);
        Phone.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(0, permitsOnServer().size());
        // Once the removal completes, the loading overlay is hidden again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.clinic_loading_area).getVisibility());
    }

    @Test
    public void aRefusedRemovalTakesTheLoadingAway() throws Exception {
        openAddedClinics();
        // the clinic is gone on the server before the app asks to remove it
        String permitId = permitsOnServer().get(0).getAsJsonObject().get("permit_id").getAsString();
        new Apis(app).onApiRemoveClinic(app, permitId, token).blockingFirst();
        removeFirstClinic();
        String failed = app.getString(R.string.server_fail_hint);
        // A failed removal shows the generic server failure toast and must still hide the loading
        // overlay.
        Phone.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.clinic_loading_area).getVisibility());
    }

    @Test
    public void readsTheSurveyStatusBackAfterTheSurvey() throws Exception {
        View hint = activity.findViewById(R.id.clinic_frg_home_lay_txt_survey_hint);
        Phone.tap(activity, R.id.clinic_frg_home_lay_btn_health_profile);
        WebView survey = activity.findViewById(R.id.clinic_health_profile_web_view_show);
        String page = shadowOf(survey).getLastLoadedUrl();
        // The URL is passed as the failure message so a wrong page is shown in the report.
        assertTrue(page, page.startsWith(HealthProfileUrls.getApiBaseUrl(app) + "survey?survey_no=test001"));

        // the page's form, answered and sent as the web view would, and the server's next page
        new OkHttpClient().newCall(new Request.Builder().url(HealthProfileUrls.getApiBaseUrl(app) + "survey")
                .post(new FormBody.Builder().add("survey_no", "test001").add("accessToken", token)
                        .add("trying_months", "0-6").add("regular", "Yes").build()).build()).execute().close();
        // The web view's client is handed the submit-success URL; this is what closes the health
        // profile page.
        shadowOf(survey).getWebViewClient().shouldOverrideUrlLoading(survey, HealthProfileUrls.getApiBaseUrl(app) + "survey/submitsuccess");
        Phone.waitFor(() -> !shown("HEALTH_PROFILE_FRA_TAG"));
        // The survey status cached on the phone must read 0 after the survey is sent.
        assertEquals(0, CacheTools.getUserHealthProfileSurveyStatus(app, 99));
        assertEquals(View.GONE, hint.getVisibility());
        // The server holds the answer that was posted above under the survey number.
        assertEquals("Yes", LoggedInUser.onServer(server.dataDir, LoggedInUser.EMAIL).getAsJsonObject("surveys").getAsJsonObject("test001").get("regular").getAsString());
    }
}
