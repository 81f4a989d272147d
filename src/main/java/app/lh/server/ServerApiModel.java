/*
 * Sends this app's HTTP requests and returns each reply to the caller: version, board-limit,
 * buy-info and promotion lookups, login, calendar, statement, test-report and user-settings
 * updates, and uploads of files queued on external storage. Posted parameters go into a JSON
 * object, which encryptParams AES-encrypts and Base64-encodes, and buildFormBody or
 * buildMultipartBody then adds a timestamp and checksum. The interface methods answer through an
 * ApiCallback, while the other request methods fill an Android Message through handleResponse. Two
 * boolean flags let only one upload chain per queue run, and each chain calls itself again after a
 * successful upload to take the next file.
 */
package app.lh.server;

import android.content.Context;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.brilano.jni.Jni;
import com.brilano.lh.newlh.mvp.presenter.checkOrUpload.MainCheckOrUploadBridge;
import com.brilano.util.AESHelper;
import com.brilano.util.CacheTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;

import server.ApiCallback;

import urls.HealthProfileUrls;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerApiModel implements MainCheckOrUploadBridge.Model {

    /**
     * Folder name under the app's external files directory where pending error state files wait
     * for uploadErrorStates.
     */
    private final String errorStateDirName = "ErrorState";
    /**
     * Folder name under the app's external files directory holding one subfolder per kernel run,
     * which uploadKernelImages walks.
     */
    private final String kernelDirName = "LHkernel";

    /**
     * Set just before an error-state upload is enqueued and cleared in both callbacks; while it is
     * true, uploadErrorStates returns at once, so at most one upload chain runs.
     */
    private boolean uploadingErrorState = false;
    /**
     * Same guard as uploadingErrorState, for uploadKernelImages; it is set only once an
     * InputSource.png is found, so the clean-up recursion is never blocked by it.
     */
    private boolean uploadingKernel = false;


    // Replaces the encrypted "result" field with its decrypted key/value pairs.
    private String mergeDecodedResult(String str, Context context) {
        // Text that is not valid JSON skips decoding and is logged and returned as it came in.
        if (LHUtils.isJSONValid(str)) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.has("result")) {
                    // decryptResult returns "{}" for a null or undecryptable value, so in that
                    // case "result" is removed and no keys are added.
                    JSONObject jsonResult = new JSONObject(decryptResult(jsonObject.getString("result"), context));
                    jsonObject.remove("result");
                    for (Iterator<String> iter = jsonResult.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        // Values are copied with getString, so numbers and nested objects arrive
                        // as strings, and a decrypted key that also exists at top level overwrites
                        // it; e.g. {"status":0,"result":<cipher of {"name":"a"}>} becomes
                        // {"status":0,"name":"a"}.
                        jsonObject.put(key, jsonResult.getString(key));
                    }
                    // str is only reassigned here, after the merge has finished, so any exception
                    // above leaves the caller with the original text.
                    str = jsonObject.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyLogger.d("newAPITEST", str);
        return str;
    }


    /**
     * Reverses encryptParams: the Base64 input is decoded, handed to AESHelper.decrypt in the form
     * AESHelper.toHex produces, and the plaintext is returned trimmed, or "{}" when there is
     * nothing to decrypt.
     */
    private String decryptResult(String str, Context context) {
        if (str == null) {
            return "{}";
        }

        // AES key is the first 16 characters of the native key
        byte[] ecbCipher1 = Base64.decode(str, Base64.DEFAULT);
        // substring(0, 16) throws when the trimmed native key has fewer than 16 characters; the
        // exception is not caught here and reaches mergeDecodedResult's catch.
        String result = AESHelper.decrypt(Jni.getKey(context).trim().substring(0, 16), AESHelper.toHex(ecbCipher1));
        if (result == null) return "{}";
        MyLogger.d("decodeResult", result);
        return result.trim();
    }

    /**
     * Writes the given key into params as "key" first, overwriting any "key" the caller already
     * put there, so this argument is the value that is sent; params is changed in place.
     */
    private String encryptParams(String key, JSONObject params, Context context) {
        try {
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] cipher = AESHelper.encrypt(Jni.getKey(context).trim().substring(0, 16),params.toString());
        // When encryption yields null, the empty string is posted as params, and the checksum then
        // equals the timestamp alone.
        if (cipher == null) return "";
        // Base64.DEFAULT wraps output with line breaks and ends it with a newline; trim removes
        // only the leading and trailing whitespace, not the inner breaks.
        byte[] base64Cipher = Base64.encode(cipher, Base64.DEFAULT);
        String result = new String(base64Cipher).trim();
        MyLogger.d("GENERATE_PARAMS", result);
        return result;
    }

    /**
     * A new client is built for every request, with 90-second connect, read and write timeouts, so
     * a stalled server can delay a callback by up to that long per phase.
     */
    private OkHttpClient buildHttpClient() {
        return new OkHttpClient.Builder()
                .readTimeout(90, TimeUnit.SECONDS)
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();
    }


    /**
     * The timestamp is in whole seconds; e.g. a 344-character params string sent at second 1000000
     * gives checksum 1000344.
     */
    private FormBody buildFormBody(String params) {
        long timestamp = System.currentTimeMillis() / 1000;

        // checksum is the params length plus the timestamp in seconds
        return new FormBody.Builder()
                .add("params", params)
                .add("timestamp", String.valueOf(timestamp))
                .add("checksum", String.valueOf(timestamp + params.length()))
                .build();
    }

    /**
     * Carries the same three fields as buildFormBody plus the file as part "userfile" under its
     * own name, always labelled image/png whatever the file holds.
     */
    private MultipartBody buildMultipartBody(String params, File file) {
        long timestamp = System.currentTimeMillis() / 1000;

        // The file is read when the call is written out, not here, so it must still exist under
        // this name until the request is sent.
        RequestBody requestFile = RequestBody.create(file, MediaType.parse("image/png"));
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userfile", file.getName(), requestFile)
                .addFormDataPart("params", params)
                .addFormDataPart("timestamp", String.valueOf(timestamp))
                .addFormDataPart("checksum", String.valueOf(timestamp + params.length()))
                .build();
    }

    /**
     * Sets what to the server's "status", to 170 for an empty body, or to 179 when reading or
     * parsing throws (including a missing "status" key). obj always receives the merged text, and
     * the Message is sent exactly once per call.
     */
    private void handleResponse(Context context, Message msg, Response response) {
        String str = "";

        try {
            if (response.cacheResponse() != null) {
                str = response.cacheResponse().toString();
            } else {
                // string() consumes the body, so it can be read only once per response.
                str = response.body().string();
            }
            if (!str.equals("")) {
                JSONObject jsonObject = new JSONObject(str);
                msg.what = (jsonObject.getInt("status"));
            } else {
                msg.what = (170);
                MyLogger.e("EvelineServer", "Echo NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = (179);
        }
        MyLogger.d("okhttp3Result", str);
        // Runs after the try/catch, so even with what set to 179, obj carries whatever text was
        // read before the failure.
        msg.obj = (mergeDecodedResult(str, context));
        msg.sendToTarget();

    }


    @Override
    public void apiCheckAppVersion(final Context context, final ApiCallback callback) {
        JSONObject params = new JSONObject();

        try {
            params.put("product_secret", Jni.getProductSecret(context).trim());
            params.put("os_type", "Android");
            params.put("package_name", context.getPackageName());
            // The build number sent is the fixed value 120.
            params.put("app_build", 120);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the Message-based methods, no Jni key is put into params; the "key" field is the
        // value passed here.
        String encryptedParams = encryptParams("", params, context);

        Request request = new Request.Builder()
                .url(HealthProfileUrls.getApiBaseUrl(context) + "check_app_update.php")
                .method("POST", buildFormBody(encryptedParams))
                .build();

        OkHttpClient client = buildHttpClient();
        // OkHttp runs enqueue callbacks on its own background thread, so callback is not invoked
        // on the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailed("Connect Fail", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String str = "";
                try {
                    if (response.cacheResponse() != null) {
                        str = response.cacheResponse().toString();
                    } else {
                        str = response.body().string();
                    }
                    if (!str.equals("")) {
                        JSONObject jsonObject = new JSONObject(str);

                        // The status is read from the raw body before decoding; a body without
                        // "status" throws above and ends in onFailed("Fail", e).
                        String result = mergeDecodedResult(str, context);
                        MyLogger.d("okhttp3ResultForNew", result);
                        callback.onSuccess(jsonObject.getInt("status"), result);
                    } else {
                        // An empty body is reported with a null throwable, so onFailed
                        // implementations must accept null.
                        callback.onFailed("EvelineServer", null);
                        MyLogger.e("EvelineServer", "Echo NULL");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("Fail", e);
                }
                MyLogger.d("okhttp3Result", str);
            }
        });
    }

    @Override
    public void apiCheckBoardLimitList(Context context, final ApiCallback callback) {
        Request request = new Request.Builder()
                .url(HealthProfileUrls.getBoardLimitListUrl(context))
                .get()
                .build();
        OkHttpClient client = buildHttpClient();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                MyLogger.d("okhttp3Result_ByGetUrl", e.toString());
                callback.onFailed("Connect Fail", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String str = "";
                try {
                    if (response.cacheResponse() != null) {
                        str = response.cacheResponse().toString();
                    } else {
                        str = response.body().string();
                    }
                    if (!str.equals("")) {
                        // onSuccess runs inside the try, so an exception thrown from it is caught
                        // below and the same callback then also receives onFailed("Exception").
                        callback.onSuccess(0, str);
                        MyLogger.d("okhttp3Result_ByGetUrl", str);
                    } else {
                        callback.onFailed("Server Echo NULL", null);
                        MyLogger.d("EvelineServer", "Echo NULL");
                    }
                } catch (Exception e) {
                    callback.onFailed("Exception", e);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void apiCheckBuyInfoUrlNewer(Context context, final ApiCallback callback) {
        Request request = new Request.Builder()
                .url(HealthProfileUrls.getBuyInfoUrl(CacheTools.getUserZone(context, LHUtils.getCountryCode(context)), context))
                .get()
                .build();

        OkHttpClient client = buildHttpClient();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                MyLogger.d("okhttp3Result_ByGetUrl", e.toString());
                callback.onFailed("Connect Fail", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String str = "";
                try {
                    if (response.cacheResponse() != null) {
                        str = response.cacheResponse().toString();
                    } else {
                        str = response.body().string();
                    }
                    if (!str.equals("")) {
                        callback.onSuccess(0, str);
                        MyLogger.d("okhttp3Result_ByGetUrl", str);
                    } else {
                        callback.onFailed("Server Echo NULL", null);
                        MyLogger.d("EvelineServer", "Echo NULL");
                    }
                } catch (Exception e) {
                    callback.onFailed("Exception", e);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void apiCheckPromotionInfo(final Context context, final ApiCallback callback) {
        Request request = new Request.Builder()
                .url(HealthProfileUrls.getPromotionInfoUrl(
                        CacheTools.getUserZone(context, LHUtils.getCountryCode(context)),
                        TimeZone.getDefault().getID(),
                        context))
                .get()
                .build();

        OkHttpClient client = buildHttpClient();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                MyLogger.d("okhttp3Result_ByGetUrl", e.toString());
                callback.onFailed("Connect Fail", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String str = "";
                try {
                    if (response.cacheResponse() != null) {
                        str = response.cacheResponse().toString();
                    } else {
                        str = response.body().string();
                    }
                    if (!str.equals("")) {
                        callback.onSuccess(0, str);
                        MyLogger.d("okhttp3Result_ByGetUrl", str);
                    } else {
                        callback.onFailed("Server Echo NULL", null);
                        MyLogger.d("EvelineServer", "Echo NULL");
                    }
                } catch (Exception e) {
                    callback.onFailed("Exception", e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends through the Message path: a transport failure sets what to -4, and any HTTP reply goes
     * through handleResponse. The Message needs a target handler and must not have been sent
     * before, since either path sends it.
     */
    public void checkStatementVersion(final Context context, final Message message, String accessToken) {
        JSONObject params = new JSONObject();

        try {
            params.put("accessToken", accessToken);
            params.put("product_secret", Jni.getProductSecret(context).trim());
            params.put("key", Jni.getCheckStatementKey(context).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same key already put into params is passed again; encryptParams writes it back into
        // "key" with the same value.
        String encryptedParams = encryptParams(Jni.getCheckStatementKey(context).trim(), params, context);

        Request request = new Request.Builder()
                .url(HealthProfileUrls.getApiBaseUrl(context) + "user_conf/check_statementVersion.php")
                .method("POST", buildFormBody(encryptedParams))
                .build();

        OkHttpClient client = buildHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // -4 marks a transport failure, apart from the 170 and 179 set in handleResponse
                // and the statuses the server returns; obj is left unchanged here.
                message.what = (-4);
                message.sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(context, message, response);
            }
        });
    }

    public void registerOrLogin(final Context context, final Message message,
                                String username, String password, String thirdParty,
                                String accessToken) {

        JSONObject params = new JSONObject();
        try {
            params.put("username", username);
            params.put("password", password);
            params.put("third_party", thirdParty);
            params.put("mobile_name", LHUtils.getMobileName());
            params.put("device_info", LHUtils.getPlatform());
            params.put("os_type", LHUtils.getPlatformVer());
            params.put("key", Jni.getSignInOrLoginKey(context).trim());
            params.put("product_secret", Jni.getProductSecret(context).trim());
            params.put("accessToken", accessToken);
            params.put("lang", LHUtils.getLangCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encryptedParams = encryptParams(Jni.getSignInOrLoginKey(context).trim(), params, context);

        Request request = new Request.Builder()
                .url(HealthProfileUrls.getMemberBaseUrl(context) + "member/register_or_login.php")
                .method("POST", buildFormBody(encryptedParams))
                .build();

        OkHttpClient client = buildHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                message.what = (-4);
                message.sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(context, message, response);
            }
        });
    }

    /**
     * Sends the given calendar content as update_record_type "calendar", encrypted with the same
     * key as updateUserConf, and reports through the Message path.
     */
    public void updateCalendar(final Context context, final Message message, String accessToken, String updateRecordContent) {
        JSONObject params = new JSONObject();
        try {
            params.put("accessToken", accessToken);
            params.put("product_secret", Jni.getProductSecret(context).trim());
            params.put("update_record_type", "calendar");
            params.put("update_record_content", updateRecordContent);
            params.put("key", Jni.getUpdateUserInfoKey(context).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encryptedParams = encryptParams(Jni.getUpdateUserInfoKey(context).trim(), params, context);

        Request request = new Request.Builder()
                .url(HealthProfileUrls.getApiBaseUrl(context) + "user_conf/update_calendar.php")
                .method("POST", buildFormBody(encryptedParams))
                .build();

        OkHttpClient client = buildHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                message.what = (-4);
                message.sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(context, message, response);
            }
        });
    }

    /**
     * Sends the notes string under its own key and endpoint; replies follow the Message path.
     */
    public void updateCalendarNotes(final Context context, final Message message, String accessToken, String calendarNotes) {
        JSONObject params = new JSONObject();
        try {
            params.put("accessToken", accessToken);
            params.put("product_secret", Jni.getProductSecret(context).trim());
            params.put("calendar_notes", calendarNotes);
            params.put("key", Jni.getDataNoteKey(context).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encryptedParams = encryptParams(Jni.getDataNoteKey(context).trim(), params, context);

        Request request = new Request.Builder()
                .url(HealthProfileUrls.getApiBaseUrl(context) + "user_conf/update_calendar_notes.php")
                .method("POST", buildFormBody(encryptedParams))
                .build();

        OkHttpClient client = buildHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                message.what = (-4);
                message.sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(context, message, response);
            }
        });
    }

    /**
     * Sends only the token and product secret to the statement endpoint; replies follow the
     * Message path.
     */
    public void updateUserStatement(final Context context, final Message message, String accessToken) {
        JSONObject params = new JSONObject();
        try {
            params.put("accessToken", accessToken);
            params.put("product_secret", Jni.getProductSecret(context).trim());
            params.put("key", Jni.getUpdateStatementKey(context).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encryptedParams = encryptParams(Jni.getUpdateStatementKey(context).trim(), params, context);
        Request request = new Request.Builder()
                .url(HealthProfileUrls.getApiBaseUrl(context) + "user_conf/update_user_statement.php")
                .method("POST", buildFormBody(encryptedParams))
                .build();

        OkHttpClient client = buildHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                message.what = (-4);
                message.sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(context, message, response);
            }
        });
    }

    public void updateTestReport(final Context context, final Message message, String accessToken,
                          String updateReportContentInsert, String updateReportContentDelete) {
        JSONObject params = new JSONObject();
        try {
            params.put("accessToken", accessToken);
            params.put("product_secret", Jni.getProductSecret(context).trim());
            params.put("update_report_content_insert", updateReportContentInsert);
            params.put("update_report_content_delete", updateReportContentDelete);
            params.put("key", Jni.getUpdateTestReportKey(context).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encryptedParams = encryptParams(Jni.getUpdateTestReportKey(context).trim(), params, context);

        Request request = new Request.Builder()
                .url(HealthProfileUrls.getApiBaseUrl(context) + "product_log/update_test_report.php")
                .method("POST", buildFormBody(encryptedParams))
                .build();

        // Logs the wall-clock time in milliseconds just before the request is enqueued.
        Log.d("setTime", ":" + System.currentTimeMillis());

        OkHttpClient client = buildHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                message.what = (-4);
                message.sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(context, message, response);
            }
        });
    }

    /**
     * Collects the profile from cached values, each with its own default (weight and height 0.0,
     * age 1, period 5 days, cycle 28 days, min and max 0, empty zone and token), and sends it
     * through the Message path.
     */
    public void updateUserConf(final Context context, final Message message, String accessToken) {
        JSONObject params = new JSONObject();

        try {
            JSONObject userInfoObject = new JSONObject();
            userInfoObject.put("weight", CacheTools.getUserInfoWeight(context, 0.0F));
            userInfoObject.put("height", CacheTools.getUserInfoHeight(context, 0.0F));
            userInfoObject.put("age", CacheTools.getUserInfoAge(context, 1));
            userInfoObject.put("ttc", CacheTools.getUserInfoTTC(context, 0));
            userInfoObject.put("avg_period_day", CacheTools.getAvgPeriodDay(context, 5));
            userInfoObject.put("avg_cycle_day", CacheTools.getAvgCycleDay(context, 28));
            userInfoObject.put("avg_cycle_day_max", CacheTools.getAvgCycleDayMax(context, 0));
            userInfoObject.put("avg_cycle_day_min", CacheTools.getAvgCycleDayMin(context, 0));
            userInfoObject.put("region", CacheTools.getUserZone(context, ""));
            userInfoObject.put("notification", CacheTools.getNotificationToken(context, ""));

            params.put("accessToken", accessToken);
            params.put("product_secret", Jni.getProductSecret(context).trim());
            params.put("update_record_type", "UserInfo");
            // The nested object is sent as JSON text inside the encrypted JSON, not as a nested
            // object.
            params.put("update_record_content", userInfoObject.toString());
            params.put("key", Jni.getUpdateUserInfoKey(context).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encryptedParams = encryptParams(Jni.getUpdateUserInfoKey(context).trim(), params, context);

        Request request = new Request.Builder()
                .url(HealthProfileUrls.getApiBaseUrl(context) + "user_conf/update_user_conf.php")
                .method("POST", buildFormBody(encryptedParams))
                .build();

        OkHttpClient client = buildHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                message.what = (-4);
                message.sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(context, message, response);
            }
        });
    }


    // Uploads the first pending error state file, then continues with the next one on success.
    public void uploadErrorStates(final Context context) {
        // Returns while an upload is in flight; the chain resumes only from the success branch
        // below or a later call.
        if (uploadingErrorState) return;

        String errorStateDirPath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + errorStateDirName;
        File errorStateDir = new File(errorStateDirPath);

        if (errorStateDir.isDirectory()) {
            // File.list gives no order, so "first" is whatever entry the file system returns
            // first.
            String[] errorStates = errorStateDir.list();

            if (errorStates.length > 0) {
                uploadingErrorState = true;
                File file = new File(errorStateDir, errorStates[0]);


                // No "key" is put here; encryptParams adds it from getErrorMsgKey.
                JSONObject params = new JSONObject();
                try {
                    params.put("username", CacheTools.getUserInfoEmail(context, ""));
                    params.put("third_party", "none");
                    params.put("msg_remark", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String encryptedParams = encryptParams(Jni.getErrorMsgKey(context).trim(), params, context);

                Request request = new Request.Builder()
                        .url(HealthProfileUrls.getApiBaseUrl(context) + "upload_error_msg.php")
                        .method("POST", buildMultipartBody(encryptedParams, file))
                        .build();

                OkHttpClient client = buildHttpClient();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        // A failed connection deletes nothing, so the next call retries the same
                        // file.
                        uploadingErrorState = false;
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Cleared before the recursive call below, otherwise the guard at the top
                        // would stop the next upload.
                        uploadingErrorState = false;

                        String str = "";
                        try {
                            if (response.cacheResponse() != null) {
                                str = response.cacheResponse().toString();
                            } else {
                                str = response.body().string();
                            }
                            if (!str.equals("")) {
                                JSONObject jsonObject = new JSONObject(str);
                                // Only status 0 deletes the file and moves on; any other status or
                                // an unparsable body leaves the file and ends the chain until the
                                // next call.
                                if (jsonObject.getInt("status") == 0) {
                                    file.delete();
                                    CacheTools.setErrorUpdateBoolean(context, false);
                                    uploadErrorStates(context);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }


    // Uploads the input image of the first kernel folder; folders with at most one file are cleaned up instead.
    public void uploadKernelImages(final Context context) {

        // Returns while an image upload is in flight.
        if (uploadingKernel) return;

        String featureDirectoryPath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + kernelDirName;
        final File featureDirectory = new File(featureDirectoryPath);
        if (!featureDirectory.exists() || !featureDirectory.isDirectory()) {
            return;
        }

        String[] strings = featureDirectory.list();

        // The first listed entry is handled as a folder, and its name is later sent as
        // create_utc_time.
        if (strings.length > 0) {
            final String featureName = strings[0];
            final File featureFile = new File(featureDirectory, featureName);

            if (featureFile.exists()) {

                // A folder with one entry has that entry deleted but stays, now empty; when it is
                // listed first again, the recursive call finds zero entries and deletes the
                // folder.
                if (featureFile.list().length <= 1) {
                    if (featureFile.list().length == 0) {
                        featureFile.delete();
                    } else {
                        String[] strings1 = featureFile.list();
                        for (String string : strings1) {
                            File file = new File(featureFile, string);
                            file.delete();
                        }
                    }
                    // The recursion runs before uploadingKernel is set, so clean-up can go on
                    // through several folders in one call.
                    uploadKernelImages(context);
                    return;
                }


                String resultRatio = "";
                File file = new File(featureFile, "InputSource.png");
                // A folder with two or more entries but no InputSource.png does nothing, and the
                // chain stops there.
                if (file.exists()) {
                    uploadingKernel = true;
                    File file1 = new File(featureFile, "Result.txt");
                    if (file1.exists()) {
                        String strg = LHTools.getStringFromFile(file1);
                        String[] ratioParts = strg.split("G Ratio:");
                        if (ratioParts.length > 1) {
                            // E.g. Result.txt containing "G Ratio: 1.25" splits into a second part
                            // " 1.25", which becomes "1_25"; only the text between the first and
                            // any second marker is kept.
                            resultRatio = ratioParts[1].trim().replace(".", "_");
                        }
                    }

                    // With featureName "F" and ratio "1_25", the upload is named
                    // "F_1_25_InputSource.png", so the ratio travels in the file name.
                    file1 = new File(featureFile, featureName + "_" + resultRatio + "_InputSource.png");
                    // Both callbacks rename the file back to InputSource.png when the upload does
                    // not succeed, so a later run finds it again.
                    file.renameTo(file1);

                    JSONObject params = new JSONObject();
                    try {
                        params.put("username", CacheTools.getUserInfoEmail(context, ""));
                        params.put("third_party", "none");
                        params.put("msg_remark", "");
                        params.put("create_utc_time", featureName);
                        params.put("key", Jni.getImgMsgKey(context).trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String encryptedParams = encryptParams(Jni.getImgMsgKey(context).trim(), params, context);

                    // A final copy of file1, which was reassigned above, so the anonymous callback
                    // can capture it.
                    final File multipartFile = file1;
                    Request request = new Request.Builder()
                            .url(HealthProfileUrls.getApiBaseUrl(context) + "upload_lh_msg.php")
                            .method("POST", buildMultipartBody(encryptedParams, file1))
                            .build();

                    OkHttpClient client = buildHttpClient();
                    client.newCall(request).enqueue(new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            multipartFile.renameTo(file);
                            uploadingKernel = false;
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Cleared before the success branch recurses, so the next folder is
                            // not blocked by the guard.
                            uploadingKernel = false;
                            String str = "";
                            try {
                                if (response.cacheResponse() != null) {
                                    str = response.cacheResponse().toString();
                                } else {
                                    str = response.body().string();
                                }
                                if (!str.equals("")) {
                                    JSONObject jsonObject = new JSONObject(str);
                                    if (jsonObject.getInt("status") == 0) {
                                        // Only the uploaded image is deleted; e.g. a folder left
                                        // holding just Result.txt has that file and then the empty
                                        // folder removed by the next recursive calls, if it is
                                        // listed first again.
                                        multipartFile.delete();
                                        CacheTools.setErrorUpdateBoolean(context, false);
                                        uploadKernelImages(context);
                                    } else {
                                        // A non-zero status restores the name and ends the chain
                                        // without recursing.
                                        multipartFile.renameTo(file);
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A read or parse failure also restores the name, leaving the
                                // folder as it was for the next call.
                                multipartFile.renameTo(file);
                            }
                        }
                    });
                }
            }
        }
    }
}
