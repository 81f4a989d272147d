/*
 * Pushes locally stored user, period-cycle, test-report and date-note data to the server through
 * CallAPI, and runs the terms-statement check. Each request kind has its own main-looper Handler
 * that reads the result code from msg.what. performSync is the upload entry point: it builds each
 * JSON array payload from files read by LHJsonTools and from flags kept in CacheTools, and each
 * upload handler clears those flags on success so the next call sends nothing new. checkStatement
 * chooses between opening CheckTermsActivity, confirming the statement, or a daily recheck.
 * syncPeriodCycles goes the other way, rebuilding the local cycle array from stored period starts
 * when they differ from the cached copy.
 */
package com.brilano.config.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilano.lh.newlh.mvp.presenter.checkOrUpload.MainCheckOrUploadBridge;
import com.brilano.lh.newlh.policy.CheckTermsActivity;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts uploads of user info, calendar, reports and date notes, plus the terms statement check.
 * Each upload kind has a syncing flag, so a repeat call while its request is in flight sends
 * nothing. The flags are cleared in the handlers, which run on the main looper, or when the
 * payload cannot be built.
 */
public class DataSyncManager {

    private Activity activity;
    /**
     * Used for every CacheTools read and write and as the context that starts CheckTermsActivity.
     */
    private Context context;
    private CallAPI callApi;
    /**
     * Receives openLogoutDialog when a handler sees a token-failure code.
     */
    private MainCheckOrUploadBridge.View checkOrUploadView;

    private boolean userInfoSyncing = false;
    private boolean calendarSyncing = false;
    private boolean reportSyncing = false;
    private boolean dateNoteSyncing = false;
    /**
     * Shared by all six handlers: once any of them has opened the logout dialog, later token
     * failures only log. Nothing in this class sets it back to false.
     */
    private boolean logoutShown = false;
    /**
     * Set only when checkStatement starts a statement fetch, and cleared by statementCheckHandler.
     * While it is true, checkStatement neither reopens the terms screen from the stored status nor
     * starts another fetch.
     */
    private boolean statementCheckPending = false;

    public DataSyncManager(Activity activity, Context context, CallAPI callApi, MainCheckOrUploadBridge.View checkOrUploadView) {
        this.activity = activity;
        this.context = context;
        this.callApi = callApi;
        this.checkOrUploadView = checkOrUploadView;
    }

