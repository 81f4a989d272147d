/*
 * Stores an app's tracking data as six JSON array files in an LH folder under app storage, seeding
 * each file from a bundled asset and rewriting the whole file on every change. jsonInit must run
 * first: it sets the static paths that the read and write methods use, seeds missing files and
 * backfills keys when the stored schema version is older. Each mutator loads an array through
 * getJsonObjFromSDFile, edits it in memory, usually re-sorts it with sortJsonData and writes it
 * back in full. Date note edits are also mirrored into a pending-update cache through
 * updateDateNoteToCache, and period cycle edits raise the calendar update flag and can rebuild the
 * reminder list. Several loops skip element 0, which the login merges also carry over unchanged.
 */
package com.brilano.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the paths set by jsonInit are shared process-wide and no instance is
 * needed.
 */
public class LHJsonTools {
    // JSON Version Control
    private static final int sJsonVersion = 6;

    // JSON File Name
    private static final String jsonReportName = "result.json";
    /**
     * Bare file names used by the writers together with mLHFolderRootPath; jsonInit builds the
     * reader paths from separate literals, so a name changed here must also change there or reads
     * and writes will target different files.
     */
    private static final String jsonDateNoteName = "dateNote.json";
    private static final String jsonPeriodCycleName = "periodCycle.json";
    private static final String jsonReminderAlarmName = "reminderAlarm.json";
    private static final String jsonReminderShowName = "reminderShow.json";
    private static final String jsonAskEvelineName = "askEveline.json";

    // JSON File Path
    private static String mLHFolderRootPath = "/";
    /**
     * Every path stays "/" until jsonInit runs; the clear methods treat "/" as not initialised and
     * return without touching anything.
     */
    private static String mLHResultJsonPath = "/";
    private static String mLHDateNoteJsonPath = "/";
    private static String mLHPeriodCycleJsonPath = "/";
    private static String mLHReminderAlarmJsonPath = "/";
    private static String mLHReminderShowJsonPath = "/";
    private static String mLHAskEvelineJsonPath = "/";

