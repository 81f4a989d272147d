/*
 * Drives HomeActivity end to end against a fresh stub server. Every test first calls openHome,
 * which logs the test user in, uploads a recent LH report with a chosen time and level, grants
 * permissions and waits for the home page. The tests then tap through tabs, cards, settings pages
 * and dialogs. The shared field home holds the activity that openHome built, so text, row and spin
 * read views from it and work only after openHome has run. Results are checked on screen, in
 * started intents, in CacheTools and by calling the server again through Apis.
 */
package com.brilano.lh.newlh.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilano.custom.scrollwheelwidget.WheelVerticalView;
import com.brilano.lh.R;
import com.brilano.lh.newlh.kernel.finger.FingerDetectActivity;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.LoggedInUser;
import com.brilano.testing.Phone;
import com.brilano.util.CacheTools;

import hint.HintCatalog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The home screen of a logged-in user whose two periods (33 and 5 days ago), temperature and LH
 * result the replacement server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own stub server. Its
     * dataDir also receives the mails that the tests read back for codes.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    /**
     * reportTime is in seconds since the epoch, as every caller passes System.currentTimeMillis()
     * / 1000 minus an offset. level is the result level of the uploaded report. Waiting for the
     * blog button to be shown keeps a test from reading home views before the page is up.
     */
    private void openHome(long reportTime, int level) throws Exception {
        LoggedInUser.logIn(context, LoggedInUser.EMAIL, LoggedInUser.PASSWORD);
        LoggedInUser.uploadRecentData(context, reportTime, level);
        Phone.grantPermissions();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Phone.waitFor(() -> home.findViewById(R.id.home_main_home_lay_btn_blog).isShown());
    }

    /**
     * Casts the found view to TextView, so the id must belong to a TextView or a
     * ClassCastException is thrown.
     */
    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    // a row of the record list, once the list has loaded
    private TextView row(int id) {
        // Each poll measures the list and lays it out at 1080 by 1920 pixels so the RecyclerView
        // binds rows into that area. Polling stops once a child with the id exists, and the first
        // match is returned.
        RecyclerView list = home.findViewById(R.id.home_record_recycle_view);
        Phone.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.findViewById(id) != null;
        });
        return list.findViewById(id);
    }

    @Test
    public void homeTabShowsTheCycleCountdownsAndTheZoneCardsAndSwitchesTabs() throws Exception {
        // an LH peak 4 days ago puts the next period 15 days after it, and the fertile window of
        // the cycle after that 18 days before its 28-day end
        openHome(System.currentTimeMillis() / 1000 - 4 * 86400, 3);
        // With the peak 4 days ago, 15 - 4 = 11 days remain to the next period. That cycle ends 11
        // + 28 = 39 days out, and 39 - 18 = 21 gives the fertile window.
        assertEquals("11", text(R.id.home_main_home_txt_next_period_day));
        assertEquals("21", text(R.id.home_main_home_txt_next_fertility_day));
        assertTrue(home.findViewById(R.id.home_main_home_lay_open_clinic).isShown());
        Phone.tap(home, R.id.home_lay_btn_record);
        assertTrue(home.findViewById(R.id.chart_webview).isShown());
        Phone.tap(home, R.id.home_lay_btn_home);
        assertEquals("11", text(R.id.home_main_home_txt_next_period_day));
        // no strip board calibrated yet: measuring starts with the finger calibration
        Phone.tap(home, R.id.home_img_btn_measure_start);
        // getNextStartedActivity consumes an intent from Robolectric's record of started
        // activities, so each check sees a launch once.
        assertEquals(FingerDetectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void homeCardsShowTheOfferShareTodaysResultAndOpenPersonalInfoAndSettings() throws Exception {
        // A report an hour old with level 3 is what yields the peak title checked below. The
        // zh-rTW qualifier sets the locale and region the offer depends on.
        openHome(System.currentTimeMillis() / 1000 - 3600, 3);
        // the server's offer for the region opens its banner page once, then stays as a card
        Phone.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("Home_Promotion_Fragment_Tag") != null);
        Phone.tap(home, R.id.home_promotion_img_btn_promotion);
        assertEquals("https://shop.example/promotion", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.findViewById(R.id.home_main_home_lay_btn_shop_link).isShown());
        assertEquals(home.getString(R.string.home_test_peak_title), text(R.id.home_main_home_txt_result_title));
        Phone.tap(home, R.id.home_main_home_btn_result_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT. Its EXTRA_STREAM is the image
        // Uri, which must carry the app's file provider authority.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.brilano.lh.provider", image.getAuthority());
        Phone.tap(home, R.id.home_main_home_lay_register_or_personal_hint_area);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("Home_Setting_Personal_Info_Fragment_Tag"));
        home.onBackPressed();
        // The wait lets the back navigation finish before the settings button is tapped.
        Phone.wait(Duration.ofSeconds(1));
        Phone.tap(home, R.id.home_main_home_lay_btn_setting);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("Home_Setting_Fragment_Tag"));
    }

    @Test
    public void recordTabHandsTheUsersResultsToTheChartPage() throws Exception {
        openHome(System.currentTimeMillis() / 1000 - 2 * 86400, 2);
        Phone.tap(home, R.id.home_lay_btn_record);
        WebView chart = home.findViewById(R.id.chart_webview);
        // chartData replays the page-finished callback, so the values come from the JSON the
        // activity hands to the page script. The LH value is compared within 0.001 and the
        // temperature as a string.
        JSONObject data = chartData(chart);
        assertEquals(0.85, data.getJSONArray("lh_data").getJSONObject(0).getDouble("value"), 0.001);
        assertEquals("36.55", data.getJSONArray("bbt_data").getJSONObject(0).getString("value"));
        Phone.tap(home, R.id.home_chart_img_btn_search);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NewChartActivity.class.getName(), next.getComponent().getClassName());
        // The search button's intent is launched by hand so the full chart page can be inspected.
        // The one-second wait gives it time to fill its data.
        NewChartActivity full = Robolectric.buildActivity(NewChartActivity.class, next).setup().get();
        Phone.wait(Duration.ofSeconds(1));
        JSONArray periods = chartData(full.findViewById(R.id.webview)).getJSONArray("period_first_dates");
        // Two first dates, one for each of the two periods the stub server holds.
        assertEquals(2, periods.length());
    }

    // the JSON the page's loadData gets once the chart page has loaded
    private static JSONObject chartData(WebView chart) throws Exception {
        // Robolectric's WebView runs no page, so the test calls onPageFinished itself. The
        // loadData script the client then evaluates is what the shadow records.
        shadowOf(chart).getWebViewClient().onPageFinished(chart, "file:///android_asset/chart/index.html");
        String js = shadowOf(chart).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:loadData("));
        // The prefix javascript:loadData( is 20 characters, so substring(20, length - 1) keeps
        // only the argument between the parentheses. When that argument is a quoted JSON string,
        // wrapping it in brackets and reading element 0 unescapes it. For example
        // javascript:loadData("{\"a\":1}") becomes the object {"a":1}.
        return new JSONObject(new JSONArray("[" + js.substring(20, js.length() - 1) + "]").getString(0));
    }

    @Test
    public void recordListShowsTheTestsAndTemperaturesAndOpensAResult() throws Exception {
        openHome(System.currentTimeMillis() / 1000 - 2 * 86400, 2);
        Phone.tap(home, R.id.home_lay_btn_record);
        Phone.tap(home, R.id.home_chart_img_btn_record);
        // The first test row shows the high label for the level-2 upload.
        TextView result = row(R.id.list_item_test_inner_txt_result);
        assertEquals(home.getString(R.string.record_high), result.getText().toString());
        // The tap target is looked up under the label's grandparent, so the detail that opens is
        // that row's result.
        Phone.tap((View) result.getParent().getParent(), R.id.list_item_test_inner_lay_inner_item_area);
        assertEquals(home.getString(R.string.measure_result_high_title), text(R.id.home_out_result_txt_result_title));
        Phone.tap(home, R.id.home_out_result_lay_btn_back);
        Phone.tap(home, R.id.home_record_txt_btn_bbt);
        // The list shows Fahrenheit here: 36.55 × 9/5 + 32 = 97.79, the same reading the chart
        // received as 36.55.
        assertEquals("97.79" + home.getString(R.string.common_temp_f),
                row(R.id.bbt_item_test_inner_txt_temperature).getText().toString());
    }

    @Test
    public void settingsChangeThePasswordOnTheServerExportTheDataWithItsCodeAndLogOut() throws Exception {
        openHome(System.currentTimeMillis() / 1000 - 2 * 86400, 2);
        Phone.tap(home, R.id.home_main_home_lay_btn_setting);
        Phone.tap(home, R.id.home_setting_lay_account_area);
        Phone.tap(home, R.id.home_setting_account_lay_btn_change_pwd);
        Phone.type(home, R.id.new_change_pwd_one_edit_password, LoggedInUser.PASSWORD);
        Phone.tap(home, R.id.new_change_pwd_one_btn_next);
        Phone.waitFor(() -> home.findViewById(R.id.new_change_pwd_two_edit_password) != null);
        Phone.type(home, R.id.new_change_pwd_two_edit_password, "secret2");
        Phone.tap(home, R.id.new_change_pwd_two_btn_next);
        // The success toast marks the server's reply. Only then is a fresh login with the new
        // password tried, where status 0 means it was accepted.
        Phone.waitFor(() -> home.getString(R.string.setting_account_update_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new Apis(context).onApiLoginOrSignIn(context, LoggedInUser.EMAIL, "secret2", Apis.LOGIN_TOKEN)
                .blockingFirst().getStatus());

        Phone.tap(home, R.id.home_setting_account_lay_btn_export_data);
        Phone.type(home, R.id.new_export_data_one_edit_password, "secret2");
        Phone.tap(home, R.id.new_export_data_one_btn_next);
        Phone.waitFor(() -> home.findViewById(R.id.new_export_data_two_btn_export) != null);
        Phone.tap(home, R.id.new_export_data_two_btn_export);
        Phone.waitFor(() -> home.findViewById(R.id.home_setting_account_txt_show_export_code).isShown());
        // The stub server writes each outgoing mail as an .eml file in its outbox. The export mail
        // is picked by name, and the first match is read.
        File[] mails = new File(server.dataDir, "outbox").listFiles((dir, name) -> name.contains("-export-") && name.endsWith(".eml"));
        String mail = new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.UTF_8);
        // The regex keeps the first six digits after any leading non-digits, so a label like
        // "Code: 123456" yields "123456", which the mail must contain.
        String code = text(R.id.home_setting_account_txt_show_export_code).replaceAll("^\\D*(\\d{6}).*$", "$1");
        assertTrue(mail, mail.contains(code));

        Phone.tap(home, R.id.home_setting_account_lay_btn_logout);
        // The logout confirmation is a dialog, so its button is found inside the dialog's decor
        // view, not the activity.
        Phone.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.custom_dialog_logout_txt_btn_logout);
        assertTrue(home.isFinishing());
        assertEquals("", CacheTools.getUserInfoEmail(context, ""));
    }

    @Test
    public void settingsDeleteTheAccountOnTheServerAfterTheMailedCode() throws Exception {
        openHome(System.currentTimeMillis() / 1000 - 2 * 86400, 2);
        Phone.tap(home, R.id.home_main_home_lay_btn_setting);
        Phone.tap(home, R.id.home_setting_lay_account_area);
        Phone.tap(home, R.id.home_setting_account_lay_btn_delete_acc);
        // Confirming this dialog leads to a verification code mailed by the server, which
        // mailedCode reads back from dataDir.
        Phone.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.custom_dialog_delete_acc_check_txt_btn);
        Phone.waitFor(() -> home.findViewById(R.id.new_verify_code_edit_code_one) != null);
        String code = Phone.mailedCode(server.dataDir);
        int[] fields = {R.id.new_verify_code_edit_code_one, R.id.new_verify_code_edit_code_two, R.id.new_verify_code_edit_code_three,
                R.id.new_verify_code_edit_code_four, R.id.new_verify_code_edit_code_five, R.id.new_verify_code_edit_code_six};
        // Each of the six boxes takes one character of the code, in order, so the code needs at
        // least six characters.
        for (int i = 0; i < 6; i++) {
            Phone.type(home, fields[i], code.substring(i, i + 1));
        }
        View commit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) commit.findViewById(R.id.custom_dialog_delete_acc_commit_txt_input)).setText("DELETE");
        Phone.tap(commit, R.id.custom_dialog_delete_acc_commit_txt_btn);
        Phone.waitFor(home::isFinishing);
        // After the activity finishes, the email check returns -1 for the deleted address.
        // CheckTermsActivityTest sees 0 for an existing one.
        assertEquals(-1, new Apis(context).onApiCheckEmail(context, LoggedInUser.EMAIL).blockingFirst().getStatus());
    }

    @Test
    public void settingsPagesStoreTheirWheelsAndTheCycleLengthMovesTheHomeCountdown() throws Exception {
        openHome(System.currentTimeMillis() / 1000 - 2 * 86400, 2);
        Phone.tap(home, R.id.home_main_home_lay_btn_setting);
        Phone.tap(home, R.id.home_setting_lay_personal_info_area);
        Phone.tap(home, R.id.home_setting_personal_lay_btn_birth_year);
        // Wheel indexes start at the lowest year, so 1985 sits at index 1985 - MIN_BIRTH_YEAR.
        spin(R.id.custom_set_birth_year_wheel, 1985 - HintCatalog.MIN_BIRTH_YEAR, R.id.custom_set_birth_year_btn_store);
        assertEquals("1985", text(R.id.home_setting_personal_txt_birth_year));
        home.onBackPressed();
        Phone.wait(Duration.ofSeconds(1));
        // Setting the stored flow length to 1 first lets the unturned flow wheel show that storing
        // keeps the shown value.
        CacheTools.setAvgPeriodDay(home, 1);
        Phone.tap(home, R.id.home_setting_lay_period_setting_area);
        // storing an unturned wheel keeps the shown value
        Phone.tap(home, R.id.home_setting_period_setting_lay_flow_area);
        Phone.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.custom_set_period_all_btn_store);
        assertEquals(1, CacheTools.getAvgPeriodDay(home, 0));
        Phone.tap(home, R.id.home_setting_period_setting_lay_cycle_area);
        // Index 32 - 21 = 11 selects 32 days, because the offset counts from 21 days at index 0.
        spin(R.id.custom_set_period_all_wheel_view, 32 - 21, R.id.custom_set_period_all_btn_store);
        assertEquals("32 " + home.getString(R.string.common_days), text(R.id.home_setting_period_setting_txt_show_cycle));
        Phone.tap(home, R.id.home_setting_period_setting_lay_btn_back);
        // Back on home, the last period began 5 days ago and closed a 33 - 5 = 28-day cycle. The
        // mean of 32 and 28 is 30, and 30 - 5 = 25 days remain.
        Phone.tap(home, R.id.home_setting_lay_btn_back);
        // the next period comes after the mean of the set 32 days and the finished 28-day cycle
        assertEquals("25", text(R.id.home_main_home_txt_next_period_day));
    }

    // turns the wheel of the open dialog to the item and stores it
    private void spin(int wheelId, int item, int storeId) {
        // Only the latest dialog is searched, so the wheel's dialog must be the most recent one
        // shown.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelVerticalView) dialog.findViewById(wheelId)).setCurrentItem(item);
        Phone.tap(dialog, storeId);
    }
}
