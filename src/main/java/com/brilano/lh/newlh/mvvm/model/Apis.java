/*
 * Builds encrypted requests for three Retrofit services (user, product and common) and returns
 * each call as an RxJava Observable. Every call method fills a JSONObject and passes it to
 * generateParams, which sets a "key" field, AES-encrypts the JSON with the first 16 characters of
 * Jni.getKey and Base64-encodes the result. That string is sent as "params" together with a Unix
 * timestamp in seconds and a checksum equal to the params length plus that timestamp. decodeResult
 * reverses the Base64 and AES steps with the same 16-character key. The three service proxies are
 * built once in the constructor and shared by every call.
 */
package com.brilano.lh.newlh.mvvm.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.brilano.jni.Jni;
import com.brilano.lh.newlh.item.api.BaseResponse;
import com.brilano.lh.newlh.item.server.share.ShareInfoItem;
import com.brilano.util.AESHelper;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;

import urls.HealthProfileUrls;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Apis {
    private Context mContext;
    /**
     * Each call method below sends through exactly one of these three proxies, chosen by which
     * base URL hosts its endpoint; all three are set in the constructor and never reassigned.
     */
    private ApiUserInterface mApiUser;
    private ApiProductInterface mApiProduct;
    private ApiCommonInterface mApiCommon;
    public static final String LOGIN_TOKEN = "LH_token";

    public enum mail_verification_mode {
        registration,
        reset_pw,
        forgetting_rights
    }

    /**
     * The three builders differ only in base URL, read from HealthProfileUrls, and in the
     * interface they create. Each gets its own OkHttpClient from getClient, Gson to convert
     * bodies, and the RxJava2 call adapter so interface methods can return Observable. mContext is
     * assigned first because the base URL lookups read it.
     */
    public Apis(Context context) {
        mContext = context;
        mApiUser =
                new Retrofit.Builder()
                        .baseUrl(HealthProfileUrls.getUserBaseUrl(mContext))
                        .client(getClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(ApiUserInterface.class);
        mApiProduct =
                new Retrofit.Builder()
                        .baseUrl(HealthProfileUrls.getProductBaseUrl(mContext))
                        .client(getClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(ApiProductInterface.class);
        mApiCommon =
                new Retrofit.Builder()
                        .baseUrl(HealthProfileUrls.getCommonBaseUrl(mContext))
                        .client(getClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(ApiCommonInterface.class);
    }

    /**
     * Inverse of generateParams: the response text is Base64-decoded, rewritten as hex, and
     * decrypted with the same 16-character key. A null input returns an empty string before any
     * key or decoding work is done.
     */
    private String decodeResultByAES(String s, Context context) {
        if (s == null) return "";
        // Uses the same key derivation as generateParams; if the trimmed Jni key is shorter than
        // 16 characters, substring throws StringIndexOutOfBoundsException.
        String jniKey = Jni.getKey(context).trim().substring(0, 16);
        //info Base64 to AES hex before decrypting
        String aesHexString = AESHelper.toHex(Base64.decode(s, Base64.DEFAULT));
        // AESHelper.decrypt receives the hex form, not the raw bytes, so the toHex step above must
        // stay.
        String decodedResult = AESHelper.decrypt(jniKey, aesHexString);
        // A null from decrypt becomes an empty string, so neither this method nor decodeResult
        // ever returns null.
        if (decodedResult == null) return "";
        // Only the length is logged, so the decrypted text does not reach the log.
        MyLogger.d("decodeResult", "length=" + decodedResult.length());
        return decodedResult.trim();
    }

    /**
     * Sets genKey as the "key" field, replacing any "key" the caller already put there, then
     * encrypts and encodes the whole JSON text. Callers pass either a per-endpoint Jni key or an
     * empty string. The returned string is both the request's "params" value and the basis of its
     * checksum.
     */
    private String generateParams(String genKey, JSONObject jsonObject, Context context) {
        //info put key in json object
        try {
            jsonObject.put("key", genKey);
        } catch (JSONException e) {
            // A failed put is only printed; encryption still runs on the object as it stands.
            e.printStackTrace();
        }
        //info generate params
        byte[] encrypted = AESHelper.encrypt(Jni.getKey(context).trim().substring(0, 16), jsonObject.toString());
        // When encryption yields null, params is empty, so callers' checksums reduce to the bare
        // timestamp.
        if (encrypted == null) return "";
        // Base64.DEFAULT wraps lines and ends with a newline. trim only strips the ends, so line
        // breaks inside the text stay and count toward params.length() in the checksum.
        byte[] encoded = Base64.encode(encrypted, Base64.DEFAULT);
        String result = new String(encoded).trim();
        MyLogger.d("GENERATE_PARAMS", result);
        return result;
    }


    /**
     * Called once per Retrofit instance in the constructor, so each service has its own client.
     * Reading, connecting and writing may each take up to 90 seconds before the call fails.
     */
    private OkHttpClient getClient() {
        return new OkHttpClient.Builder()
                .readTimeout(90, TimeUnit.SECONDS)
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();
    }

    //    info aes decode method is here
    public String decodeResult(String tobeDecode, Context context) {
        // Thin public wrapper over decodeResultByAES; the result is never null, and it is empty
        // for null input or a failed decryption.
        String finalResult = decodeResultByAES(tobeDecode, context);
        // Logs the length only, not the decoded content.
        MyLogger.d("newAPITEST", "length=" + finalResult.length());
        return finalResult;
    }

    /**
     * Appends Jni.getPhoneKey to the phone string and hashes the result with getMD5. It returns 32
     * lowercase hex characters, or an empty string if MD5 or UTF-8 is unavailable.
     */
    public String encodePhonePassword(String phone, Context context) {
        String hashResult = getMD5(phone + Jni.getPhoneKey(context));
        hashResult = hashResult.trim();
        MyLogger.d("encodePhonePassword", "length=" + hashResult.length());
        return hashResult;
    }

    /**
     * Hashes the UTF-8 bytes of the input and builds the hex text two characters per byte, which
     * gives 32 characters for MD5's 16 bytes.
     */
    private String getMD5(String toHash) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(toHash.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte anArray : array) {
                // Masking turns Java's signed byte into 0 to 255; for example byte -1 becomes 255
                // and is printed as "ff".
                int b = anArray & 0xff;
                // Pads values under 16 so each byte takes two characters; byte 10 becomes "0a"
                // instead of "a", which keeps the total length at 32.
                if (b < 0x10) sb.append('0');
                sb.append(Integer.toHexString(b));
            }
            String md5res = sb.toString();
            return md5res;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when the try block threw; callers get an empty string rather than an
        // exception.
        return "";
    }

    /**
     * Email/password login or sign-up on the user service. The JSON carries the credentials,
     * device details from LHUtils, the product secret and the language, and it is encrypted with
     * the sign-in/login key.
     */
    public Observable<BaseResponse> onApiLoginOrSignIn(Context context, String acc, String pwd, String thirdParty) {
        // All timestamps in this class are Unix seconds, not milliseconds; the same value is used
        // in the checksum.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", acc);
            jsonObject.put("password", pwd);
            // third_party is always "none" here; the thirdParty argument goes into the accessToken
            // field instead.
            jsonObject.put("third_party", "none");
            jsonObject.put("mobile_name", LHUtils.getMobileName());
            jsonObject.put("device_info", LHUtils.getPlatform());
            jsonObject.put("os_type", LHUtils.getPlatformVer());
            // The same sign-in key is passed again to generateParams below, which rewrites this
            // field with an identical value.
            jsonObject.put("key", Jni.getSignInOrLoginKey(context).trim());
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("accessToken", thirdParty);
            jsonObject.put("lang", LHUtils.getLangCode());
        } catch (Exception e) {
            // Any failure while filling the JSON is only printed; the request still goes out with
            // whatever fields were set.
            e.printStackTrace();
        }
        String params = generateParams(Jni.getSignInOrLoginKey(context).trim(), jsonObject, context);
        // The checksum adds the params length to the timestamp; for example params of 64
        // characters at timestamp 1000000 gives "1000064".
        return mApiUser.postApiCommonLoginEveline(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /**
     * Same flow as onApiLoginOrSignIn, but it uses the phone-number endpoint and marks the third
     * party as "firebase".
     */
    public Observable<BaseResponse> onApiPhoneNumberLoginOrSignIn(Context context, String phoneNumber, String firebaseToken, String thirdParty) {
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", phoneNumber);
            // The Firebase token travels in the password field, and the phone number in username.
            jsonObject.put("password", firebaseToken);
            jsonObject.put("third_party", "firebase");
            jsonObject.put("mobile_name", LHUtils.getMobileName());
            jsonObject.put("device_info", LHUtils.getPlatform());
            jsonObject.put("os_type", LHUtils.getPlatformVer());
            jsonObject.put("key", Jni.getSignInOrLoginKey(context).trim());
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("accessToken", thirdParty);
            jsonObject.put("lang", LHUtils.getLangCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = generateParams(Jni.getSignInOrLoginKey(context).trim(), jsonObject, context);
        return mApiUser.postApiPhoneNumberLoginEveline(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * accessToken
     */
    public Observable<BaseResponse> onApiGetUserInfo(Context context, String accessToken) {
        // Requests user information from the product service. It sends the access token, the
        // product secret and the update record type "UserInfo", encrypted with the user-info key.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("update_record_type", "UserInfo");
            // Set here and again by generateParams with the same user-info key, so the final value
            // is unchanged.
            jsonObject.put("key", Jni.getUserInfoKey(context).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = generateParams(Jni.getUserInfoKey(context).trim(), jsonObject, context);
        return mApiProduct.postGetUserInformation(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * accessToken
     */
    public Observable<BaseResponse> onApiForgettingRightCommitAction(Context context, String accessToken) {
        // Sends the forgetting-right request to the user service. The JSON holds only the token
        // and the product secret, and generateParams adds the forgetting-right key as "key".
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = generateParams(Jni.getForgettingRightKey(context).trim(), jsonObject, context);
        return mApiUser.postForgettingRightCommitAction(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * username
     */
    public Observable<BaseResponse> onApiCheckEmail(Context context, String getUsername) {
        // Checks a username on the user service. The JSON has the username, plus the empty key
        // that generateParams writes; no product secret is sent.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", getUsername);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty genKey still produces a "key" entry in the encrypted JSON.
        String params = generateParams("", jsonObject, context);
        return mApiUser.postApiCheckEmail(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * mail
     * password
     */
    public Observable<BaseResponse> onApiResetPassword(Context context, String getMail, String getPassword) {
        // Sends the new password and the mail address to the user service, encrypted with the
        // reset-password key. The password is sent as given; it is not hashed here.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mail", getMail);
            jsonObject.put("password", getPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = generateParams(Jni.getResetPwdKey(context).trim(), jsonObject, context);
        return mApiUser.postApiResetPwd(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * mail
     * mode
     * lang
     */
    public Observable<BaseResponse> onApiSendCode(Context context, String mail, String mode, String lang) {
        // Asks the user service to mail a verification code. The mode and lang strings go in
        // unchanged, and product_name is fixed to "LH".
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mail", mail);
            jsonObject.put("mode", mode);
            jsonObject.put("lang", lang);
            jsonObject.put("product_name", "LH");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = generateParams("", jsonObject, context);
        return mApiUser.postApiSendEmailVerifyCode(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * product_secret
     * zone
     */
    public Observable<BaseResponse> onApiGetZoneSupportUrl(Context context, String zone) {
        // Looks up a support URL for a zone on the product service using only the zone and the
        // product secret.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("zone", zone);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = generateParams("", jsonObject, context);
        return mApiProduct.postGetZoneSupportUrl(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * lang
     * product name
     *
     */
    public Observable<ResponseBody> onApiGetTermsOfUseUrlLink(String lang) {
        // The only call that skips encryption. lang, the literal "test" and the timestamp are
        // passed directly, the checksum is the timestamp plus a fixed 4 instead of a params
        // length, and the raw ResponseBody is returned instead of BaseResponse.
        long currentTime = System.currentTimeMillis() / 1000L;
        return mApiProduct.postGetTermOfUseUrl(lang, "test", String.valueOf(currentTime), String.valueOf(4 + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * product_secret
     * accessToken
     */
    public Observable<BaseResponse> onApiGetCarePlusService(Context context, String accessToken) {
        // Fetches the care-plus service for the token on the product service; same empty-key flow
        // as the other product lookups.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = generateParams("", jsonObject, context);
        return mApiProduct.postGetCarePlusService(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * product_secret
     * accessToken
     */
    public Observable<BaseResponse> onApiGetUserDoctorOrder(Context context, String accessToken) {
        // Requests the user's doctor orders. sync_time is fixed to 0, so no earlier sync point is
        // sent with the request.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("sync_time", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = generateParams("", jsonObject, context);
        return mApiProduct.postGetUserDoctorOrder(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * product_secret
     * accessToken
     * survey_no
     */
    public Observable<BaseResponse> onApiGetUserSurveyStatus(Context context, String accessToken, String surveyNo) {
        // Asks the product service for the status of the survey named by surveyNo for this token.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("survey_no", surveyNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = generateParams("", jsonObject, context);
        return mApiProduct.postCheckSurveyStatus(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * product_secret
     * accessToken
     * account
     * lang
     * key
     * timezone
     */
    public Observable<BaseResponse> onApiExportData(Context context, String account, String accessToken, String lang) {
        // Requests a data export on the product service. It sends the account, language and the
        // device's default time zone ID, encrypted with the export-data key.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("account", account);
            jsonObject.put("lang", lang);
            jsonObject.put("key", Jni.getExportDataKey(context).trim());
            // Sends the zone ID, for example "Europe/Berlin", rather than an offset, taken from
            // the device default at call time.
            jsonObject.put("timezone", TimeZone.getDefault().getID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = generateParams(Jni.getExportDataKey(context).trim(), jsonObject, context);
        return mApiProduct.postExportData(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * product_secret
     * accessToken
     * permit id
     */
    public Observable<BaseResponse> onApiRemoveClinic(Context context, String permitId, String accessToken) {
        // Removes a clinic permit by its ID for the token's user on the product service.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("permit_id", permitId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = generateParams("", jsonObject, context);
        return mApiProduct.postRemoveClinicPermit(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * unit_account
     * product_secret
     * accessToken
     * remark
     */
    public Observable<BaseResponse> onApiAddUserToClinic(Context context, String unitAccount, String accessToken, String remark) {
        // Links the user to the clinic account unitAccount and passes the free-text remark with
        // the request.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("unit_account", unitAccount);
            jsonObject.put("remark", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = generateParams("", jsonObject, context);
        return mApiProduct.postAddUserToClinic(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * product_secret
     * accessToken
     * unit_account
     */
    public Observable<BaseResponse> onApiGetClinicName(Context context, String accessToken, String unitAccount) {
        // Looks up the clinic name for unitAccount; the request is identical to
        // onApiAddUserToClinic apart from the endpoint and the remark.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("unit_account", unitAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = generateParams("", jsonObject, context);
        return mApiProduct.postGetClinicName(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * product_secret
     * accessToken
     */
    public Observable<BaseResponse> onApiGetClinicPermitList(Context context, String accessToken) {
        // Lists the clinic permits for the token; only the token and the product secret are sent.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = generateParams("", jsonObject, context);
        return mApiProduct.postGetClinicPermitList(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * product_secret
     * accessToken
     * update_report_content_insert
     * update_report_content_delete
     */
    public Observable<BaseResponse> onApiUpdateTestReport(Context context, String accessToken, String insertData, String deleteData) {
        // Uploads test report changes. The insert and delete data are passed as strings and sent
        // as given inside the encrypted JSON, and the request uses the update-test-report key.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("update_report_content_insert", insertData);
            jsonObject.put("update_report_content_delete", deleteData);
            jsonObject.put("key", Jni.getUpdateTestReportKey(context).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = generateParams(Jni.getUpdateTestReportKey(context).trim(), jsonObject, context);
        return mApiProduct.postUploadTestReport(params, String.valueOf(currentTime), String.valueOf(params.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * product_secret
     * accessToken
     * notes_time
     * notes_type
     * username
     * user file
     */
    public Observable<BaseResponse> onApiUploadConfigImg(Context context, String accessToken, String username, String notesType, long notesTime, String imgPath) {
        // Unlike the other calls, this one posts a multipart form. The same params, timestamp and
        // checksum fields are sent as form parts, and an optional JPEG image is added as
        // "userfile".
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("username", username);
            jsonObject.put("notes_type", notesType);
            jsonObject.put("notes_time", notesTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The encrypted params are built before the file is read, so metadata is sent even when no
        // image is attached.
        String params = generateParams("", jsonObject, context);
        File file = new File(imgPath);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("params", params)
                .addFormDataPart("timestamp", String.valueOf(currentTime))
                .addFormDataPart("checksum", String.valueOf(params.length() + currentTime));
        // A missing file or an undecodable image leaves bm null, and the form then goes out with
        // no userfile part.
        Bitmap bm = file.exists() ? BitmapFactory.decodeFile(imgPath) : null;
        if (bm != null) {
            //info compress to jpg for upload
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes the decoded bitmap as JPEG at quality 100, whatever format the source
            // file had; the original file name is kept for the part.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();
            builder.addFormDataPart("userfile", file.getName(), RequestBody.create(MultipartBody.FORM, bytes));
        }
        MultipartBody body = builder.build();
        return mApiProduct.postUploadConfigImg(body);
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * username
     * product_secret
     * accessToken
     * notes_time
     * notes_type
     */
    public Observable<BaseResponse> onApiResetConfigImg(Context context, String accessToken,
                                                        String username, String notesType,
                                                        long notesTime) {
        // Resets the configured image for the given username, notes type and time. It sends the
        // same JSON fields as onApiUploadConfigImg but as a plain encrypted request with no file.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("username", username);
            jsonObject.put("notes_type", notesType);
            jsonObject.put("notes_time", notesTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String paramsEncode = generateParams("", jsonObject, context);
        return mApiProduct.postResetConfigImg(paramsEncode, String.valueOf(currentTime), String.valueOf(paramsEncode.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * username
     * s3 url
     * product_secret
     */
    public Observable<BaseResponse> onApiLoadConfigImg(Context context, String username, String s3url) {
        // Requests the configured image at s3url for the username; the access token is not part of
        // this payload.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s3_url", s3url);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String paramsEncode = generateParams("", jsonObject, context);
        return mApiProduct.postLoadConfigImg(paramsEncode, String.valueOf(currentTime), String.valueOf(paramsEncode.length() + currentTime));
    }

    /*
     * field
     * params
     * timestamp
     * checksum
     * accessToken
     * ShareInfoItem item
     * ShareInfoItem.ShareStatus
     * ShareInfoItem.ShareInfo
     * ShareInfoItem.ShareTime
     */
    public Observable<BaseResponse> onApiSendShareInfo(Context context, String accessToken, ShareInfoItem shareInfoItem) {
        // Sends the share status, share info and share time read from shareInfoItem, together with
        // the token and the product secret.
        long currentTime = System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("share_status", shareInfoItem.getShareStatus());
            jsonObject.put("share_info", shareInfoItem.getShareInfo());
            jsonObject.put("share_time", shareInfoItem.getShareTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String paramsEncode = generateParams("", jsonObject, context);
        return mApiProduct.postShareInfo(paramsEncode, String.valueOf(currentTime), String.valueOf(paramsEncode.length() + currentTime));
    }

    /*
     * field
     * timestamp
     * checksum
     * AskEveline api is in api common
     */
    public Observable<BaseResponse> onApiAskEveline(Context context, String chatQuestion, String userId, String timezone) {
        // Sends a chat question to the common service. The userId argument fills the accessToken
        // field, and the question is trimmed before it is stored.
        long currentTime = (System.currentTimeMillis() / 1000L);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", userId);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("chat_q", chatQuestion.trim());
            jsonObject.put("lang_code", LHUtils.getLangCode());
            jsonObject.put("timezone", timezone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The encryption uses the forgetting-right key, the same key as
        // onApiForgettingRightCommitAction.
        String paramsEncode = generateParams(Jni.getForgettingRightKey(context).trim(), jsonObject, context);
        return mApiCommon.postAskEveline(paramsEncode, String.valueOf(currentTime), String.valueOf(paramsEncode.length() + currentTime));
    }


    /**
     * Checks the AskEveline chat limit.
     */
    public Observable<BaseResponse> onApiChatLimit(Context context, String userId, String timezone) {
        // Checks the chat limit on the common service with the same token, secret and time zone
        // fields as onApiAskEveline, but without the question.
        long currentTime = (System.currentTimeMillis() / 1000L);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", userId);
            jsonObject.put("product_secret", Jni.getProductSecret(context).trim());
            jsonObject.put("timezone", timezone);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The request uses the forgetting-right key as well, so both chat calls set the same "key"
        // value.
        String paramsEncode = generateParams(Jni.getForgettingRightKey(context).trim(), jsonObject, context);
        return mApiCommon.postCheckAsk(paramsEncode, String.valueOf(currentTime), String.valueOf(paramsEncode.length() + currentTime));
    }
}
