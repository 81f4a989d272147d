package com.brilano.testing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilano.lh.newlh.item.api.BaseResponse;
import com.brilano.lh.newlh.item.api.LoginTokenItem;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.util.CacheTools;
import com.google.gson.Gson;

import java.util.function.Consumer;

import app.lh.server.ServerApiModel;

/**
 * A user whose account and data the in-process replacement server holds, made through the app's
 * own calls (Apis, ServerApiModel) and logged in on the phone as the login pages store a login.
 */
public final class LoggedInUser {
    public static final String EMAIL = "user@example.com";
    public static final String PASSWORD = "secret1";
    /** The uploaded data: a 30-day average cycle, two cycles, a day note and a test report (seconds). */
    public static final int CYCLE_DAYS = 30;
    public static final long CYCLE_START = 1702419200L;
    public static final long NOTE_TIME = 1702505600L;
    public static final long REPORT_TIME = 1702592000L;

    private LoggedInUser() {
    }

    /**
     * Creates the account on the server (register_or_login) unless it exists, then stores its
     * tokens, name and login flag in the app's cache.
     */
    public static void logIn(Context context, String name, String password) {
        Apis apis = new Apis(context);
        BaseResponse reply = apis.onApiLoginOrSignIn(context, name, password, Apis.LOGIN_TOKEN).blockingFirst();
        if (reply.getStatus() != 0) {
            throw new AssertionError("login refused: " + reply.getStatus());
        }
        LoginTokenItem tokens = new Gson().fromJson(apis.decodeResult(reply.getResult(), context), LoginTokenItem.class);
        CacheTools.setAccessToken(context, tokens.getAccessToken());
        CacheTools.setRefreshToken(context, tokens.getRefreshToken());
        CacheTools.setUserInfoEmail(context, name);
        CacheTools.setUserBasicLoginStatus(context, true);
    }

    /**
     * Uploads the profile, cycles, note and report above for the logged-in user, through the
     * app's own upload calls.
     */
    public static void uploadData(Context context) {
        String token = CacheTools.getAccessToken(context, "");
        CacheTools.setAvgCycleDay(context, CYCLE_DAYS);
        ServerApiModel server = new ServerApiModel();
        send(message -> server.updateUserConf(context, message, token));
        send(message -> server.updateCalendar(context, message, token, "[{\"start_date\":" + (CYCLE_START - 30 * 86400)
                + ",\"end_date\":" + (CYCLE_START - 26 * 86400) + "},{\"start_date\":" + CYCLE_START
                + ",\"end_date\":" + (CYCLE_START + 4 * 86400) + "}]"));
        send(message -> server.updateCalendarNotes(context, message, token, "[{\"period_flow\":\"2\",\"intercourse\":false,"
                + "\"notes\":\"cramps\",\"bbt\":\"36.5\",\"notes_time\":" + NOTE_TIME + "}]"));
        send(message -> server.updateTestReport(context, message, token, "[{\"createTime\":\"" + REPORT_TIME
                + "\",\"testCount\":\"1\",\"realStatus\":\"3\",\"modifyStatus\":\"3\",\"gRatio\":\"0.9\"}]", "[]"));
    }

    private static void send(Consumer<Message> call) {
        int[] status = {Integer.MIN_VALUE};
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            status[0] = message.what;
            return true;
        });
        call.accept(handler.obtainMessage());
        Phone.waitFor(() -> status[0] != Integer.MIN_VALUE);
        if (status[0] != 0) {
            throw new AssertionError("upload refused: " + status[0]);
        }
    }
}
