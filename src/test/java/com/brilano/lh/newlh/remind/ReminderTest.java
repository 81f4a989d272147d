/*
 * Covers reminders: the reminder settings page, and the alarms that boot rebuilds. Every scheduled
 * alarm is fired and handed to ReminderIntentService. The second test gathers the distinct alarm
 * types, fires each, reads the notification it posts, and compares the whole map with the expected
 * titles and texts.
 */
package com.brilano.lh.newlh.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import com.brilano.lh.R;
import com.brilano.lh.newlh.home.HomeActivity;
import com.brilano.lh.newlh.mvp.presenter.checkOrUpload.PromotionUrlItem;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.LoggedInUser;
import com.brilano.testing.Phone;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void freshInstall() {
        Phone.freshInstall();
    }

    /**
     * Settings, then Reminders, with exact alarms allowed: no permission notice, and the switches
     * and time rows are there to use.
     */
    @Test
    public void reminderPageShowsItsRowsWithExactAlarmsAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        LoggedInUser.logIn(app, LoggedInUser.EMAIL, LoggedInUser.PASSWORD);
        // Permissions are granted before HomeActivity is built, so the page reads them as allowed.
        Phone.grantPermissions();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The settings button shows only after home has loaded.
        Phone.waitFor(() -> home.findViewById(R.id.home_main_home_lay_btn_setting).isShown());
        Phone.tap(home, R.id.home_main_home_lay_btn_setting);
        Phone.tap(home, R.id.home_setting_lay_reminder_setting_area);
        assertTrue(((SwitchCompat) home.findViewById(R.id.home_setting_reminder_setting_switch_permission)).isChecked());
        // The permission notice area stays hidden while exact alarms are allowed.
        assertFalse(home.findViewById(R.id.home_setting_reminder_setting_lay_area).isShown());
        assertTrue(home.findViewById(R.id.home_setting_reminder_setting_switch_analysis).isShown());
        Phone.tap(home, R.id.home_setting_reminder_setting_lay_two_day_per_time_area);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.custom_reminder_setting_time_picker));
    }

    /**
     * Boot recalculates an overdue cycle and rebuilds the reminders; each alarm, fired, goes
     * through ReminderReceiver to the service's notification for its type.
     */
    @Test
    public void bootRebuildsTheAlarmsAndEachAlarmPostsItsReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Start of the day 40 days ago, so a cycle that ends 28 days after it lies 12 days in the
        // past.
        long start = LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()) - 40 * DAY;
        LHJsonTools.addDataToPeriodCycleJson(start, start + 10 * DAY, start + 16 * DAY, start + 28 * DAY, 5, 28, app, false);
        CacheTools.setCycleLastDay(app, start);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper runs the boot receiver, which leaves a pending job.
        ShadowLooper.idleMainLooper();
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(ReminderIntentService.JOB_ID));
        // The job is only pending, so the test runs the service's work itself with type 99.
        ReminderIntentService service = Robolectric.setupService(ReminderIntentService.class);
        service.onHandleWork(new Intent().putExtra("type", 99));
        ShadowLooper.idleMainLooper();
        // The test expects three cycle entries after boot's recalculation, and the high add-cycle
        // hint to be set.
        assertEquals(3, LHJsonTools.getJsonObjFromSDFile("periodCycle").length());
        assertTrue(CacheTools.getHighAddCycleHintBoolean(app, false));

        // the user allows exact alarms in the system settings
        shadowOf(app).grantPermissions(Manifest.permission.SCHEDULE_EXACT_ALARM);
        LHTools.createHighAlarmReminder(app);
        String promotion = "{\"status\":0,\"promotion_info\":{\"pr_url\":\"https://127.0.0.1/offer\",\"pr_start\":\"2030-01-01\","
                + "\"pr_end\":\"2030-01-09\",\"pr_msg_st\":\"Offer starts\",\"pr_msg_mid\":\"Offer half way\",\"pr_msg_ed\":\"Offer ends\"}}";
        CacheTools.setPromotionInfoStr(app, promotion);
        LHTools.createPromotionReminder(app, new Gson().fromJson(promotion, PromotionUrlItem.class).getPromotion_info());
        // a snooze, set and taken back, leaves the analysis-day alarms in place
        LHTools.createSnoozeReminder(app, System.currentTimeMillis());
        LHTools.deleteSnoozeReminder(app);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Map<Integer, String> posted = new TreeMap<>();
        // The TreeMap keeps one entry per type, in ascending order.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            posted.put(type(alarm), "");
        }
        for (int type : posted.keySet()) {
            // each handled alarm rebuilds the reminder list, so the alarm is looked up afresh
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (type(alarm) == type) {
                    alarms.fireAlarm(alarm);
                    service.onHandleWork(shadowOf(alarm.operation).getSavedIntent());
                    ShadowLooper.idleMainLooper();
                }
            }
            // Types 3 to 9 share notification id 2; every other type uses its own number as the
            // id.
            Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(type >= 3 && type <= 9 ? 2 : type);
            // Promotion types, above 100, are compared by their text; the others by their title. A
            // missing notification counts as an empty string.
            posted.put(type, shown == null ? "" : shown.extras.getString(type > 100 ? Notification.EXTRA_TEXT : Notification.EXTRA_TITLE));
        }
        Map<Integer, String> expected = new TreeMap<>();
        expected.put(0, "Your period is coming");
        expected.put(1, "Period check");
        // Indexed by type minus 3: type 3 is the last test day and type 9 the first.
        String[] days = {"last", "sixth", "fifth", "fourth", "third", "second", "first"};
        for (int type = 3; type <= 9; type++) {
            expected.put(type, "Today is your " + days[type - 3] + " test day");
        }
        expected.put(50, "Time for a second test");
        // Type 99 is expected to leave no title to read.
        expected.put(99, "");
        expected.put(101, "Offer starts");
        expected.put(102, "Offer half way");
        expected.put(103, "Offer ends");
        assertEquals(expected, posted);
    }

    /**
     * Returns -1 when the saved intent carries no type extra.
     */
    private static int type(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1);
    }
}
