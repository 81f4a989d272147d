package com.brilano.jni;

import android.content.Context;

import com.brilano.stub.server.StubKeys;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the native library behind com.brilano.jni.Jni (no System.loadLibrary). Its keys
 * come from StubKeys, the one setting shared with the replacement server. getSmartValue rates a
 * test by its own plain rule: 1 Low below the low threshold, 2 High below the high one, else 3
 * Peak, and keeps the test count and the times of the first High and first Peak.
 */
public class Jni {

    public static String getKey(Context context) {
        return StubKeys.key("aes");
    }

    public static String getPhoneKey(Context context) {
        return StubKeys.key("phone");
    }

    public static String getProductSecret(Context context) {
        return StubKeys.key("product_secret");
    }

    public static String getSignInOrLoginKey(Context context) {
        return StubKeys.key("signInOrLogin");
    }

    public static String getUserInfoKey(Context context) {
        return StubKeys.key("userInfo");
    }

    public static String getForgettingRightKey(Context context) {
        return StubKeys.key("forgettingRight");
    }

    public static String getResetPwdKey(Context context) {
        return StubKeys.key("resetPwd");
    }

    public static String getExportDataKey(Context context) {
        return StubKeys.key("exportData");
    }

    public static String getUpdateTestReportKey(Context context) {
        return StubKeys.key("updateTestReport");
    }

    public static String getCheckStatementKey(Context context) {
        return StubKeys.key("checkStatement");
    }

    public static String getUpdateUserInfoKey(Context context) {
        return StubKeys.key("updateUserInfo");
    }

    public static String getDataNoteKey(Context context) {
        return StubKeys.key("dataNote");
    }

    public static String getUpdateStatementKey(Context context) {
        return StubKeys.key("updateStatement");
    }

    public static String getErrorMsgKey(Context context) {
        return StubKeys.key("errorMsg");
    }

    public static String getImgMsgKey(Context context) {
        return StubKeys.key("imgMsg");
    }

    /**
     * prev holds the previous test's values as strings; missing ones count as 0.
     */
    public static Object getSmartValue(float gRatio, float low, float high, long timeSec, Map prev, Context context) {
        int level = gRatio < low ? 1 : (gRatio < high ? 2 : 3);
        long highCheck = (long) number(prev, "firstHighCheck");
        long highTime = (long) number(prev, "firstHighTime");
        long peakCheck = (long) number(prev, "firstPeakCheck");
        long peakTime = (long) number(prev, "firstPeakTime");
        if (highCheck == 0 && level >= 2) {
            highCheck = 1;
            highTime = timeSec;
        }
        if (peakCheck == 0 && level == 3) {
            peakCheck = 1;
            peakTime = timeSec;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("realStatus", level);
            result.put("modifyStatus", level);
            result.put("testCount", (long) number(prev, "testCount") + 1);
            result.put("firstHighCheck", highCheck);
            result.put("firstHighTime", highTime);
            result.put("firstPeakCheck", peakCheck);
            result.put("firstPeakTime", peakTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    private static double number(Map prev, String name) {
        try {
            return Double.parseDouble(String.valueOf(prev.get(name)));
        } catch (Exception e) {
            return 0;
        }
    }
}
