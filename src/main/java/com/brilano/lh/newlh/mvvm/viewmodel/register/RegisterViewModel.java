/*
 * Drives the sign-up screens. Each public action checks its input where it does so, starts one
 * request on the Apis object and reports the outcome as an integer status on its own LiveData.
 * Requests run on the io scheduler and deliver results on the ui scheduler. One shared dataLoading
 * flag goes true on subscription and false on completion, on error or on a local rejection. A
 * successful registration decodes the returned token payload and stores the tokens and login state
 * through CacheTools before it posts status 0, and no status is cleared between calls.
 */
package com.brilano.lh.newlh.mvvm.viewmodel.register;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.brilano.lh.newlh.item.api.BaseResponse;
import com.brilano.lh.newlh.item.api.LoginTokenItem;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.base.BaseViewModel;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;

import io.reactivex.disposables.Disposable;

import scheduler.SchedulerProvider;

public class RegisterViewModel extends BaseViewModel {
    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Injected through the constructor, so the caller (see ViewModelFactory) decides which io and
     * ui schedulers the requests use.
     */
    private SchedulerProvider mRxProvider;
    /**
     * Builds the request observables, derives the phone password and decodes successful results.
     */
    private Apis mApiAction;

    /**
     * Progress flag shared by all five request methods: true once a request is subscribed, false
     * when it completes, fails or is rejected before sending.
     */
    private MutableLiveData<Boolean> dataLoading = new MutableLiveData<>();
    /**
     * Each status field holds the latest outcome for one action: either the server status from a
     * reply, or a local code set by this class such as -998, -4, -89 or -90.
     */
    private MutableLiveData<Integer> checkEmailExistStatus = new MutableLiveData<>();
    private MutableLiveData<Integer> registerStatus = new MutableLiveData<>();
    private MutableLiveData<Integer> firstUseRegisterStatus = new MutableLiveData<>();
    private MutableLiveData<Integer> checkPhoneNumberExistStatus = new MutableLiveData<>();
    private MutableLiveData<Integer> phoneNumRegisterStatus = new MutableLiveData<>();

    /**
     * The application goes to BaseViewModel, and the request methods reach it through the
     * inherited mApplication.
     */
    public RegisterViewModel(@NonNull Application application, SchedulerProvider rxProvider, Apis apis) {
        super(application);
        mRxProvider = rxProvider;
        mApiAction = apis;
    }

    /**
     * The getters hand out the mutable fields typed as LiveData, so only this class posts
     * statuses.
     */
    public LiveData<Integer> getCheckEmailExistStatus() {
        return checkEmailExistStatus;
    }

    public LiveData<Integer> getCheckPhoneNumExistStatus() { return  checkPhoneNumberExistStatus; }

    public LiveData<Boolean> getDataLoadingStatus(){
        return dataLoading;
    }

    public LiveData<Integer> getFirstUseRegisterStatus() { return  firstUseRegisterStatus; }

    public LiveData<Integer> getPhoneNumRegisterStatus() { return  phoneNumRegisterStatus; }

    public LiveData<Integer> getRegisterStatus() {
        return registerStatus;
    }

    /**
     * Checks the address format locally first; only a valid address reaches the server, whose
     * status is passed through unchanged.
     */
    public void onCheckEmailIsExist(String email){

        if(LHUtils.isValidEmail(email)) {
            // doOnSubscribe sits below subscribeOn, so the flag is set on the calling thread;
            // observeOn moves every callback to the ui scheduler, and setValue only accepts calls
            // on the main thread.
            mApiAction.onApiCheckEmail(mApplication, email)
                    .subscribeOn(mRxProvider.io())
                    .doOnSubscribe(disposable -> dataLoading.setValue(true))
                    .observeOn(mRxProvider.ui())
                    .subscribe(new BaseObserver<BaseResponse>() {
                        @Override
                        protected void onSubscribeBase(Disposable d) {
                        }

                        @Override
                        protected void onNextBase(BaseResponse baseResponse) {
                            // Forwards whatever status the server returned, including 0, with no
                            // mapping.
                            MyLogger.d(TAG,"Status:" + baseResponse.getStatus());
                            checkEmailExistStatus.setValue(baseResponse.getStatus());
                        }

                        @Override
                        protected void onCompleteBase() {
                            // The flag is cleared on completion, after the status was posted in
                            // the response handler, so observers see the status before loading
                            // turns false.
                            dataLoading.setValue(false);
                        }

                        @Override
                        protected void onErrorBase(Throwable t) {
                            MyLogger.d(TAG,t.toString());
                            dataLoading.setValue(false);

                            // Any failure of the request itself, such as no connection or an
                            // unreadable reply, becomes -4 here.
                            checkEmailExistStatus.setValue(-4);
                        }
                    });
        }else{
            // Invalid e-mail format
            checkEmailExistStatus.setValue(-998);
            // The flag is cleared even though this branch never set it, which also resets a flag
            // left true by an earlier request.
            dataLoading.setValue(false);
        }
    }

