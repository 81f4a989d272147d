/*
 * Holds app-wide static state and helpers. Device and locale parameters are filled by
 * reloadAppUseParams and read back through getters. Alongside them sit a shared smart data map, a
 * persisted install UUID, a timing pair for measuring elapsed time, and many shared date
 * formatters. Date helpers round timestamps to the start of a month or day by formatting and
 * re-parsing them with those formatters, and subtract fixed day counts for report ranges. Other
 * helpers wrap Android services for network, display, country, sharing and locale checks, and read
 * a unit table from app assets to pick default temperature and measurement units.
 */
package com.brilano.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;

import androidx.core.text.TextUtilsCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LHUtils {
    /**
     * Both flags default to true (Celsius and metric) until reloadAppUseParams replaces them from
     * the asset table.
     */
    private static Boolean sAPPTemperature = true;
    private static Boolean sAPPUnit = true;
    private static int sAppStatus = 0;
    /**
     * These stay null until reloadAppUseParams runs; the getters below return them as stored.
     */
    private static String sAppVer;
    private static String sLangCode;
    private static String sMobileName;
    private static String sPlatform;
    private static String sPlatformVer;
    /**
     * formatter
     */
    public static SimpleDateFormat mAboutFormatDatePeriod = new SimpleDateFormat("MM/dd");
    /**
     * Each formatter is built once when the class loads, so it keeps the locale and time zone in
     * effect then; month and weekday names (MMM, MMMM, E, EEEE) and the a marker are rendered in
     * that locale.
     */
    public static SimpleDateFormat mReminderFormatTime = new SimpleDateFormat("a hh:mm");
    public static SimpleDateFormat mResultFormatDateShow = new SimpleDateFormat(" a hh:mm", Locale.getDefault());
    public static SimpleDateFormat mNotificationTimeStatus = new SimpleDateFormat("kk:mm a");
    public static SimpleDateFormat mReportFormatDateForTime = new SimpleDateFormat("a hh:mm", Locale.getDefault());
    public static SimpleDateFormat mReminderFormatTimeTurn = new SimpleDateFormat("kk:mm");
    public static SimpleDateFormat mResultFormatDate = new SimpleDateFormat("dd/MM/yyyy, a hh:mm");
    public static SimpleDateFormat mReportFormatDateForTimeStatus = new SimpleDateFormat("HH", Locale.getDefault());
    public static SimpleDateFormat mReportSearchFormatDateToStr = new SimpleDateFormat("MMM/dd/yyyy");
    public static SimpleDateFormat mReportSearchDialogFormatDateToStr = new SimpleDateFormat("yyyy/MMMM/d/EEEE");
    public static SimpleDateFormat mReportChartDay = new SimpleDateFormat("d");
    public static SimpleDateFormat mCalendarTitleTimeToDay = new SimpleDateFormat("dd");
    /**
     * sGetDayLongForMonthLong round-trips through this pattern to drop the day and time.
     */
    public static SimpleDateFormat mCalendarTitleTimeToStr = new SimpleDateFormat("MMM yyyy");
    /**
     * Shared by getDataStartDate and sGetDayLongForDayLong; splitting its output on "-" gives year
     * at index 0 and month (1 to 12) at index 1.
     */
    public static SimpleDateFormat mCalendarSettingStrToTime = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat mCalendarTimeToStrTitle = new SimpleDateFormat("dd MMM (E), yyyy", Locale.getDefault());
    public static SimpleDateFormat mCalendarCountForDateYear = new SimpleDateFormat("yyyy");
    public static SimpleDateFormat mCalendarCountForDateMonth = new SimpleDateFormat("M");
    public static SimpleDateFormat mChartStrToTime = new SimpleDateFormat("yyyy/MM/dd");
    public static SimpleDateFormat mChatStrToTime = new SimpleDateFormat("MMM dd");
    public static SimpleDateFormat mHomeMainHomeWeekShow = new SimpleDateFormat("(E)", Locale.getDefault());
    /**
     * Set by setBeforeTime and setAfterTime; getCostTime subtracts them, and both start at 0.
     */
    private static long sBeforeTime = 0L;
    private static long sAfterTime = 0L;

    /**
     * static var
     **/
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    /**
     * In-memory copy of the persisted install id; getUUID fills it on first call.
     */
    private static String uniqueID = null;
    /**
     * Starts as an empty map, not null, so getSmartData's defaults appear only after
     * setSmartData(null).
     */
    private static HashMap sSmartData = new HashMap();

    /**
     * Empties the previous map before the swap, unless it is the map passed in, so anyone still
     * holding a replaced map sees it empty. The
     * passed map is kept by reference, so the caller's later edits show through. Passing null
     * makes the next getSmartData build fresh defaults.
     */
    public static void setSmartData(HashMap hashMap) {
        if (sSmartData != null && sSmartData != hashMap) sSmartData.clear();
        sSmartData = hashMap;
    }

    /**
     * When the map is null, rebuilds it with seven keys all set to the string "0" and keeps it, so
     * later calls return the same instance.
     */
    public static HashMap getSmartData() {
        if (sSmartData == null) {
            sSmartData = new HashMap();
            sSmartData.put("testCount", "0");
            sSmartData.put("realStatus", "0");
            sSmartData.put("modifyStatus", "0");
            sSmartData.put("firstHighCheck", "0");
            sSmartData.put("firstHighTime", "0");
            sSmartData.put("firstPeakCheck", "0");
            sSmartData.put("firstPeakTime", "0");
        }
        return sSmartData;
    }

    /**
     * Returns the name of the key to read from a test report: "modifyStatus" when
     * CacheTools.getValueSmartOpen(context, true) is true, otherwise "result".
     */
    public static String getSmartStrFromTestReport(Context context) {
        return CacheTools.getValueSmartOpen(context, true) ? "modifyStatus" : "result";
    }

    /**
     * Elapsed time between the two recorded marks, in whatever unit callers passed; negative if
     * the after mark is older than the before mark.
     */
    public static long getCostTime() {
        return sAfterTime - sBeforeTime;
    }

    public static void setBeforeTime(long beforeTime) {
        sBeforeTime = beforeTime;
    }

    public static void setAfterTime(long afterTime) {
        sAfterTime = afterTime;
    }

    public static void setAppStatus(int status) {
        sAppStatus = status;
    }

    public static int getAppStatus() {
        return sAppStatus;
    }

    /**
     * Synchronized so concurrent first calls cannot generate two ids. The id is read from a
     * private preferences file and key both named PREF_UNIQUE_ID; if absent, a random UUID is
     * created and saved with apply, which writes asynchronously, while the cached field makes
     * later calls return the same value without touching storage.
     */
    public static synchronized String getUUID(Context context) {
        if (uniqueID == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.apply();
            }
        }
        return uniqueID;
    }

    /**
     * Returns {year, month} with month from 1 to 12. Each of the three JSON arrays supplies a
     * start time from its entry at index 1 (perStartDay, createTime or date), so an array needs at
     * least two entries to count. If loading or parsing fails, the current year and month are
     * returned instead.
     */
    public static int[] getDataStartDate() {
        int[] date = new int[2];
        JSONArray report = null, dataNote = null, periodCycle = null;
        boolean error = false;
        try {
            report = LHJsonTools.getJsonObjFromSDFile("report");
            dataNote = LHJsonTools.getJsonObjFromSDFile("dataNote");
            periodCycle = LHJsonTools.getJsonObjFromSDFile("periodCycle");
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }

        if (!error) try {
            JSONObject periodData;
            long start_period, start_report, start_note;
            start_note = start_report = start_period = 0L;

            if (periodCycle.length() > 1) {
                periodData = new JSONObject(periodCycle.get(1).toString());
                start_period = periodData.getLong("perStartDay");
            }
            if (report.length() > 1) {
                periodData = new JSONObject(report.get(1).toString());
                start_report = periodData.getLong("createTime");
            }
            if (dataNote.length() > 1) {
                periodData = new JSONObject(dataNote.get(1).toString());
                start_note = periodData.getLong("date");
            }

            // earliest non-zero start, moved back by 90 days
            long startDate = start_period;
            // A zero start means that source had no usable entry, so it never wins; a smaller
            // non-zero value replaces the candidate.
            if (start_report != 0 && (startDate == 0 || startDate > start_report)) startDate = start_report;
            if (start_note != 0 && (startDate == 0 || startDate > start_note)) startDate = start_note;
            // 7776000000 ms is 90 × 86400000, so a start in mid-month yields the year and month
            // about three months earlier; only those two fields are kept.
            startDate -= 7776000000L;
            date[0] = Integer.parseInt(mCalendarSettingStrToTime.format(new java.util.Date(startDate)).split("-")[0]);
            date[1] = Integer.parseInt(mCalendarSettingStrToTime.format(new java.util.Date(startDate)).split("-")[1]);
        } catch (JSONException e) {
            e.printStackTrace();
            error = true;
        }
        // Also reached when a JSONException is thrown partway, overwriting any partly filled
        // result with the current year and month.
        if (error) {
            date[0] = Integer.parseInt(mCalendarSettingStrToTime.format(new java.util.Date(System.currentTimeMillis())).split("-")[0]);
            date[1] = Integer.parseInt(mCalendarSettingStrToTime.format(new java.util.Date(System.currentTimeMillis())).split("-")[1]);
        }
        return date;
    }

    /**
     * Truncates to the first day of the timestamp's month at 00:00 in the formatter's time zone:
     * parsing "MMM yyyy" text with no day or time fills day 1 and midnight. Returns 0 if parsing
     * fails.
     */
    public static long sGetDayLongForMonthLong(Long timestamp) {
        long retLong = 0;
        try {
            String timeStr = mCalendarTitleTimeToStr.format(new java.util.Date(timestamp));
            Date date = mCalendarTitleTimeToStr.parse(timeStr);
            retLong = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retLong;
    }

    /**
     * Truncates to 00:00 of the timestamp's day by a "yyyy-MM-dd" round trip, then adds today's
     * DST offset minus that day's DST offset. Example: with a one-hour DST, a winter day viewed
     * during summer gets 3600000 added and lands at 01:00; when both days share a DST state
     * nothing is added. Returns 0 if parsing fails.
     */
    public static long sGetDayLongForDayLong(Long timestamp) {
        String timeStr = mCalendarSettingStrToTime.format(new java.util.Date(timestamp));
        long retLong = 0;
        try {
            Date date = mCalendarSettingStrToTime.parse(timeStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int localeDate = calendar.get(Calendar.DST_OFFSET);
            calendar = Calendar.getInstance();
            calendar.setTime(mCalendarSettingStrToTime.parse(mCalendarSettingStrToTime.format(new java.util.Date())));
            retLong = date.getTime() + (calendar.get(Calendar.DST_OFFSET) - localeDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retLong;
    }

    /**
     * Uses the medium date format for this context and falls back to the default date instance if
     * that throws.
     */
    public static String sGetDefaultDate(Context context, java.util.Date timestamp) {
        try {
            java.text.DateFormat df = android.text.format.DateFormat.getMediumDateFormat(context);
            return df.format(timestamp);
        } catch (Exception ex) {
            return DateFormat.getDateInstance().format(timestamp);
        }
    }

    /**
     * Follows the device's 12/24-hour setting; unlike the date helpers, it has no fallback.
     */
    public static String sGetDefaultTime(Context context, java.util.Date timestamp) {
        java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
        return tf.format(timestamp);
    }

    public static String sGetDefaultDateShort(Context context, java.util.Date timestamp) {
        try {
            java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context);
            return df.format(timestamp);
        } catch (Exception ex) {
            return DateFormat.getDateInstance().format(timestamp);
        }
    }

    /**
     * Ignores context and always uses the "MMM dd" formatter.
     */
    public static String sGetMessageDate(Context context, java.util.Date timestamp) {
        return LHUtils.mChatStrToTime.format(timestamp);
    }

    public static boolean isValidEmail(String target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean getAPPDefaultTemp() {
        return sAPPTemperature;
    }

    public static boolean getAPPDefaultUnit() {
        return sAPPUnit;
    }

    public static String getMobileName() {
        return sMobileName;
    }

    public static String getAppVer() {
        return sAppVer;
    }

    /**
     * Screen width in density-independent pixels, truncated: 1080 px at density 2.75 gives 392.7,
     * returned as 392.
     */
    public static int getMobileWDP(Context context) {
        return (int) (context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density);
    }

    public static int getMobileDensityDPI(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    /**
     * Prefers the SIM's country code, upper-cased, when a TelephonyManager exists and the code is
     * non-empty; otherwise keeps the default locale's country.
     */
    public static String getCountryCode(Context context) {
        String countryCode = Locale.getDefault().getCountry().trim();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null
                && !tm.getSimCountryIso().toUpperCase().equals("")) {
            countryCode = tm.getSimCountryIso().toUpperCase();
        }
        return countryCode;
    }

    /**
     * Builds a tag such as "en_US" from the default locale and scans
     * pixo/support_setting/unit.json. Any entry whose ID contains that tag and whose
     * TemperatureUnit is not "Celsius" makes the result false. No matching entry, or a read or
     * JSON failure, leaves the default true. Because contains is a substring test, an ID holding
     * the tag among other text also matches.
     */
    private static boolean getTemperatureUnitDefault(Context ctx) {
        String localeTag = "" +
                (Locale.getDefault().getLanguage().toLowerCase().equals("")
                        ? ""
                        : Locale.getDefault().getLanguage().toLowerCase()) +
                "_" +
                Locale.getDefault().getCountry().toUpperCase();
        StringBuilder json = new StringBuilder();
        try {
            InputStream is = ctx.getAssets().open("pixo/support_setting/unit.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                json.append(line);
            }
            br.close();
            JSONArray jsonArray = new JSONArray(json.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("ID").contains(localeTag)) {
                    if (!jsonArray.getJSONObject(i).getString("TemperatureUnit").equals("Celsius"))
                        return false;
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same lookup as getTemperatureUnitDefault, but tests UsesMetricSystem: a matching entry whose
     * value is not "1" gives false, otherwise true, including on failure.
     */
    private static boolean getUnitDefault(Context ctx) {
        String localeTag = "" +
                (Locale.getDefault().getLanguage().toLowerCase().equals("")
                        ? ""
                        : Locale.getDefault().getLanguage().toLowerCase()) +
                "_" +
                Locale.getDefault().getCountry().toUpperCase();
        StringBuilder json = new StringBuilder();
        try {
            InputStream is = ctx.getAssets().open("pixo/support_setting/unit.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                json.append(line);
            }
            br.close();
            JSONArray jsonArray = new JSONArray(json.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("ID").contains(localeTag)) {
                    if (!jsonArray.getJSONObject(i).getString("UsesMetricSystem").equals("1"))
                        return false;
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static String getPlatform() {
        return sPlatform;
    }

    public static String getPlatformVer() {
        return sPlatformVer;
    }

    public static String getLangCode() {
        return sLangCode;
    }

    public static String getTempAccount(Context ctx) {
        return "@tmp@" +
                getUUID(ctx) +
                "<>" +
                System.currentTimeMillis() / 1000;
    }

    /**
     * These range helpers subtract fixed day counts rather than calendar months: 7, 30, 90, 180
     * and 360 days of 86400000 ms each, so the twelve-month range is 31104000000 ms.
     */
    public static long getWeekDateTime(long time) {
        return time - 604800000L;
    }

    public static long getMonthDateTime(long time) {
        return time - 2592000000L;
    }

    public static long getThreeMonthDateTime(long time) {
        return time - 7776000000L;
    }

    public static long getSixMonthDateTime(long time) {
        return time - 15552000000L;
    }

    public static long getTwelveMonthDateTime(long time) {
        return time - 31104000000L;
    }

    /**
     * True for any text Double.parseDouble accepts, including sign and exponent forms such as
     * "-1e3", "NaN", and text with surrounding whitespace.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Formats with the default locale, so the digits follow that locale's zero digit; falls back
     * to String.valueOf if formatting throws.
     */
    public static String getArabicNumber(int num) {
        try {
            return String.format(Locale.getDefault(), "%d", num);
        } catch (Exception e) {
            return String.valueOf(num);
        }
    }

    public static boolean isRTL() {
        Locale locale = Locale.getDefault();
        // 1: right-to-left layout direction
        return TextUtilsCompat.getLayoutDirectionFromLocale(locale) == 1;
    }

    /**
     * True while the active network is connected or still connecting.
     */
    public static boolean networkConnectCheck(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Checks only the Wi-Fi network's state: true only when it is connected, not merely switched
     * on.
     */
    public static boolean isWifiEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ni != null && ni.isConnected();
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array; anything that parses as
     * neither gives false.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resets the cached board update info, board JSON, support flag and density DPI to empty,
     * false and 0.
     */
    public static void clearBoardInfo(Context ctx) {
        CacheTools.setBoardUpdateInfoCache(ctx, "");
        CacheTools.setDeviceBoardJson(ctx, "");
        CacheTools.setDeviceSupport(ctx, false);
        CacheTools.setDeviceDensityDPI(ctx, 0);
    }

    /**
     * title goes into EXTRA_SUBJECT and subject into EXTRA_TEXT, offered through the system
     * chooser; no new-task flag is set, so mContext should be an Activity.
     */
    public static void sendShared(Context mContext, String title, String subject) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, subject);
        mContext.startActivity(Intent.createChooser(sendIntent, "Shearing Option"));
    }

    /**
     * Fills the static fields read by getPlatform, getPlatformVer, getMobileName, getLangCode,
     * getAppVer and the two unit getters; before it runs, those return null and the unit flags
     * keep their true defaults. Each call reads the locale and asset table again, so calling it
     * after a locale change refreshes them.
     */
    public static void reloadAppUseParams(Context ctx) {
        LHUtils.sPlatformVer = "Android_" + Build.VERSION.RELEASE;
        LHUtils.sMobileName = Build.MANUFACTURER + "_" + Build.MODEL;
        LHUtils.sPlatform = "android";
        LHUtils.sLangCode = Locale.getDefault().getLanguage();
        LHUtils.sAppVer = LHTools.getAPPVersionName(ctx, true);
        LHUtils.sAPPTemperature = getTemperatureUnitDefault(ctx);
        LHUtils.sAPPUnit = getUnitDefault(ctx);
    }

}
