/*
 * Robolectric tests of the home screen's calendar tab and its day page. openCalendar logs in,
 * uploads recent data, builds HomeActivity and switches to the calendar; every test starts with
 * it. cell() finds the calendar cell of a day relative to today, openDay opens its day page,
 * tapForDialog and choose set entries through dialogs, and leaveDay returns to the calendar so the
 * day is saved. The tests then check cell colours, the local dataNote and periodCycle files, and
 * the notes and images the stub server stores.
 */
package com.brilano.lh.newlh.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.brilano.custom.scrollwheelwidget.WheelVerticalView;
import com.brilano.lh.R;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.LoggedInUser;
import com.brilano.testing.Phone;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

/**
 * The calendar tab and the day page of a logged-in user whose two five-day periods (33 and 5 days
 * ago) and yesterday's temperature of 36.55 °C the replacement server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    private void openCalendar() {
        LoggedInUser.logIn(context, LoggedInUser.EMAIL, LoggedInUser.PASSWORD);
        // The time here is in seconds: two days before now.
        LoggedInUser.uploadRecentData(context, System.currentTimeMillis() / 1000 - 2 * 86400, 2);
        Phone.grantPermissions();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The blog button being shown is used as the sign that the home screen has finished
        // loading.
        Phone.waitFor(() -> home.findViewById(R.id.home_main_home_lay_btn_blog).isShown());
        Phone.tap(home, R.id.home_lay_btn_calendar);
        Phone.waitFor(() -> home.findViewById(R.id.home_calendar_pickerView) != null);
    }

    private static long daysAgo(int days) {
        // The long literal keeps the product in long arithmetic: 33 * 86400000 is 2851200000, past
        // int's limit of 2147483647. Negative days give days ahead of today.
        return LHUtils.sGetDayLongForDayLong(System.currentTimeMillis() - days * 86400000L);
    }

    // the calendar's cell of the day `days` days ago, with its month row laid out
    private TextView cell(int days) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(daysAgo(days));
        int[] start = LHUtils.getDataStartDate();
        // Months since the data start date, with start[1] treated as a month numbered from 1: for
        // start {2020, 1} and a day in March 2021, (2021 - 2020) * 12 + 2 + 1 - 1 = 14.
        int position = (day.get(Calendar.YEAR) - start[0]) * 12 + day.get(Calendar.MONTH) + 1 - start[1];
        RecyclerView list = home.findViewById(R.id.home_calendar_pickerView);
        // The month is scrolled to and the list laid out at 1080x1920, because findViewByPosition
        // returns only views that are attached.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ViewGroup month = (ViewGroup) list.getLayoutManager().findViewByPosition(position);
        // Child 0 of the month view is skipped; only the later children are scanned as week rows
        // of cells.
        for (int week = 1; week < month.getChildCount(); week++) {
            ViewGroup row = (ViewGroup) month.getChildAt(week);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView cell = (TextView) row.getChildAt(i);
                if (cell.getVisibility() == View.VISIBLE
                        && cell.getText().toString().startsWith(day.get(Calendar.DAY_OF_MONTH) + "\n")) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no cell for " + day.getTime());
    }

    private static int color(TextView cell) {
        // Cell backgrounds are expected to be plain colour drawables; any other background fails
        // the cast.
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    private void openDay(int days) {
        Phone.wait(Duration.ofSeconds(1));
        cell(days).performClick();
        // The day page is known to be open once its back button exists.
        Phone.waitFor(() -> home.findViewById(R.id.home_calendar_select_day_lay_btn_back) != null);
    }

    private Dialog tapForDialog(int buttonId) {
        Phone.wait(Duration.ofSeconds(1));
        Phone.tap(home, buttonId);
        return ShadowDialog.getLatestDialog();
    }

    private void choose(Dialog dialog, int optionId, int storeId) {
        dialog.findViewById(optionId).performClick();
        // The option is selected in the dialog first, then the dialog's store button saves it.
        Phone.tap(dialog.getWindow().getDecorView(), storeId);
    }

    // back to the calendar, which reloads with the day saved
    private void leaveDay() {
        Phone.wait(Duration.ofSeconds(1));
        Phone.tap(home, R.id.home_calendar_select_day_lay_btn_back);
        // Waits until the day page is gone and the calendar is back, which is when the saved day
        // can be read.
        Phone.waitFor(() -> home.findViewById(R.id.home_calendar_select_day_lay_btn_back) == null
                && home.findViewById(R.id.home_calendar_pickerView) != null);
    }

    private JSONObject note(int days) throws Exception {
        // The day notes are read from the local dataNote file; each note's date must equal daysAgo
        // exactly to match.
        JSONArray notes = LHJsonTools.getJsonObjFromSDFile("dataNote");
        for (int i = 0; i < notes.length(); i++) {
            if (notes.getJSONObject(i).getLong("date") == daysAgo(days)) {
                return notes.getJSONObject(i);
            }
        }
        throw new AssertionError("no note " + days + " days ago");
    }

    @Test
    public void calendarMarksTheStoredPeriodsAndThePredictedOne() {
        openCalendar();
        // The period started 5 days ago covers the five days from 5 to 1 days ago, so 1 day ago is
        // still a period day and today is not.
        assertEquals(SimpleMonthAdapter.COLOR_PERIOD, color(cell(5)));
        assertEquals(SimpleMonthAdapter.COLOR_PERIOD, color(cell(1)));
        assertEquals(SimpleMonthAdapter.COLOR_PERIOD, color(cell(33)));
        assertFalse(color(cell(0)) == SimpleMonthAdapter.COLOR_PERIOD);
        // The cycle from 33 to 5 days ago is 28 days long, so the next period is predicted 5 days
        // ago + 28 = 23 days ahead.
        assertEquals(SimpleMonthAdapter.COLOR_PREDICTED_PERIOD, color(cell(-23)));
    }

    @Test
    public void dayEntriesSavedOnLeavingAreInTheNotesAndOnTheServer() throws Exception {
        openCalendar();
        openDay(2);
        choose(tapForDialog(R.id.home_calendar_select_day_lay_btn_sex), R.id.custom_set_sex_radio_btn_yes, R.id.custom_set_sex_btn_store);
        choose(tapForDialog(R.id.home_calendar_select_day_lay_btn_mood), R.id.custom_set_mood_checkbox_1, R.id.custom_set_mood_btn_store);
        Phone.type(home, R.id.home_calendar_select_day_note_edit_note, "tired");
        leaveDay();
        JSONObject note = note(2);
        assertTrue(note.getBoolean("intercourse"));
        // Mood choices are stored as a JSON array of the checked options.
        assertEquals("[1]", note.getString("mood"));
        assertEquals("tired", note.getString("note"));
        // The server keys notes by the day in seconds.
        String time = String.valueOf(daysAgo(2) / 1000);
        // The upload is asynchronous and the record may not yet have a notes object, so a read
        // that throws simply counts as not yet.
        Phone.waitFor(() -> {
            try {
                return LoggedInUser.onServer(server.dataDir, LoggedInUser.EMAIL).getAsJsonObject("notes").has(time);
            } catch (Exception e) {
                return false;
            }
        });
        JsonObject stored = LoggedInUser.onServer(server.dataDir, LoggedInUser.EMAIL).getAsJsonObject("notes").getAsJsonObject(time);
        assertEquals("tired", stored.get("notes").getAsString());
        // The server stores intercourse as 1 where the phone stores true.
        assertEquals(1, stored.get("intercourse").getAsInt());
    }

    @Test
    public void pregnancyPhotoIsUploadedThenViewedFromTheServerAndDeleted() throws Exception {
        openCalendar();
        openDay(1);
        Dialog dialog = tapForDialog(R.id.home_calendar_select_day_lay_btn_pregnancy);
        dialog.findViewById(R.id.custom_set_pregnancy_item_1).performClick();
        Phone.tap(dialog.getWindow().getDecorView(), R.id.custom_set_pregnancy_btn_image);
        Phone.tap(home, R.id.capture_pregnancy_btn_shutter);
        // The photo's key appears in the day note once the upload has finished.
        Phone.waitFor(() -> !imageKey(1).isEmpty());
        String key = imageKey(1);
        assertTrue(new File(server.dataDir, "images/" + key).exists());
        // the day page is back with its pregnancy dialog; the photo is no longer on the phone
        File photo = new File(context.getExternalFilesDir(null), "LH/image/" + daysAgo(1) / 1000 + ".jpg");
        // Deleting the local copy means viewing the photo must fetch it from the server, which the
        // later exists() check proves.
        assertTrue(photo.delete());
        Phone.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.custom_set_pregnancy_btn_image);
        Phone.waitFor(() -> home.findViewById(R.id.home_pregnancy_image) != null);
        assertTrue(photo.exists());
        Phone.tap(home, R.id.custom_delete_img_btn);
        Phone.tap(home, R.id.custom_btn_delete_img_commit);
        // Deleting the photo clears the key from the note and removes the file from the server.
        Phone.waitFor(() -> imageKey(1).isEmpty());
        assertFalse(new File(server.dataDir, "images/" + key).exists());
    }

    private String imageKey(int days) {
        // Checked exceptions are wrapped so this can be called inside the waitFor lambdas.
        try {
            return note(days).getString("pregnancy_img");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void endingAPeriodEarlyAndStartingItADayEarlierChangeTheCycles() throws Exception {
        openCalendar();
        openDay(3);
        // Marking 3 days ago as no period ends the period that began 5 days ago after 2 flow days,
        // 5 and 4 days ago.
        choose(tapForDialog(R.id.home_calendar_select_day_lay_btn_period), R.id.custom_set_period_radio_btn_no_period,
                R.id.custom_set_period_btn_store);
        leaveDay();
        JSONArray cycles = LHJsonTools.getJsonObjFromSDFile("periodCycle");
        JSONObject last = cycles.getJSONObject(cycles.length() - 1);
        assertEquals(daysAgo(5), last.getLong("perStartDay"));
        assertEquals(2, last.getInt("flowDay"));
        openDay(6);
        // A light flow 6 days ago moves the start a day earlier, giving 3 flow days from 6 to 4
        // days ago.
        choose(tapForDialog(R.id.home_calendar_select_day_lay_btn_period), R.id.custom_set_period_radio_btn_light,
                R.id.custom_set_period_btn_store);
        leaveDay();
        cycles = LHJsonTools.getJsonObjFromSDFile("periodCycle");
        last = cycles.getJSONObject(cycles.length() - 1);
        assertEquals(daysAgo(6), last.getLong("perStartDay"));
        assertEquals(3, last.getInt("flowDay"));
        // The cycle before now runs from 33 to 6 days ago, 33 - 6 = 27 days.
        assertEquals(27, cycles.getJSONObject(cycles.length() - 2).getInt("Duration"));
        assertEquals(SimpleMonthAdapter.COLOR_PERIOD, color(cell(6)));
        assertFalse(color(cell(3)) == SimpleMonthAdapter.COLOR_PERIOD);
    }

    private void storeTemperature(int lastDigit) {
        Dialog dialog = tapForDialog(R.id.home_calendar_select_day_lay_btn_bbt);
        ((WheelVerticalView) dialog.findViewById(R.id.custom_set_bbt_wheel_three)).setCurrentItem(lastDigit);
        Phone.tap(dialog.getWindow().getDecorView(), R.id.custom_set_bbt_btn_store);
    }

    @Test
    public void temperatureWheelsStartAtTheStoredValueInTheUnitSetAndSaveCelsius() throws Exception {
        openCalendar();
        // a one-decimal reading, as another device may sync it
        LHJsonTools.updateDataToDateNoteJsonByObj(daysAgo(1), note(1).put("bbt", "36.5"), context);
        CacheTools.setTempUnitC(context, true);
        openDay(1);
        storeTemperature(8);
        leaveDay();
        // With 36.5 on the wheels and the last digit set to 8, 36.58 °C is saved.
        assertEquals("36.58", note(1).getString("bbt"));
        CacheTools.setTempUnitC(context, false);
        openDay(1);
        // In Fahrenheit the wheels start at 36.58 × 9 / 5 + 32 = 97.844, shown as 97.84.
        assertTrue(Phone.texts(home).contains("97.84" + home.getString(R.string.common_temp_f)));
        storeTemperature(0);
        leaveDay();
        // Setting the last digit to 0 turns 97.84 into 97.80 °F, which is (97.80 − 32) × 5 / 9 =
        // 36.555… and is saved in Celsius as 36.56.
        assertEquals("36.56", note(1).getString("bbt"));
    }
}