    /**
     * Sends the raw number through onApiCheckEmail with no local format check, and forwards the
     * server status.
     */
    public void onCheckPhoneNumberIsExist(String phoneNumber){
        mApiAction.onApiCheckEmail(mApplication,phoneNumber)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(disposable -> dataLoading.setValue(true))
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onSubscribeBase(Disposable d) {
                    }

                    @Override
                    protected void onNextBase(BaseResponse baseResponse) {
                        MyLogger.d(TAG,"Status:" + baseResponse.getStatus());
                        checkPhoneNumberExistStatus.setValue(baseResponse.getStatus());
                    }

                    @Override
                    protected void onCompleteBase() {
                        dataLoading.setValue(false);
                    }

                    @Override
                    protected void onErrorBase(Throwable t) {
                        MyLogger.d(TAG,t.toString());
                        dataLoading.setValue(false);

                        // Request failures here report -90, not the -4 the email check uses.
                        checkPhoneNumberExistStatus.setValue(-90);
                    }
                });
    }

    /**
     * The password is not entered by the user; Apis derives it from the user ID, and code is sent
     * along with it.
     */
    public void onPhoneNumberRegisterSystemAccount(String userID, String code){
        String password = mApiAction.encodePhonePassword(userID,mApplication);
        mApiAction.onApiPhoneNumberLoginOrSignIn(mApplication,userID,password,code)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(disposable -> dataLoading.setValue(true))
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onSubscribeBase(Disposable d) {
                    }

                    @Override
                    protected void onNextBase(BaseResponse baseResponse) {
                        // Only status 0 carries a result to decode; any other status goes to the
                        // observer as is.
                        if(baseResponse.getStatus() == 0) {
                            try {
                                // Decoding, parsing and caching share one try block, so a failure
                                // in any of them, including a null tokenItem when Gson is given a
                                // null or empty string, ends as -89 and keeps any cache writes
                                // already made.
                                String jsonResult = mApiAction.decodeResult(baseResponse.getResult(), mApplication);
                                Gson gson = new Gson();
                                LoginTokenItem tokenItem = gson.fromJson(jsonResult, LoginTokenItem.class);
                                CacheTools.setAccessToken(mApplication, tokenItem.getAccessToken());
                                CacheTools.setRefreshToken(mApplication, tokenItem.getRefreshToken());
                                // The phone user ID goes into the same cache entry that the email
                                // flows fill.
                                CacheTools.setUserInfoEmail(mApplication, userID);
                                CacheTools.setUserBasicLoginStatus(mApplication, true);
                                // Posted last, so an observer reacting to 0 already finds the
                                // tokens and login status in CacheTools.
                                phoneNumRegisterStatus.setValue(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                phoneNumRegisterStatus.setValue(-89);
                            }
                        }else{
                            //註冊失敗
                            phoneNumRegisterStatus.setValue(baseResponse.getStatus());
                        }
                    }

                    @Override
                    protected void onCompleteBase() {
                        dataLoading.setValue(false);
                    }

                    @Override
                    protected void onErrorBase(Throwable t) {
                        MyLogger.d(TAG,t.toString());
                        dataLoading.setValue(false);

                        // Request failures report -90; a decode failure after a status-0 reply
                        // reports -89 instead.
                        phoneNumRegisterStatus.setValue(-90);
                    }
                });
    }

    // Registers the account with an empty password
    public void onRegisterFirstUseAccount(String email, String fireBaseToken){
        // The email is not format-checked here, so any string reaches the server together with the
        // fireBaseToken.
        mApiAction.onApiLoginOrSignIn(mApplication,email,"",fireBaseToken)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(disposable -> dataLoading.setValue(true))
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onSubscribeBase(Disposable d) {
                    }

                    @Override
                    protected void onNextBase(BaseResponse baseResponse) {
                        if(baseResponse.getStatus() == 0) {
                            try{
                                // Same decode, parse and cache sequence as the phone flow, but any
                                // failure in it reports -4, the code also used for request errors,
                                // so the two cases share one status.
                                String jsonResult = mApiAction.decodeResult(baseResponse.getResult(),mApplication);
                                Gson gson = new Gson();
                                LoginTokenItem tokenItem = gson.fromJson(jsonResult,LoginTokenItem.class);
                                CacheTools.setAccessToken(mApplication, tokenItem.getAccessToken());
                                CacheTools.setRefreshToken(mApplication, tokenItem.getRefreshToken());
                                CacheTools.setUserInfoEmail(mApplication,email);
                                CacheTools.setUserBasicLoginStatus(mApplication, true);
                                firstUseRegisterStatus.setValue(0);
                            }
                            catch (Exception e) {
                                // The inner try only comes into play if printStackTrace or
                                // setValue throws; both paths post the same -4.
                                try {
                                    e.printStackTrace();

                                    firstUseRegisterStatus.setValue(-4);
                                } catch (Exception e1) {
                                    e1.printStackTrace();

                                    firstUseRegisterStatus.setValue(-4);
                                }
                            }
                        }else{
                            //註冊失敗
                            firstUseRegisterStatus.setValue(baseResponse.getStatus());
                        }
                    }

                    @Override
                    protected void onCompleteBase() {
                        dataLoading.setValue(false);
                    }

                    @Override
                    protected void onErrorBase(Throwable t) {
                        MyLogger.d(TAG,t.toString());
                        dataLoading.setValue(false);

                        firstUseRegisterStatus.setValue(-4);
                    }
                });
    }

    /**
     * A null password throws at password.length() before any request is made; the email format is
     * not checked here.
     */
    public void onRegisterSystemAccount(String email, String password, String fireBaseToken){

        // Bounds are inclusive: 6 and 20 characters pass, while 5 or 21 take the -998 branch and
        // send nothing.
        if(password.length() >= 6 && password.length() <= 20) {
            mApiAction.onApiLoginOrSignIn(mApplication, email, password, fireBaseToken)
                    .subscribeOn(mRxProvider.io())
                    .doOnSubscribe(disposable -> dataLoading.setValue(true))
                    .observeOn(mRxProvider.ui())
                    .subscribe(new BaseObserver<BaseResponse>() {
                        @Override
                        protected void onSubscribeBase(Disposable d) {
                        }

                        @Override
                        protected void onNextBase(BaseResponse baseResponse) {
                            if (baseResponse.getStatus() == 0) {
                                try {
                                    String jsonResult = mApiAction.decodeResult(baseResponse.getResult(), mApplication);
                                    Gson gson = new Gson();
                                    LoginTokenItem tokenItem = gson.fromJson(jsonResult, LoginTokenItem.class);
                                    CacheTools.setAccessToken(mApplication, tokenItem.getAccessToken());
                                    CacheTools.setRefreshToken(mApplication, tokenItem.getRefreshToken());
                                    CacheTools.setUserInfoEmail(mApplication, email);
                                    CacheTools.setUserBasicLoginStatus(mApplication, true);
                                    // Posted after the cache writes, so observers can read the
                                    // stored tokens at once.
                                    registerStatus.setValue(0);
                                }
                                catch (Exception e) {
                                    try {
                                        e.printStackTrace();

                                        registerStatus.setValue(-4);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();

                                        registerStatus.setValue(-4);
                                    }
                                }
                            }else{
                                // Server statuses other than 0 are forwarded unchanged and share
                                // registerStatus with the local -998 and -4 codes.
                                registerStatus.setValue(baseResponse.getStatus());
                            }
                        }

                        @Override
                        protected void onCompleteBase() {
                            dataLoading.setValue(false);
                        }

                        @Override
                        protected void onErrorBase(Throwable t) {
                            MyLogger.d(TAG,t.toString());
                            dataLoading.setValue(false);

                            // A request failure gives the same -4 as a failed decode after status
                            // 0.
                            registerStatus.setValue(-4);
                        }
                    });
        }else{
            // Password length outside 6..20
            registerStatus.setValue(-998);
            // No request ran, so no completion callback will clear the flag; this line does it
            // instead.
            dataLoading.setValue(false);
        }

    }
}
