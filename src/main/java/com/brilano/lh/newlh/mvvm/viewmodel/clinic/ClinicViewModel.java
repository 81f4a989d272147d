/*
 * Runs the clinic screens' network requests and publishes their outcomes through LiveData. Each
 * start method calls one Apis request on the io scheduler, delivers results on the ui scheduler,
 * and maps the BaseResponse status into its own LiveData. All requests share dataLoading as the
 * busy flag: it is set true on subscribe and cleared on completion or error, so with overlapping
 * requests the last one to finish decides its value. Local codes mark failures: -99 for a null or
 * unmapped response, -98 for an unreadable name reply, and -90 for a transport error.
 */
package com.brilano.lh.newlh.mvvm.viewmodel.clinic;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilano.lh.R;
import com.brilano.lh.newlh.clinic.adapter.ClinicIsAddedItem;
import com.brilano.lh.newlh.item.ClinicDataPassingItem;
import com.brilano.lh.newlh.item.ClinicListItem;
import com.brilano.lh.newlh.item.api.BaseResponse;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.base.BaseViewModel;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import scheduler.SchedulerProvider;

public class ClinicViewModel extends BaseViewModel {

    /**
     * Log tag taken from the runtime class name and used for every MyLogger call here.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * clinicPermitList carries null when the request failed.
     */
    private MutableLiveData<Boolean> dataLoading;
    /**
     * Each status holder carries a ClinicDataPassingItem built from a status code, a flag that is
     * true for failures, and a message or JSON text.
     */
    private MutableLiveData<ClinicDataPassingItem> addClinicStatus;
    private MutableLiveData<ArrayList<ClinicIsAddedItem>> clinicPermitList;
    private MutableLiveData<ClinicDataPassingItem> removeClinicStatus;
    /**
     * Holds the raw survey status, or -99 for a null response and -90 for a transport error.
     */
    private MutableLiveData<Integer> surveyStatus;
    private MutableLiveData<ClinicDataPassingItem> clinicName;

    /**
     * Supplies the io scheduler that runs requests and the ui scheduler on which every LiveData is
     * set.
     */
    private SchedulerProvider mRxProvider;
    /**
     * Performs the requests and decodes their result strings through decodeResult.
     */
    private Apis mApiAction;

    /**
     * The holders start without a value, so observers receive nothing until a request answers.
     */
    public ClinicViewModel(Application application, SchedulerProvider rxProvider, Apis api) {
        super(application);
        this.dataLoading = new MutableLiveData<>();
        this.addClinicStatus = new MutableLiveData<>();
        this.clinicPermitList = new MutableLiveData<>();
        this.removeClinicStatus = new MutableLiveData<>();
        this.surveyStatus = new MutableLiveData<>();
        this.clinicName = new MutableLiveData<>();

        this.mRxProvider = rxProvider;
        this.mApiAction = api;
    }

    /**
     * The getters expose the mutable holders as read-only LiveData, so only this class sets
     * values.
     */
    public LiveData<ClinicDataPassingItem> getClinicNameStatus() {
        return clinicName;
    }

    public LiveData<ArrayList<ClinicIsAddedItem>> getClinicPermitList() {
        return clinicPermitList;
    }

    public LiveData<ClinicDataPassingItem> getRemoveClinicStatus() {
        return removeClinicStatus;
    }

    public LiveData<ClinicDataPassingItem> getAddClinicStatus() {
        return addClinicStatus;
    }

    public LiveData<Integer> getSurveyStatus() {
        return surveyStatus;
    }

    //    Data Loading
    public LiveData<Boolean> getDataLoading() {
        return dataLoading;
    }

