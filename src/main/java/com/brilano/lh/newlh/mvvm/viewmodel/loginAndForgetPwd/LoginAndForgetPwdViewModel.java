/*
 * Drives the login and password-recovery screens. Each public method sends one request through the
 * injected Apis on the io scheduler and reports the result by setting an integer status code, or
 * an ApiResponse for verification codes, on a LiveData the screen observes, while the shared
 * dataLoading flag shows progress. A successful login clears local data and stores the access and
 * refresh tokens; onGetUserInformation then decodes the profile, and setValueToCache copies its
 * fields, calendar notes, reports and period cycles into the local caches. The email and phone
 * existence checks first re-send any test report cached at logout. The loading flag is set in
 * doOnSubscribe and other results with setValue, so the public methods must be called on the main
 * thread.
 */
package com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.brilano.lh.newlh.item.api.BaseResponse;
import com.brilano.lh.newlh.item.api.LoginTokenItem;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.base.BaseViewModel;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;

import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import response.ApiResponse;
import scheduler.SchedulerProvider;

/**
 * Keeps no per-request state besides the LiveData values, so two overlapping requests of the same
 * kind write to the same LiveData and the reply delivered last is what observers see.
 */
public class LoginAndForgetPwdViewModel extends BaseViewModel {
    /**
     * Log tag taken from the runtime class, so a subclass logs under its own simple name.
     */
    private String TAG = getClass().getSimpleName();
    private Apis mApiAction;
    private SchedulerProvider mRxProvider;

    /**
     * Status codes share one convention: 0 means success, a positive or other server value is
     * passed through unchanged, -4 (or -90 for the phone calls) means the request failed, and -998
     * means the input was rejected locally or the reply could not be used, without or after a
     * request.
     */
    private MutableLiveData<Boolean> dataLoading = new MutableLiveData<>(); // 是否進入 Loading 模式
    private MutableLiveData<Integer> checkEmailStatus = new MutableLiveData<>(); // 檢查 email 狀態碼
    private MutableLiveData<Integer> commonLoginStatus = new MutableLiveData<>(); // email login 狀態碼
    private MutableLiveData<Integer> getUserInfoStatus = new MutableLiveData<>(); // 取得使用者個人資料訊息狀態碼
    private MutableLiveData<Integer> resetPasswordStatus = new MutableLiveData<>(); // 重設密碼狀態碼
    private MutableLiveData<ApiResponse> sendCodeItem = new MutableLiveData<>(); // 發送驗證碼狀態
    private MutableLiveData<Integer> checkPhoneNumExistStatus = new MutableLiveData<>(); // 檢查手機號碼是否存在
    private MutableLiveData<Integer> phoneLoginStatus = new MutableLiveData<>(); // 手機登入 狀態碼

    /**
     * Every request subscribes on mRxProvider.io() and, except the background report upload,
     * delivers on mRxProvider.ui(), so supplying a different provider changes where all requests
     * run.
     */
    public LoginAndForgetPwdViewModel(Application application,
                                      SchedulerProvider mRxProvider,
                                      Apis mApiAction) {
        super(application);
        this.mApiAction = mApiAction;
        this.mRxProvider = mRxProvider;
    }

    /**
     * The getters hand out the mutable fields typed as read-only LiveData, so only this view model
     * can post new values.
     */
    public LiveData<Boolean> getDataLoadingStatus() {
        return dataLoading;
    }

    public LiveData<Integer> getCheckEmailStatus() {
        return checkEmailStatus;
    }

    public LiveData<Integer> getCommonLoginStatus() {
        return commonLoginStatus;
    }

    public LiveData<Integer> getGetUserInfoStatus() {
        return getUserInfoStatus;
    }

    public LiveData<Integer> getResetPasswordStatus () {
        return resetPasswordStatus;
    }

    public LiveData<ApiResponse> getSendCodeItem () {
        return sendCodeItem;
    }

    public LiveData<Integer> getCheckPhoneNumExistStatus() {
        return checkPhoneNumExistStatus;
    }

    public LiveData<Integer> getPhoneLoginStatus() {
        return phoneLoginStatus;
    }

