/*
 * Builds a Retrofit client for the log endpoint and sends tracking events to it. The constructor
 * wires the OkHttp client from getBuildOkHttp into Retrofit, so the interface's postLogData
 * returns an RxJava Observable of a Gson-parsed BaseResponse. onPostUploadLogAction turns a list
 * of events into one JSON body, and onPostUploadLogActionByFrom sends a multipart form with the
 * same metadata keys and a fixed content value. Neither method subscribes, so nothing is sent
 * until the caller subscribes to the returned Observable.
 */
package com.brilano.lh.newlh.mvvm.model.ApiLog;

import android.content.Context;

import com.brilano.lh.newlh.item.api.BaseResponse;
import com.brilano.util.CacheTools;

import urls.HealthProfileUrls;

import io.reactivex.Observable;

import logging.LogConfig;

import tracking.TrackEvent;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiUploadLog {

    /**
     * Retrofit proxy created once in the constructor and shared by both upload methods.
     */
    private ApiUploadLogInterface mApiLogAction;

    public ApiUploadLog() {
        mApiLogAction = new Retrofit.Builder()
                .baseUrl(HealthProfileUrls.getLogBaseUrl())
                .client(getBuildOkHttp())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiUploadLogInterface.class);
    }

    /**
     * Only the connect timeout is raised, to 90 seconds; read and write timeouts keep OkHttp's
     * defaults.
     */
    private OkHttpClient getBuildOkHttp() {
        return new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .build();
    }

    /**
     * An empty list skips the network and returns a local response with status -99, while a null
     * list throws a NullPointerException from size().
     */
    public Observable<BaseResponse> onPostUploadLogAction(
            List<TrackEvent> trackLogList,
            String ak
    ) {
        if (trackLogList.size() > 0) {
            JSONObject json = new JSONObject();
            try {
                JSONArray contentArray = new JSONArray();

                for (TrackEvent trackEvent : trackLogList) {
                    // Integer division drops the last three digits of the timestamp before it is
                    // sent as a string, e.g. 12345 becomes "12".
                    JSONObject trackJson = new JSONObject()
                            .put("event", trackEvent.getEvent())
                            .put("page", trackEvent.getPage())
                            .put("target", trackEvent.getTarget())
                            .put("value", trackEvent.getValue())
                            .put("timestamp", String.valueOf(trackEvent.getTimestamp() / 1000L));

                    contentArray.put(trackJson);
                }

                json.put("os_type", "Android");
                json.put("package_name", "com.brilano.lh");
                json.put("version_no", "2.5.10");
                json.put("access_token", ak);
                json.put("log_version", String.valueOf(LogConfig.logVersion));
                // content is the event array serialized to a string, so the server gets JSON text
                // inside a string field, not a nested array.
                json.put("content", contentArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON text goes out as a text/plain body, not as application/json.
            RequestBody mutableBody =
                    RequestBody.create(json.toString(), MediaType.parse("text/plain"));
            return mApiLogAction.postLogData(mutableBody);
        } else {
            return Observable.just(new BaseResponse(-99, "", ""));
        }
    }

    public Observable<BaseResponse> onPostUploadLogActionByFrom(
            Context context
    ) {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("os_type", "Android")
                .addFormDataPart("package_name", "com.brilano.lh")
                .addFormDataPart("version_no", "2.5.10")
                .addFormDataPart("access_token", CacheTools.getAccessToken(context, ""))
                .addFormDataPart("log_version", String.valueOf(LogConfig.logVersion))
                .addFormDataPart("content", "[{Test from jdoe}]")
                .build();

        return mApiLogAction.postLogData(body);
    }


}
