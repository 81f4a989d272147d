package com.brilano.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.brilano.jni.Jni;
import com.brilano.util.AESHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import urls.HealthProfileUrls;

/**
 * The server rules the account, sync and chat jobs rest on, called with params built as the app
 * builds them (AESHelper, Jni keys, HealthProfileUrls).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubServerTest {
    private static final String MAIL = "user@example.com";

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private JSONObject call(String path, String key, Object... fields) throws Exception {
        JSONObject json = new JSONObject().put("product_secret", Jni.getProductSecret(context)).put("key", key);
        for (int i = 0; i < fields.length; i += 2) {
            json.put((String) fields[i], fields[i + 1]);
        }
        String aes = Jni.getKey(context).substring(0, 16);
        String params = new String(Base64.encode(AESHelper.encrypt(aes, json.toString()), Base64.DEFAULT)).trim();
        long now = System.currentTimeMillis() / 1000L;
        FormBody form = new FormBody.Builder().add("params", params).add("timestamp", String.valueOf(now))
                .add("checksum", String.valueOf(params.length() + now)).build();
        Request request = new Request.Builder().url(HealthProfileUrls.getUserBaseUrl(context) + path).post(form).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            if (reply.has("result")) {
                String hex = AESHelper.toHex(Base64.decode(reply.getString("result"), Base64.DEFAULT));
                reply.put("result", new JSONObject(AESHelper.decrypt(aes, hex)));
            }
            return reply;
        }
    }

    private JSONObject login(String password) throws Exception {
        return call("member/register_or_login.php", Jni.getSignInOrLoginKey(context),
                "username", MAIL, "password", password, "third_party", "none", "accessToken", "LH_token");
    }

    private String token() throws Exception {
        return login("secret1").getJSONObject("result").getString("accessToken");
    }

    @Test
    public void passwords() throws Exception {
        assertEquals(-998, login("short").getInt("status"));
        assertEquals(0, login("secret1").getInt("status"));
        assertEquals(-1, login("secret2").getInt("status"));
        String reset = Jni.getResetPwdKey(context);
        assertEquals(-1, call("member/reset_password.php", reset, "mail", "other@example.com", "password", "secret2").getInt("status"));
        assertEquals(0, call("member/reset_password.php", reset, "mail", MAIL, "password", "secret2").getInt("status"));
        assertEquals(-1, login("secret1").getInt("status"));
        assertEquals(0, login("secret2").getInt("status"));
    }

    @Test
    public void mailCodeIsMailedOnceInTwoMinutes() throws Exception {
        assertEquals(-2, call("mail/mail_verification.php", "", "mail", MAIL, "mode", "reset_pw").getInt("status"));
        JSONObject sent = call("mail/mail_verification.php", "", "mail", MAIL, "mode", "registration", "lang", "en");
        assertEquals(0, sent.getInt("status"));
        assertTrue(sent.getString("key").matches("[0-9]{6}"));
        File[] mails = new File(server.dataDir, "outbox").listFiles();
        assertTrue(new String(Files.readAllBytes(mails[0].toPath()), "UTF-8").contains(sent.getString("key")));
        assertEquals(-1, call("mail/mail_verification.php", "", "mail", MAIL, "mode", "registration").getInt("status"));
        token();
        assertEquals(-2, call("mail/mail_verification.php", "", "mail", "new@example.com", "mode", "forgetting_rights").getInt("status"));
        assertEquals(0, call("mail/mail_verification.php", "", "mail", MAIL, "mode", "reset_pw").getInt("status"));
    }

    @Test
    public void tokenAndKeyChecks() throws Exception {
        String userInfo = Jni.getUserInfoKey(context);
        assertEquals(-5, call("user_conf/get_user_conf.php", userInfo, "accessToken", "not-a-token").getInt("status"));
        String token = token();
        assertEquals(-2, call("user_conf/get_user_conf.php", "", "accessToken", token).getInt("status"));
        assertEquals(0, call("user_conf/get_user_conf.php", userInfo, "accessToken", token).getInt("status"));
        assertEquals(0, call("forgetting_rights/commit_action.php", Jni.getForgettingRightKey(context), "accessToken", token).getInt("status"));
        assertEquals(-5, call("user_conf/get_user_conf.php", userInfo, "accessToken", token).getInt("status"));
        assertEquals(-1, call("member/valid_username.php", "", "username", MAIL).getInt("status"));
    }

    @Test
    public void syncedDataComesBackAsTheRestoreReadsIt() throws Exception {
        String token = token();
        call("user_conf/update_calendar_notes.php", Jni.getDataNoteKey(context), "accessToken", token, "calendar_notes",
                "[{\"bbt\":\"36.5\",\"mood\":\"[]\",\"period_flow\":\"2\",\"notes\":\"n\",\"intercourse\":true,\"notes_time\":1700000000}]");
        call("user_conf/update_calendar.php", Jni.getUpdateUserInfoKey(context), "accessToken", token, "update_record_content",
                "[{\"start_date\":1702419200,\"end_date\":1702764800},{\"start_date\":1700000000,\"end_date\":1700345600}]");
        String report = "[{\"createTime\":\"1700000100\",\"testCount\":\"2\",\"realStatus\":\"3\",\"modifyStatus\":\"3\",\"gRatio\":\"0.95\"}]";
        JSONObject saved = call("product_log/update_test_report.php", Jni.getUpdateTestReportKey(context),
                "accessToken", token, "update_report_content_insert", report, "update_report_content_delete", "[]");
        assertEquals(1700000100L, saved.getJSONObject("result").getLong("testReport_update_time"));

        JSONObject info = call("user_conf/get_user_conf.php", Jni.getUserInfoKey(context), "accessToken", token)
                .getJSONObject("result").getJSONArray("UserInfo").getJSONObject(0);
        JSONObject note = new JSONArray(info.getString("calendar_notes_data")).getJSONObject(0);
        assertEquals(1, note.getInt("intercourse"));
        assertEquals(2, note.getInt("period_flow"));
        assertEquals(1700000000L, Long.parseLong(note.getString("notes_time")));
        JSONObject restored = new JSONArray(info.getString("report_data")).getJSONObject(0);
        assertEquals(1700000100L, restored.getLong("create_utc_time"));
        assertEquals(3, restored.getInt("real_value"));
        assertEquals(1700000000L, new JSONArray(info.getString("calendar")).getJSONObject(0).getLong("start_date"));

        call("product_log/update_test_report.php", Jni.getUpdateTestReportKey(context), "accessToken", token,
                "update_report_content_insert", "", "update_report_content_delete", "[{\"createTime\":\"1700000100\"}]");
        info = call("user_conf/get_user_conf.php", Jni.getUserInfoKey(context), "accessToken", token)
                .getJSONObject("result").getJSONArray("UserInfo").getJSONObject(0);
        assertEquals(0, new JSONArray(info.getString("report_data")).length());
    }

    @Test
    public void chatStopsAtTheDailyLimit() throws Exception {
        String token = token();
        String key = Jni.getForgettingRightKey(context);
        JSONObject quota = call("ChatGPT/check_ask.php", key, "accessToken", token, "timezone", "").getJSONObject("result").getJSONObject("result");
        for (int i = 0; i < quota.getInt("chat_limit"); i++) {
            assertEquals(0, call("ChatGPT/ask_eveline.php", key, "accessToken", token, "chat_q", "What does a peak result mean?", "timezone", "").getInt("status"));
        }
        JSONObject refused = call("ChatGPT/ask_eveline.php", key, "accessToken", token, "chat_q", "And high?", "timezone", "");
        assertEquals(-1, refused.getInt("status"));
        assertEquals("Error_001", refused.getJSONObject("result").getString("error_code"));
        quota = call("ChatGPT/check_ask.php", key, "accessToken", token, "timezone", "").getJSONObject("result").getJSONObject("result");
        assertEquals(quota.getInt("chat_limit"), quota.getInt("chat_cnt"));
    }
}
