/*
 * Keeps app settings, tokens, flags and cached server strings in one private SharedPreferences
 * file named after the package, with one static set/get pair per key. Each public or
 * package-private accessor passes a fixed key string to a private typed helper. The helper opens
 * the file into the static field on first use, then either writes through an Editor with apply()
 * or reads with a caller-supplied default. Any accessor, or clearSharedPreferences, can be the
 * first call, because each helper checks the field for null and opens the file itself. The key
 * strings and their value types are what identify data on disk, so both must stay unchanged for
 * stored values to be read back.
 */
package com.brilano.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All members are static, so every caller in the app shares one preferences handle and no instance
 * is ever needed to read or write a value.
 */
public class CacheTools {
    /**
     * Cached handle to the package-named preferences file. It is null until the first helper runs,
     * then reused so later calls skip getSharedPreferences. It holds the returned preferences
     * object, not the Context passed in.
     */
    private static SharedPreferences sSharedPreferences;

    /**
     * Removes every key in the file, including all keys written by the accessors below. Afterwards
     * each getter returns the defValue its caller supplies until the matching setter runs again.
     */
    public static void clearSharedPreferences(Context context){
        // Lazy open, the same guard every helper uses, so clearing works even when nothing has
        // been read or written yet in this process.
        if(sSharedPreferences == null)
            initSharedPreferences(context);
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.clear();
        // apply() makes the cleared state visible to reads on this handle at once and writes it to
        // disk in the background, so the method returns without waiting for file I/O.
        editor.apply();
    }




    /**
     * The file name is the package name and MODE_PRIVATE keeps it to this app. Every Context of
     * the app reports the same package name, so it does not matter which Context triggers the
     * first open.
     */
    private static void initSharedPreferences(Context context) {
        sSharedPreferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
    }

    /**
     * Each update helper opens its own Editor and applies it at once. A caller setting two keys
     * back to back therefore makes two separate apply() calls, not one batch.
     */
    private static void updateSharedPreferencesIntValue(Context context, String keyName, int value) {
        if(sSharedPreferences == null) initSharedPreferences(context);
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        // putInt replaces whatever was stored under this key, even a value of another type. After
        // that, reading the key with a non-int getter throws ClassCastException.
        editor.putInt(keyName,value);
        editor.apply();
    }

    /**
     * Long counterpart of the int helper. The accessors below pass time-like values through
     * unchanged, in whatever unit the caller uses.
     */
    private static void updateSharedPreferencesLongValue(Context context, String keyName, long value) {
        if(sSharedPreferences == null) initSharedPreferences(context);
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putLong(keyName,value);
        editor.apply();
    }

    /**
     * String values are stored as given. Passing null to putString removes the key, so the
     * matching getter then returns its defValue.
     */
    private static void updateSharedPreferencesStringValue(Context context, String keyName, String value) {
        if(sSharedPreferences == null) initSharedPreferences(context);
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putString(keyName,value);
        editor.apply();
    }

    /**
     * Boolean writer behind most of the flag setters below. Each flag lives under its own key, so
     * one flag never changes another.
     */
    private static void updateSharedPreferencesBoolValue(Context context, String keyName, boolean value) {
        if(sSharedPreferences == null) initSharedPreferences(context);
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putBoolean(keyName,value);
        editor.apply();
    }

    /**
     * Values are kept as 32-bit floats, so precision is about seven significant digits. For
     * example, 70.123456789 reads back as roughly 70.12346.
     */
    private static void updateSharedPreferencesFloatValue(Context context, String keyName, float value) {
        if(sSharedPreferences == null) initSharedPreferences(context);
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putFloat(keyName,value);
        editor.apply();
    }

    /**
     * Joins the array into a comma-separated string and stores it with putString. The double-array
     * getter below reverses the encoding by splitting on commas.
     */
    private static void updateSharedPreferencesDoubleArray(Context context, String keyName, double[] values){
        if(sSharedPreferences == null) initSharedPreferences(context);
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        // Each element is appended with Java's double-to-string form. For example, {1.5, 2.0}
        // becomes "1.5,2.0" and {3.0} becomes "3.0".
        String outputStr = "";
        for(int i =0; i<values.length; i++) {
            // A separator goes before every element except the first, so the string never starts
            // or ends with a comma.
            if(i>0) outputStr += ",";
            outputStr += values[i];
        }
        // The encoded form is an ordinary string value, so a getString read of the same key
        // returns the raw text, e.g. "1.5,2.0".
        editor.putString(keyName,outputStr);
        editor.apply();
    }



