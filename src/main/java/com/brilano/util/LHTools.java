/*
 * Static helpers for a cycle-tracking app: they schedule reminder alarms, look up zone support
 * links and handle logout, plus a few view, store and file utilities. Reminders flow through a
 * fixed order: reCreateReminderList empties the reminderAlarm list, LHCreateAllReminderAlarm fills
 * it from the last periodCycle entry and the reminder settings, and LHAddSettingAlarmInCycle then
 * cancels and re-arms the matching AlarmManager alarms. Every alarm is a broadcast to
 * ReminderReceiver with action LH.ALARM, and its request code tells it apart. Shared state lives
 * in CacheTools preferences and LHJsonTools data files, which the logout and link helpers also
 * read and clear.
 */
package com.brilano.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilano.algorithm.algkernel.AlgorithmVersionInformation;
import com.brilano.lh.newlh.home.innerFragment.singleton.HomeClickPageSingleton;
import com.brilano.lh.newlh.home.outerFragment.promotion.PromotionPageItem;
import com.brilano.lh.newlh.item.server.zone.ZoneSupportType;
import com.brilano.lh.newlh.item.server.zone.ZoneSupportUrlItem;
import com.brilano.lh.newlh.remind.ReminderReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import urls.HealthProfileUrls;

/**
 * All members are static, and state persists only through CacheTools and LHJsonTools; callCount is
 * the only field and is never reassigned. Request codes in use: 0, 1 and 3 to 9 and 99 for cycle
 * reminders, 50 for the high alarm, 101 to 103 for promotions, and 108 and up for snooze.
 */
public class LHTools {

    /**
     * This is the number of snooze alarms. createSnoozeReminder and deleteSnoozeReminder both use
     * types 8 to 8 + callCount - 1 under request codes 108 and up, so the two stay in step and
     * leave the analysis-day alarms, which own codes 3 to 9, in place.
     */
    private static int callCount = 2;


