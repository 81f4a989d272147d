/*
 * Retrofit service for user-configuration, product-log and clinic-permission endpoints. Most calls
 * share one shape: the caller passes params, timestamp and checksum strings, Retrofit form-encodes
 * them into a POST against a path relative to the base URL, and the server reply is converted into
 * a BaseResponse emitted by an RxJava Observable. Two calls break that shape. One takes its whole
 * URL at call time and returns the raw body. The upload sends a prebuilt request body instead of
 * form fields.
 */
package com.brilano.lh.newlh.mvvm.model;

import com.brilano.lh.newlh.item.api.BaseResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiProductInterface {

    @POST("user_conf/get_user_conf.php")
    @FormUrlEncoded
    Observable<BaseResponse> postGetUserInformation(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("user_conf/get_care_plus_service.php")
    @FormUrlEncoded
    Observable<BaseResponse> postGetCarePlusService(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("user_conf/get_support_url.php")
    @FormUrlEncoded
    Observable<BaseResponse> postGetZoneSupportUrl(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("user_conf/check_surver_status.php")
    @FormUrlEncoded
    Observable<BaseResponse> postCheckSurveyStatus(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("user_conf/reset_config_img.php")
    @FormUrlEncoded
    Observable<BaseResponse> postResetConfigImg(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("user_conf/load_config_img.php")
    @FormUrlEncoded
    Observable<BaseResponse> postLoadConfigImg(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("product_log/export_data.php")
    @FormUrlEncoded
    Observable<BaseResponse> postExportData(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("product_log/update_test_report.php")
    @FormUrlEncoded
    Observable<BaseResponse> postUploadTestReport(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST
    @FormUrlEncoded
    Observable<ResponseBody> postGetTermOfUseUrl(@Url String url, @Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("user_conf/insert_share_info.php")
    @FormUrlEncoded
    Observable<BaseResponse> postShareInfo(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("auth/get_permit_list.php")
    @FormUrlEncoded
    Observable<BaseResponse> postGetClinicPermitList(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("auth/permit_auth_user_id.php")
    @FormUrlEncoded
    Observable<BaseResponse> postAddUserToClinic(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("auth/dispermit_with_id.php")
    @FormUrlEncoded
    Observable<BaseResponse> postRemoveClinicPermit(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("auth/get_unit_name.php")
    @FormUrlEncoded
    Observable<BaseResponse> postGetClinicName(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    @POST("user_conf/sync_recommend_list.php")
    @FormUrlEncoded
    Observable<BaseResponse> postGetUserDoctorOrder(@Field("params") String ename, @Field("timestamp") String iat, @Field("checksum") String checksum);

    /**
     * Not form-encoded: the RequestBody is sent as-is with its own content type, so any params,
     * timestamp or checksum the server expects must be packed into that body by the caller.
     */
    @POST("user_conf/upload_config_img.php")
    Observable<BaseResponse> postUploadConfigImg(@Body RequestBody body);
}
