/*
 * Uploads locally stored action-log events to the server, in batches, from a background job.
 * onHandleWork lazily creates the API client, scheduler source, upload API and disposable
 * container, then calls uploadLogs. uploadLogs passes the cached access token and "N/A" to
 * updateToken, reads the token list from the DAO, and emits one batch per token from getLogs with
 * a day value taken from the current time. Each batch is posted with a blocking subscribe, and
 * every event in it is marked uploaded when the response status is 0. The uploading flag blocks
 * overlapping runs, and killService clears subscriptions, resets the flag and stops the service.
 */
package com.brilano.lh.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import tracking.TrackEvent;

import com.brilano.config.api.CallAPI;
import com.brilano.lh.newlh.item.api.BaseResponse;
import com.brilano.lh.newlh.mvvm.model.ApiLog.ApiUploadLog;
import com.brilano.tracker.room.ActionLogRepository;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import repository.ClinicRepository;

import retrofit2.HttpException;

public class UploadLogService extends JobIntentService {
    private static final String TAG = UploadLogService.class.getSimpleName();
    /**
     * Used only for its io() scheduler, on both the read stream and each upload request.
     */
    private ClinicRepository schedulerProvider;
    private ApiUploadLog apiUploadLog;
    private CallAPI callAPI;
    /**
     * Marked volatile so that a value written on one thread is seen by others. It is set true at
     * the start of uploadLogs and reset only in killService.
     */
    private volatile boolean uploading = false;
    private CompositeDisposable disposables;

    /**
     * Reached from the outer doFinally, the upload onError and both exception handlers, so it can
     * run more than once per run. Clearing disposables also disposes the outer read subscription.
     */
    private void killService() {
        disposables.clear();
        uploading = false;
        stopSelf();
        MyLogger.d(TAG, "Service Kill");
    }

    /**
     * While a run is still marked in progress, a second call does nothing.
     */
    private void uploadLogs() {
        if (!uploading) {
            uploading = true;
            try {
                disposables.add(Observable.create(new ObservableOnSubscribe<List<TrackEvent>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<TrackEvent>> emitter) {
                        // Falls back to an empty string when no access token is cached.
                        String accessToken = CacheTools.getAccessToken(getApplicationContext(), "");
                        ActionLogRepository.getInstance(getApplicationContext()).actionLogDao().updateToken(accessToken, "N/A");
                        List<String> lstToken = ActionLogRepository.getInstance(getApplicationContext()).actionLogDao().getTokens();
                        // With a null or empty token list nothing is emitted and the stream
                        // completes at once, which reaches killService through doFinally.
                        if (lstToken != null && lstToken.size() > 0) {
                            for (String token : lstToken) {
                                // Emits one list per token, in the order getTokens returned them.
                                emitter.onNext(ActionLogRepository.getInstance(getApplicationContext()).actionLogDao().getLogs(LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()), token));
                            }
                        }
                        emitter.onComplete();
                    }
                })
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.io())
                        .doFinally(new Action() {
                            // Runs once the token stream completes or fails; each nested upload
                            // request finishes before the next batch is handled.
                            @Override
                            public void run() {
                                killService();
                            }
                        })
                        .subscribe(new Consumer<List<TrackEvent>>() {
                            @Override
                            public void accept(List<TrackEvent> list) {
                                ActionLogRepository.getInstance(getApplicationContext()).actionLogDao().getTokens();

                                if (list != null && list.size() > 0) {
                                    // The token of the first event in the list is sent as the code
                                    // for the whole batch.
                                    String oodCode = list.get(0).getToken();
                                    apiUploadLog.onPostUploadLogAction(list, oodCode)
                                            .subscribeOn(schedulerProvider.io())
                                            .observeOn(schedulerProvider.io())
                                            .doFinally(new Action() {
                                                @Override
                                                public void run() throws Exception {
                                                    MyLogger.d(TAG, "Api request finished");
                                                }
                                            })
                                            .blockingSubscribe(new Observer<BaseResponse>() {
                                                @Override
                                                public void onSubscribe(Disposable d) {

                                                }

                                                @Override
                                                public void onNext(BaseResponse response) {
                                                    MyLogger.d(TAG, "Api onNext Status:" + response.getStatus() + "/ Result:" + response.getResult());
                                                    // Only status 0 marks the batch uploaded; any other
                                                    // status leaves every event in it unmarked.
                                                    if (response.getStatus() == 0) {
                                                        for (TrackEvent api : list) {
                                                            // Events are marked one call at a time, one per
                                                            // TrackEvent in the batch.
                                                            ActionLogRepository.getInstance(getApplicationContext()).actionLogDao().markUploaded(api);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    e.printStackTrace();
                                                    if (e instanceof HttpException) {
                                                        ResponseBody errorBody = ((HttpException) e).response().errorBody();
                                                        if (errorBody != null) {
                                                            try {
                                                                // string() reads and consumes the error body and can
                                                                // throw IOException, which is caught below.
                                                                MyLogger.d(TAG, errorBody.string());
                                                            } catch (IOException e1) {
                                                                e1.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                    // A failed request stops the whole service; clearing
                                                    // the disposables also ends the outer stream, so
                                                    // later token batches are not sent.
                                                    killService();
                                                }

                                                @Override
                                                public void onComplete() {
                                                    MyLogger.d(TAG, "Api onComplete");
                                                }
                                            });
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                // Errors from the read stream are only printed here; cleanup still
                                // runs through doFinally.
                                e.printStackTrace();
                            }
                        })
                );
            } catch (Exception e) {
                e.printStackTrace();
                killService();
            }
        }
    }

    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = 1999;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // JobIntentService needs the same job ID for every enqueue of the same service class.
        enqueueWork(context, UploadLogService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        MyLogger.i(TAG, "Service onHandleWork");
        // Each dependency is created once and reused by later onHandleWork calls on this service
        // instance.
        if (callAPI == null) {
            callAPI = new CallAPI();
        }
        if (schedulerProvider == null) {
            schedulerProvider = new ClinicRepository();
        }
        if (null == apiUploadLog) {
            apiUploadLog = new ApiUploadLog();
        }

        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        try {
            // uploadLogs returns as soon as it has subscribed, because reading and uploading run
            // on the io scheduler. So onHandleWork can return before any upload finishes.
            uploadLogs();

        } catch (Exception e) {
            killService();
            e.printStackTrace();
        }
    }
}