    /**
     * Loads the user's clinic permits into clinicPermitList. An empty list covers no items, a
     * non-zero status, a null response and parse failures, which keeps these cases apart from a
     * failed request.
     */
    public void initClinicListPage(String ak) {
        // debounce holds the item for one second of quiet; if the source completes right after the
        // item, the item is emitted at completion without that wait. doOnSubscribe runs on the
        // thread that calls this method, and setValue there requires the main thread.
        mApiAction.onApiGetClinicPermitList(mApplication, ak)
                .debounce(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe((d) -> dataLoading.setValue(true))
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onSubscribeBase(Disposable d) {

                    }

                    @Override
                    protected void onNextBase(BaseResponse baseResponse) {
                        ArrayList<ClinicIsAddedItem> listItem = new ArrayList<>();
                        // A null response skips parsing and falls through to the empty list.
                        if (baseResponse != null) {
                            if (baseResponse.getStatus() == 0) {
                                try {
                                    // The result is decoded first and then parsed twice: the
                                    // decoded text is itself a BaseResponse whose own result holds
                                    // the JSON array of ClinicListItem.
                                    baseResponse.setResult(
                                            mApiAction.decodeResult(baseResponse.getResult(), mApplication)
                                    );

                                    BaseResponse baseRes = new Gson()
                                            .fromJson(baseResponse.getResult(), BaseResponse.class);

                                    MyLogger.d(TAG, baseRes.getResult());

                                    List<ClinicListItem> items = new Gson()
                                            .fromJson(baseRes.getResult(),
                                                    new TypeToken<List<ClinicListItem>>() {
                                                    }.getType());
                                    // If Gson yields null for an empty result, this loop throws
                                    // and the catch leaves the list empty; a throw partway through
                                    // keeps the items already added.
                                    for (ClinicListItem result : items) {
                                        // ClinicIsAddedItem receives the permit id as text.
                                        listItem.add(
                                                new ClinicIsAddedItem(
                                                        String.valueOf(result.getPermit_id()),
                                                        result.getUnit_name(),
                                                        result.getActive_date(),
                                                        result.getUnit_status()
                                                )
                                        );
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Set on every onNext, even after a parse failure, so observers always get
                        // an answer; dataLoading stays true until onCompleteBase.
                        clinicPermitList.setValue(listItem);
                    }

                    @Override
                    protected void onErrorBase(Throwable e) {
                        e.printStackTrace();
                        MyLogger.d(TAG, e.toString());
                        // onErrorBase ends the stream without onCompleteBase, so dataLoading must
                        // be cleared here as well.
                        dataLoading.setValue(false);
                        clinicPermitList.setValue(null);
                    }

                    @Override
                    protected void onCompleteBase() {
                        dataLoading.setValue(false);
                    }
                });
    }

    /**
     * Fetches a clinic's name by id. Status 0 with valid decoded JSON passes the JSON on with the
     * error flag false; status 0 with invalid JSON gives -98, still not flagged as an error, with
     * empty text; -1 gives the invalid-id message; any other status keeps its code with the
     * server-failure message.
     */
    public void onGetClinicName(String ak, String clinicId) {
        mApiAction.onApiGetClinicName(mApplication, clinicId, ak)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe((d) -> dataLoading.setValue(true))
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onNextBase(BaseResponse baseResponse) {
                        ClinicDataPassingItem item;
                        if (baseResponse != null) {
                            switch (baseResponse.getStatus()) {
                                case 0: {
                                    // Only status 0 decodes the result; the other branches never
                                    // read it.
                                    String result = mApiAction.decodeResult(baseResponse.getResult(), mApplication);

                                    if (LHUtils.isJSONValid(result)) {
                                        item = new ClinicDataPassingItem(baseResponse.getStatus()
                                                , false, result);
                                    } else {
                                        item = new ClinicDataPassingItem(-98, false, "");
                                    }
                                }
                                break;
                                case -1:
                                    item = new ClinicDataPassingItem(-1
                                            , true, mApplication.getString(R.string.clinic_input_clinic_id_invalid));
                                    break;
                                default:
                                    item = new ClinicDataPassingItem(baseResponse.getStatus()
                                            , true, mApplication.getString(R.string.server_fail_hint));
                                    break;
                            }

                        } else {
                            item = new ClinicDataPassingItem(-99, true, mApplication.getString(R.string.server_fail_hint));
                        }
                        // Exactly one item is set per response, whichever branch was taken.
                        clinicName.setValue(item);
                    }

                    @Override
                    protected void onErrorBase(Throwable e) {
                        e.printStackTrace();
                        MyLogger.d(TAG, e.toString());
                        clinicName.setValue(new ClinicDataPassingItem(-90, true, mApplication.getString(R.string.network_error_hint)));
                        dataLoading.setValue(false);
                    }

                    @Override
                    protected void onCompleteBase() {
                        dataLoading.setValue(false);
                    }

                    @Override
                    protected void onSubscribeBase(Disposable d) {

                    }
                });

    }

    /**
     * Adds the user to a clinic with its id and code. Unlike onGetClinicName, every status other
     * than 0, -1 and -3 is reported as -99, so the server's own code is not passed on.
     */
    public void startAddClinicAPI(String uk, String clinicId, String clinicCode) {
        mApiAction.onApiAddUserToClinic(mApplication,
                uk,
                clinicId,
                clinicCode)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe((d) -> dataLoading.setValue(true))
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseViewModel.BaseObserver<BaseResponse>() {
                    @Override
                    protected void onSubscribeBase(Disposable d) {

                    }

                    @Override
                    protected void onNextBase(BaseResponse baseResponse) {
                        if (baseResponse != null) {
                            ClinicDataPassingItem item;
                            switch (baseResponse.getStatus()) {
                                case 0:
                                    item = new ClinicDataPassingItem(0, false, "");
                                    break;
                                case -1:
                                    // For -1 the decoded result may be a JSON object with a remark
                                    // field. If it is not valid JSON or has no remark, the
                                    // JSONException is printed and the whole decoded text is shown
                                    // instead, e.g. {"remark":"expired"} shows expired and plain
                                    // text shows as is.
                                    String result = mApiAction.decodeResult(baseResponse.getResult(), mApplication);
                                    String remark = result;
                                    try {
                                        JSONObject json = new JSONObject(result);
                                        remark = json.getString("remark");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The remark fills the format placeholder of the add-clinic
                                    // error string.
                                    item = new ClinicDataPassingItem(-1,
                                            true,
                                            String.format(mApplication.getString(R.string.clinic_confirm_add_clinic_error_1)
                                                    , remark));
                                    break;
                                case -3:
                                    item = new ClinicDataPassingItem(-3, true
                                            , mApplication.getString(R.string.clinic_confirm_add_clinic_disexist));

                                    break;
                                default:
                                    item = new ClinicDataPassingItem(-99, true
                                            , mApplication.getString(R.string.server_fail_hint));
                                    break;
                            }
                            addClinicStatus.setValue(item);
                        } else {
                            addClinicStatus.setValue(new ClinicDataPassingItem(-99, true
                                    , mApplication.getString(R.string.server_fail_hint))
                            );
                        }
                    }

                    @Override
                    protected void onErrorBase(Throwable e) {
                        e.printStackTrace();
                        MyLogger.d(TAG, e.toString());
                        addClinicStatus.setValue(new ClinicDataPassingItem(-90, true
                                , mApplication.getString(R.string.network_error_hint))
                        );
                        dataLoading.setValue(false);
                    }

                    @Override
                    protected void onCompleteBase() {
                        dataLoading.setValue(false);
                    }
                });
    }

    /**
     * Removes the user from a clinic; any status but 0 is reported as -99 with the server-failure
     * message.
     */
    public void startRemoveClinicAPI(String uk, String clinicId) {
        mApiAction.onApiRemoveClinic(mApplication, uk, clinicId)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe((d) -> dataLoading.setValue(true))
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseViewModel.BaseObserver<BaseResponse>() {
                    @Override
                    protected void onSubscribeBase(Disposable d) {

                    }

                    @Override
                    protected void onNextBase(BaseResponse baseResponse) {
                        MyLogger.d(TAG, baseResponse.getStatus() + "");
                        // Starts as the failure item and is replaced only on status 0.
                        ClinicDataPassingItem item =
                                new ClinicDataPassingItem(-99, true
                                        , mApplication.getString(R.string.server_fail_hint));
                        if (baseResponse.getStatus() == 0) {
                            item = new ClinicDataPassingItem(0, false, "");
                        }

                        // Cleared before the result goes out, so the list reload that a success
                        // starts keeps the overlay up until the new list arrives.
                        dataLoading.setValue(false);
                        removeClinicStatus.setValue(item);
                    }

                    @Override
                    protected void onErrorBase(Throwable e) {
                        e.printStackTrace();
                        MyLogger.d(TAG, e.toString());
                        removeClinicStatus.setValue(new ClinicDataPassingItem(-90, true
                                , mApplication.getString(R.string.network_error_hint)));
                        dataLoading.setValue(false);
                    }

                    // Left empty because onNextBase has already cleared dataLoading.
                    @Override
                    protected void onCompleteBase() {

                    }
                });
    }

    /**
     * Reports the survey status code as received; the result body is neither decoded nor read.
     */
    public void initUserSurveyStatus(String uk, String clinicId) {
        // Debounced and threaded as in initClinicListPage, so this method too must be called on
        // the main thread.
        mApiAction.onApiGetUserSurveyStatus(mApplication, uk, clinicId)
                .debounce(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe((d) -> dataLoading.setValue(true))
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onSubscribeBase(Disposable d) {

                    }

                    @Override
                    protected void onNextBase(BaseResponse baseResponse) {
                        if(baseResponse != null){
                            surveyStatus.setValue(baseResponse.getStatus());
                        } else {
                            surveyStatus.setValue(-99);
                        }
                    }

                    @Override
                    protected void onErrorBase(Throwable e) {
                        e.printStackTrace();
                        MyLogger.d(TAG, e.toString());
                        surveyStatus.setValue(-90);
                        dataLoading.setValue(false);
                    }

                    @Override
                    protected void onCompleteBase() {
                        dataLoading.setValue(false);
                    }
                });
    }


}
