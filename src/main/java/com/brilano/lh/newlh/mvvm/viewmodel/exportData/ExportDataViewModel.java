/*
 * Runs two network requests for the export screen: a repeated login that refreshes the stored
 * tokens, and a data export request. Their results reach the view through three LiveData fields.
 * Both requests subscribe on the provider's io scheduler and deliver results on its ui scheduler.
 * Each raises dataLoading when the subscription starts and lowers it on completion or on error.
 * Outcomes are status codes: the server's own status passes through, and -4 marks any transport or
 * parsing failure.
 */
package com.brilano.lh.newlh.mvvm.viewmodel.exportData;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.brilano.lh.newlh.item.api.BaseResponse;
import com.brilano.lh.newlh.item.api.LoginTokenItem;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.base.BaseViewModel;
import com.brilano.util.CacheTools;
import com.brilano.util.MyLogger;

import io.reactivex.disposables.Disposable;

import response.ApiResponse;
import scheduler.SchedulerProvider;

public class ExportDataViewModel extends BaseViewModel {

    private SchedulerProvider mRxProvider;
    private Apis mApiAction;
    private String TAG = this.getClass().getSimpleName();

    /**
     * True while a request is in flight; both the completion handler and the error handler reset
     * it, so a failed call does not leave it set.
     */
    private MutableLiveData<Boolean> dataLoading = new MutableLiveData<>();

    /**
     * Holds the login outcome: 0 once both tokens are stored, the server's nonzero status
     * unchanged, or -4 when decoding, parsing or the call itself fails.
     */
    private MutableLiveData<Integer> checkLoginStatus = new MutableLiveData<>();

    /**
     * Holds the export outcome as an ApiResponse; onExportData shows how its status and key are
     * chosen.
     */
    private MutableLiveData<ApiResponse> exportDataStatusItem = new MutableLiveData<>();


    /**
     * The scheduler provider and Apis are passed in from ExportDataViewModelFactory, so tests or
     * callers can supply their own.
     */
    public ExportDataViewModel(Application application, SchedulerProvider rxProvider, Apis apis) {
        super(application);
        this.mRxProvider = rxProvider;
        this.mApiAction = apis;
    }

    public LiveData<Integer> getCheckLoginStatus(){
        return checkLoginStatus;
    }


    public LiveData<Boolean> getDataLoading(){
        return dataLoading;
    }

    public LiveData<ApiResponse> getExportDataStatusItem(){
        return exportDataStatusItem;
    }


    /**
     * Logs in again with the given credentials and language. On status 0, the decoded result is
     * parsed as a LoginTokenItem and both tokens are written to CacheTools before checkLoginStatus
     * changes, so observers reacting to 0 can already read the new tokens.
     */
    public void onCheckLoginAgain(String user,String pwd,String lang){
        mApiAction.onApiLoginOrSignIn(mApplication, user, pwd, lang).subscribeOn(mRxProvider.io())
                .doOnSubscribe(disposable -> {
                    dataLoading.setValue(true);
                }).observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver(){

                    protected void onNextBase(BaseResponse o) {
                        if (o.getStatus() == 0) {
                            // Any exception from decoding, from Gson, or from a null parse result
                            // is turned into status -4 instead of escaping the observer.
                            try {
                                Gson gson = new Gson();
                                String re = mApiAction.decodeResult(o.getResult(), mApplication);
                                LoginTokenItem rt = gson.fromJson(re, LoginTokenItem.class);
                                CacheTools.setAccessToken(mApplication, rt.getAccessToken());
                                CacheTools.setRefreshToken(mApplication, rt.getRefreshToken());
                                checkLoginStatus.setValue(o.getStatus());
                            } catch (Exception e) {
                                e.printStackTrace();
                                checkLoginStatus.setValue(-4);
                            }
                        } else {
                            checkLoginStatus.setValue(o.getStatus());
                        }
                    }

                    // The base observer passes values as Object; this cast sends them to the typed
                    // overload above.
                    @Override
                    protected void onNextBase(Object o) {
                        onNextBase((BaseResponse) o);
                    }

                    @Override
                    protected void onCompleteBase() {
                        dataLoading.setValue(false);
                    }

                    @Override
                    protected void onErrorBase(Throwable e) {
                        e.printStackTrace();
                        MyLogger.d(TAG,e.toString());
                        dataLoading.setValue(false);
                        checkLoginStatus.setValue(-4);
                    }

                    @Override
                    protected void onSubscribeBase(Disposable d) {

                    }
                });
    }


    /**
     * Requests an export of the data to the given email. The result starts as status -998 with an
     * empty key and is changed only when the response qualifies.
     */
    public void onExportData(String email,String lang,String token){
        mApiAction.onApiExportData(mApplication, email, lang, token).subscribeOn(mRxProvider.io())
                .doOnSubscribe(disposable -> {
                    dataLoading.setValue(true);
                }).observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver(){

                    protected void onNextBase(BaseResponse o) {
                        MyLogger.d(TAG,"Status:" + o.getStatus());
                        MyLogger.d(TAG,"Key:" + o.getKey());
                        ApiResponse res = new ApiResponse(-998,"");
                        // Example: status 3 gives (3, "") whatever the key is; status 0 with a
                        // six-character key such as "AB12CD" gives (0, "AB12CD"); status 0 with a
                        // null or five-character key stays (-998, "").
                        if(o.getStatus() != 0 ){
                            res.setStatus(o.getStatus());
                            res.setKey("");
                        }else{
                            if(o.getKey() != null && o.getKey().length() == 6){
                                res.setKey(o.getKey());
                                res.setStatus(o.getStatus());
                            }
                        }
                        exportDataStatusItem.setValue(res);
                    }

                    @Override
                    protected void onNextBase(Object o) {
                        onNextBase((BaseResponse) o);
                    }

                    @Override
                    protected void onCompleteBase() {
                        dataLoading.setValue(false);
                    }

                    // Transport failures still publish a result, (-4, ""), so observers hear back
                    // even though onNext never ran.
                    @Override
                    protected void onErrorBase(Throwable e) {
                        e.printStackTrace();
                        MyLogger.d(TAG,e.toString());
                        exportDataStatusItem.setValue(new ApiResponse(-4,""));
                        dataLoading.setValue(false);
                    }

                    @Override
                    protected void onSubscribeBase(Disposable d) {

                    }
                });
    }
}
