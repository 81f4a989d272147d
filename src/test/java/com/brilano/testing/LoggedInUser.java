package com.brilano.testing;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilano.lh.newlh.home.innerFragment.singleton.HomeClickPageSingleton;
import com.brilano.lh.newlh.item.api.BaseResponse;
import com.brilano.lh.newlh.item.api.LoginTokenItem;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModel;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

import app.lh.server.ServerApiModel;
import repository.ClinicRepository;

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

    /**
     * Uploads two five-day periods that started 33 and 5 days ago, a temperature of 36.55 °C
     * yesterday and one LH result (level 1 low, 2 high, 3 peak; time in seconds) for the
     * logged-in user, then restores them on the phone as the email login does and starts on the
     * home tab, as the login's welcome page leaves it.
     */
    public static void uploadRecentData(Context context, long reportTime, int level) {
        String token = CacheTools.getAccessToken(context, "");
        long today = LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()) / 1000;
        ServerApiModel server = new ServerApiModel();
        send(message -> server.updateCalendar(context, message, token, "[{\"start_date\":" + (today - 33 * 86400)
                + ",\"end_date\":" + (today - 29 * 86400) + "},{\"start_date\":" + (today - 5 * 86400)
                + ",\"end_date\":" + (today - 86400) + "}]"));
        send(message -> server.updateCalendarNotes(context, message, token, "[{\"period_flow\":\"0\",\"intercourse\":false,"
                + "\"notes\":\"\",\"bbt\":\"36.55\",\"notes_time\":" + (today - 86400) + "}]"));
        send(message -> server.updateTestReport(context, message, token, "[{\"createTime\":\"" + reportTime
                + "\",\"testCount\":\"1\",\"realStatus\":\"" + level + "\",\"modifyStatus\":\"" + level
                + "\",\"gRatio\":\"0.85\"}]", "[]"));
        LoginAndForgetPwdViewModel login = new LoginAndForgetPwdViewModel((Application) context.getApplicationContext(),
                new ClinicRepository(), new Apis(context));
        login.onGetUserInformation(CacheTools.getUserInfoEmail(context, ""), token);
        Phone.waitFor(() -> login.getGetUserInfoStatus().getValue() != null);
        HomeClickPageSingleton.getInstance().clearCache();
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

    /** What the server holds for the user: its record in the server's saved state. */
    public static JsonObject onServer(File serverDataDir, String name) throws Exception {
        String state = new String(Files.readAllBytes(new File(serverDataDir, "store.json").toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(state).getAsJsonObject().getAsJsonObject("users").getAsJsonObject(name);
    }
}