    // Response codes: 0 is success, -5/-6/-7 mean the access token is no longer valid
    private Handler userInfoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String message;
            // Cleared before the switch, so any result code lets the next performSync send user
            // info again if the update flag is still set.
            userInfoSyncing = false;
            switch (msg.what) {
                case 0:
                    // Clearing the need-to-update flag is what stops performSync from resending;
                    // on any other code the flag stays set and the next performSync retries.
                    CacheTools.setUserInfoNeedToUpdate(context, false);
                    message = "user update success!";
                    break;
                case -5:
                case -6:
                case -7:
                    if (!logoutShown) {
                        logoutShown = true;
                        checkOrUploadView.openLogoutDialog();
                    }
                    message = "token fail";
                    break;
                default:
                    // Unknown codes are only logged as their number; no cache value changes.
                    message = String.valueOf(msg.what);
                    break;
            }
            MyLogger.d("LH_API_STATUS", message);
        }
    };

    private Handler calendarHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            calendarSyncing = false;
            switch (msg.what) {
                case 0:
                    CacheTools.setCalendarNeedToUpdate(context, false);
                    MyLogger.d("LH_API_STATUS", "calendar success!");
                    // Returns here so the success case skips the numeric log line at the end;
                    // token failures and other codes reach it.
                    return;
                case -5:
                case -6:
                case -7:
                    if (!logoutShown) {
                        logoutShown = true;
                        checkOrUploadView.openLogoutDialog();
                    }
                    MyLogger.d("LH_API_STATUS", "token fail");
                    break;
                default:
                    break;
            }
            MyLogger.d("LH_API_STATUS_Calendar", String.valueOf(msg.what));
        }
    };
    private Handler reportHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String message;
            JSONObject resData;
            reportSyncing = false;
            switch (msg.what) {
                case 0:
                    try {
                        // If msg.obj does not parse, the catch leaves all three cache values
                        // unchanged. If only testReport_update_time is missing, the need-to-update
                        // flag is already cleared but the update time and delete list stay as they
                        // were.
                        resData = new JSONObject(msg.obj.toString());
                        CacheTools.setReportNeedToUpdate(context, false);
                        // buildReportPayload compares this stored value against createTime divided
                        // by 1000, so later uploads carry only reports created after it.
                        CacheTools.setReportUpdateDataTime(context, resData.getLong("testReport_update_time"));
                        // Emptying the delete list makes buildReportDeletePayload return an empty
                        // array next time.
                        CacheTools.setReportDeleteItem(context, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message = "Report success!";
                    break;
                case -5:
                case -6:
                case -7:
                    if (!logoutShown) {
                        logoutShown = true;
                        checkOrUploadView.openLogoutDialog();
                    }
                    MyLogger.d("LH_API_STATUS", "token fail");
                    message = String.valueOf(msg.what);
                    break;
                default:
                    message = String.valueOf(msg.what);
                    break;
            }
            MyLogger.d("LH_API_STATUS", message);
        }
    };

    private Handler dateNoteHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dateNoteSyncing = false;
            switch (msg.what) {
                case 0:
                    // Both the cached note string and the ever flag must be cleared, since
                    // performSync starts a note upload when either is set.
                    CacheTools.setDateNoteUpdateCache(context, "");
                    CacheTools.setDateNoteUpdateEverBoolean(context, false);
                    MyLogger.d("LH_API_STATUS", "date note upload success!");
                    return;
                case -5:
                case -6:
                case -7:
                    if (!logoutShown) {
                        logoutShown = true;
                        checkOrUploadView.openLogoutDialog();
                    }
                    MyLogger.d("LH_API_STATUS", "token fail");
                    break;
                default:
                    break;
            }
            MyLogger.d("LH_API_STATUS_DATENOTE", String.valueOf(msg.what));
        }
    };

    private Handler statementCheckHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String message;
            // Cleared first, so after any result checkStatement may start another check or reopen
            // the terms screen.
            statementCheckPending = false;
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject resData = new JSONObject(msg.obj.toString());
                        int status = resData.getInt("statement_status");
                        // A non-zero statement_status opens CheckTermsActivity with that status as
                        // the status extra. Zero instead records the current time, which
                        // checkStatement uses to hold off the next fetch for 86,400,000 ms.
                        if (status != 0) {
                            Intent checkTerms = new Intent();
                            checkTerms.setClass(context, CheckTermsActivity.class);
                            Bundle b = new Bundle();
                            b.putInt("status", status);
                            checkTerms.putExtras(b);
                            context.startActivity(checkTerms);
                        } else {
                            CacheTools.setRecheckStatementVer(context, System.currentTimeMillis());
                        }
                        // Stored in both cases; while it stays non-zero, checkStatement reopens
                        // the terms screen on later calls.
                        CacheTools.setStatementCheckStatus(context, status);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message = "check statement success!";
                    break;
                case -5:
                case -6:
                case -7:
                    if (!logoutShown) {
                        logoutShown = true;
                        checkOrUploadView.openLogoutDialog();
                    }
                    MyLogger.d("LH_API_STATUS", "token fail");
                    message = String.valueOf(msg.what);
                    break;
                default:
                    message = String.valueOf(msg.what);
                    break;
            }
            MyLogger.d("LH_API_STATUS", message);
        }
    };

    private Handler statementConfirmHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Success clears the confirm flag, which is what stops checkStatement from sending
            // this request again on later calls that reach its branch.
            String message;
            switch (msg.what) {
                case 0:
                    CacheTools.setStatementIsConfirm(context, false);
                    message = "statement update success!";
                    break;
                case -5:
                case -6:
                case -7:
                    if (!logoutShown) {
                        logoutShown = true;
                        checkOrUploadView.openLogoutDialog();
                    }
                    MyLogger.d("LH_API_STATUS", "token fail");
                    message = String.valueOf(msg.what);
                    break;
                default:
                    message = String.valueOf(msg.what);
                    break;
            }
            MyLogger.d("LH_API_STATUS", message);
        }
    };

    /**
     * Converts stored cycles into start/end pairs in epoch seconds. Index 0 is read only as the
     * previous entry for index 1, so an array of length 1 gives "[]". Example: perStartDay
     * 1,700,000,000,000 ms and flowDay 5 give start_date 1,700,000,000 and end_date 1,700,000,000
     * + 4 × 86,400 = 1,700,345,600.
     */
    private String buildCalendarPayload(Context context) throws Exception {
        JSONArray json_arr_cache = new JSONArray();
        JSONArray jsonArray = LHJsonTools.getJsonObjFromSDFile("periodCycle");
        for (int i = 1; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            JSONObject json_cache = new JSONObject();
            // Values go through toString and Long.valueOf, so a non-numeric value throws
            // NumberFormatException, which performSync catches as an unbuildable payload.
            long longStart = Long.valueOf(jsonObject.get("perStartDay").toString()) / 1000;
            long longEnd = Long.valueOf(jsonObject.get("perStartDay").toString()) / 1000
                    + (Long.valueOf(jsonObject.get("flowDay").toString()) - 1) * 24 * 60 * 60;
            json_cache.put("start_date", longStart);
            json_cache.put("end_date", longEnd);

            JSONObject oldObj = jsonArray.getJSONObject((i - 1));
            long oldStart = oldObj.getLong("perStartDay") / 1000;

            // Only the immediately preceding entry is compared, so equal starts that are not
            // adjacent are both sent.
            if (longStart == oldStart) {
                // 連續月經期略過不傳
            } else {
                json_arr_cache.put(json_cache);
            }
        }
        MyLogger.d("LHCALENDAR", json_arr_cache.toString());
        return json_arr_cache.toString();
    }

    /**
     * Picks one of two sources. With the ever flag set, the cached note string is parsed and
     * re-serialized if LHUtils.isJSONValid accepts it, and otherwise an empty array is sent. With
     * the flag clear, every note with a non-zero date is rebuilt from the dataNote file.
     */
    private String buildDateNotePayload() throws Exception {
        JSONArray json_arr_cache = new JSONArray();
        if (CacheTools.getDateNoteUpdateEverBoolean(context, false)) {
            if (LHUtils.isJSONValid(CacheTools.getDateNoteUpdateCache(context, ""))) {
                json_arr_cache = new JSONArray(CacheTools.getDateNoteUpdateCache(context, ""));
            }
        } else {
            JSONArray jsonArray = LHJsonTools.getJsonObjFromSDFile("dataNote");
            JSONObject json_cache;
            for (int i = 0; i < jsonArray.length(); i++) {
                json_cache = new JSONObject();
                // Entries with date 0 are left out. Every listed key is read with getString or
                // getBoolean, so one missing key throws and no note upload happens in that
                // performSync call.
                if (jsonArray.getJSONObject(i).getLong("date") != 0L) {
                    json_cache.put("bbt", jsonArray.getJSONObject(i).getString("bbt"));
                    json_cache.put("mood", jsonArray.getJSONObject(i).getString("mood"));
                    // Local names differ from upload names: period becomes period_flow and note
                    // becomes notes.
                    json_cache.put("period_flow", jsonArray.getJSONObject(i).getString("period"));
                    json_cache.put("notes", jsonArray.getJSONObject(i).getString("note"));
                    json_cache.put("intercourse", jsonArray.getJSONObject(i).getBoolean("intercourse"));
                    json_cache.put("symptom", jsonArray.getJSONObject(i).getString("symptom"));
                    json_cache.put("medicine", jsonArray.getJSONObject(i).getString("medicine"));
                    json_cache.put("diet", jsonArray.getJSONObject(i).getString("diet"));

                    json_cache.put("blood_clot", jsonArray.getJSONObject(i).getString("blood_clot"));
                    json_cache.put("blood_color", jsonArray.getJSONObject(i).getString("blood_color"));
                    json_cache.put("ovu_symptoms", jsonArray.getJSONObject(i).getString("ovu_symptoms"));
                    json_cache.put("cervical_mucus", jsonArray.getJSONObject(i).getString("cervical_mucus"));
                    json_cache.put("vaginal", jsonArray.getJSONObject(i).getString("vaginal"));
                    json_cache.put("pregnancy", jsonArray.getJSONObject(i).getString("pregnancy"));

                    json_cache.put("bbt_source", jsonArray.getJSONObject(i).getString("bbt_source"));

                    json_cache.put("pregnancy_img", jsonArray.getJSONObject(i).getString("pregnancy_img"));
                    // The millisecond date is sent as notes_time in seconds, e.g.
                    // 1,700,000,000,000 becomes 1,700,000,000.
                    json_cache.put("notes_time", jsonArray.getJSONObject(i).getLong("date") / 1000);
                    json_arr_cache.put(json_cache);
                }
            }
        }
        return json_arr_cache.toString();
    }

    /**
     * Returns the cached delete list re-serialized as a JSON array, or "[]" when the cache holds
     * the empty string; a cached value that is not a JSON array throws JSONException.
     */
    private String buildReportDeletePayload() throws JSONException {
        JSONArray json_arr_cache = new JSONArray();
        if (!CacheTools.getReportDeleteItem(context, "").equals("")) {
            json_arr_cache = new JSONArray(CacheTools.getReportDeleteItem(context, ""));
        }
        return json_arr_cache.toString();
    }

    /**
     * Index 0 is not read, and each element is stored as a string that is parsed separately. With
     * a stored update time of 0 every report is sent; otherwise only reports whose createTime in
     * seconds is later. Example: with stored 1,700,000,000, createTime 1,700,000,500,000 ms gives
     * 1,700,000,500 and is sent, while 1,699,999,999,000 gives 1,699,999,999 and is left out.
     */
    private String buildReportPayload() throws Exception {
        JSONArray json_arr_cache = new JSONArray();
        JSONArray jsonArray = LHJsonTools.getJsonObjFromSDFile("report");
        for (int i = 1; i < jsonArray.length(); i++) {
            JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
            JSONObject json_cache = new JSONObject();
            if (CacheTools.getReportUpdateDataTime(context, 0L) == 0) {
                json_cache.put("createTime", String.valueOf(jsonObject.getLong("createTime") / 1000));
                json_cache.put("testCount", jsonObject.getString("testCount"));
                // The local result field goes out as realStatus, createTime as a string of
                // seconds, and isShow is always true.
                json_cache.put("realStatus", jsonObject.getString("result"));
                json_cache.put("modifyStatus", jsonObject.getString("modifyStatus"));
                json_cache.put("firstHighCheck", jsonObject.getString("firstHighCheck"));
                json_cache.put("firstHighTime", jsonObject.getString("firstHighTime"));
                json_cache.put("firstPeakCheck", jsonObject.getString("firstPeakCheck"));
                json_cache.put("firstPeakTime", jsonObject.getString("firstPeakTime"));
                json_cache.put("gRatio", jsonObject.getString("gRatio"));
                json_cache.put("osVer", jsonObject.getString("osVer"));
                json_cache.put("appVer", jsonObject.getString("appVer"));
                json_cache.put("device", jsonObject.getString("device"));
                json_cache.put("isShow", true);
                json_arr_cache.put(json_cache);
            } else if ((jsonObject.getLong("createTime") / 1000) > CacheTools.getReportUpdateDataTime(context, 0L)) {
                json_cache.put("createTime", String.valueOf(jsonObject.getLong("createTime") / 1000));
                json_cache.put("testCount", jsonObject.getString("testCount"));
                json_cache.put("realStatus", jsonObject.getString("result"));
                json_cache.put("modifyStatus", jsonObject.getString("modifyStatus"));
                json_cache.put("firstHighCheck", jsonObject.getString("firstHighCheck"));
                json_cache.put("firstHighTime", jsonObject.getString("firstHighTime"));
                json_cache.put("firstPeakCheck", jsonObject.getString("firstPeakCheck"));
                json_cache.put("firstPeakTime", jsonObject.getString("firstPeakTime"));
                json_cache.put("gRatio", jsonObject.getString("gRatio"));
                json_cache.put("osVer", jsonObject.getString("osVer"));
                json_cache.put("appVer", jsonObject.getString("appVer"));
                json_cache.put("device", jsonObject.getString("device"));
                json_cache.put("isShow", true);
                json_arr_cache.put(json_cache);
            }
        }
        return json_arr_cache.toString();
    }

    /**
     * Each input entry becomes one cycle object in milliseconds, appended to the array from
     * getCycleClearArray, which is then sorted by perStartDay and passed to copyToCycleArray.
     * Input must be ordered by start_date, since each period end and duration come from the next
     * entry's start.
     */
    private void rebuildCycleData(JSONArray json, Context context) throws Exception {
        JSONArray cycleArr = LHJsonTools.getCycleClearArray(context);
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);
            MyLogger.d("LHCALENDARTIME", jsonObject.get("start_date").toString());
            MyLogger.d("LHCALENDARTIME", jsonObject.get("end_date").toString());
            long longPS;
            long longFS;
            long longFE;
            long longPE;
            int intFD;
            int intCD;
            // For every entry but the last, the cycle runs to the next start. Example: starts
            // 1,700,000,000 and 1,702,419,200 s give longPE − longPS = 2,419,200,000 ms, a
            // Duration of 28. end_date 1,700,345,600 gives flowDay 345,600 / 86,400 + 1 = 5.
            if (i != json.length() - 1) {
                longPS = jsonObject.getLong("start_date") * 1000;
                longPE = json.getJSONObject((i + 1)).getLong("start_date") * 1000;
                intFD = (int) ((jsonObject.getLong("end_date") - jsonObject.getLong("start_date")) / 60 / 60 / 24) + 1;
                intCD = (int) ((longPE - longPS) / 24 / 60 / 60 / 1000);
                // The fertile window runs from 18 to 12 days before the next start. These products
                // use int arithmetic: 18 days is 1,555,200,000 ms, below Integer.MAX_VALUE, but a
                // count of 25 days or more would overflow before the subtraction.
                longFS = longPE - 18 * 24 * (60 * 60) * 1000;
                longFE = longPE - 12 * 24 * (60 * 60) * 1000;
            } else {
                // 补一个算出来的
                if (CacheTools.getAvgCycleDay(context, 28) == 0) {
                    // A stored average of 0 is replaced by 28 before use, so the last cycle does
                    // not get zero length from it; the 28 passed to the getters is only the
                    // default when nothing is stored.
                    CacheTools.setAvgCycleDay(context, 28);
                }
                longPS = jsonObject.getLong("start_date") * 1000;
                // 24L makes this product long arithmetic. Example: start 1,702,419,200 s and
                // average 28 give 1,702,419,200,000 + 2,419,200,000 = 1,704,838,400,000 ms.
                longPE = longPS + CacheTools.getAvgCycleDay(context, 28) * 24L * 60 * 60 * 1000;
                intFD = (int) ((jsonObject.getLong("end_date") - jsonObject.getLong("start_date")) / 60 / 60 / 24) + 1;
                intCD = CacheTools.getAvgCycleDay(context, 28);
                longFS = longPE - 18 * 24 * (60 * 60) * 1000;
                longFE = longPE - 12 * 24 * (60 * 60) * 1000;
            }
            JSONObject saveCycleData = new JSONObject();
            saveCycleData.put("perStartDay", longPS);
            saveCycleData.put("ferStartDay", longFS);
            saveCycleData.put("ferEndDay", longFE);
            saveCycleData.put("perEndDay", longPE);

            saveCycleData.put("flowDay", intFD);
            saveCycleData.put("Duration", intCD);
            cycleArr.put(saveCycleData);
        }
        // Sorting after the append orders the rebuilt cycles together with whatever
        // getCycleClearArray returned.
        LHJsonTools.sortJsonData(cycleArr, "perStartDay");
        MyLogger.d("LHCALENDAR", cycleArr.toString());
        LHJsonTools.copyToCycleArray(cycleArr);
        LHJsonTools.clearFutureNotePeriodData(context);
    }

    /**
     * Any exception is printed and the method returns. If it comes from rebuildCycleData, the
     * cache string was already updated, so the same input is not rebuilt on the next call.
     */
    public void syncPeriodCycles(Context context) {
        JSONArray json_arr_cache = new JSONArray();
        try {
            JSONArray jsonArray = LHJsonTools.getJsonObjFromSDFile("periodCycle");
            for (int i = 1; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONObject json_cache = new JSONObject();
                // Same start/end conversion as buildCalendarPayload, in seconds.
                long longStart = Long.valueOf(jsonObject.get("perStartDay").toString()) / 1000;
                long longEnd = Long.valueOf(jsonObject.get("perStartDay").toString()) / 1000
                        + (Long.valueOf(jsonObject.get("flowDay").toString()) - 1) * 24 * 60 * 60;
                json_cache.put("start_date", longStart);
                json_cache.put("end_date", longEnd);

                JSONObject oldObj = jsonArray.getJSONObject((i - 1));
                long oldStart = oldObj.getLong("perStartDay") / 1000;

                if (longStart == oldStart) {
                    // 連續月經期略過不傳
                } else {
                    // Future starts are left out; the comparison is in seconds, hence the division
                    // of currentTimeMillis by 1000.
                    if (longStart < (System.currentTimeMillis() / 1000)) {
                        json_arr_cache.put(json_cache);
                    }
                }
            }
            // Comparing serialized strings means any change in order or value triggers a rebuild,
            // while an unchanged list does nothing.
            if (!CacheTools.getFixCycleCache(context, "").equals(json_arr_cache.toString())) {
                CacheTools.setFixCycleCache(context, json_arr_cache.toString());
                rebuildCycleData(json_arr_cache, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkStatement() {
        // Branches are tried in order and at most one runs per call. With no stored email the
        // terms screen opens with status 3 and 3 is stored, so later calls with an email reopen it
        // through the next branch while that status stays non-zero.
        if (CacheTools.getUserInfoEmail(context, "").equals("")) {
            Intent checkTerms = new Intent();
            checkTerms.setClass(context, CheckTermsActivity.class);
            Bundle b = new Bundle();
            b.putInt("status", 3);
            checkTerms.putExtras(b);
            context.startActivity(checkTerms);
            CacheTools.setStatementCheckStatus(context, 3);
        } else if (CacheTools.getStatementCheckStatus(context, 0) != 0 && !statementCheckPending) {
            Intent checkTerms = new Intent();
            checkTerms.setClass(context, CheckTermsActivity.class);
            Bundle b = new Bundle();
            b.putInt("status", CacheTools.getStatementCheckStatus(context, 0));
            checkTerms.putExtras(b);
            context.startActivity(checkTerms);
        } else if (LHUtils.networkConnectCheck(context) && CacheTools.getStatementIsConfirm(context, false)) {
            callApi.submitSingle(context, statementConfirmHandler, CacheTools.getAccessToken(context, ""));
        } else if (LHUtils.networkConnectCheck(context) && !statementCheckPending) {
            // Recheck the statement at most once a day
            if ((CacheTools.getRecheckStatementVer(context, 0L) + 86400000L) < System.currentTimeMillis()) {
                // Set before fetchData so a second call before the reply neither fetches again nor
                // reopens the terms screen from the stored status.
                statementCheckPending = true;
                callApi.fetchData(context, statementCheckHandler, CacheTools.getAccessToken(context, ""));
            }
        }
    }

    /**
     * Does nothing without a network connection or with an empty stored email. The four uploads
     * run in this order, each in its own try, so a payload that fails to build does not stop the
     * later ones.
     */
    public void performSync() {
        if (LHUtils.networkConnectCheck(context) && !CacheTools.getUserInfoEmail(context, "").equals("")) {
            //同步個人資訊
            if (CacheTools.getUserInfoNeedToUpdate(context, false) && !userInfoSyncing) {
                userInfoSyncing = true;
                callApi.queryStatus(context, userInfoHandler, CacheTools.getAccessToken(context, ""));
            }
            //同步行事曆
            try {
                // Short-circuit && reads the file only when the update flag is set and no calendar
                // upload is in flight. Length above 1 is required because buildCalendarPayload
                // starts at index 1.
                if (CacheTools.getCalendarNeedToUpdate(context, false) && !calendarSyncing && (LHJsonTools.getJsonObjFromSDFile("periodCycle").length() > 1)) {
                    // The flag is set before the payload is built in the argument list, which is
                    // why the catch below must reset it.
                    calendarSyncing = true;
                    callApi.sendPair(context, calendarHandler, CacheTools.getAccessToken(context, ""), buildCalendarPayload(context));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // no request went out when the payload could not be built
                calendarSyncing = false;
            }
            //同步報告
            try {
                if (CacheTools.getReportNeedToUpdate(context, false) && !reportSyncing) {
                    reportSyncing = true;
                    // Both payloads are built before submitAccount runs: the report list from the
                    // file, the delete list from the cache.
                    callApi.submitAccount(context, reportHandler, CacheTools.getAccessToken(context, ""), buildReportPayload(), buildReportDeletePayload());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // no request went out when the payload could not be built
                reportSyncing = false;
            }
            //同步筆記
            try {
                // A note upload starts when the cached note string is non-empty or the ever flag
                // is set. buildDateNotePayload chooses its source from the ever flag alone, so a
                // non-empty cache with the flag clear sends notes read from the file.
                if ((!CacheTools.getDateNoteUpdateCache(context, "").equals("") && !dateNoteSyncing)
                        || (CacheTools.getDateNoteUpdateEverBoolean(context, false) && !dateNoteSyncing)) {
                    // Runs before the flag is set; if it throws, dateNoteSyncing is still false
                    // and the catch leaves it so.
                    LHJsonTools.clearNullDataToDateNoteJson();
                    dateNoteSyncing = true;
                    callApi.updatePair(context, dateNoteHandler, CacheTools.getAccessToken(context, ""), buildDateNotePayload());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // no request went out when the payload could not be built
                dateNoteSyncing = false;
            }
            // With the error flag set and Wi-Fi on, stopRequests runs before the resetRequests
            // check below, so both can run in one call.
            if (CacheTools.getErrorUpdateBoolean(context, false)) {
                if (LHUtils.isWifiEnabled(context)) {
                    callApi.stopRequests(context);
                }
            }
            // resetRequests runs on Wi-Fi, or on any connection when the stored
            // upload-by-normal-network flag is set.
            if (LHUtils.isWifiEnabled(context) || CacheTools.getUploadImageByNormalNetwork(context, false)) {
                callApi.resetRequests(context);
            }
        }
    }
}
