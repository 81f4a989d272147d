/*
 * Builds every server address from a base URL that is read again on each call, so a changed system
 * property applies to the next URL built. The base always ends in a slash. Page addresses add a
 * path and one encoded query parameter, and some add more encoded parameters after it. None of the
 * methods read their Context argument.
 */
package urls;

import android.content.Context;
import android.net.Uri;

/**
 * Every server address the app uses, built from one base URL: the system property
 * {@code lh.server.url}, by default the replacement server on this machine.
 */
public class HealthProfileUrls {
    public static final String BASE_URL_SETTING = "lh.server.url";

    private static String base() {
        String url = System.getProperty(BASE_URL_SETTING, "http://127.0.0.1:18089/");
        return url.endsWith("/") ? url : url + "/";
    }

    private static String page(String path, String name, String value) {
        // A null value becomes an empty parameter, e.g. page("buy_info", "zone", null) gives base
        // + "buy_info?zone=". Uri.encode escapes characters such as spaces, "&" and "=", so a
        // value cannot split the query.
        return base() + path + "?" + name + "=" + Uri.encode(value == null ? "" : value);
    }

    public static String getUserBaseUrl(Context context) {
        return base();
    }

    public static String getProductBaseUrl(Context context) {
        return base();
    }

    public static String getCommonBaseUrl(Context context) {
        return base();
    }

    public static String getApiBaseUrl(Context context) {
        return base();
    }

    public static String getMemberBaseUrl(Context context) {
        return base();
    }

    public static String getLogBaseUrl() {
        return base();
    }

    public static String getBoardLimitListUrl(Context context) {
        return base() + "board/board_limit_list.json";
    }

    public static String getBuyInfoUrl(String zone, Context context) {
        return page("buy_info", "zone", zone);
    }

    public static String getPromotionInfoUrl(String zone, String tzId, Context context) {
        // The time zone is a second encoded parameter, e.g. zone "us" with tz "Asia/Tokyo" gives
        // base + "promotion?zone=us&tz=Asia%2FTokyo".
        return page("promotion", "zone", zone) + "&tz=" + Uri.encode(tzId);
    }

    public static String getUrlForZone(Context context, String zone) {
        return page("pages/store", "zone", zone);
    }

    public static String getWhereToBuyUrl(Context context, String zone) {
        return page("pages/where_to_buy", "zone", zone);
    }

    public static String getClinicListUrl(String zone, Context context) {
        return page("pages/clinics", "zone", zone);
    }

    public static String buildSurveyUrl(String surveyNo, String lang, String accessToken, Context context) {
        return page("survey", "survey_no", surveyNo) + "&lang=" + Uri.encode(lang) + "&accessToken=" + Uri.encode(accessToken);
    }

    public static String getContactUsUrl(String lang) {
        return page("pages/contact_us", "lang", lang);
    }
}
