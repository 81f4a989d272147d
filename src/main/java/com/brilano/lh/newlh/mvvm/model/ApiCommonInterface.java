/*
 * Retrofit service for two ChatGPT-path endpoints: each call form-encodes params, timestamp and
 * checksum, posts them relative to the base URL, and emits the parsed BaseResponse through an
 * RxJava Observable.
 */
package com.brilano.lh.newlh.mvvm.model;

import com.brilano.lh.newlh.item.api.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiCommonInterface {

    @POST("ChatGPT/check_ask.php")
    @FormUrlEncoded
    Observable<BaseResponse> postCheckAsk(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("ChatGPT/ask_eveline.php")
    @FormUrlEncoded
    Observable<BaseResponse> postAskEveline(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);
}