    /**
     * Reads the whole stream line by line with the platform default charset and re-adds "\n" after
     * every line, so the result ends with a newline whenever any line was read; closing the reader
     * also closes the stream passed in.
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
     * Takes ownership of both streams: it copies in 1024-byte chunks until read returns 0 or less,
     * and the nested finally blocks close the output first and then the input, even when a read or
     * write throws.
     */
    private static void copyFile(OutputStream out, InputStream in) throws IOException {
        try {
            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Prefers the app-specific external files directory and falls back to internal storage when
     * that returns null. The mkdirs result is not checked, so a path such as "<files dir>/LH" is
     * returned even if the folder could not be created.
     */
    private static String createLHFolder(Context context) {
        String lhFolderName = "/LH";
        File sk = context.getExternalFilesDir(null);
        if (sk == null) {
            // externalSDK not support, using internal directory instead.
            sk = context.getFilesDir();
        }
        String documentDir = sk.getAbsolutePath();

        // Create Folder
        File lhFolder = new File(documentDir + lhFolderName);
        if (!lhFolder.exists()) {
            lhFolder.mkdirs();
        }
        return documentDir + lhFolderName;
    }

    /**
     * Sets every path from the LH folder and seeds only files that do not exist yet, so existing
     * user data is kept across launches. Each file is seeded in its own try block: a failed copy
     * is printed and the remaining files are still seeded.
     */
    public static void jsonInit(Context context) {
        mLHFolderRootPath = createLHFolder(context);
        mLHResultJsonPath = mLHFolderRootPath + "/result.json";
        mLHDateNoteJsonPath = mLHFolderRootPath + "/dateNote.json";
        mLHPeriodCycleJsonPath = mLHFolderRootPath + "/periodCycle.json";
        mLHReminderAlarmJsonPath = mLHFolderRootPath + "/reminderAlarm.json";
        mLHReminderShowJsonPath = mLHFolderRootPath + "/reminderShow.json";
        mLHAskEvelineJsonPath = mLHFolderRootPath + "/askEveline.json";

        File LHfile = new File(mLHResultJsonPath);
        if (!LHfile.exists()) {
            // Init a Json file
            try {
                // Asset names differ from the target names; result_list.json is copied to
                // result.json, and the blocks below follow the same pattern.
                InputStream in = context.getAssets().open("lh/result_list.json");
                copyFile(new FileOutputStream(mLHResultJsonPath), in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File DateNotefile = new File(mLHDateNoteJsonPath);
        if (!DateNotefile.exists()) {
            // Init a Json file
            try {
                InputStream in = context.getAssets().open("lh/date_note.json");
                copyFile(new FileOutputStream(mLHDateNoteJsonPath), in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File PeriodCyclefile = new File(mLHPeriodCycleJsonPath);
        if (!PeriodCyclefile.exists()) {
            // Init a Json file
            try {
                InputStream in = context.getAssets().open("lh/period_cycle.json");
                copyFile(new FileOutputStream(mLHPeriodCycleJsonPath), in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File ReminderAlarmfile = new File(mLHReminderAlarmJsonPath);
        if (!ReminderAlarmfile.exists()) {
            // Init a Json file
            try {
                InputStream in = context.getAssets().open("lh/reminder_alarm_list.json");
                copyFile(new FileOutputStream(mLHReminderAlarmJsonPath), in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File ReminderShowfile = new File(mLHReminderShowJsonPath);
        if (!ReminderShowfile.exists()) {
            // Init a Json file
            try {
                InputStream in = context.getAssets().open("lh/reminder_show_list.json");
                copyFile(new FileOutputStream(mLHReminderShowJsonPath), in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File AskEvelinefile = new File(mLHAskEvelineJsonPath);
        if (!AskEvelinefile.exists()) {
            // Init a Json file
            try {
                InputStream in = context.getAssets().open("lh/ask_eveline_list.json");
                copyFile(new FileOutputStream(mLHAskEvelineJsonPath), in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Must run after seeding, because the version check reads the report and date note files
        // that may have just been created.
        reCheckJsonVersion(context);
    }

    /**
     * A stored version of 0 means none has been saved yet, so no backfill happens and the current
     * version is simply recorded. With a stored version of 6 or more it returns without writing.
     * With an older one, say 5, it inspects only element 0 of the report and date note arrays and,
     * for each expected key missing there, calls addKeyValueToJson to add that key with value 0.
     * Backfill errors are caught inside, so the new version is stored even when backfill fails and
     * it is not retried.
     */
    private static void reCheckJsonVersion(Context context) {
        int ver = CacheTools.getJsonVer(context, 0);
        if (ver != 0) {
            if (sJsonVersion <= ver) {
                // Reject secondary Run
                return;
            }
            // ver Old
            try {
                // Fix content JSON
                JSONObject tmp = new JSONObject(getJsonObjFromSDFile("report").get(0).toString());
                // Because only element 0 is checked, a key present there but missing from later
                // rows is not backfilled.
                for (int i = 0; i < getTestReportJsonContextKey().length; i++) {
                    if (!tmp.has(getTestReportJsonContextKey()[i])) {
                        LHJsonTools.addKeyValueToJson(getTestReportJsonContextKey()[i], "report", 0);
                    }
                }
                JSONObject tmp2 = new JSONObject(getJsonObjFromSDFile("dataNote").get(0).toString());
                for (int i = 0; i < getDataNoteJsonContextKey().length; i++) {
                    if (!tmp2.has(getDataNoteJsonContextKey()[i])) {
                        LHJsonTools.addKeyValueToJson(getDataNoteJsonContextKey()[i], "dataNote", 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached both for a first run and after a backfill attempt, so the version is recorded in
        // either case.
        CacheTools.setJsonVer(context, sJsonVersion);
    }

    /**
     * The twelve keys each report row written by addDataToResultJson carries; a fresh array is
     * returned on each call.
     */
    private static String[] getTestReportJsonContextKey() {
        return new String[]{"createTime", "testCount", "result", "modifyStatus", "firstHighCheck", "firstHighTime",
                "firstPeakCheck", "firstPeakTime", "gRatio", "osVer", "appVer", "device"};
    }

    /**
     * The seventeen keys a date note written by addDataToDateNoteJson carries, spelled as in the
     * update methods and clearNullDataToDateNoteJson.
     */
    private static String[] getDataNoteJsonContextKey() {
        return new String[]{"period", "intercourse", "note", "date", "mood", "bbt", "symptom", "medicine", "diet",
                "blood_clot", "blood_color", "ovu_symptoms", "cervical_mucus", "vaginal", "pregnancy", "bbt_source",
                "pregnancy_img"};
    }

    /**
     * Backfill helper for one key. For each row lacking the key it puts the int mode, appends that
     * changed copy to the end, removes the original at index i and re-sorts, which keeps the array
     * length the same. Only "report" (sorted by createTime) and "dataNote" (sorted by date) are
     * written; for any other name the rows change in memory but the method returns before writing.
     * Example: three report rows where one lacks "device" become three rows where that row has
     * device 0, ordered by createTime.
     */
    private static void addKeyValueToJson(String key, String test, int mode) {
        try {
            JSONArray jsonData = getJsonObjFromSDFile(test);
            for (int i = 0; i < jsonData.length(); i++) {
                // The row is parsed into a separate object, so the put below changes only the copy
                // that is then appended.
                JSONObject jsonObject = new JSONObject(jsonData.get(i).toString());
                if(!jsonObject.has(key)) {
                    jsonObject.put(key, mode);
                    jsonData.put(jsonObject);
                    // Removing by index after the append still hits the original, because the
                    // appended copy sits past the end of the old entries.
                    jsonData.remove(i);

                    // JSON Sort
                    String paramName;
                    if (test.equals("report")) {
                        paramName = "createTime";
                    } else if (test.equals("dataNote")) {
                        paramName = "date";
                    } else {
                        // continue skips the sort for other names; the write below is then skipped
                        // too, since no file name matches.
                        continue;
                    }

                    jsonData = sortJsonData(jsonData, paramName);
                }
            }

            String jsonNameTmp;
            if (test.equals("report")) {
                jsonNameTmp = jsonReportName;
            } else if (test.equals("dataNote")) {
                jsonNameTmp = jsonDateNoteName;
            } else {
                jsonNameTmp = "";
            }

            // Write JSON File
            if (jsonNameTmp.equals("")) {
                return;
            }
            // createNewFile does nothing when the file exists; opening the FileOutputStream
            // truncates it and the array is written in full. Closing the writer flushes the text
            // before the stream calls run.
            File file = new File(mLHFolderRootPath + "/", jsonNameTmp);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonData.toString());
            writer.close();
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets one field to resetValue on the date notes whose date exactly matches each millisecond
     * value in clearList. Only the first note with a given date is changed and dates with no note
     * are ignored; each changed note is mirrored into the update cache, then the array is sorted
     * by date and written. Unlike the backward walks below, element 0 is searched too.
     */
    public static void clearDateNoteFromUTCByKey(ArrayList<Long> clearList, String key, String resetValue, Context context) {
        try {
            JSONArray jsonArray = getJsonObjFromSDFile("dataNote");

            for (int j = 0; j < clearList.size(); j++) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject returns the element held by the array, so the put below
                    // changes the data that gets written.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getLong returns a primitive, so the Long from the list is unboxed and
                    // compared by value; a null entry throws, is caught below, and nothing is
                    // written.
                    if (clearList.get(j) == jsonObject.getLong("date")) {
                        jsonObject.put(key, resetValue);
                        // Update Date Note Cache
                        updateDateNoteToCache(context, jsonObject);
                        break;
                    }
                }
            }

            // JSON Sort
            jsonArray = sortJsonData(jsonArray, "date");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonDateNoteName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonArray.toString());
            writer.close();
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears period data lying after a cycle's flow days but before its end. Example with flowDay
     * 5: PeriodEndDay is perStartDay plus 5 × 86400000 = 432000000 ms, and every note dated from
     * there up to but not including perEndDay gets period 0 and empty blood clot and color lists.
     * Notes at or after perEndDay are skipped while the walk continues. The date note file is
     * written even when nothing matched.
     */
    private static void clearDateNotePeriodData(long perStartDay, long  perEndDay, long flowDay, Context context) {
        try {
            JSONArray jsonArray = getJsonObjFromSDFile("dataNote");

            // 86400000 is the number of milliseconds in a day, so flowDay counts whole days after
            // perStartDay.
            long PeriodEndDay = (perStartDay + (flowDay * 86400000L));

            // Walks back from the newest note and stops at the first note dated before
            // PeriodEndDay. This relies on the array already being sorted by date ascending.
            // Index 0 is never visited.
            for (int i = jsonArray.length() - 1; i > 0; i--) {
                JSONObject jsonObjectTmp = new JSONObject(jsonArray.get(i).toString());
                if (jsonObjectTmp.getLong("date") >= PeriodEndDay && jsonObjectTmp.getLong("date") < perEndDay) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    jsonObject.put("period", 0);
                    jsonObject.put("blood_clot", "[]");
                    jsonObject.put("blood_color", "[]");
                    // Update Date Note Cache
                    updateDateNoteToCache(context, jsonObject);
                    // JSON Sort
                    jsonArray = sortJsonData(jsonArray, "date");
                } else if (jsonObjectTmp.getLong("date") < PeriodEndDay) {
                    break;
                }
            }
            // JSON Sort
            jsonArray = sortJsonData(jsonArray, "date");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonDateNoteName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonArray.toString());
            writer.close();
            stream.flush();
            stream.close();
        } catch (IOException e) {
            MyLogger.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the period flag from notes dated after LimitTimeStamp, which
     * LHUtils.sGetDayLongForDayLong derives from the current time. The walk runs from the last
     * element back and stops at the first note not after the limit, so it relies on ascending date
     * order; element 0 is never visited. Unlike clearDateNotePeriodData, blood fields are left as
     * they are.
     */
    public static void clearFutureNotePeriodData(Context context) {
        try {
            JSONArray jsonArray = getJsonObjFromSDFile("dataNote");

            long CurrentTimeStamp = System.currentTimeMillis();
            long LimitTimeStamp = LHUtils.sGetDayLongForDayLong(CurrentTimeStamp);

            for (int i = jsonArray.length() - 1; i > 0; i--) {
                JSONObject jsonObjectTmp = new JSONObject(jsonArray.get(i).toString());
                if (jsonObjectTmp.getLong("date") > LimitTimeStamp) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    jsonObject.put("period", 0);
                    // Update Date Note Cache
                    updateDateNoteToCache(context, jsonObject);
                    // JSON Sort
                    jsonArray = sortJsonData(jsonArray, "date");
                } else {
                    break;
                }
            }

            // JSON Sort
            jsonArray = sortJsonData(jsonArray, "date");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonDateNoteName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonArray.toString());
            writer.close();
            stream.flush();
            stream.close();
        } catch (IOException e) {
            MyLogger.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one alarm entry with title, contain, date, hint and type, sorts by date and rewrites
     * the alarm file. Entries with the same date are not merged, and no cache flag is raised.
     */
    public static void addDataToReminderAlarmJson(String title, String contain, long date, boolean hint, int type) {
        // Create Json
        JSONObject jsonObject = new JSONObject();
        try {
            // Write Json
            jsonObject.put("title", title);
            jsonObject.put("contain", contain);
            jsonObject.put("date", date);
            jsonObject.put("hint", hint);
            jsonObject.put("type", type);
            JSONArray jsonData = getJsonObjFromSDFile("reminderAlarm");
            jsonData.put(jsonObject);

            // JSON Sort
            jsonData = sortJsonData(jsonData, "date");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonReminderAlarmName);
            file.createNewFile();

            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonData.toString());
            writer.close();
            stream.flush();
            stream.close();
        } catch (IOException e) {
            MyLogger.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one report row with the twelve keys listed in getTestReportJsonContextKey, sorts by
     * createTime and rewrites the report file. The report update flag is set only after the write,
     * since any failure jumps past it to the catch.
     */
    public static void addDataToResultJson(long createTime, int testCount, int result, int modifyStatus, String firstHighCheck, String firstHighTime, String firstPeakCheck, String firstPeakTime, String gRatio, String osVer, String appVer, String device, Context context) {
        // Create Json
        JSONObject jsonObject = new JSONObject();
        try {
            // Write Json
            jsonObject.put("createTime", createTime);
            jsonObject.put("testCount", testCount);
            jsonObject.put("result", result);
            jsonObject.put("modifyStatus", modifyStatus);
            jsonObject.put("firstHighCheck", firstHighCheck);
            jsonObject.put("firstHighTime", firstHighTime);
            jsonObject.put("firstPeakCheck", firstPeakCheck);
            jsonObject.put("firstPeakTime", firstPeakTime);
            jsonObject.put("gRatio", gRatio);
            jsonObject.put("osVer", osVer);
            jsonObject.put("appVer", appVer);
            jsonObject.put("device", device);
            JSONArray jsonData = getJsonObjFromSDFile("report");
            jsonData.put(jsonObject);

            // JSON Sort
            jsonData = sortJsonData(jsonData, "createTime");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonReportName);
            file.createNewFile();

            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonData.toString());
            writer.close();
            stream.flush();
            stream.close();

            // Cache Report has changed.
            CacheTools.setReportNeedToUpdate(context, true);
        } catch (IOException e) {
            MyLogger.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the report file with the passed array plus the current element 0 of the file, so
     * every other stored row is dropped. The caller's array gains that element through put. A
     * missing or empty report file makes the first read throw, and nothing is written.
     */
    public static void addDataToResultJsonForLogin(JSONArray jsonData, Context context) {
        try {
            // Add Default Line
            jsonData.put(getJsonObjFromSDFile("report").getJSONObject(0));

            // JSON Sort
            jsonData = sortJsonData(jsonData, "createTime");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonReportName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonData.toString());
            writer.close();
            stream.flush();
            stream.close();

            // Cache Report has changed.
            CacheTools.setReportNeedToUpdate(context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a new cycle; when there are at least two cycles and element 1 starts before the new
     * one, the last cycle is first rebuilt to end where the new one starts. Example: a last cycle
     * starting at S with a new start S + 30 days gets perEndDay S + 30 days, fertile days 12 to 18
     * of the old cycle (18 to 12 days before the new start) and Duration 30. The array is then
     * sorted by perStartDay and written; reminders are rebuilt only when clearData is true, and
     * the calendar flag is raised.
     */
    public static void addDataToPeriodCycleJson(long perStartDay, long ferStartDay, long  ferEndDay, long  perEndDay, int flowDay, int Duration, Context context, boolean clearData) {
        try {
            long OldPerStartDay = 0;
            int OldFlowDay = 0;
            JSONArray jsonData = getJsonObjFromSDFile("periodCycle");

            // The test reads element 1, while the cycle rebuilt below is the last element; the two
            // are the same only when the array holds exactly two entries.
            if (jsonData.length() >= 2 && jsonData.getJSONObject(1).getLong("perStartDay") < perStartDay) {
                JSONObject jsonObjectTmp1 = new JSONObject(jsonData.get(jsonData.length() - 1).toString());

                // Replace the last cycle with one that ends at the new period start
                OldPerStartDay = jsonObjectTmp1.getLong("perStartDay");
                OldFlowDay = jsonObjectTmp1.getInt("flowDay");
                // The old last cycle is removed and replaced rather than edited in place, keeping
                // only its start and flowDay.
                jsonData.remove(jsonData.length() - 1);

                JSONObject oldjsonObject = new JSONObject();
                oldjsonObject.put("perStartDay", OldPerStartDay);
                oldjsonObject.put("ferStartDay", perStartDay - (86400000L * 18));
                oldjsonObject.put("ferEndDay", perStartDay - (86400000L * 12));
                oldjsonObject.put("perEndDay", perStartDay);
                oldjsonObject.put("flowDay", OldFlowDay);
                // Dividing by 86400 and then 1000 turns milliseconds into whole days, dropping any
                // remainder; 30.5 days gives 30.
                oldjsonObject.put("Duration", (perStartDay - OldPerStartDay) / 86400 / 1000);
                jsonData.put(oldjsonObject);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("perStartDay", perStartDay);
            jsonObject.put("ferStartDay", ferStartDay);
            jsonObject.put("ferEndDay", ferEndDay);
            jsonObject.put("perEndDay", perEndDay);
            jsonObject.put("flowDay", flowDay);
            jsonObject.put("Duration", Duration);
            jsonData.put(jsonObject);

            // JSON Sort
            jsonData = sortJsonData(jsonData, "perStartDay");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonPeriodCycleName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonData.toString());
            writer.close();
            stream.flush();
            stream.close();

            // Require to Re-create Reminder List;
            if (clearData) {
                LHTools.reCreateReminderList(context);
            }

            // Cache Calendar needs to be update
            CacheTools.setCalendarNeedToUpdate(context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the cycle at index: that cycle now ends at the new perStartDay, its Duration becomes
     * the whole days between the two starts, and its fertile window is set to 18 to 12 days before
     * the new start, the same rule addDataToPeriodCycleJson uses. The new cycle is appended and
     * the array sorted by perStartDay before writing; reminders are always rebuilt. An index
     * outside the array throws a JSONException, which is caught, so nothing is written.
     */
    public static void addDataToPeriodInMiddleCycleJson(int index, long perStartDay, long ferStartDay, long ferEndDay, long perEndDay, int flowDay, int Duration, Context context) {
        try {
            //Init JSONArray
            JSONArray jsonData = getJsonObjFromSDFile("periodCycle");
            // getJSONObject returns the stored element, so the puts below edit the array in place.
            JSONObject jsonObjectTmp1 = jsonData.getJSONObject(index);
            long OldPerStartDay = jsonObjectTmp1.getLong("perStartDay");
            long OldDuration = (perStartDay - OldPerStartDay) / 86400000L;

            jsonObjectTmp1.put("perEndDay", perStartDay);
            jsonObjectTmp1.put("Duration", OldDuration);
            jsonObjectTmp1.put("ferStartDay", perStartDay - (86400000L * 18));
            jsonObjectTmp1.put("ferEndDay", perStartDay - (86400000L * 12));

            // Add New Object
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("perStartDay", perStartDay);
            jsonObject.put("ferStartDay", ferStartDay);
            jsonObject.put("ferEndDay", ferEndDay);
            jsonObject.put("perEndDay", perEndDay);
            jsonObject.put("flowDay", flowDay);
            jsonObject.put("Duration", Duration);
            jsonData.put(jsonObject);

            // JSON Sort
            jsonData = sortJsonData(jsonData, "perStartDay");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonPeriodCycleName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonData.toString());
            writer.close();
            stream.flush();
            stream.close();

            // Require to Re-create Reminder List;
            LHTools.reCreateReminderList(context);

            // Cache Calendar needs to be update
            CacheTools.setCalendarNeedToUpdate(context, true);
        } catch (IOException e) {
            MyLogger.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites all six fields of the cycle at index, then clears period marks from date notes
     * between the end of the flow days and perEndDay before the cycle file is written. The date
     * note file is therefore written first; if the cycle write then fails, the note changes
     * remain. Reminders are rebuilt only when clearData is true, and the calendar flag is raised
     * after a successful write.
     */
    public static void updateDataToPeriodCycleJson(long perStartDay, long ferStartDay, long  ferEndDay, long  perEndDay, int flowDay, int Duration, Context context, int index, boolean clearData) {
        try {
            //Init JSONArray
            JSONArray jsonData = getJsonObjFromSDFile("periodCycle");
            JSONObject jsonObject = jsonData.getJSONObject(index);

            jsonObject.put("perStartDay", perStartDay);
            jsonObject.put("ferStartDay", ferStartDay);
            jsonObject.put("ferEndDay", ferEndDay);
            jsonObject.put("perEndDay", perEndDay);
            jsonObject.put("flowDay", flowDay);
            jsonObject.put("Duration", Duration);

            // Clear unnecessary Date Note If Update Cycle

            clearDateNotePeriodData(perStartDay, perEndDay, flowDay, context);

            // JSON Sort
            jsonData = sortJsonData(jsonData, "perStartDay");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonPeriodCycleName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonData.toString());
            writer.close();
            stream.flush();
            stream.close();

            // Require to Re-create Reminder List;
            if (clearData) {
                LHTools.reCreateReminderList(context);
            }

            // Cache Calendar needs to be update
            CacheTools.setCalendarNeedToUpdate(context, true);
        } catch (IOException e) {
            MyLogger.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as addDataToReminderAlarmJson, but for the file of shown reminders.
     */
    public static void addDataToReminderShowJson(String title, String contain, long date, boolean hint, int type) {
        // Create Json
        JSONObject jsonObject = new JSONObject();
        try {
            // Write Json
            jsonObject.put("title", title);
            jsonObject.put("contain", contain);
            jsonObject.put("date", date);
            jsonObject.put("hint", hint);
            jsonObject.put("type", type);
            JSONArray jsonData = getJsonObjFromSDFile("reminderShow");
            jsonData.put(jsonObject);

            // JSON Sort
            jsonData = sortJsonData(jsonData, "date");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonReminderShowName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonData.toString());
            writer.close();
            stream.flush();
            stream.close();
        } catch (IOException e) {
            MyLogger.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a new note without looking for an existing note of the same date and without
     * sorting, so the file keeps insertion order until a sorting writer runs. The cache is updated
     * before the file is read, so it can hold the note even when the write fails.
     */
    public static void addDataToDateNoteJson(int period, boolean intercourse, String note, long date, String mood, String bbt,
                                             String symptom, String medicine, String diet, String bloodClot, String bloodColor,
                                             String ovuSymptoms, String cervicalMucus, String vaginal, String pregnancy, String bbtSource, String pregnancyImg, Context context) {
        // Limit System Time
        if (date > System.currentTimeMillis() || date < 1420070400000L) {
            // 2015.01.01 00:00:00 (GMT+0000)
            return;
        }
        // Create Json
        JSONObject jsonObject = new JSONObject();
        try {
            // Write Json
            jsonObject.put("period", period);
            jsonObject.put("intercourse", intercourse);
            jsonObject.put("note", note);
            jsonObject.put("date", date);
            jsonObject.put("mood", mood);
            jsonObject.put("bbt", bbt);
            jsonObject.put("symptom", symptom);
            jsonObject.put("medicine", medicine);
            jsonObject.put("diet", diet);
            jsonObject.put("blood_clot", bloodClot);
            jsonObject.put("blood_color", bloodColor);
            jsonObject.put("ovu_symptoms", ovuSymptoms);
            jsonObject.put("cervical_mucus", cervicalMucus);
            jsonObject.put("vaginal", vaginal);
            jsonObject.put("pregnancy", pregnancy);
            jsonObject.put("bbt_source", bbtSource);
            jsonObject.put("pregnancy_img", pregnancyImg);
            // Update Date Note Cache
            updateDateNoteToCache(context, jsonObject);

            JSONArray jsonData = getJsonObjFromSDFile("dataNote");
            jsonData.put(jsonObject);

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonDateNoteName);
            file.createNewFile();

            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonData.toString());
            writer.close();
            stream.flush();
            stream.close();
        } catch (IOException e) {
            MyLogger.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the date note file with the passed array plus the current element 0, sorted by
     * date. It raises the report update flag, the same flag addDataToResultJsonForLogin sets.
     */
    public static void addDataToDateNoteJsonForLogin(JSONArray jsonData, Context context) {
        try {
            // Add Default Line
            jsonData.put(getJsonObjFromSDFile("dataNote").getJSONObject(0));

            // JSON Sort
            jsonData = sortJsonData(jsonData, "date");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonDateNoteName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonData.toString());
            writer.close();
            stream.flush();
            stream.close();

            // Cache Report has changed.
            CacheTools.setReportNeedToUpdate(context, true);
        } catch (IOException e) {
            MyLogger.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first note whose date equals date exactly, overwrites all seventeen fields and
     * mirrors the note into the update cache. When no note matches nothing changes, but the array
     * is still sorted and the file rewritten.
     */
    public static void updateDataToDateNoteJson(int period, boolean intercourse, String note, long date, String mood, String bbt,
                                                String symptom, String medicine, String diet, String bloodClot, String bloodColor,
                                                String ovuSymptoms, String cervicalMucus, String vaginal, String pregnancy, String bbtSource, String pregnancyImg, Context context) {
        try {
            JSONArray jsonArray = getJsonObjFromSDFile("dataNote");

            for (int i = 0; i < jsonArray.length(); i++) {
                // The match is tested on a parsed copy; the stored element is fetched again below
                // so the puts change the array that gets written.
                JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                if (jsonObject.getLong("date") == date) {
                    jsonObject = jsonArray.getJSONObject(i);
                    jsonObject.put("period", period);
                    jsonObject.put("intercourse", intercourse);
                    jsonObject.put("note", note);
                    jsonObject.put("date", date);
                    jsonObject.put("mood", mood);
                    jsonObject.put("bbt", bbt);
                    jsonObject.put("symptom", symptom);
                    jsonObject.put("medicine", medicine);
                    jsonObject.put("diet", diet);
                    jsonObject.put("blood_clot", bloodClot);
                    jsonObject.put("blood_color", bloodColor);
                    jsonObject.put("ovu_symptoms", ovuSymptoms);
                    jsonObject.put("cervical_mucus", cervicalMucus);
                    jsonObject.put("vaginal", vaginal);
                    jsonObject.put("pregnancy", pregnancy);
                    jsonObject.put("bbt_source", bbtSource);
                    jsonObject.put("pregnancy_img", pregnancyImg);
                    // Update Date Note Cache
                    updateDateNoteToCache(context, jsonObject);
                    break;
                }
            }
            // JSON Sort
            jsonArray = sortJsonData(jsonArray, "date");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonDateNoteName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonArray.toString());
            writer.close();
            stream.flush();
            stream.close();
        } catch (IOException e) {
            MyLogger.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same search as updateDataToDateNoteJson, with values taken from jsonObject while date always
     * comes from the parameter. A key missing from jsonObject makes get throw, which aborts before
     * the write. The cache is updated before the file is written.
     */
    public static void updateDataToDateNoteJsonByObj(long date, JSONObject jsonObject, Context context) {
        try {
            JSONArray jsonArray = getJsonObjFromSDFile("dataNote");
            JSONObject jsonObjTmp;

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObjTmp = new JSONObject(jsonArray.get(i).toString());
                if (jsonObjTmp.getLong("date") == date) {
                    jsonObjTmp = jsonArray.getJSONObject(i);
                    jsonObjTmp.put("period", jsonObject.get("period"));
                    jsonObjTmp.put("intercourse", jsonObject.get("intercourse"));
                    jsonObjTmp.put("note", jsonObject.get("note"));
                    jsonObjTmp.put("date", date);
                    jsonObjTmp.put("mood", jsonObject.get("mood"));
                    jsonObjTmp.put("bbt", jsonObject.get("bbt"));
                    jsonObjTmp.put("symptom", jsonObject.get("symptom"));
                    jsonObjTmp.put("medicine", jsonObject.get("medicine"));
                    jsonObjTmp.put("diet", jsonObject.get("diet"));
                    jsonObjTmp.put("blood_clot", jsonObject.get("blood_clot"));
                    jsonObjTmp.put("blood_color", jsonObject.get("blood_color"));
                    jsonObjTmp.put("ovu_symptoms", jsonObject.get("ovu_symptoms"));
                    jsonObjTmp.put("cervical_mucus", jsonObject.get("cervical_mucus"));
                    jsonObjTmp.put("vaginal", jsonObject.get("vaginal"));
                    jsonObjTmp.put("pregnancy", jsonObject.get("pregnancy"));
                    jsonObjTmp.put("bbt_source", jsonObject.get("bbt_source"));
                    jsonObjTmp.put("pregnancy_img", jsonObject.get("pregnancy_img"));
                    // Update Date Note Cache
                    updateDateNoteToCache(context, jsonObjTmp);
                    break;
                }
            }
            // JSON Sort
            jsonArray = sortJsonData(jsonArray, "date");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonDateNoteName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonArray.toString());
            writer.close();
            stream.flush();
            stream.close();
        } catch (IOException e) {
            MyLogger.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the given array to the askEveline file exactly as passed, without sorting, replacing
     * what was there.
     */
    public static void updateMessageToAskEvelineJson(JSONArray jsonData, Context context) {
        try {
            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonAskEvelineName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonData.toString());
            writer.close();
            stream.flush();
            stream.close();
        } catch (IOException e) {
            MyLogger.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes report rows by createTime, searching only from index 1, so element 0 is never
     * removed and only the first row with a given createTime goes. For each match, createTime
     * converted to whole seconds as a string, e.g. 1234567 ms becomes "1234", is added to a
     * pending deletion list kept in the cache. The report file is written in every case that
     * reaches the end.
     */
    public static void deleteDataToResultJson(ArrayList<Long> listTmp, Context context) {
        try {
            JSONArray jsonArrayTmp = getJsonObjFromSDFile("report");
            JSONArray jsonBuyBackList;
            // An empty cached value means no pending list yet, so a new array is started;
            // otherwise the earlier list is extended.
            if (CacheTools.getReportDeleteItem(context, "").equals("")) {
                jsonBuyBackList = new JSONArray();
            } else {
                jsonBuyBackList = new JSONArray(CacheTools.getReportDeleteItem(context, ""));
            }
            for (int i = 0; i < listTmp.size(); i++) {
                for (int j = 1; j < jsonArrayTmp.length(); j++) {
                    JSONObject jsonObjectTmp = new JSONObject(jsonArrayTmp.get(j).toString());
                    if (jsonObjectTmp.getLong("createTime") == listTmp.get(i)) {
                        JSONObject jsonObjectTmp2 = new JSONObject();
                        jsonObjectTmp2.put("createTime", String.valueOf(jsonObjectTmp.getLong("createTime") / 1000));
                        jsonBuyBackList.put(jsonObjectTmp2);
                        jsonArrayTmp.remove(j);
                        break;
                    }
                }
            }

            // JSON Sort
            jsonBuyBackList = sortJsonData(jsonBuyBackList, "createTime");

            // Set Cache
            if (!CacheTools.getUserInfoEmail(context, "").equals("")) {
                // Without a cached email the deletions change only the local file and the list
                // built above is not stored.
                CacheTools.setReportDeleteItem(context, jsonBuyBackList.toString());
                CacheTools.setReportNeedToUpdate(context, true);
            }

            // JSON Sort
            jsonArrayTmp = sortJsonData(jsonArrayTmp, "createTime");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonReportName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonArrayTmp.toString());
            writer.close();
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes reminders by position counted from the end: with 5 entries a token "1" removes index
     * 4 and "5" removes index 0. jsonLength is read once, so each token is converted against the
     * length before any removal. The loop stops before the last token, which is never used. A
     * non-numeric token throws, is caught, and nothing is written.
     */
    public static void deleteDataToReminderShowJson(String checkedPos, Context context) {
        String[] pos = checkedPos.split(",");
        try {
            JSONArray jsonArrayTmp = getJsonObjFromSDFile("reminderShow");

            int jsonLength = jsonArrayTmp.length();
            for (int i = 0; i < pos.length - 1; i++) {
                jsonArrayTmp.remove(jsonLength - Integer.valueOf(pos[i]));
            }

            // JSON Sort
            jsonArrayTmp = sortJsonData(jsonArrayTmp, "date");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonReminderShowName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonArrayTmp.toString());
            writer.close();
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the cycle at index and clears period marks from date notes between the end of its
     * flow days and its end; the date notes are written before the cycle file. If the removed
     * cycle was the last one and index is not 1, the new last cycle is stretched to the average
     * cycle length from CacheTools, default 28: Duration 28 and perEndDay = perStartDay + 28 ×
     * 86400000 = perStartDay + 2419200000. The array is then sorted, written, reminders rebuilt
     * and the calendar flag raised.
     */
    public static void deleteDataToPeriodCycleJson(int index, Context context) {
        try {
            JSONArray jsonArrayTmp = getJsonObjFromSDFile("periodCycle");
            JSONObject jsonObject = jsonArrayTmp.getJSONObject(index);

            long perStartDay = jsonObject.getLong("perStartDay");
            long perEndDay = jsonObject.getLong("perEndDay");
            long flowDay = jsonObject.getLong("flowDay");
            jsonArrayTmp.remove(index);

            // Delete Calendar Date Note
            clearDateNotePeriodData(perStartDay, perEndDay, flowDay, context);

            // A length equal to index after the removal means the removed element was the last
            // one.
            if (jsonArrayTmp.length() == index && index != 1) {
                // When Last index remove, The Date after need to adjust.
                JSONObject jsonObjectTmp = jsonArrayTmp.getJSONObject(jsonArrayTmp.length() - 1);
                jsonObjectTmp.put("Duration", CacheTools.getAvgCycleDay(context, 28));
                jsonObjectTmp.put("perEndDay", jsonObjectTmp.getLong("perStartDay") + (CacheTools.getAvgCycleDay(context, 28) * 86400000L));
            }

            // JSON Sort
            jsonArrayTmp = sortJsonData(jsonArrayTmp, "perStartDay");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonPeriodCycleName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonArrayTmp.toString());
            writer.close();
            stream.flush();
            stream.close();

            // Require to Re-create Reminder List;
            LHTools.reCreateReminderList(context);

            // Cache Calendar needs to be update
            CacheTools.setCalendarNeedToUpdate(context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets hint on the first shown reminder with exactly this date; date is put back with the same
     * value. The file is rewritten even when no reminder matches.
     */
    public static void updateDataToReminderShowJson(long date, boolean hint) {
        try {
            JSONArray jsonArrayTmp = getJsonObjFromSDFile("reminderShow");
            for (int i = 0; i < jsonArrayTmp.length(); i++) {
                JSONObject jsonObject = jsonArrayTmp.getJSONObject(i);
                if (jsonObject.getLong("date") == date)
                {
                    jsonObject.put("date", date);
                    jsonObject.put("hint", hint);
                    // JSON Sort
                    jsonArrayTmp = sortJsonData(jsonArrayTmp, "date");
                    break;
                }
            }

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonReminderShowName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonArrayTmp.toString());
            writer.close();
            stream.flush();
            stream.close();
        }
        catch (IOException e)
        {
            MyLogger.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a data key to its file and parses the whole file as a JSON array; the key "dataNote"
     * selects the dateNote.json path. Returns null for an unknown key or a missing file, while
     * read and parse errors are thrown to the caller.
     */
    public static JSONArray getJsonObjFromSDFile(String test) throws Exception {
        String fileName = "";
        // File Set
        switch (test) {
            case "report":
                fileName = mLHResultJsonPath;
                break;
            case "dataNote":
                fileName = mLHDateNoteJsonPath;
                break;
            case "periodCycle":
                fileName = mLHPeriodCycleJsonPath;
                break;
            case "reminderAlarm":
                fileName = mLHReminderAlarmJsonPath;
                break;
            case "reminderShow":
                fileName = mLHReminderShowJsonPath;
                break;
            case "askEveline":
                fileName = mLHAskEvelineJsonPath;
                break;
        }

        // Reached only for a key not listed in the switch.
        if (fileName.equals("")) {
            return null;
        }

        // Read Json File
        File file = new File(fileName);

        // Checked after the key, so an unknown key and a missing file give the same null result.
        if (!file.exists()) {
            return null;
        }

        String jsonString;
        FileInputStream stream = new FileInputStream(file);
        jsonString = convertStreamToString(stream);
        // Close Stream
        stream.close();
        // The text must be a JSON array; an object or broken text throws a JSONException to the
        // caller.
        JSONArray jsonObject = new JSONArray(jsonString);
        return jsonObject;
    }

    /**
     * Returns without changes until jsonInit has set the paths. Otherwise it deletes the direct
     * entries of the image folder and copies the assets back over the report, date note, period
     * cycle, shown reminder and askEveline files. The reminder alarm file is not reset here;
     * clearReminderAlarmList does that. The copies run in order, so an IOException stops the
     * remaining ones and leaves a partial reset.
     */
    public static void clearAllData(Context context) {
        if (mLHResultJsonPath.equals("/")) {
            return;
        }

        if (mLHDateNoteJsonPath.equals("/")) {
            return;
        }

        if (mLHPeriodCycleJsonPath.equals("/")) {
            return;
        }

        if (mLHReminderShowJsonPath.equals("/")) {
            return;
        }

        if (mLHAskEvelineJsonPath.equals("/")) {
            return;
        }

        try {
            File dir = new File(mLHFolderRootPath + "/image");
            if (dir.isDirectory()) {
                // Only direct children are deleted; File.delete does not remove a subfolder that
                // still has entries.
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
            InputStream in = context.getAssets().open("lh/result_list.json");
            copyFile(new FileOutputStream(mLHResultJsonPath), in);

            in = context.getAssets().open("lh/date_note.json");
            copyFile(new FileOutputStream(mLHDateNoteJsonPath), in);

            in = context.getAssets().open("lh/period_cycle.json");
            copyFile(new FileOutputStream(mLHPeriodCycleJsonPath), in);

            in = context.getAssets().open("lh/reminder_show_list.json");
            copyFile(new FileOutputStream(mLHReminderShowJsonPath), in);

            in = context.getAssets().open("lh/ask_eveline_list.json");
            copyFile(new FileOutputStream(mLHAskEvelineJsonPath), in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the alarm file to its asset copy once jsonInit has run.
     */
    public static void clearReminderAlarmList(Context context) {
        if (mLHReminderAlarmJsonPath.equals("/")) {
            return;
        }

        try {
            InputStream in = context.getAssets().open("lh/reminder_alarm_list.json");
            copyFile(new FileOutputStream(mLHReminderAlarmJsonPath), in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the shown reminder file to its asset copy once jsonInit has run.
     */
    public static void clearReminderShowList(Context context) {
        if (mLHReminderShowJsonPath.equals("/")) {
            return;
        }

        try {
            InputStream in = context.getAssets().open("lh/reminder_show_list.json");
            copyFile(new FileOutputStream(mLHReminderShowJsonPath), in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the askEveline file to its asset copy once jsonInit has run.
     */
    public static void clearAskEvelineList(Context context) {
        if (mLHAskEvelineJsonPath.equals("/")) {
            return;
        }

        try {
            InputStream in = context.getAssets().open("lh/ask_eveline_list.json");
            copyFile(new FileOutputStream(mLHAskEvelineJsonPath), in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the period cycle file with the given array as is, with no sorting and no cache
     * flags; unlike the other writers it passes IOException on to the caller.
     */
    public static void copyToCycleArray(JSONArray jsonArray) throws IOException {
        File file = new File(mLHFolderRootPath + "/", jsonPeriodCycleName);
        file.createNewFile();

        FileOutputStream stream = new FileOutputStream(file);
        OutputStreamWriter writer = new OutputStreamWriter(stream);
        writer.append(jsonArray.toString());
        writer.close();
        stream.flush();
        stream.close();
    }

    /**
     * Reads the period cycle asset straight from the APK as UTF-8 and parses it, leaving the
     * stored file unchanged. Lines are joined without separators, which JSON parsing accepts
     * because line breaks are only whitespace between tokens.
     */
    public static JSONArray getCycleClearArray(Context context) throws Exception {
        BufferedReader reader = null;
        StringBuilder total = new StringBuilder();
        InputStream in = context.getAssets().open("lh/period_cycle.json");
        reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            total.append(line);
        }
        reader.close();
        return new JSONArray(total.toString());
    }

    /**
     * Deletes notes in which every field holds its empty value, such as period 0, no intercourse,
     * an empty note and "[]" lists; several fields also accept "0" as empty. The walk runs
     * backwards so a removal does not shift any element not yet visited, and index 0 is never
     * checked. A note missing any of these keys throws and aborts before writing.
     */
    public static void clearNullDataToDateNoteJson() {
        try {
            JSONArray jsonArray = getJsonObjFromSDFile("dataNote");

            JSONObject json;

            for (int i = jsonArray.length() - 1; i > 0; i--) {
                json = new JSONObject(jsonArray.get(i).toString());
                // getString coerces numbers, so a bbt stored as the number 0 compares equal to
                // "0"; every condition must hold for the note to be removed.
                if (json.getInt("period") == 0  && !json.getBoolean("intercourse") && json.getString("note").equals("") && json.getString("mood").equals("[]") && json.getString("bbt").equals("0") && json.getString("symptom").equals("[]") && json.getString("medicine").equals("[]") && json.getString("diet").equals("[]") && (json.getString("blood_clot").equals("[]") || json.getString("blood_clot").equals("0")) && (json.getString("blood_color").equals("[]") || json.getString("blood_color").equals("0")) && (json.getString("ovu_symptoms").equals("[]") || json.getString("ovu_symptoms").equals("0")) && (json.getString("cervical_mucus").equals("[]") || json.getString("cervical_mucus").equals("0")) && (json.getString("vaginal").equals("[]") || json.getString("vaginal").equals("0")) && json.getString("pregnancy").equals("[]") && json.getString("bbt_source").equals("") && json.getString("pregnancy_img").equals("")) {
                    jsonArray.remove(i);
                }
            }

            jsonArray = sortJsonData(jsonArray, "date");

            // Write JSON File
            File file = new File(mLHFolderRootPath + "/", jsonDateNoteName);
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append(jsonArray.toString());
            writer.close();
            stream.flush();
            stream.close();
        } catch (IOException e) {
            MyLogger.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a cached array of edited notes in a different shape: period becomes period_flow, note
     * becomes notes, and the date in milliseconds becomes notes_time in seconds, e.g. 86400000
     * becomes 86400. A row with the same notes_time is overwritten, otherwise a new row is
     * appended; either way the array is sorted by notes_time, saved and the ever-updated flag set.
     */
    private static void updateDateNoteToCache(Context context, JSONObject jsonObj) {
        // use Json to set cache for editParams
        try {
            JSONArray jsonArray;
            jsonArray = new JSONArray();

            // An empty cached value starts a new array; otherwise the stored rows are extended.
            if (!CacheTools.getDateNoteUpdateCache(context, "").equals("")) {
                jsonArray = new JSONArray(CacheTools.getDateNoteUpdateCache(context, ""));
            }

            boolean chec = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                // Whole seconds are compared, so two dates within the same second map to the same
                // cached row.
                if (jsonObj.getLong("date") / 1000 == jsonArray.getJSONObject(i).getLong("notes_time")) {
                    jsonArray.getJSONObject(i).put("period_flow", jsonObj.getInt("period"));
                    jsonArray.getJSONObject(i).put("intercourse", jsonObj.getBoolean("intercourse"));
                    jsonArray.getJSONObject(i).put("notes", jsonObj.getString("note"));
                    jsonArray.getJSONObject(i).put("mood", jsonObj.getString("mood"));
                    jsonArray.getJSONObject(i).put("bbt", jsonObj.getString("bbt"));
                    jsonArray.getJSONObject(i).put("symptom", jsonObj.getString("symptom"));
                    jsonArray.getJSONObject(i).put("medicine", jsonObj.getString("medicine"));
                    jsonArray.getJSONObject(i).put("diet", jsonObj.getString("diet"));
                    jsonArray.getJSONObject(i).put("blood_clot", jsonObj.getString("blood_clot"));
                    jsonArray.getJSONObject(i).put("blood_color", jsonObj.getString("blood_color"));
                    jsonArray.getJSONObject(i).put("ovu_symptoms", jsonObj.getString("ovu_symptoms"));
                    jsonArray.getJSONObject(i).put("cervical_mucus", jsonObj.getString("cervical_mucus"));
                    jsonArray.getJSONObject(i).put("vaginal", jsonObj.getString("vaginal"));
                    jsonArray.getJSONObject(i).put("pregnancy", jsonObj.getString("pregnancy"));
                    jsonArray.getJSONObject(i).put("bbt_source", jsonObj.getString("bbt_source"));
                    jsonArray.getJSONObject(i).put("pregnancy_img", jsonObj.getString("pregnancy_img"));
                    jsonArray.getJSONObject(i).put("notes_time", jsonObj.getLong("date") / 1000);
                    jsonArray = LHJsonTools.sortJsonData(jsonArray, "notes_time");

                    // Saving inside the match branch and setting chec lets the append below run
                    // only when no row matched.
                    CacheTools.setDateNoteUpdateCache(context, jsonArray.toString());
                    CacheTools.setDateNoteUpdateEverBoolean(context, true);
                    chec = true;
                    break;
                }
            }
            // First set row of editParams
            if (!chec) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("period_flow", jsonObj.getInt("period"));
                jsonObject.put("intercourse", jsonObj.getBoolean("intercourse"));
                jsonObject.put("notes", jsonObj.getString("note"));
                jsonObject.put("mood", jsonObj.getString("mood"));
                jsonObject.put("bbt", jsonObj.getString("bbt"));
                jsonObject.put("symptom", jsonObj.getString("symptom"));
                jsonObject.put("medicine", jsonObj.getString("medicine"));
                jsonObject.put("diet", jsonObj.getString("diet"));
                jsonObject.put("blood_clot", jsonObj.getString("blood_clot"));
                jsonObject.put("blood_color", jsonObj.getString("blood_color"));
                jsonObject.put("ovu_symptoms", jsonObj.getString("ovu_symptoms"));
                jsonObject.put("cervical_mucus", jsonObj.getString("cervical_mucus"));
                jsonObject.put("vaginal", jsonObj.getString("vaginal"));
                jsonObject.put("pregnancy", jsonObj.getString("pregnancy"));
                jsonObject.put("bbt_source", jsonObj.getString("bbt_source"));
                jsonObject.put("pregnancy_img", jsonObj.getString("pregnancy_img"));
                jsonObject.put("notes_time", jsonObj.getLong("date") / 1000);
                jsonArray.put(jsonObject);
                // The appended row is sorted in before saving, keeping the cache ordered by
                // notes_time.
                CacheTools.setDateNoteUpdateCache(context, LHJsonTools.sortJsonData(jsonArray, "notes_time").toString());
                CacheTools.setDateNoteUpdateEverBoolean(context, true);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            // Emptying the cache on any JSON error means the next call starts from a new array,
            // dropping every pending row.
            CacheTools.setDateNoteUpdateCache(context, "");
        }
    }

    //Sort for jSonArray
    public static JSONArray sortJsonData(JSONArray array, final String pareStr) {
        // Builds a new array ordered by the value of pareStr read as a string; the input array is
        // not reordered, so callers must use the return value. Elements that are not objects are
        // printed and left out. Collections.sort is stable, so rows with equal values keep their
        // order. Numbers compare as text: equal-length values order numerically, but "9" sorts
        // after "10".
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();

        for (int i = 0; i < array.length(); i++) {
            try {
                jsonValues.add(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            public int compare(JSONObject obj1, JSONObject obj2) {
                String valA = null;
                String valB = null;
                try {
                    valA = obj1.getString(pareStr);
                    valB = obj2.getString(pareStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return valA.compareTo(valB);
            }
        });

        return new JSONArray(jsonValues);
    }

    //Sort for jSonString
    public static JSONArray sortJsonString(JSONArray array) {
        // Reads each element as a string, coercing numbers, and returns a new array in plain
        // string order; elements that cannot be read are printed and left out.
        JSONArray rtnJson = null;
        List<String> jsonValues = new ArrayList<String>();

        for (int i = 0; i < array.length(); i++) {
            try {
                jsonValues.add(array.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(jsonValues, new Comparator<String>() {
            public int compare(String val1, String val2) {
                return val1.compareTo(val2);
            }
        });

        rtnJson = new JSONArray(jsonValues);
        return rtnJson;
    }
}