    /**
     * Getters return defValue when the key is absent, including after clearSharedPreferences. If
     * the key holds a value of another type, getInt throws ClassCastException instead of returning
     * the default.
     */
    private static int getSharedPreferencesIntValue(Context context, String keyName, int defValue) {
        if(sSharedPreferences == null) initSharedPreferences(context);
        return sSharedPreferences.getInt(keyName,defValue);
    }

    private static long getSharedPreferencesLongValue(Context context, String keyName, long defValue) {
        if(sSharedPreferences == null) initSharedPreferences(context);
        return sSharedPreferences.getLong(keyName,defValue);
    }

    /**
     * When the key is absent, this returns defValue unchanged, so a null default yields null.
     */
    private static String getSharedPreferencesStringValue(Context context, String keyName, String defValue) {
        if(sSharedPreferences == null) initSharedPreferences(context);
        return sSharedPreferences.getString(keyName,defValue);
    }

    private static boolean getSharedPreferencesBoolValue(Context context, String keyName, boolean defValue) {
        if(sSharedPreferences == null) initSharedPreferences(context);
        return sSharedPreferences.getBoolean(keyName,defValue);
    }

    /**
     * Reads the 32-bit float stored by the float helper. Any precision lost on write is not
     * recovered here.
     */
    private static float getSharedPreferencesFloatValue(Context context, String keyName, float defValue) {
        if(sSharedPreferences == null) initSharedPreferences(context);
        return sSharedPreferences.getFloat(keyName,defValue);
    }

    /**
     * Decodes the comma-separated form written by the double-array helper. A missing key falls
     * back to "0,0", so the result is {0.0, 0.0}.
     */
    private static double[] getSharedPreferencesDoubleArray(Context context, String keyName) {
        if(sSharedPreferences == null) initSharedPreferences(context);
        String targetStr = sSharedPreferences.getString(keyName,"0,0");
        // split(",") drops trailing empty tokens. An empty stored string yields one empty token,
        // and parseDouble then throws NumberFormatException for it.
        String[] targetArray = targetStr.split(",");
        double[] outputValue = new double[targetArray.length];
        for(int i = 0; i<outputValue.length; i++) {
            // Any token that is not a valid double makes parseDouble throw NumberFormatException,
            // and no partial array is returned.
            outputValue[i] = Double.parseDouble(targetArray[i]);
        }
        return outputValue;
    }



    /**
     * Package-private, unlike the public accessors below, so only code in com.brilano.util can
     * change this int.
     */
    static void setJsonVer(Context context, int data){
        // Stored as an int under "Json_Version", the same key and type getJsonVer reads back.
        updateSharedPreferencesIntValue(context,
                "Json_Version",
                data);
    }

    /**
     * Package-private like its setter, so only classes in com.brilano.util can read this value. It
     * returns defValue until setJsonVer has stored one.
     */
    static int getJsonVer(Context context, int defValue){
        return getSharedPreferencesIntValue(context,
                "Json_Version",
                defValue);
    }