    // 檢查 email 是否存在
    public void onCheckEmail(final String email) {
        // Runs before the email check, so even an invalid email still triggers the retry of a
        // report cached at logout.
        onCheckOldReportUpload();
        // An address that fails the local format check never reaches the server and is answered
        // with -998 straight away.
        if (LHUtils.isValidEmail(email)) {
            // doOnSubscribe sits after subscribeOn, so it runs on the calling thread when
            // subscribe() is called; setValue there is why this method must be called on the main
            // thread.
            mApiAction.onApiCheckEmail(mApplication, email)
                    .subscribeOn(mRxProvider.io())
                    .doOnSubscribe(disposable -> dataLoading.setValue(true))
                    .observeOn(mRxProvider.ui())
                    .subscribe(new BaseObserver<BaseResponse>() {
                        @Override
                        protected void onNextBase(BaseResponse baseResponse) {
                            MyLogger.d(TAG, "Status:" + baseResponse.getStatus());
                            // A status of 0 leaves the loading flag on, so the spinner stays up
                            // while the screen moves to its next request; that request's own
                            // failure or completion handler turns it off later.
                            if (baseResponse.getStatus() != 0) {
                                dataLoading.setValue(false);
                            }
                            checkEmailStatus.setValue(baseResponse.getStatus());
                        }

                        @Override
                        protected void onCompleteBase() {
                            // do nothing
                        }

                        @Override
                        protected void onErrorBase(Throwable throwable) {
                            MyLogger.d(TAG, throwable.toString());
                            // 網路有狀況
                            dataLoading.setValue(false);
                            // A failed request, for example no network, is reported as -4 so the
                            // screen can tell it apart from any server status.
                            checkEmailStatus.setValue(- 4);
                        }

                        @Override
                        protected void onSubscribeBase(Disposable disposable) {
                            // do nothing
                        }
                    });
        }
        else {
            // Rejected locally with -998; the status is set before the loading flag is cleared, so
            // an observer of the status still sees loading as true at that moment.
            checkEmailStatus.setValue(- 998); // 這裡不用發送 API來判別有問題
            dataLoading.setValue(false);
        }
    }

