/*
 * Declares the Retrofit endpoint that POSTs a raw request body to the log upload path and emits
 * the server's BaseResponse as an Observable.
 */
package com.brilano.lh.newlh.mvvm.model.ApiLog;

import com.brilano.lh.newlh.item.api.BaseResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiUploadLogInterface {
    @POST("default/ixUploadLhLogToS3")
    Observable<BaseResponse> postLogData(
            @Body RequestBody body
    );
}