    /**
     * Passing null removes "Access_Token", after which getAccessToken returns the caller's
     * defValue.
     */
    public static void setAccessToken(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Access_Token",
                data);
    }

    /**
     * Returns defValue after clearSharedPreferences or before any setAccessToken call.
     */
    public static String getAccessToken(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Access_Token",
                defValue);
    }

    /**
     * Kept under its own key, separate from the access token. Writing one token leaves the other
     * unchanged, and updating both takes two apply() calls.
     */
    public static void setRefreshToken(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Refresh_Token",
                data);
    }

    public static String getRefreshToken(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Refresh_Token",
                defValue);
    }

    /**
     * Stored under "My_Notification_Token". A null argument removes the key, as with the other
     * String setters.
     */
    public static void setNotificationToken(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "My_Notification_Token",
                data);
    }

    public static String getNotificationToken(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "My_Notification_Token",
                defValue);
    }

    /**
     * Holds whatever string the caller passes. No time-zone parsing or validation happens here.
     */
    public static void setDeviceTimeZoneString(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Device_TimeZone",
                data);
    }

    public static String getDeviceTimeZoneString(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Device_TimeZone",
                defValue);
    }

    /**
     * Boolean under "User_Basic_Login_Status". It is wiped by clearSharedPreferences, after which
     * the getter returns its defValue.
     */
    public static void setUserBasicLoginStatus(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "User_Basic_Login_Status",
                data);
    }

    public static boolean getUserBasicLoginStatus(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "User_Basic_Login_Status",
                defValue);
    }

    /**
     * Stores the int exactly as given under "User_Survey_Status", with no range check. The meaning
     * of each value lies with the callers.
     */
    public static void setUserHealthProfileSurveyStatus(Context context, int data){
        updateSharedPreferencesIntValue(context,
                "User_Survey_Status",
                data);
    }

    public static int getUserHealthProfileSurveyStatus(Context context, int defValue) {
        return getSharedPreferencesIntValue(context,
                "User_Survey_Status",
                defValue);
    }

    /**
     * The three tutorial flags use three separate keys, so each screen's flag can be set or read
     * on its own.
     */
    public static void setTutorialMainAgain(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Tutorial_Main_Again",
                data);
    }

    public static boolean getTutorialMainAgain(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Tutorial_Main_Again",
                defValue);
    }

    public static void setTutorialProcessAgain(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Tutorial_Process_Again",
                data);
    }

    public static boolean getTutorialProcessAgain(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Tutorial_Process_Again",
                defValue);
    }

    public static void setTutorialCalendarAgain(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Tutorial_Calendar_Again",
                data);
    }

    public static boolean getTutorialCalendarAgain(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Tutorial_Calendar_Again",
                defValue);
    }

    /**
     * Stored under "Error_Need_To_Update". The getter returns defValue until this has been called
     * once.
     */
    public static void setErrorUpdateBoolean(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Error_Need_To_Update",
                data);
    }

    public static boolean getErrorUpdateBoolean(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Error_Need_To_Update",
                defValue);
    }

    public static void setResultImgUpdateBoolean(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Result_Img_Need_To_Update",
                data);
    }

    public static boolean getResultImgUpdateBoolean(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Result_Img_Need_To_Update",
                defValue);
    }

    public static void setHighAddCycleHintBoolean(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "High_Add_Cycle_Hint",
                data);
    }

    public static boolean getHighAddCycleHintBoolean(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "High_Add_Cycle_Hint",
                defValue);
    }

    public static void setStatementIsConfirm(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Statement_Is_Confirm",
                data);
    }

    public static boolean getStatementIsConfirm(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Statement_Is_Confirm",
                defValue);
    }

    /**
     * Persisted under "Statement_Need_To_Echo", the same key getStatementCheckStatus reads. Both
     * use the int type.
     */
    public static void setStatementCheckStatus(Context context, int data){
        updateSharedPreferencesIntValue(context,
                "Statement_Need_To_Echo",
                data);
    }

    public static int getStatementCheckStatus(Context context, int defValue) {
        return getSharedPreferencesIntValue(context,
                "Statement_Need_To_Echo",
                defValue);
    }

    /**
     * Stored as a long under "Recheck_Statement" and read back unchanged by
     * getRecheckStatementVer.
     */
    public static void setRecheckStatementVer(Context context, long data){
        updateSharedPreferencesLongValue(context,
                "Recheck_Statement",
                data);
    }

    public static long getRecheckStatementVer(Context context, long defValue) {
        return getSharedPreferencesLongValue(context,
                "Recheck_Statement",
                defValue);
    }

    public static void setReportNeedToUpdate(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Report_Update_Status",
                data);
    }

    public static boolean getReportNeedToUpdate(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Report_Update_Status",
                defValue);
    }

    /**
     * Stored as a plain string. Any structure inside it is up to the callers, since no parsing
     * happens here.
     */
    public static void setReportDeleteItem(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Report_Delete_Item",
                data);
    }

    public static String getReportDeleteItem(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Report_Delete_Item",
                defValue);
    }

    /**
     * The long is stored as passed. Its unit, for example milliseconds, is whatever the caller
     * supplies.
     */
    public static void setReportUpdateDataTime(Context context, long data){
        updateSharedPreferencesLongValue(context,
                "Report_Update_Data_Time",
                data);
    }

    public static long getReportUpdateDataTime(Context context, long defValue) {
        return getSharedPreferencesLongValue(context,
                "Report_Update_Data_Time",
                defValue);
    }

    public static void setCalendarNeedToUpdate(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Calendar_Update_Status",
                data);
    }

    public static boolean getCalendarNeedToUpdate(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Calendar_Update_Status",
                defValue);
    }

    public static void setNoMeasureHint(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "No_Measure_Hint",
                data);
    }

    public static boolean getNoMeasureHint(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "No_Measure_Hint",
                defValue);
    }

    /**
     * Plain int, stored as given. Incrementing it is the caller's job: read with the getter, add,
     * then write back.
     */
    public static void setMeasurementNumberCount(Context context, int data){
        updateSharedPreferencesIntValue(context,
                "Measure_Number_Count",
                data);
    }

    public static int getMeasurementNumberCount(Context context, int defValue) {
        return getSharedPreferencesIntValue(context,
                "Measure_Number_Count",
                defValue);
    }

    public static void setRunMeasuringHint(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Run_Measuring_Hint",
                data);
    }

    public static boolean getRunMeasuringHint(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Run_Measuring_Hint",
                defValue);
    }

    /**
     * The key string "Last_Measure_Nub_Count_Time" must match the getter's exactly. If it changes
     * on one side only, getLastMeasureNumCountTime always returns its default.
     */
    public static void setLastMeasureNumCountTime(Context context, long data){
        updateSharedPreferencesLongValue(context,
                "Last_Measure_Nub_Count_Time",
                data);
    }

    public static long getLastMeasureNumCountTime(Context context, long defValue) {
        return getSharedPreferencesLongValue(context,
                "Last_Measure_Nub_Count_Time",
                defValue);
    }

    public static void setCameraPositionHint(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Camera_Position_Hint",
                data);
    }

    public static boolean getCameraPositionHint(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Camera_Position_Hint",
                defValue);
    }

    /**
     * Stored under "Buy_Info_New_URL". The URL is kept as text and is not checked here.
     */
    public static void setNewBuyInfoURL(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Buy_Info_New_URL",
                data);
    }

    public static String getNewBuyInfoURL(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Buy_Info_New_URL",
                defValue);
    }

    public static void setLastGetBuyInfoURLTime(Context context, long data){
        updateSharedPreferencesLongValue(context,
                "Last_Get_Buy_Info_URL",
                data);
    }

    public static long getLastGetBuyInfoURLTime(Context context, long defValue) {
        return getSharedPreferencesLongValue(context,
                "Last_Get_Buy_Info_URL",
                defValue);
    }

    /**
     * Caches a caller-supplied string under "APP_Version_Item_Cache". A null argument removes it.
     */
    public static void setCheckAPPVerItemCache(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "APP_Version_Item_Cache",
                data);
    }

    public static String getCheckAPPVerItemCache(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "APP_Version_Item_Cache",
                defValue);
    }

    public static void setLastCheckAppVerTime(Context context, long data){
        updateSharedPreferencesLongValue(context,
                "Last_Check_App_Ver_Time",
                data);
    }

    public static long getLastCheckAppVerTime(Context context, long defValue) {
        return getSharedPreferencesLongValue(context,
                "Last_Check_App_Ver_Time",
                defValue);
    }

    public static void setAppUpdateDialogAlreadyOpen(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "APP_Update_Dialog_Already_Open",
                data);
    }

    public static boolean getAppUpdateDialogAlreadyOpen(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "APP_Update_Dialog_Already_Open",
                defValue);
    }

    /**
     * The kg unit, cm unit and temperature unit choices are three independent booleans. Setting
     * one has no effect on the others.
     */
    public static void setKGUnitCache(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "KG_Unit_Cache",
                data);
    }

    public static boolean getKGUnitCache(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "KG_Unit_Cache",
                defValue);
    }

    public static void setCMUnitCache(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "CM_Unit_Cache",
                data);
    }

    public static boolean getCMUnitCache(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "CM_Unit_Cache",
                defValue);
    }

    public static void setTempUnitC(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Temp_Unit_C",
                data);
    }

    public static boolean getTempUnitC(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Temp_Unit_C",
                defValue);
    }

    /**
     * The peak-hint status and the card position are separate int keys, each holding the caller's
     * value unchanged.
     */
    public static void setHintAfterPeakStatus(Context context, int data){
        updateSharedPreferencesIntValue(context,
                "Hint_After_Peak_Status",
                data);
    }

    public static int getHintAfterPeakStatus(Context context, int defValue) {
        return getSharedPreferencesIntValue(context,
                "Hint_After_Peak_Status",
                defValue);
    }

    public static void setHintAfterPeakCardPosition(Context context, int data){
        updateSharedPreferencesIntValue(context,
                "Hint_After_Peak_Position",
                data);
    }

    public static int getHintAfterPeakCardPosition(Context context, int defValue) {
        return getSharedPreferencesIntValue(context,
                "Hint_After_Peak_Position",
                defValue);
    }

    /**
     * Kept as a plain string value. It is not encoded or decoded by the double-array helpers
     * above.
     */
    public static void setHintAfterPeakArray(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Hint_After_Peak_Array",
                data);
    }

    public static String getHintAfterPeakArray(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Hint_After_Peak_Array",
                defValue);
    }

    public static void setDeviceSupport(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Device_Support",
                data);
    }

    public static boolean getDeviceSupport(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Device_Support",
                defValue);
    }

    /**
     * The JSON text is stored raw and not parsed here, so the getter returns exactly the string
     * that was written.
     */
    public static void setDeviceBoardJson(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Device_Support_Board_Json",
                data);
    }

    public static String getDeviceBoardJson(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Device_Support_Board_Json",
                defValue);
    }

    public static void setBoardUpdateInfoCache(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Board_Update_Info",
                data);
    }

    public static String getBoardUpdateInfoCache(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Board_Update_Info",
                defValue);
    }

    /**
     * Stored under "Last_Check_App_Board_Limit_Time", the same key getLastCheckBoardLimitTime
     * reads.
     */
    public static void setLastCheckBoardLimitTime(Context context, long data){
        updateSharedPreferencesLongValue(context,
                "Last_Check_App_Board_Limit_Time",
                data);
    }

    public static long getLastCheckBoardLimitTime(Context context, long defValue) {
        return getSharedPreferencesLongValue(context,
                "Last_Check_App_Board_Limit_Time",
                defValue);
    }

    public static void setFixCycleCache(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Cycle_Fix",
                data);
    }

    public static String getFixCycleCache(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Cycle_Fix",
                defValue);
    }

    public static void setLogoutReportCache(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Logout_Report_Cache",
                data);
    }

    public static String getLogoutReportCache(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Logout_Report_Cache",
                defValue);
    }

    /**
     * "MyCycle_Cycle_Duration" holds the int exactly as passed. This class does no range check on
     * day counts.
     */
    public static void setAvgCycleDay(Context context, int data){
        updateSharedPreferencesIntValue(context,
                "MyCycle_Cycle_Duration",
                data);
    }

    public static int getAvgCycleDay(Context context, int defValue) {
        return getSharedPreferencesIntValue(context,
                "MyCycle_Cycle_Duration",
                defValue);
    }

    public static void setAvgPeriodDay(Context context, int data){
        updateSharedPreferencesIntValue(context,
                "MyCycle_Flow_Day",
                data);
    }

    public static int getAvgPeriodDay(Context context, int defValue) {
        return getSharedPreferencesIntValue(context,
                "MyCycle_Flow_Day",
                defValue);
    }

    /**
     * Stored as a long under "MyCycle_Last_Period_Date". Its encoding, such as epoch milliseconds,
     * is whatever the caller uses.
     */
    public static void setCycleLastDay(Context context, long data){
        updateSharedPreferencesLongValue(context,
                "MyCycle_Last_Period_Date",
                data);
    }

    public static long getCycleLastDay(Context context, long defValue) {
        return getSharedPreferencesLongValue(context,
                "MyCycle_Last_Period_Date",
                defValue);
    }

    public static void setUserInfoTTC(Context context, int data){
        updateSharedPreferencesIntValue(context,
                "My_Info_TTC",
                data);
    }

    public static int getUserInfoTTC(Context context, int defValue) {
        return getSharedPreferencesIntValue(context,
                "My_Info_TTC",
                defValue);
    }

    public static void setUserInfoAge(Context context, int data){
        updateSharedPreferencesIntValue(context,
                "My_Info_Age",
                data);
    }

    public static int getUserInfoAge(Context context, int defValue) {
        return getSharedPreferencesIntValue(context,
                "My_Info_Age",
                defValue);
    }

    /**
     * Goes through the float helper, so height keeps about seven significant digits. For example,
     * 165.25 is stored exactly.
     */
    public static void setUserInfoHeight(Context context, float data){
        updateSharedPreferencesFloatValue(context,
                "My_Info_CM",
                data);
    }

    public static float getUserInfoHeight(Context context, float defValue) {
        return getSharedPreferencesFloatValue(context,
                "My_Info_CM",
                defValue);
    }

    /**
     * Also a 32-bit float, stored under "My_Info_KG", a separate key from height.
     */
    public static void setUserInfoWeight(Context context, float data){
        updateSharedPreferencesFloatValue(context,
                "My_Info_KG",
                data);
    }

    public static float getUserInfoWeight(Context context, float defValue) {
        return getSharedPreferencesFloatValue(context,
                "My_Info_KG",
                defValue);
    }

    /**
     * A null argument removes "My_Info_EMAIL", so getUserInfoEmail then returns its defValue.
     */
    public static void setUserInfoEmail(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "My_Info_EMAIL",
                data);
    }

    public static String getUserInfoEmail(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "My_Info_EMAIL",
                defValue);
    }

    public static void setUserZone(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "My_Info_Zone",
                data);
    }

    public static String getUserZone(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "My_Info_Zone",
                defValue);
    }

    public static void setUserInfoNeedToUpdate(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "User_Info_Update_Status",
                data);
    }

    public static boolean getUserInfoNeedToUpdate(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "User_Info_Update_Status",
                defValue);
    }

    /**
     * The max and min cycle lengths are separate keys written independently. Nothing here checks
     * that min stays at or below max.
     */
    public static void setAvgCycleDayMax(Context context, int data){
        updateSharedPreferencesIntValue(context,
                "MyCycle_Cycle_Duration_Max",
                data);
    }

    public static int getAvgCycleDayMax(Context context, int defValue) {
        return getSharedPreferencesIntValue(context,
                "MyCycle_Cycle_Duration_Max",
                defValue);
    }

    public static void setAvgCycleDayMin(Context context, int data){
        updateSharedPreferencesIntValue(context,
                "MyCycle_Cycle_Duration_Min",
                data);
    }

    public static int getAvgCycleDayMin(Context context, int defValue) {
        return getSharedPreferencesIntValue(context,
                "MyCycle_Cycle_Duration_Min",
                defValue);
    }

    public static void setUploadImageByNormalNetwork(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Upload_Image_By_Normal_Network",
                data);
    }

    public static boolean getUploadImageByNormalNetwork(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Upload_Image_By_Normal_Network",
                defValue);
    }

    /**
     * The clinic limit time is stored under "Last_Check_Click_Limit_Time". The getter must keep
     * this exact string to read the value back.
     */
    public static void setLastCheckClinicLimitTime(Context context, long data){
        updateSharedPreferencesLongValue(context,
                "Last_Check_Click_Limit_Time",
                data);
    }

    public static long getLastCheckClinicLimitTime(Context context, long defValue) {
        return getSharedPreferencesLongValue(context,
                "Last_Check_Click_Limit_Time",
                defValue);
    }

    public static void setClinicIsClick(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Clinic_Is_Click",
                data);
    }

    public static boolean getClinicIsClick(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Clinic_Is_Click",
                defValue);
    }

    /**
     * Reminder times are stored as longs and reminder switches as booleans, each under its own
     * key, so a time and its switch can change independently.
     */
    public static void setSettingDurActualTime(Context context, long data){
        updateSharedPreferencesLongValue(context,
                "Reminder_Setting_Dur_Actual_Time",
                data);
    }

    public static long getSettingDurActualTime(Context context, long defValue) {
        return getSharedPreferencesLongValue(context,
                "Reminder_Setting_Dur_Actual_Time",
                defValue);
    }

    public static void setReminderDurActualOpen(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Reminder_Setting_Dur_Actual_Open",
                data);
    }

    public static boolean getReminderDurActualOpen(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Reminder_Setting_Dur_Actual_Open",
                defValue);
    }

    public static void setSettingDurPeriodTime(Context context, long data){
        updateSharedPreferencesLongValue(context,
                "Reminder_Setting_Dur_Per_Time",
                data);
    }

    public static long getSettingDurPeriodTime(Context context, long defValue) {
        return getSharedPreferencesLongValue(context,
                "Reminder_Setting_Dur_Per_Time",
                defValue);
    }

    public static void setReminderDurTwoDayOpen(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Reminder_Setting_Dur_Two_Day_Open",
                data);
    }

    public static boolean getReminderDurTwoDayOpen(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Reminder_Setting_Dur_Two_Day_Open",
                defValue);
    }

    /**
     * Stored under "Reminder_Setting_Anal_Repeat_Time". Its getter reads the same key as a long.
     */
    public static void setSettingDurAnalRepeatTime(Context context, long data){
        updateSharedPreferencesLongValue(context,
                "Reminder_Setting_Anal_Repeat_Time",
                data);
    }

    public static long getSettingDurAnalRepeatTime(Context context, long defValue) {
        return getSharedPreferencesLongValue(context,
                "Reminder_Setting_Anal_Repeat_Time",
                defValue);
    }

    public static void setReminderSettingAnalOpen(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Reminder_Setting_Anal_Open",
                data);
    }

    public static boolean getReminderSettingAnalOpen(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Reminder_Setting_Anal_Open",
                defValue);
    }

    /**
     * The limit time and the cached zone URL string below are separate keys. Updating one leaves
     * the other's stored value unchanged.
     */
    public static void setLastCheckZoneSupportUrlLimitTime(Context context, long data){
        updateSharedPreferencesLongValue(context,
                "Last_Check_ZONE_Support_Url_Limit_Time",
                data);
    }

    public static long getLastCheckZoneSupportUrlLimitTime(Context context, long defValue) {
        return getSharedPreferencesLongValue(context,
                "Last_Check_ZONE_Support_Url_Limit_Time",
                defValue);
    }

    public static void setZoneSupportUrlStr(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Zone_Support_Url_Str",
                data);
    }

    public static String getZoneSupportUrlStr(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Zone_Support_Url_Str",
                defValue);
    }

    public static void setLastPromotionLimitTime(Context context, long data){
        updateSharedPreferencesLongValue(context,
                "Last_Check_Promotion_Url_Limit_Time",
                data);
    }

    public static long getLastPromotionLimitTime(Context context, long defValue) {
        return getSharedPreferencesLongValue(context,
                "Last_Check_Promotion_Url_Limit_Time",
                defValue);
    }

    /**
     * The promotion info is stored as raw text, and the getter returns it unchanged or returns
     * defValue.
     */
    public static void setPromotionInfoStr(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Promotion_Info_Str",
                data);
    }

    public static String getPromotionInfoStr(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Promotion_Info_Str",
                defValue);
    }

    /**
     * The banner-open flags one and two, and the already-open flags, are four distinct boolean
     * keys. Setting any one leaves the rest unchanged.
     */
    public static void setPromotionBannerOpenOne(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Promotion_Banner_Open_One",
                data);
    }

    public static boolean getPromotionBannerOpenOne(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Promotion_Banner_Open_One",
                defValue);
    }

    public static void setPromotionBannerOpenTwo(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Promotion_Banner_Open_Two",
                data);
    }

    public static boolean getPromotionBannerOpenTwo(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Promotion_Banner_Open_Two",
                defValue);
    }

    public static void setPromotionAlreadyOpen(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Promotion_Already_Open",
                data);
    }

    public static boolean getPromotionAlreadyOpen(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Promotion_Already_Open",
                defValue);
    }

    public static void setPromotionAlreadyOpenTwo(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Promotion_Already_Open_Two",
                data);
    }

    public static boolean getPromotionAlreadyOpenTwo(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Promotion_Already_Open_Two",
                defValue);
    }

    /**
     * The int value and the date string below are separate keys. Writing one does not update the
     * other.
     */
    public static void setPregnancyHintValue(Context context, int data){
        updateSharedPreferencesIntValue(context,
                "Hint_Pregnancy_Date_Value",
                data);
    }

    public static int getPregnancyHintValue(Context context, int defValue) {
        return getSharedPreferencesIntValue(context,
                "Hint_Pregnancy_Date_Value",
                defValue);
    }

    public static void setPregnancyDateString(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Hint_Pregnancy_Date_String",
                data);
    }

    public static String getPregnancyDateString(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Hint_Pregnancy_Date_String",
                defValue);
    }

    /**
     * Boolean flag under its own key, with the same lazy-open and apply() behaviour as every other
     * boolean setter.
     */
    public static void setAlertReminder(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Android_14_Alert_Reminder",
                data);
    }

    public static boolean getAlertReminder(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Android_14_Alert_Reminder",
                defValue);
    }

    /**
     * The export time (long) and export code (String) are separate keys, so each needs its own
     * setter call.
     */
    public static void setLastExportTime(Context context, long data){
        updateSharedPreferencesLongValue(context,
                "Last_Export_Time",
                data);
    }

    public static long getLastExportTime(Context context, long defValue) {
        return getSharedPreferencesLongValue(context,
                "Last_Export_Time",
                defValue);
    }

    public static void setLastExportCode(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Last_Export_Code",
                data);
    }

    public static String getLastExportCode(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Last_Export_Code",
                defValue);
    }

    /**
     * Stores the int as passed. The getter returns defValue until this has been called.
     */
    public static void setDeviceDensityDPI(Context context, int data){
        updateSharedPreferencesIntValue(context,
                "Device_Density_DPI",
                data);
    }

    public static int getDeviceDensityDPI(Context context, int defValue) {
        return getSharedPreferencesIntValue(context,
                "Device_Density_DPI",
                defValue);
    }

    public static void setDateNoteUpdateCache(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Date_Note_Update_Str",
                data);
    }

    public static String getDateNoteUpdateCache(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Date_Note_Update_Str",
                defValue);
    }

    /**
     * Stored under "Rate_App_Need_Open" and cleared along with all other keys by
     * clearSharedPreferences.
     */
    public static void setRateAppNeedOpen(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Rate_App_Need_Open",
                data);
    }

    public static boolean getRateAppNeedOpen(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Rate_App_Need_Open",
                defValue);
    }

    public static void setDateNoteUpdateEverBoolean(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Date_Note_Ever_Update",
                data);
    }

    public static boolean getDateNoteUpdateEverBoolean(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Date_Note_Ever_Update",
                defValue);
    }

    /**
     * Raw text, stored as given. A null argument removes "Doctor_Order_Content".
     */
    public static void setDoctorOrderContent(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Doctor_Order_Content",
                data);
    }

    public static String getDoctorOrderContent(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Doctor_Order_Content",
                defValue);
    }

    public static void setWhereToBuyAlreadyOpen(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "Shop_Already_Open",
                data);
    }

    public static boolean getWhereToBuyAlreadyOpen(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "Shop_Already_Open",
                defValue);
    }

    public static void setServiceCarePlusContent(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Service_Care_Plus_Content",
                data);
    }

    public static String getServiceCarePlusContent(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Service_Care_Plus_Content",
                defValue);
    }

    /**
     * Persisted under the key "LHValue_Smart_Open", which the getter reads unchanged.
     */
    public static void setValueSmartOpen(Context context, boolean data){
        updateSharedPreferencesBoolValue(context,
                "LHValue_Smart_Open",
                data);
    }

    public static boolean getValueSmartOpen(Context context, boolean defValue) {
        return getSharedPreferencesBoolValue(context,
                "LHValue_Smart_Open",
                defValue);
    }

    /**
     * Stored under "Share_Content_One" as plain text. Any array structure inside the string is
     * handled by callers, not by this class.
     */
    public static void setShareArrayContentOne(Context context, String data){
        updateSharedPreferencesStringValue(context,
                "Share_Content_One",
                data);
    }

    /**
     * Like every getter here, it opens the file lazily on first use and returns defValue when the
     * key is absent.
     */
    public static String getShareArrayContentOne(Context context, String defValue) {
        return getSharedPreferencesStringValue(context,
                "Share_Content_One",
                defValue);
    }
}
