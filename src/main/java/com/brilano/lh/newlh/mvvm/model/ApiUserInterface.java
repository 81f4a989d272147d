/*
 * Retrofit service for member account endpoints (registration and login, username validation, mail
 * verification, password reset) and a forgetting-rights action. Every call form-encodes params,
 * timestamp and checksum into a POST relative to the base URL and emits a BaseResponse through an
 * RxJava Observable.
 */
package com.brilano.lh.newlh.mvvm.model;

import com.brilano.lh.newlh.item.api.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiUserInterface {

    @POST("member/register_or_login.php")
    @FormUrlEncoded
    Observable<BaseResponse> postApiCommonLoginEveline(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("member/valid_username.php")
    @FormUrlEncoded
    Observable<BaseResponse> postApiCheckEmail(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("mail/mail_verification.php")
    @FormUrlEncoded
    Observable<BaseResponse> postApiSendEmailVerifyCode(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("member/reset_password.php")
    @FormUrlEncoded
    Observable<BaseResponse> postApiResetPwd(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    /**
     * Same three form fields as the plain login call; only the target path differs, since this one
     * posts to the Firebase variant of register-or-login.
     */
    @POST("member/register_or_login_with_firebase.php")
    @FormUrlEncoded
    Observable<BaseResponse> postApiPhoneNumberLoginEveline(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("forgetting_rights/commit_action.php")
    @FormUrlEncoded
    Observable<BaseResponse> postForgettingRightCommitAction(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);
}