    // 檢查手機號碼是否存在
    public void onCheckPhoneNumID(String phoneNumber) {
        // Same retry of a cached logout report as in onCheckEmail, run before the request is
        // built.
        onCheckOldReportUpload();
        // The phone number goes through onApiCheckEmail, the call onCheckEmail uses, with no local
        // format check before sending.
        mApiAction.onApiCheckEmail(mApplication, phoneNumber)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(disposable -> dataLoading.setValue(true))
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onNextBase(BaseResponse baseResponse) {
                        MyLogger.d(TAG, "Status:" + baseResponse.getStatus());
                        if (baseResponse.getStatus() != 0) {
                            dataLoading.setValue(false);
                        }
                        checkPhoneNumExistStatus.setValue(baseResponse.getStatus());
                    }

                    @Override
                    protected void onCompleteBase() {
                        // do nothing
                    }

                    @Override
                    protected void onErrorBase(Throwable throwable) {
                        MyLogger.d(TAG, throwable.toString());
                        // 網路有狀況
                        dataLoading.setValue(false);
                        // Failure is reported as -90 here, not the -4 used by onCheckEmail, so
                        // phone and email screens must check for different codes.
                        checkPhoneNumExistStatus.setValue(-90);
                    }

                    @Override
                    protected void onSubscribeBase(Disposable disposable) {
                        // do nothing
                    }
                });
    }

    /**
     * The password sent with the phone number and code is derived from the phone number by
     * encodePhonePassword rather than entered by the user.
     */
    public void onPhoneNumLoginSystem(String phoneNumber, String code) {
        String pw = mApiAction.encodePhonePassword(phoneNumber, mApplication);
        mApiAction.onApiPhoneNumberLoginOrSignIn(mApplication, phoneNumber, pw, code)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(disposable -> dataLoading.setValue(true))
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onNextBase(BaseResponse baseResponse) {
                        // Only status 0 goes on to decode the result; any other status is
                        // published unchanged in the else branch.
                        if (baseResponse.getStatus() == 0) {
                            // 使用者登入成功
                            try {
                                // 登入前進行全部資料清空
                                LHTools.LHClearAllLogout(mApplication);
                                // 取得資料
                                LoginTokenItem loginTokenItem = new Gson().fromJson(mApiAction.decodeResult(
                                        baseResponse.getResult(), mApplication), LoginTokenItem.class);
                                // 儲存資料
                                CacheTools.setAccessToken(mApplication, loginTokenItem.getAccessToken());
                                CacheTools.setRefreshToken(mApplication, loginTokenItem.getRefreshToken());
                                // Status 0 is published only after both tokens are stored, so an
                                // observer reacting to it can read them from the cache; the
                                // loading flag is left on for the next step.
                                phoneLoginStatus.setValue(baseResponse.getStatus());
                            }
                            catch (Exception e) {
                                // Reached when decodeResult, the Gson mapping or a token getter
                                // throws; LHClearAllLogout has already run by then, so local data
                                // stays cleared although the login is reported as failed.
                                e.printStackTrace();
                                // 表示 decode 出來的資料有問題
                                dataLoading.setValue(false);
                                // -89 marks a reply that could not be decoded, distinct from the
                                // -90 used for a failed request.
                                phoneLoginStatus.setValue(-89); // phone login fail
                            }
                        }
                        else {
                            // 登入失敗
                            dataLoading.setValue(false);
                            // Server refusals, for example a wrong code, keep their own status
                            // value so the screen can show the specific reason.
                            phoneLoginStatus.setValue(baseResponse.getStatus());
                        }
                    }

                    @Override
                    protected void onCompleteBase() {
                        // do nothing
                    }

                    @Override
                    protected void onErrorBase(Throwable throwable) {
                        MyLogger.d(TAG, throwable.toString());
                        // 網路有狀況
                        dataLoading.setValue(false);
                        // Request failure for phone login is reported as -90, the same code
                        // onCheckPhoneNumID uses.
                        phoneLoginStatus.setValue(-90);
                    }

                    @Override
                    protected void onSubscribeBase(Disposable disposable) {
                        // do nothing
                    }
                });
    }

    /*****************************************************************************/
    // Email 登入系統
    public void onLoginSystem(String email, String pw, String code) {
        // Follows the same steps as onPhoneNumLoginSystem but sends the password as given and
        // reports on commonLoginStatus.
        mApiAction.onApiLoginOrSignIn(mApplication, email, pw, code)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(disposable -> dataLoading.setValue(true))
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onNextBase(BaseResponse baseResponse) {
                        if (baseResponse.getStatus() == 0) {
                            // 使用者登入成功
                            try {
                                // 登入前進行全部資料清空
                                LHTools.LHClearAllLogout(mApplication);
                                // 取得資料
                                LoginTokenItem loginTokenItem = new Gson().fromJson(mApiAction.decodeResult(
                                        baseResponse.getResult(), mApplication), LoginTokenItem.class);
                                // 儲存資料
                                CacheTools.setAccessToken(mApplication, loginTokenItem.getAccessToken());
                                CacheTools.setRefreshToken(mApplication, loginTokenItem.getRefreshToken());
                                // After status 0 the loading flag stays on; onGetUserInformation
                                // turns it off in its completion handler, so a login followed by
                                // that call ends with the spinner off.
                                commonLoginStatus.setValue(baseResponse.getStatus());
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                // 表示 decode 出來的資料有問題
                                dataLoading.setValue(false);
                                // A decode failure is reported as -4, the same code as a failed
                                // request, so the observer cannot tell the two apart.
                                commonLoginStatus.setValue(- 4);
                            }
                        }
                        else {
                            // 登入失敗
                            dataLoading.setValue(false);
                            commonLoginStatus.setValue(baseResponse.getStatus());
                        }
                    }

                    @Override
                    protected void onCompleteBase() {
                        // do nothing
                    }

                    @Override
                    protected void onErrorBase(Throwable throwable) {
                        MyLogger.d(TAG, throwable.toString());
                        // 網路有狀況
                        dataLoading.setValue(false);
                        // Request failure maps to -4 here as well.
                        commonLoginStatus.setValue(- 4);
                    }

                    @Override
                    protected void onSubscribeBase(Disposable disposable) {
                        // do nothing
                    }
                });
    }

    // 檢查使用者 email 狀態後可以進行 sendVerifyCode
    public void onSendVerifyCode(String email, Apis.mail_verification_mode mode, String eMailVerify) {
        // mode.name() sends the enum constant's own name as the mode string, so renaming a
        // constant changes what the server receives.
        mApiAction.onApiSendCode(mApplication, email, mode.name(), eMailVerify)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(disposable -> {
                    // Adds the subscription to the base class's mDisposables, the only request in
                    // this class that does so.
                    mDisposables.add(disposable);
                    dataLoading.setValue(true);
                })
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onNextBase(BaseResponse baseResponse) {
                        MyLogger.d(TAG, "Status:" + baseResponse.getStatus());
                        // 驗證碼不寫入 log
                        MyLogger.d(TAG, "Key:" + (baseResponse.getKey() != null ? "***" : "null"));
                        // Starts as (-998, "") and is overwritten only in two cases: a nonzero
                        // status gives (status, ""), e.g. 3 gives (3, ""); status 0 with a key of
                        // exactly six characters gives (0, key). Status 0 with a null key or a key
                        // of any other length stays at -998.
                        ApiResponse apiResponse = new ApiResponse(-998, "");
                        if (baseResponse.getStatus() != 0) {
                            apiResponse.setStatus(baseResponse.getStatus());
                            apiResponse.setKey("");
                        }
                        else {
                            if (baseResponse.getKey() != null && baseResponse.getKey().length() == 6) {
                                apiResponse.setKey(baseResponse.getKey());
                                apiResponse.setStatus(baseResponse.getStatus());
                            }
                        }
                        sendCodeItem.setValue(apiResponse);
                    }

                    @Override
                    protected void onCompleteBase() {
                        // Loading is cleared only on completion, so it turns off after
                        // sendCodeItem has been set, whatever status it carries.
                        dataLoading.setValue(false);
                    }

                    @Override
                    protected void onErrorBase(Throwable throwable) {
                        MyLogger.d(TAG, throwable.toString());
                        // 網路有狀況
                        dataLoading.setValue(false);
                        // A failed request delivers an ApiResponse with status -4 and an empty
                        // key.
                        ApiResponse apiResponse = new ApiResponse(-4, "");
                        sendCodeItem.setValue(apiResponse);
                    }

                    @Override
                    protected void onSubscribeBase(Disposable disposable) {
                        // do nothing
                    }
                });
    }

    // 取得使用者個人資料訊息
    public void onGetUserInformation(final String email, String token) {
        // The email is not sent with the request; it is only written to the cache once the server
        // returns status 0, and the token alone identifies the user.
        mApiAction.onApiGetUserInfo(mApplication, token)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(disposable -> dataLoading.setValue(true))
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onNextBase(BaseResponse baseResponse) {
                        if (baseResponse.getStatus() == 0) {
                            // Email and the basic login flag are stored before the profile is
                            // parsed, so they stay set even when parsing fails and -998 is
                            // reported.
                            CacheTools.setUserInfoEmail(mApplication, email);
                            CacheTools.setUserBasicLoginStatus(mApplication, true);
                            // 執行資料存取
                            boolean transfer_status = setValueToCache(mApiAction.decodeResult(
                                    baseResponse.getResult(), mApplication
                                ));
                            // 執行是否成功
                            if (transfer_status) {
                                // 0 is published only when setValueToCache returned true, meaning
                                // every part of the profile was parsed without a JSONException.
                                getUserInfoStatus.setValue(0);
                            }
                            else {
                                getUserInfoStatus.setValue(- 998);
                            }
                        }
                        else {
                            // A nonzero server status is passed through; the loading flag is then
                            // cleared by onCompleteBase.
                            getUserInfoStatus.setValue(baseResponse.getStatus());
                        }
                    }

                    @Override
                    protected void onCompleteBase() {
                        // Also clears the loading flag that a successful login left on.
                        dataLoading.setValue(false);
                    }

                    @Override
                    protected void onErrorBase(Throwable throwable) {
                        MyLogger.d(TAG, throwable.toString());
                        // 網路有狀況
                        getUserInfoStatus.setValue(-4);
                        dataLoading.setValue(false);
                    }

                    @Override
                    protected void onSubscribeBase(Disposable disposable) {
                        // do nothing
                    }
                });
    }

    // 通知系統新密碼
    public void onResetPassword(String email, String newPassword) {
        // 判斷密碼是否在規定範圍內
        if (newPassword.length() >= 6 && newPassword.length() <= 20) {
            // The length check is inclusive at both ends: 6 and 20 characters are sent, 5 or 21 go
            // to the else branch; a null newPassword throws NullPointerException at the length
            // check.
            mApiAction.onApiResetPassword(mApplication, email, newPassword)
                    .subscribeOn(mRxProvider.io())
                    .doOnSubscribe(disposable -> dataLoading.setValue(true))
                    .observeOn(mRxProvider.ui())
                    .subscribe(new BaseObserver<BaseResponse>() {
                        @Override
                        protected void onNextBase(BaseResponse baseResponse) {
                            // As in onCheckEmail, status 0 leaves loading on and any other status
                            // turns it off before the status is published.
                            if (baseResponse.getStatus() != 0) {
                                dataLoading.setValue(false);
                            }
                            resetPasswordStatus.setValue(baseResponse.getStatus());
                        }

                        @Override
                        protected void onCompleteBase() {
                            // do nothing
                        }

                        @Override
                        protected void onErrorBase(Throwable throwable) {
                            MyLogger.d(TAG, throwable.toString());
                            // 網路有狀況
                            dataLoading.setValue(false);
                            resetPasswordStatus.setValue(-4);
                        }

                        @Override
                        protected void onSubscribeBase(Disposable disposable) {
                            // do nothing
                        }
                    });
        }
        else {
            // 密碼範圍不符合，不用發送 API來判別
            resetPasswordStatus.setValue(-998);
            // Rejected locally with -998, set before the loading flag is cleared.
            dataLoading.setValue(false);
        }
    }

    // 舊反症報告補發上傳
    // 檢查 Application 內部是否有快取的報告
    private void onCheckOldReportUpload() {
        // A non-empty logout report cache means a report saved at logout is still waiting to be
        // uploaded; an empty string, the default passed here, means there is nothing to do.
        if (!CacheTools.getLogoutReportCache(mApplication, "").equals("")) {
            // 有快取資料
            try {
                // The cached text must be a JSON object with string fields accessToken,
                // reportInsert and reportDelete; a missing field or malformed text throws
                // JSONException, caught below, and the cache is left as it was.
                JSONObject cacheData = new JSONObject(CacheTools.getLogoutReportCache(mApplication, ""));
                // Uploads with the token stored alongside the report, not the current login's
                // token; observeOn io keeps the callbacks on a background thread, and they touch
                // no LiveData and never change the loading flag.
                mApiAction.onApiUpdateTestReport(mApplication, cacheData.getString("accessToken"),
                        cacheData.getString("reportInsert"), cacheData.getString("reportDelete")
                    )
                        .subscribeOn(mRxProvider.io())
                        .observeOn(mRxProvider.io())
                        .subscribe(new BaseObserver<BaseResponse>() {
                            @Override
                            protected void onNextBase(BaseResponse baseResponse) {
                                MyLogger.d(TAG, "Upload Old Report Status: " + baseResponse.getStatus());
                                // 補發成功，需要刪除快取
                                if (baseResponse.getStatus() == 0) {
                                    // Only status 0 empties the cache; any other status or a
                                    // failed request leaves it, so the next email or phone check
                                    // tries again.
                                    CacheTools.setLogoutReportCache(mApplication, "");
                                }
                            }

                            @Override
                            protected void onCompleteBase() {
                                // do nothing
                            }

                            @Override
                            protected void onErrorBase(Throwable throwable) {
                                // Errors are only logged; the cached report is retried on the next
                                // existence check.
                                MyLogger.d(TAG, throwable.toString());
                            }

                            @Override
                            protected void onSubscribeBase(Disposable disposable) {
                                // do nothing
                            }
                        });
            }
            catch (JSONException e) {
                // Malformed cache text is not removed, so it is parsed again and fails again on
                // every later check.
                e.printStackTrace();
            }
        }
    }

    public void clearSendCodeItem() {
        // Observers receive null, so they must treat a null value as no pending verification
        // result.
        sendCodeItem.setValue(null);
    }

    // 將取得的使用者資訊進行儲存
    private boolean setValueToCache(Object status) {
        // transfer user information data to cache
        try {
            // 基本資訊裝載
            JSONObject jsonObject = new JSONObject(status.toString());
            // The decoded result is turned into text with toString() and parsed as a JSON object
            // whose UserInfo value is read as a string and re-parsed as a JSON array of objects.
            String tempKey = "UserInfo";
            // Without a UserInfo key nothing is stored and false is returned, which
            // onGetUserInformation reports as -998.
            if (jsonObject.has(tempKey)) {
                JSONArray userArr = new JSONArray(new JSONObject(status.toString()).getString(tempKey));

                // First pass stores only scalar profile values; it must finish before the second
                // pass because the calendar branch reads the stored average cycle length, and JSON
                // key order inside one object is not guaranteed.
                for (int i = 0; i < userArr.length(); i++) {
                    JSONObject obj = new JSONObject(userArr.get(i).toString());
                    Iterator<String> keys = obj.keys();
                    while (keys.hasNext()) {
                        // Keys not listed are ignored; each listed value that fails to parse is
                        // replaced by a fixed default instead of aborting the method.
                        switch (keys.next()) {
                            case "weight":
                                if (obj.has("weight")) {
                                    try {
                                        // Weight is read as a string and parsed as a float, so
                                        // "55.5" stores 55.5, while text such as "abc" throws and
                                        // stores 0; height below is handled the same way.
                                        CacheTools.setUserInfoWeight(mApplication, Float.parseFloat(obj.getString("weight")));
                                    }
                                    catch (Exception e) {
                                        CacheTools.setUserInfoWeight(mApplication, 0);
                                    }
                                }
                                break;
                            case "height":
                                if (obj.has("height")) {
                                    try {
                                        CacheTools.setUserInfoHeight(mApplication, Float.parseFloat(obj.getString("height")));
                                    }
                                    catch (Exception e) {
                                        CacheTools.setUserInfoHeight(mApplication, 0);
                                    }
                                }
                                break;
                            case "age":
                                if (obj.has("age")) {
                                    try {
                                        // getInt accepts a number or a numeric string, so "30"
                                        // stores 30; anything else stores 1 for age and 0 for ttc.
                                        CacheTools.setUserInfoAge(mApplication, obj.getInt("age"));
                                    }
                                    catch (Exception e) {
                                        CacheTools.setUserInfoAge(mApplication, 1);
                                    }
                                }
                                break;
                            case "ttc":
                                if (obj.has("ttc")) {
                                    try {
                                        CacheTools.setUserInfoTTC(mApplication, obj.getInt("ttc"));
                                    }
                                    catch (Exception e) {
                                        CacheTools.setUserInfoTTC(mApplication, 0);
                                    }
                                }
                                break;
                            case "avg_period_day":
                                if (obj.has("avg_period_day")) {
                                    try {
                                        CacheTools.setAvgPeriodDay(mApplication, obj.getInt("avg_period_day"));
                                    }
                                    catch (Exception e) {
                                        // An unreadable average period length falls back to 5
                                        // days.
                                        CacheTools.setAvgPeriodDay(mApplication, 5);
                                    }
                                }
                                break;
                            case "avg_cycle_day":
                                if (obj.has("avg_cycle_day")) {
                                    try {
                                        CacheTools.setAvgCycleDay(mApplication, obj.getInt("avg_cycle_day"));
                                    }
                                    catch (Exception e) {
                                        // An unreadable average cycle length falls back to 28
                                        // days, the value the calendar branch relies on when it
                                        // predicts the last cycle.
                                        CacheTools.setAvgCycleDay(mApplication, 28);
                                    }
                                }
                                break;
                            case "avg_cycle_day_max":
                                if (obj.has("avg_cycle_day_max")) {
                                    try {
                                        CacheTools.setAvgCycleDayMax(mApplication, obj.getInt("avg_cycle_day_max"));
                                    }
                                    catch (Exception e) {
                                        // Unreadable maximum and minimum cycle lengths both fall
                                        // back to 0.
                                        CacheTools.setAvgCycleDayMax(mApplication, 0);
                                    }
                                }
                                break;
                            case "avg_cycle_day_min":
                                if (obj.has("avg_cycle_day_min")) {
                                    try {
                                        CacheTools.setAvgCycleDayMin(mApplication, obj.getInt("avg_cycle_day_min"));
                                    }
                                    catch (Exception e) {
                                        CacheTools.setAvgCycleDayMin(mApplication, 0);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            else {
                return false;
            }

            // Second pass walks the same UserInfo array again from the start, now converting the
            // list-valued entries.
            JSONArray userArr = new JSONArray(new JSONObject(status.toString()).getString(tempKey));
            for (int i = 0; i < userArr.length(); i++) {
                JSONObject obj = new JSONObject(userArr.get(i).toString());
                // 如果有該 key value
                // 則進行資料儲存
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    // No default case: keys other than the three below are skipped without effect.
                    switch (keys.next()) {
                        case "calendar_notes_data":
                            if (obj.has("calendar_notes_data")) {
                                String tempCalendar = obj.getString("calendar_notes_data");
                                if (LHUtils.isJSONValid(tempCalendar)) {
                                    // 表示具有日曆資料
                                    JSONArray calendarArr = new JSONArray(obj.getString("calendar_notes_data"));
                                    // Collects the converted notes so they are stored with one
                                    // call after the loop rather than one per note.
                                    JSONArray arr = new JSONArray();
                                    // 當資料進入日曆後則取的人懷孕。
                                    // 取得當前時間
                                    Date todayDate = new Date();
                                    // Today's date string is computed once and compared with each
                                    // note's formatted date to find today's note.
                                    String todayStr = LHUtils.mCalendarTimeToStrTitle.format(todayDate.getTime());
                                    // 開始判斷
                                    for (int j = 0; j < calendarArr.length(); j++) {
                                        JSONObject treatmentObj = new JSONObject();
                                        // Each source field must be present; a missing one throws
                                        // JSONException, ending the whole method with false before
                                        // any of the collected notes are stored.
                                        treatmentObj.put("period", calendarArr.getJSONObject(j).getInt("period_flow"));
                                        if (calendarArr.getJSONObject(j).getInt("intercourse") == 1) {
                                            // intercourse is stored as a boolean: exactly 1
                                            // becomes true, any other integer becomes false.
                                            treatmentObj.put("intercourse", true);
                                        }
                                        else {
                                            treatmentObj.put("intercourse", false);
                                        }
                                        treatmentObj.put("note", calendarArr.getJSONObject(j).getString("notes"));
                                        // notes_time is a string of seconds turned into
                                        // milliseconds, so "1000" becomes 1,000,000.
                                        treatmentObj.put("date", Long.parseLong(calendarArr.getJSONObject(j).getString("notes_time")) * 1000);
                                        treatmentObj.put("mood", calendarArr.getJSONObject(j).getString("mood"));
                                        treatmentObj.put("bbt", calendarArr.getJSONObject(j).getString("bbt"));
                                        treatmentObj.put("symptom", calendarArr.getJSONObject(j).getString("symptom"));
                                        treatmentObj.put("medicine", calendarArr.getJSONObject(j).getString("medicine"));
                                        treatmentObj.put("diet", calendarArr.getJSONObject(j).getString("diet"));
                                        treatmentObj.put("blood_clot", calendarArr.getJSONObject(j).getString("blood_clot"));
                                        treatmentObj.put("blood_color", calendarArr.getJSONObject(j).getString("blood_color"));
                                        treatmentObj.put("ovu_symptoms", calendarArr.getJSONObject(j).getString("ovu_symptoms"));
                                        treatmentObj.put("cervical_mucus", calendarArr.getJSONObject(j).getString("cervical_mucus"));
                                        treatmentObj.put("vaginal", calendarArr.getJSONObject(j).getString("vaginal"));
                                        treatmentObj.put("pregnancy", calendarArr.getJSONObject(j).getString("pregnancy"));
                                        treatmentObj.put("bbt_source", calendarArr.getJSONObject(j).getString("bbt_source"));
                                        treatmentObj.put("pregnancy_img", calendarArr.getJSONObject(j).getString("pregnancy_img"));
                                        // 儲存在 CacheTools
                                        arr.put(treatmentObj);
                                        // 當資料進入日曆後則取的人懷孕。
                                        if (todayDate.getTime() - treatmentObj.getLong("date") <= 24 * 60 * 60 * 1000) { // 超過一天則不做處理
                                            // Notes dated no more than 86,400,000 ms (one day)
                                            // before now pass, including notes dated in the
                                            // future; the string comparison below then keeps only
                                            // those that fall on today's calendar date.
                                            JSONArray tempArr = new JSONArray();
                                            if (LHUtils.isJSONValid(treatmentObj.getString("pregnancy"))) {
                                                tempArr = new JSONArray(treatmentObj.getString("pregnancy"));
                                                if (tempArr.length() > 0) {
                                                    String compareDateStr = LHUtils.mCalendarTimeToStrTitle.format(treatmentObj.getLong("date"));
                                                    if (todayStr.equals(compareDateStr)) {
                                                        // 本日資訊
                                                        CacheTools.setPregnancyDateString(mApplication, todayStr);
                                                        // Stores the first element of the pregnancy array as
                                                        // the hint; if several notes match today, the last
                                                        // one processed wins.
                                                        CacheTools.setPregnancyHintValue(mApplication, tempArr.getInt(0));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Converted notes are stored in one batch, and the "updated at
                                    // login" flag is set only when calendar_notes_data held valid
                                    // JSON.
                                    LHJsonTools.addDataToDateNoteJsonForLogin(arr, mApplication);
                                    // 表示登入有曾經更新過
                                    CacheTools.setDateNoteUpdateEverBoolean(mApplication, true);
                                }
                            }
                            break;
                        case "report_data":
                            if (obj.has("report_data")) {
                                String tempReport = obj.getString("report_data");
                                if (LHUtils.isJSONValid(tempReport)) {
                                    JSONArray reportArr = new JSONArray(obj.getString("report_data"));
                                    JSONArray arr2 = new JSONArray();
                                    for (int j = 0; j < reportArr.length(); j++) {
                                        JSONObject reportObj = new JSONObject();
                                        // create_utc_time is in seconds and is stored in
                                        // milliseconds, so 1000 becomes 1,000,000.
                                        reportObj.put("createTime", reportArr.getJSONObject(j).getLong("create_utc_time") * 1000);
                                        reportObj.put("testCount", reportArr.getJSONObject(j).getInt("testCount"));
                                        reportObj.put("result", reportArr.getJSONObject(j).getInt("real_value"));
                                        reportObj.put("modifyStatus", reportArr.getJSONObject(j).getInt("smart_value"));
                                        reportObj.put("firstHighCheck", reportArr.getJSONObject(j).getString("firstHighCheck"));
                                        reportObj.put("firstHighTime", reportArr.getJSONObject(j).getString("firstHighTime"));
                                        reportObj.put("firstPeakCheck", reportArr.getJSONObject(j).getString("firstPeakCheck"));
                                        reportObj.put("firstPeakTime", reportArr.getJSONObject(j).getString("firstPeakTime"));
                                        reportObj.put("gRatio", reportArr.getJSONObject(j).getString("gRatio"));
                                        // Presence of osVer alone decides the version block: with
                                        // osVer present, appVer and device must also exist or a
                                        // JSONException ends the method; without it all three are
                                        // stored as the number 0.
                                        if (reportArr.getJSONObject(j).has("osVer")) {
                                            reportObj.put("osVer", reportArr.getJSONObject(j).getString("osVer"));
                                            reportObj.put("appVer", reportArr.getJSONObject(j).getString("appVer"));
                                            reportObj.put("device", reportArr.getJSONObject(j).getString("device"));
                                        }
                                        else {
                                            reportObj.put("osVer", 0);
                                            reportObj.put("appVer", 0);
                                            reportObj.put("device", 0);
                                        }
                                        arr2.put(reportObj);
                                    }
                                    // After this call the report update flag is cleared whether or
                                    // not report_data held valid JSON.
                                    LHJsonTools.addDataToResultJsonForLogin(arr2, mApplication);
                                }
                            }
                            // 表示登入有曾經更新過
                            CacheTools.setReportNeedToUpdate(mApplication, false);
                            break;
                        case "calendar":
                            if (obj.has("calendar")) {
                                String tempCalendar = obj.getString("calendar");
                                if (LHUtils.isJSONValid(tempCalendar)) {
                                    // 表示具有日曆資料
                                    JSONArray calendarArr = new JSONArray(obj.getString("calendar"));
                                    // 開始根據資訊，讓系統建立生理期資料庫
                                    for (int j = 0; j < calendarArr.length(); j++) {
                                        // Cycles are read in array order, and each cycle's length
                                        // is measured to the start of the next entry; the calendar
                                        // update flag is cleared after the loop whether or not the
                                        // value was valid JSON.
                                        JSONObject period_data = calendarArr.getJSONObject(j);
                                        long startDay, endDay, predictCountDown, predictOv, predictStart; // 第一天預測開始
                                        int cycleDay, periodDay;
                                        // 判別是否有下一個循環
                                        if (j != calendarArr.length() - 1) {
                                            // 存在下一個循環
                                            long nextStart = calendarArr.getJSONObject(j + 1).getLong("start_date") * 1000;
                                            // Example: start_date S and end_date S+345,600
                                            // seconds, with the next start at S+2,419,200 seconds,
                                            // gives cycleDay 28 and periodDay 5; ovulation is
                                            // predicted at day 10 and the countdown at day 16
                                            // after startDay.
                                            startDay = period_data.getLong("start_date") * 1000;
                                            endDay = period_data.getLong("end_date") * 1000;
                                            predictOv = nextStart - 18 * 24 * 60 * 60 * 1000; // 前 18 天
                                            predictCountDown = nextStart - 12 * 24 * 60 * 60 * 1000; // 前 12 天
                                            cycleDay = (int) ((nextStart - startDay) / (24 * 60 * 60 * 1000));
                                            // Whole days only: the span in seconds is divided by
                                            // 86,400 and truncated, so an end on the start day
                                            // gives 1 and an end 4.5 days later gives 5.
                                            periodDay = (int) ((endDay - startDay) / 1000) / (24 * 60 * 60) + 1;

                                            // Stored with the real next start as the cycle end,
                                            // unlike the last cycle, whose end is a prediction.
                                            LHJsonTools.addDataToPeriodCycleJson(startDay, predictOv, predictCountDown, nextStart, periodDay, cycleDay, mApplication, false);
                                        }
                                        else {
                                            // 不存在下一個循環
                                            if (CacheTools.getAvgCycleDay(mApplication, 28) == 0) {
                                                // A stored average of 0 is replaced with 28 before
                                                // use, so the predicted start is not placed on the
                                                // start day itself.
                                                CacheTools.setAvgCycleDay(mApplication, 28);
                                            }
                                            startDay = period_data.getLong("start_date") * 1000;
                                            // The 24L forces long arithmetic: 28 days is
                                            // 2,419,200,000 ms, above the int maximum of
                                            // 2,147,483,647, and would wrap in int; the 18-day
                                            // constant above, 1,555,200,000 ms, still fits.
                                            predictStart = startDay + CacheTools.getAvgCycleDay(mApplication, 28) * 24L * 60 * 60 * 1000;
                                            endDay = period_data.getLong("end_date") * 1000;
                                            predictOv = predictStart - 18 * 24 * 60 * 60 * 1000; // 前 18 天
                                            predictCountDown = predictStart - 12 * 24 * 60 * 60 * 1000; // 前 12 天
                                            // With the predicted start this is always the average
                                            // cycle length, e.g. 28, since predictStart lies
                                            // exactly that many whole days after startDay.
                                            cycleDay = (int)((predictStart - startDay) / (24*60*60*1000));
                                            periodDay = (int)((endDay - startDay) / 1000) / (24*60*60) + 1;
                                            // Only the last cycle's start is stored as the latest
                                            // cycle day, because only this branch runs for the
                                            // final array entry.
                                            CacheTools.setCycleLastDay(mApplication, startDay);
                                            LHJsonTools.addDataToPeriodCycleJson(startDay, predictOv, predictCountDown, predictStart, periodDay, cycleDay, mApplication, false);
                                        }
                                    }
                                }
                            }
                            // 表示登入有曾經更新過
                            CacheTools.setCalendarNeedToUpdate(mApplication, false);
                            break;
                    }
                }
            }
        }
        catch (JSONException e) {
            // Any JSONException in either pass returns false; values written to the cache before
            // the failure are kept, and onGetUserInformation reports -998.
            e.printStackTrace();
            return false;
        }
        // Also returned when UserInfo is an empty array, in which case nothing was stored.
        return true;
    }
}