    // if need add or modify the alarm, use this function
    public static void LHAddSettingAlarmInCycle(Context context) throws Exception {
        // Cancels every cycle alarm and then re-arms one alarm per entry in the reminderAlarm
        // list. The list must already be filled, as reCreateReminderList does before calling this.
        // JSON errors such as a missing "type", "date" or "title" key are passed on to the caller.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (am != null) {

            JSONArray ja = LHJsonTools.getJsonObjFromSDFile("reminderAlarm");
            //Delete all alarm date
            for (int i = 0; i < 11; i++) {
                // The intent carries no extras here. PendingIntent matching ignores extras, so
                // this plain intent still finds alarms that were created with a "type" extra under
                // the same request code.
                Intent in = new Intent(context, ReminderReceiver.class);
                in.setAction("LH.ALARM");

                PendingIntent pi;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Passes 0 to 9 clear request codes 0 to 9, and the eleventh pass (i == 10)
                    // clears code 99, the auto-reload alarm. Code 2 is never scheduled below, so
                    // clearing it has no effect.
                    if (i == 10) {
                        am.cancel(PendingIntent.getBroadcast(context, 99, in
                                , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                        pi = PendingIntent.getBroadcast(context, 99, in
                                , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        am.cancel(PendingIntent.getBroadcast(context, i, in
                                , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                        pi = PendingIntent.getBroadcast(context, i, in
                                , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                } else {
                    if (i == 10) {
                        am.cancel(PendingIntent.getBroadcast(context, 99, in
                                , PendingIntent.FLAG_UPDATE_CURRENT));
                        pi = PendingIntent.getBroadcast(context, 99, in
                                , PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        am.cancel(PendingIntent.getBroadcast(context, i, in
                                , PendingIntent.FLAG_UPDATE_CURRENT));
                        pi = PendingIntent.getBroadcast(context, i, in
                                , PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                }

                // The PendingIntent itself is cancelled as well as the alarm, so no stale token is
                // left under that request code.
                pi.cancel();


            }

            MyLogger.d("TESTLH", "First Clear all alarm");
            MyLogger.d("TESTLH", "Set alarm start------");
            // Add reminder date
            if (ja.length() != 1) {
                // Entry 0 is skipped, and the length != 1 test above only avoids running the loop
                // when that lone entry is all there is.
                for (int i = 1; i < ja.length(); i++) {
                    JSONObject itemJSon = new JSONObject(ja.get(i).toString());

                    int type = itemJSon.getInt("type");
                    Intent in = new Intent(context, ReminderReceiver.class);
                    in.setAction("LH.ALARM");
                    // The request code for each type matches a slot that the cancel loop above
                    // clears, so a re-run replaces alarms instead of adding to them.
                    if (type == 0) {    // PER the next day
                        in.putExtra("type", 0);

                        PendingIntent pi;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pi = PendingIntent.getBroadcast(context, 0, in
                                    , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        } else {
                            pi = PendingIntent.getBroadcast(context, 0, in
                                    , PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        // A date of 0 means no alarm is set, but the log line below still formats
                        // that value.
                        if (itemJSon.getLong("date") != 0) {
                            am.setAlarmClock(new AlarmManager.AlarmClockInfo(itemJSon.getLong("date"), pi), pi);
                        }

                        MyLogger.d("TESTLH", "Set per alarm" + LHUtils.mResultFormatDate.format(new Date(itemJSon.getLong("date"))));
                    } else if (type == 1) {   // Actual the next day before start -> fill todau's date
                        in.putExtra("type", 1);

                        PendingIntent pi;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pi = PendingIntent.getBroadcast(context, 1, in
                                    , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        } else {
                            pi = PendingIntent.getBroadcast(context, 1, in
                                    , PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        if (itemJSon.getLong("date") != 0) {
                            am.setAlarmClock(new AlarmManager.AlarmClockInfo(itemJSon.getLong("date"), pi), pi);

                        }

                        MyLogger.d("TESTLH", "Set actual alarm" + LHUtils.mResultFormatDate.format(new Date(itemJSon.getLong("date"))));
                    } else if (type == 2) {  // TEST Time when start greater -> add

                        // The title has the form "<day>,day", built by LHCreateAllReminderAlarm.
                        // For example, "5,day" gives day 5, so the type extra and the request code
                        // are both 7. Days 1 to 7 map to codes 3 to 9. A title that does not start
                        // with an integer throws NumberFormatException out of the method.
                        int day = Integer.parseInt(itemJSon.getString("title").split(",")[0]);
                        in.putExtra("type", day + 2);

                        PendingIntent pi;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pi = PendingIntent.getBroadcast(context, day + 2, in
                                    , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        } else {
                            pi = PendingIntent.getBroadcast(context, day + 2, in
                                    , PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        if (itemJSon.getLong("date") != 0) {
                            am.setAlarmClock(new AlarmManager.AlarmClockInfo(itemJSon.getLong("date"), pi), pi);
                        }

                        MyLogger.d("TESTLH", "title: " + itemJSon.getString("title") + " type:" + in.getIntExtra("type", 0) + " day:" + day + " date: " + itemJSon.getLong("date"));
                        MyLogger.d("TESTLH", "Set test alarm" + LHUtils.mResultFormatDate.format(new Date(itemJSon.getLong("date"))));
                    } else if (type == 99) {
                        in.putExtra("type", 99);

                        PendingIntent pi;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pi = PendingIntent.getBroadcast(context, 99, in
                                    , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        } else {
                            pi = PendingIntent.getBroadcast(context, 99, in
                                    , PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        if (itemJSon.getLong("date") != 0) {
                            am.setAlarmClock(new AlarmManager.AlarmClockInfo(itemJSon.getLong("date"), pi), pi);
                        }

                        MyLogger.d("TESTLH", "Set Auto Reload alarm" + LHUtils.mResultFormatDate.format(new Date(itemJSon.getLong("date"))));
                    }
                }

                MyLogger.d("TESTLH", "Set alarm finish line ------ ");
            }
        }

    }

    /**
     * Wipes preferences and all JSON data. Unlike LHLogoutFunction, it keeps no pending report
     * upload and does not touch scheduled alarms.
     */
    public static void LHClearAllLogout(Context context) {

        CacheTools.clearSharedPreferences(context);
        LHJsonTools.clearAllData(context);
    }

    /**
     * Builds the reminderAlarm list from the last periodCycle entry only, and only when that file
     * holds more than one entry. It adds nothing when every switch is off. The CacheTools time
     * settings are offsets in milliseconds added to a day value, with a default of 36000000 ms
     * (ten hours).
     */
    private static void LHCreateAllReminderAlarm(Context context) throws Exception {

        if (LHJsonTools.getJsonObjFromSDFile("periodCycle").length() > 1) {
            long currentDate = System.currentTimeMillis();
            JSONObject tmpObj = new JSONObject(LHJsonTools.getJsonObjFromSDFile("periodCycle").get(LHJsonTools.getJsonObjFromSDFile("periodCycle").length() - 1).toString());

            // pre Reminder on or off
            boolean pre = false;
            // per Reminder on or off
            boolean per = false;
            // analysis Reminder on or off
            boolean analysis = false;

            //======================PER next =========================
            if (CacheTools.getReminderDurTwoDayOpen(context, true)) {
                pre = true;
                // The "2 days" reminder fires at perEndDay minus 172800000 ms (two days) plus the
                // set time, and only if that moment is still ahead. For example, with the default
                // offset it fires at 10:00 two days before perEndDay; once that has passed, no
                // type 0 entry is added.
                if ((tmpObj.getLong("perEndDay") - 172800000L + CacheTools.getSettingDurPeriodTime(context, 36000000L)) > currentDate) {
                    LHJsonTools.addDataToReminderAlarmJson("Your period will begin in 2 days!", "", (tmpObj.getLong("perEndDay") - 172800000L) + CacheTools.getSettingDurPeriodTime(context, 36000000L), true, 0);
                }
            }
            //======================== Actual ==========================
            // Does not need to check actual 's day

            if (CacheTools.getReminderDurActualOpen(context, true)) {
                per = true;
                long startDate;
                // now == this period end date into same time need to add tomorrow
                if (currentDate > tmpObj.getLong("perEndDay")) {
                    // When perEndDay has passed, the reminder is placed at today's set time, or at
                    // tomorrow's if that time has gone. For example, with a 10:00 setting and a
                    // current time of 14:00, 10:00 today is not after now, so 86400000 ms (one
                    // day) is added and it fires at 10:00 tomorrow.
                    if ((LHUtils.sGetDayLongForDayLong(currentDate) + CacheTools.getSettingDurActualTime(context, 36000000L)) <= currentDate) {
                        startDate = (LHUtils.sGetDayLongForDayLong(currentDate) + CacheTools.getSettingDurActualTime(context, 36000000L)) + 86400000L;
                    } else {
                        startDate = LHUtils.sGetDayLongForDayLong(currentDate) + CacheTools.getSettingDurActualTime(context, 36000000L);
                    }
                } else {
                    // Otherwise the reminder fires on perEndDay's own day value plus the set time,
                    // even if that moment is already past.
                    startDate = (tmpObj.getLong("perEndDay")) + CacheTools.getSettingDurActualTime(context, 36000000L);
                }

                LHJsonTools.addDataToReminderAlarmJson("To record actual period day!", "", startDate, true, 1);
            }

            //========================= analysis=================================
            if (CacheTools.getReminderSettingAnalOpen(context, true)) {
                analysis = true;
                // One entry per day over seven days. The title counts down, so i = 0 gives "7,day"
                // and i = 6 gives "1,day", which LHAddSettingAlarmInCycle turns into request codes
                // 9 down to 3.
                for (int i = 0; i < 7; i++) {

                    // Day i is used as is when it is still ahead and the fertile window is not a
                    // single instant (ferStartDay != ferEndDay). Otherwise it is moved forward by
                    // Duration days into the next cycle. For example, with Duration 28, a past day
                    // 0 becomes ferStartDay + 28 days + the set time, and is added only if that is
                    // ahead.
                    if ((tmpObj.getLong("ferStartDay") + i * 86400000L + CacheTools.getSettingDurAnalRepeatTime(context, 36000000L)) > currentDate && tmpObj.getLong("ferStartDay") != tmpObj.getLong("ferEndDay")) {
                        LHJsonTools.addDataToReminderAlarmJson((7 - i) + ",day", "", (tmpObj.getLong("ferStartDay") + i * 86400000L + CacheTools.getSettingDurAnalRepeatTime(context, 36000000L)), true, 2);
                    } else if ((tmpObj.getLong("ferStartDay") + (i + tmpObj.getLong("Duration")) * 86400000L + CacheTools.getSettingDurAnalRepeatTime(context, 36000000L)) > currentDate) {
                        LHJsonTools.addDataToReminderAlarmJson((7 - i) + ",day", "", (tmpObj.getLong("ferStartDay") + (i + tmpObj.getLong("Duration")) * 86400000L + CacheTools.getSettingDurAnalRepeatTime(context, 36000000L)), true, 2);

                    }

                }

            }


            // The auto-reload entry is added only when at least one reminder switch is on. It is
            // due at perEndDay, or Duration days later once perEndDay has passed. For example,
            // with Duration 30 and perEndDay gone, it is due at perEndDay + 30 × 86400000 ms.
            if (pre || per || analysis) {
                long autoReloadDay;

                if ((currentDate - tmpObj.getLong("perEndDay")) > 0) {
                    autoReloadDay = tmpObj.getLong("perEndDay") + tmpObj.getLong("Duration") * 86400000L;
                } else {
                    autoReloadDay = tmpObj.getLong("perEndDay");
                }
                LHJsonTools.addDataToReminderAlarmJson("AutoReload", "", autoReloadDay, true, 99);
            }

        }

    }

    public static void LHHidingKeyBoard(Context mContext) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The context must be an Activity, because it is cast to reach the window token.
        inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getRootView().getWindowToken(), 2);
    }
    /**
     * The report values and the access token are read before clearSharedPreferences runs, because
     * that call wipes the preferences that hold them.
     */
    public static void LHLogoutFunction(Context mContext) {

        // save reportDeleteItem and access token
        String reportDeleteItem = CacheTools.getReportDeleteItem(mContext,"");
        String accessToken = CacheTools.getAccessToken(mContext,"");
        String reportInsertString = "";
        try {
            reportInsertString = LHTools.getTestReportForUpdateInsert(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean needUpdateReport = CacheTools.getReportNeedToUpdate(mContext,false);

        // The logout cache is written after the clear, so the pending report upload survives the
        // wipe. It is saved only when a report update was flagged.
        CacheTools.clearSharedPreferences(mContext);
        if (needUpdateReport) {
            JSONObject logoutJsonData = new JSONObject();
            try {
                logoutJsonData.put("accessToken", accessToken);
                logoutJsonData.put("reportInsert", reportInsertString);
                logoutJsonData.put("reportDelete", reportDeleteItem);
                CacheTools.setLogoutReportCache(mContext,logoutJsonData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        LHJsonTools.clearAllData(mContext);

        // The reminder list is emptied first, so the following LHAddSettingAlarmInCycle call
        // cancels request codes 0 to 9 and 99. What it then re-arms depends only on the emptied
        // list.
        LHJsonTools.clearReminderAlarmList(mContext);

        try {
            LHAddSettingAlarmInCycle(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception from the alarm pass is printed and swallowed, so the page cache is still
        // cleared.
        HomeClickPageSingleton.getInstance().clearCache();

    }

    public static void LHShowKeyBoard(Context mContext) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * The sound is looked up by the raw resource name "bee". The player releases itself when
     * playback completes.
     */
    public static void beepAlarm(Context context) {
        MediaPlayer mp = MediaPlayer.create(context, context.getResources().
                getIdentifier("bee", "raw", context.getPackageName()));
        mp.setOnCompletionListener(player -> player.release());
        mp.start();
    }

    /**
     * Returns true on the first cached zone entry whose type equals the AskEveline name in any
     * letter case and whose URL does not contain "unset" in any case. It returns false when the
     * cache is empty or not valid JSON, when nothing matches, or when parsing throws.
     */
    public static boolean checkAskEvelineIsSupport(Context mContext) {
        String zoneSupportUrlString = CacheTools.getZoneSupportUrlStr(mContext, "");
        if (!zoneSupportUrlString.equals("") && LHUtils.isJSONValid(zoneSupportUrlString)) {
            try {
                //transform the array to json again
                ArrayList<ZoneSupportUrlItem> zoneSupportUrlItemArrayList = new Gson()
                        .fromJson(zoneSupportUrlString
                                , new TypeToken<List<ZoneSupportUrlItem>>() {
                                }.getType());
                for (ZoneSupportUrlItem item : zoneSupportUrlItemArrayList) {
                    if (item.getType().toLowerCase().equals(ZoneSupportType.AskEveline.name().toLowerCase())) {
                        if (!item.getUrl().toLowerCase().contains("UnSet".toLowerCase())) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Same lookup as checkAskEvelineIsSupport, but it matches entries of type Clinic.
     */
    public static boolean checkClinicIsSupport(Context mContext) {
        String zoneSupportUrlString = CacheTools.getZoneSupportUrlStr(mContext, "");
        if (!zoneSupportUrlString.equals("") && LHUtils.isJSONValid(zoneSupportUrlString)) {

            try {
                //transform the array to json again
                ArrayList<ZoneSupportUrlItem> zoneSupportUrlItemArrayList = new Gson()
                        .fromJson(zoneSupportUrlString
                                , new TypeToken<List<ZoneSupportUrlItem>>() {
                                }.getType());
                for (ZoneSupportUrlItem item : zoneSupportUrlItemArrayList) {
                    if (item.getType().toLowerCase().equals(ZoneSupportType.Clinic.name().toLowerCase())) {
                        if (!item.getUrl().toLowerCase().contains("UnSet".toLowerCase())) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Matches the code as a case-insensitive substring. A "tw" code needs exactly 8 array entries
     * and a "us" code exactly 5. Any other code returns false.
     */
    public static boolean checkMeasureCountByRegion(String countryCode, JSONArray jsonArray) {
        if (countryCode.toLowerCase().contains("tw") && jsonArray.length() == 8) {
            return true;
        } else {
            return countryCode.toLowerCase().contains("us") && jsonArray.length() == 5;

        }
    }

    /**
     * Migrates stored cycles whose fertile window spans 5 days, counted inclusively, by moving
     * ferEndDay forward by two days. For example, a window from day D to day D+4 gives (4 days / 1
     * day) + 1 = 5, and the end becomes D+6, a 7-day window. Entries are updated in place by
     * index, and any failure is printed and ignored.
     */
    public static void checkNewFeatureToChange(Context mContext) {

        try {
            // check all data
            JSONArray allJsonArray = LHJsonTools.getJsonObjFromSDFile("periodCycle");

            if (allJsonArray.length() > 1) {

                for (int i = 0; i < allJsonArray.length(); i++) {
                    long originalFertilityDuration = (allJsonArray.getJSONObject(i).getLong("ferEndDay") - allJsonArray.getJSONObject(i).getLong("ferStartDay")) / 86400000L + 1;
                    if (originalFertilityDuration == 5) {
                        LHJsonTools.updateDataToPeriodCycleJson(allJsonArray.getJSONObject(i).getLong("perStartDay"), allJsonArray.getJSONObject(i).getLong("ferStartDay"), allJsonArray.getJSONObject(i).getLong("ferEndDay") + 172800000L, allJsonArray.getJSONObject(i).getLong("perEndDay"), allJsonArray.getJSONObject(i).getInt("flowDay"), allJsonArray.getJSONObject(i).getInt("Duration"), mContext, i, true);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns true only when the stored pregnancy date string equals today's date written with
     * LHUtils.mCalendarTimeToStrTitle. The stored string defaults to "", so the result is false
     * when nothing is stored.
     */
    public static boolean checkPregnancyHintShow(Context context) {
        String todayDate = CacheTools.getPregnancyDateString(context, "");
        Date today = new Date(); // 建立時間物件
        if (todayDate.equals(LHUtils.mCalendarTimeToStrTitle.format(today.getTime()))) {
            return true;
        }
        return false;
    }

    /**
     * The stored user zone wins, and the device country code is used only as its default. The test
     * is a case-insensitive substring match on "vn".
     */
    public static boolean checkRegionIsVN(Context mContext) {
        String countryCode = CacheTools.getUserZone(mContext, LHUtils.getCountryCode(mContext));
        return countryCode.toLowerCase().contains("vn");
    }

    /**
     * Reads with the platform default charset and writes "\n" after every line, the last one
     * included. Non-empty input therefore always ends with a newline, and "\r\n" endings become
     * "\n".
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }


    /**
     * Returns silently without scheduling when the exact-alarm permission check fails. Because the
     * request code is fixed at 50, a repeat call replaces the pending alarm rather than adding a
     * second one.
     */
    @SuppressLint("ScheduleExactAlarm")
    public static void createHighAlarmReminder(Context context) {

        if (!AuthUtils.permissionChecker(context, Manifest.permission.SCHEDULE_EXACT_ALARM))
            return;
        long currentTime = System.currentTimeMillis();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent in = new Intent(context, ReminderReceiver.class);
        in.setAction("LH.ALARM");
        in.putExtra("type", 50);

        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getBroadcast(context, 50, in
                    , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getBroadcast(context, 50, in
                    , PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // four hours from now
        long checkTime = currentTime + 14400000L;
        am.setAlarmClock(new AlarmManager.AlarmClockInfo(checkTime, pi), pi);
        MyLogger.d("TESTLHToHighAlarm", "Set high alarm" + LHUtils.mResultFormatDate.format(new Date(checkTime)));

    }

    /**
     * Schedules three promotion alarms, each 72000000 ms (20 hours) after midnight of the start
     * day, the midpoint and the end day, parsed as "yyyy-MM-dd" in the default time zone. Parsing
     * happens before any alarm is set, so a bad or missing date sets none.
     */
    public static void createPromotionReminder(Context mContext, PromotionPageItem promotionPageItem) {
        try {
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

            long startDate = fmt.parse(promotionPageItem.getPr_start()).getTime();
            long endDate = fmt.parse(promotionPageItem.getPr_end()).getTime();

            ArrayList<Long> promotionArrayList = new ArrayList<>();
            // The midpoint is taken in milliseconds, so an odd day span lands at noon. For
            // example, a start on day 0 and an end on day 3 give 1.5 days, and adding 20 hours
            // makes that alarm fire at 08:00 on day 2.
            long betDate = (startDate + endDate) / 2;

            // 20 hours after the start, middle and end day
            promotionArrayList.add(startDate + 72000000L);
            promotionArrayList.add(betDate + 72000000L);
            promotionArrayList.add(endDate + 72000000L);

            // request codes 101 to 103
            for (int i = 101; i < 104; i++) {

                Intent in = new Intent(mContext, ReminderReceiver.class);
                in.setAction("LH.ALARM");
                // The type extra equals the request code, and i - 101 maps codes 101 to 103 onto
                // list indexes 0 to 2.
                in.putExtra("type", i);

                PendingIntent pi;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pi = PendingIntent.getBroadcast(mContext, i, in
                            , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pi = PendingIntent.getBroadcast(mContext, i, in
                            , PendingIntent.FLAG_UPDATE_CURRENT);
                }

                am.setAlarmClock(new AlarmManager.AlarmClockInfo(promotionArrayList.get(i - 101), pi), pi);
                MyLogger.d("SetPromotionAlarm", ":" + LHUtils.mResultFormatDate.format(new Date(promotionArrayList.get(i - 101))));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With callCount at 2, it sets alarms for i = 8 and 9 under codes 108 and 109. The offset (i -
     * 7) × 1800000 ms places them 30 and 60 minutes after snoozeAlarmInitTime. Calling it again
     * replaces both alarms because the codes stay the same.
     */
    public static void createSnoozeReminder(Context context, long snoozeAlarmInitTime) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        for (int i = 8; i < 8 + callCount; i++) {
            Intent in = new Intent(context, ReminderReceiver.class);
            in.setAction("LH.ALARM");
            in.putExtra("type", i);

            PendingIntent pi;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pi = PendingIntent.getBroadcast(context, 100 + i, in
                        , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pi = PendingIntent.getBroadcast(context, 100 + i, in
                        , PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // every 30 minutes
            long snoozeAlarmTime = snoozeAlarmInitTime + (i - 7) * 1800000L;
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(snoozeAlarmTime, pi), pi);
            MyLogger.d("TESTLHToSnooze", "Set Snooze alarm" + LHUtils.mResultFormatDate.format(new Date(snoozeAlarmTime)));

        }
    }
    /**
     * Cancels the code-50 alarm from createHighAlarmReminder. The intent has no type extra, which
     * does not matter because extras are ignored when PendingIntents are matched.
     */
    public static void deleteHighAlarmReminder(Context context) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent in = new Intent(context, ReminderReceiver.class);
        in.setAction("LH.ALARM");

        int flags;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // The first getBroadcast cancels the existing token. The second then yields a fresh
        // PendingIntent under the same code, and that one is passed to AlarmManager.cancel.
        PendingIntent.getBroadcast(context, 50, in, flags).cancel();

        am.cancel(PendingIntent.getBroadcast(context, 50, in, flags));

    }
    /**
     * Clears request codes 101 to 103, the same range that createPromotionReminder sets.
     */
    public static void deletePromotionReminder(Context mContext) {

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        for (int i = 101; i < 104; i++) {

            Intent in = new Intent(mContext, ReminderReceiver.class);
            in.setAction("LH.ALARM");

            int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            PendingIntent.getBroadcast(mContext, i, in, flags).cancel();
            am.cancel(PendingIntent.getBroadcast(mContext, i, in, flags));

        }
    }
    /**
     * Uses the same 8 to 8 + callCount loop as createSnoozeReminder, so a change to callCount
     * keeps the set and clear ranges in step.
     */
    public static void deleteSnoozeReminder(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        for (int i = 8; i < 8 + callCount; i++) {
            Intent in = new Intent(context, ReminderReceiver.class);
            in.setAction("LH.ALARM");

            int flags;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            PendingIntent.getBroadcast(context, 100 + i, in, flags).cancel();

            am.cancel(PendingIntent.getBroadcast(context, 100 + i, in, flags));
        }
    }

    /**
     * The result is truncated toward zero rather than rounded. For example, 10.5 dp at density 1.5
     * gives 15.75, which becomes 15.
     */
    public static int dip2px(float dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    /**
     * With includeVerCode set, the result has the form "name(code)", for example "2.1.0(45)".
     */
    public static String getAPPVersionName(Context ctx, boolean includeVerCode) {
        // 獲取 packagemanager 的實例
        PackageManager packageManager = ctx.getPackageManager();
        // getPackageName()是你當前類的包名，0代表是獲取版本資訊
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (includeVerCode) {
            return packInfo.versionName + "(" + packInfo.versionCode + ")";
        } else {
            return packInfo.versionName;
        }

    }
    /**
     * Returns the first AboutUs entry's URL that does not contain "unset" in any case. Otherwise
     * it falls back to the support site path built from country.
     */
    public static String getAboutUSUrl(Context mContext, String country) {
        String DefaultUrl = "https://www.support-site.example/" + country;
        String zoneSupportUrlString = CacheTools.getZoneSupportUrlStr(mContext, "");
        if (!zoneSupportUrlString.equals("") && LHUtils.isJSONValid(zoneSupportUrlString)) {
            ArrayList<ZoneSupportUrlItem> zoneSupportUrlItemArrayList = null;
            try {
                zoneSupportUrlItemArrayList = new Gson()
                        .fromJson(zoneSupportUrlString
                                , new TypeToken<List<ZoneSupportUrlItem>>() {
                                }.getType());
                for (ZoneSupportUrlItem item : zoneSupportUrlItemArrayList) {
                    if (item.getType().toLowerCase().equals(ZoneSupportType.AboutUs.name().toLowerCase())) {
                        if (!item.getUrl().toLowerCase().contains("UnSet".toLowerCase())) {
                            return item.getUrl();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return DefaultUrl;
    }

    /**
     * Wraps the algorithm version as "[ Alg Ver : <version> ]".
     */
    public static String getAlgVersionInfo() {
        return "[ Alg Ver : " + AlgorithmVersionInformation.getVersion() + " ]";
    }

    private static Bitmap getBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        // The cache bitmap is copied before destroyDrawingCache, so the returned bitmap stays
        // usable after the view's cache is freed.
        Bitmap bitmap = view.getDrawingCache(true)
                .copy(Bitmap.Config.ARGB_8888, false);
        view.destroyDrawingCache();
        return bitmap;
    }
    /**
     * Same lookup as getAboutUSUrl for type Blog, but with an empty-string fallback.
     */
    public static String getBlogUrl(Context context) {
        String zoneSupportUrlString = CacheTools.getZoneSupportUrlStr(context, "");
        if (!zoneSupportUrlString.equals("") && LHUtils.isJSONValid(zoneSupportUrlString)) {
            ArrayList<ZoneSupportUrlItem> zoneSupportUrlItemArrayList = null;
            try {
                zoneSupportUrlItemArrayList = new Gson()
                        .fromJson(zoneSupportUrlString
                                , new TypeToken<List<ZoneSupportUrlItem>>() {
                                }.getType());
                for (ZoneSupportUrlItem item : zoneSupportUrlItemArrayList) {
                    if (item.getType().toLowerCase().equals(ZoneSupportType.Blog.name().toLowerCase())) {
                        if (!item.getUrl().toLowerCase().contains("UnSet".toLowerCase())) {
                            return item.getUrl();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    /**
     * This lookup has no "unset" filter: the first BuyFirst entry's URL is returned as is. If
     * parsing throws, it returns the zone URL from HealthProfileUrls. If the cache is empty,
     * invalid or has no match, it returns "".
     */
    public static String getBuyFirstStoreLink(Context context) {
        String NullURL = "";
        String zoneSupportUrlString = CacheTools.getZoneSupportUrlStr(context, "");
        if (!zoneSupportUrlString.equals("") && LHUtils.isJSONValid(zoneSupportUrlString)) {
            ArrayList<ZoneSupportUrlItem> zoneSupportUrlItemArrayList = null;
            try {
                zoneSupportUrlItemArrayList = new Gson()
                        .fromJson(zoneSupportUrlString
                                , new TypeToken<List<ZoneSupportUrlItem>>() {
                                }.getType());
                for (ZoneSupportUrlItem item : zoneSupportUrlItemArrayList) {
                    if (item.getType().toLowerCase().equals(ZoneSupportType.BuyFirst.name().toLowerCase())) {
                        return item.getUrl();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // return default URL
                return HealthProfileUrls.getUrlForZone(context, CacheTools.getUserZone(context, LHUtils.getCountryCode(context)));
            }
        }
        return NullURL;
    }

    /**
     * Mirrors getBuyFirstStoreLink for type BuyRefill, with the same HealthProfileUrls result when
     * parsing throws.
     */
    public static String getBuyRefillStoreLink(Context context) {
        String NullURL = "";
        String zoneSupportUrlString = CacheTools.getZoneSupportUrlStr(context, "");
        if (!zoneSupportUrlString.equals("") && LHUtils.isJSONValid(zoneSupportUrlString)) {
            ArrayList<ZoneSupportUrlItem> zoneSupportUrlItemArrayList = null;
            try {
                zoneSupportUrlItemArrayList = new Gson()
                        .fromJson(zoneSupportUrlString
                                , new TypeToken<List<ZoneSupportUrlItem>>() {
                                }.getType());
                for (ZoneSupportUrlItem item : zoneSupportUrlItemArrayList) {
                    if (item.getType().toLowerCase().equals(
                            ZoneSupportType.BuyRefill.name().toLowerCase())) {
                        return item
                                .getUrl();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return HealthProfileUrls
                        .getUrlForZone(context, CacheTools.getUserZone(context, LHUtils.getCountryCode(context)));
            }
        }
        return NullURL;
    }
    /**
     * Always returns "{}", because the object is built empty.
     */
    public static String getCameraInfo() {
        JSONObject cameraObj = new JSONObject();
        return cameraObj.toString();
    }

    /**
     * Same lookup as getAboutUSUrl for type Faq, falling back to the FAQ page with country as the
     * lang query value.
     */
    public static String getFAQUrl(Context context, String country) {
        String DefaultUrl = "https://www.support-site.example/faq.html?lang=" + country;
        String zoneSupportUrlString = CacheTools.getZoneSupportUrlStr(context, "");
        if (!zoneSupportUrlString.equals("") && LHUtils.isJSONValid(zoneSupportUrlString)) {
            ArrayList<ZoneSupportUrlItem> zoneSupportUrlItemArrayList = null;
            try {
                zoneSupportUrlItemArrayList = new Gson()
                        .fromJson(zoneSupportUrlString
                                , new TypeToken<List<ZoneSupportUrlItem>>() {
                                }.getType());
                for (ZoneSupportUrlItem item : zoneSupportUrlItemArrayList) {
                    if (item.getType().toLowerCase().equals(ZoneSupportType.Faq.name().toLowerCase())) {
                        if (!item.getUrl().toLowerCase().contains("UnSet".toLowerCase())) {
                            return item.getUrl();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return DefaultUrl;
    }

    /**
     * Same lookup for type Support, with an empty-string fallback.
     */
    public static String getFertilitySupportLink(Context context) {
        String NullURL = "";
        String zoneSupportUrlString = CacheTools.getZoneSupportUrlStr(context, "");
        if (!zoneSupportUrlString.equals("") && LHUtils.isJSONValid(zoneSupportUrlString)) {
            ArrayList<ZoneSupportUrlItem> zoneSupportUrlItemArrayList = null;
            try {
                zoneSupportUrlItemArrayList = new Gson()
                        .fromJson(zoneSupportUrlString
                                , new TypeToken<List<ZoneSupportUrlItem>>() {
                                }.getType());
                for (ZoneSupportUrlItem item : zoneSupportUrlItemArrayList) {
                    if (item.getType().toLowerCase().equals(ZoneSupportType.Support.name().toLowerCase())) {
                        if (!item.getUrl().toLowerCase().contains("UnSet".toLowerCase())) {
                            return item.getUrl();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return NullURL;
    }
    /**
     * Returns "" if the file cannot be opened or read, because the error is only printed.
     */
    public  static String getStringFromFile(File file) {
        String result = "";
        try {
            InputStream in  = new FileInputStream(file);
            result = convertStreamToString(in);
            // Make sure you close all streams.
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the report entries to upload, all of them or only those newer than the last update time
     * @param mContext
     * @return
     * @throws Exception
     */
    private static String getTestReportForUpdateInsert(Context mContext) throws Exception {
        // Entries start at index 1. Each output entry has createTime converted from milliseconds
        // to whole seconds as a string, so 5000999 becomes "5000", and the stored "result" field
        // is sent as "realStatus".
        JSONArray reportRequestJson = new JSONArray();

        // get all data from report
        JSONArray reportArray = LHJsonTools.getJsonObjFromSDFile("report");
        for (int i = 1; i < reportArray.length(); i++) {

            JSONObject originalJson = new JSONObject(reportArray.getString(i));
            JSONObject newRequestJson = new JSONObject();
            // A stored update time of 0 means no upload has happened yet, so every entry is sent.
            if (CacheTools.getReportUpdateDataTime(mContext, 0L) == 0) {
                newRequestJson.put("createTime", String.valueOf(originalJson.getLong("createTime") / 1000));
                newRequestJson.put("testCount", originalJson.getString("testCount"));
                newRequestJson.put("realStatus", originalJson.getString("result"));
                newRequestJson.put("modifyStatus", originalJson.getString("modifyStatus"));
                newRequestJson.put("firstHighCheck", originalJson.getString("firstHighCheck"));
                newRequestJson.put("firstHighTime", originalJson.getString("firstHighTime"));
                newRequestJson.put("firstPeakCheck", originalJson.getString("firstPeakCheck"));
                newRequestJson.put("firstPeakTime", originalJson.getString("firstPeakTime"));
                newRequestJson.put("gRatio", originalJson.getString("gRatio"));
                newRequestJson.put("osVer", originalJson.getString("osVer"));
                newRequestJson.put("appVer", originalJson.getString("appVer"));
                newRequestJson.put("device", originalJson.getString("device"));
                newRequestJson.put("isShow", true);
                reportRequestJson.put(newRequestJson);
            } else {
                // check time
                if ((originalJson.getLong("createTime") / 1000) > CacheTools.getReportUpdateDataTime(mContext, 0L)) {
                    newRequestJson.put("createTime", String.valueOf(originalJson.getLong("createTime") / 1000));
                    newRequestJson.put("testCount", originalJson.getString("testCount"));
                    newRequestJson.put("realStatus", originalJson.getString("result"));
                    newRequestJson.put("modifyStatus", originalJson.getString("modifyStatus"));
                    newRequestJson.put("firstHighCheck", originalJson.getString("firstHighCheck"));
                    newRequestJson.put("firstHighTime", originalJson.getString("firstHighTime"));
                    newRequestJson.put("firstPeakCheck", originalJson.getString("firstPeakCheck"));
                    newRequestJson.put("firstPeakTime", originalJson.getString("firstPeakTime"));
                    newRequestJson.put("gRatio", originalJson.getString("gRatio"));
                    newRequestJson.put("osVer", originalJson.getString("osVer"));
                    newRequestJson.put("appVer", originalJson.getString("appVer"));
                    newRequestJson.put("device", originalJson.getString("device"));
                    newRequestJson.put("isShow", true);
                    reportRequestJson.put(newRequestJson);
                }
            }

        }
        return reportRequestJson.toString();
    }

    /**
     * Tries the store app's market URI first. If no activity handles it, it opens the web store
     * page for the same package instead.
     */
    public static void jumpToStore(Context context, Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));

        }

    }


    /**
     * Order matters: the list is emptied, LHCreateAllReminderAlarm refills it, and
     * LHAddSettingAlarmInCycle turns it into alarms. An exception from either step is printed and
     * stops the remaining work.
     */
    public static void reCreateReminderList(Context context) {

        LHJsonTools.clearReminderAlarmList(context);
        try {
            LHCreateAllReminderAlarm(context);
            LHAddSettingAlarmInCycle(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the view as a PNG into a Screenshots folder under the app's external files directory,
     * creating the folder if needed. An existing file with the same name is overwritten.
     */
    public static File storeImageFromView(View v, String fileName) {

        String path = v.getContext().getExternalFilesDir("/").getAbsolutePath() + "/Screenshots";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File outputPic = new File(path, fileName);

        try (FileOutputStream fos = new FileOutputStream(outputPic)) {

            Bitmap bitmap = getBitmapFromView(v);
            // PNG is lossless, so the quality value 85 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);

            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The File is returned even when writing failed, so it may not exist or may be incomplete.
        return outputPic;


    }
}
