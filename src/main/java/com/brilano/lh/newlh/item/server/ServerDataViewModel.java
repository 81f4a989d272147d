/*
 * Fetches and uploads server-side data for screens, such as a configuration image, service and
 * doctor-order content, zone support URLs, terms and privacy links, and queued share records, and
 * hands each outcome to the UI through LiveData. Each public method builds an RxJava chain from an
 * Apis call that runs on the io scheduler and delivers to a BaseObserver on the ui scheduler. The
 * observer turns the payload or the error into a respond object carrying a status code and posts
 * it to that method's own LiveData. Code 0 means success, a nonzero server status is passed
 * through with a localized hint, and local failures use negative codes such as -88 for parse
 * errors, -89 for a non-JSON result, -90 for stream errors and -99 for a null response. Callers
 * observe a getter, start the matching method, and may clear the image results to null once
 * handled.
 */
package com.brilano.lh.newlh.item.server;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilano.lh.R;
import com.brilano.lh.newlh.item.api.BaseResponse;
import com.brilano.lh.newlh.item.server.medicalOrder.DoctorOrderRespond;
import com.brilano.lh.newlh.item.server.service.ServiceInfoRespond;
import com.brilano.lh.newlh.item.server.share.ShareInfoItem;
import com.brilano.lh.newlh.item.server.termsUrl.TermsAndPrivacyUrlRespond;
import com.brilano.lh.newlh.item.server.user_data.ConfigImgRespond;
import com.brilano.lh.newlh.item.server.zone.ZoneSupportUrlItem;
import com.brilano.lh.newlh.item.server.zone.ZoneSupportUrlRespond;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.base.BaseViewModel;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import scheduler.SchedulerProvider;

/**
 * Each request method is independent and shares only the scheduler provider and the Apis instance;
 * the two terms methods also share dataLoading, so an overlapping pair can flip it to false while
 * the other is still running.
 */
public class ServerDataViewModel extends BaseViewModel {
    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Supplies the io scheduler that network work subscribes on and the ui scheduler that results
     * are observed on, which lets the LiveData setValue calls below run on the main thread.
     */
    private SchedulerProvider mRxProvider;
    /**
     * Performs every network call and also decodes the encoded result field of a BaseResponse into
     * a JSON string.
     */
    private Apis mApiAction;

    /**
     * The LiveData fields are raw. dataLoading carries Boolean and termOfUseUrlStr carries String.
     * The others carry the respond type built by the method that sets them. The getters of those
     * two and of termsAndPrivacyUrlObj are typed; observers of the others must cast accordingly.
     */
    private MutableLiveData dataLoading = new MutableLiveData();

    /**
     * Holds the raw body text from onGetTermsOfUseUrlLink, or an empty string whenever the body
     * lacks "http", cannot be read, or the request fails.
     */
    private MutableLiveData termOfUseUrlStr = new MutableLiveData();
    /**
     * Set only by reloadZoneSupportUrl with a ZoneSupportUrlRespond.
     */
    private MutableLiveData zoneSupportUrlStr = new MutableLiveData();
    /**
     * Set only by reloadDoctorOrderContent with a DoctorOrderRespond.
     */
    private MutableLiveData doctorOrderStr = new MutableLiveData();
    /**
     * Set only by onGetTermsAndPrivacyUrlLink; it carries both URLs together so observers never
     * see one link without the other.
     */
    private MutableLiveData termsAndPrivacyUrlObj = new MutableLiveData();

    /**
     * Receives a ConfigImgRespond with an empty message on success, because the image itself is
     * written to the file path passed to loadConfigImg.
     */
    private MutableLiveData loadConfigImg = new MutableLiveData();       //取得圖片
    /**
     * Receives a ConfigImgRespond whose message is the s3_url from the server on success.
     */
    private MutableLiveData uploadConfigImg = new MutableLiveData();
    /**
     * Receives a ConfigImgRespond shaped like the upload one, with the s3_url as its message on
     * success.
     */
    private MutableLiveData resetConfigImg = new MutableLiveData();
    /**
     * Set only by reloadCarePlusService with a ServiceInfoRespond.
     */
    private MutableLiveData serviceCarePlus = new MutableLiveData();

    /**
     * Nothing is requested here; work starts only when a public load, upload or reload method is
     * called.
     */
    public ServerDataViewModel(Application application, SchedulerProvider mRxProvider, Apis apiAction) {
        super(application);

        this.mRxProvider = mRxProvider;
        this.mApiAction = apiAction;
    }

    public LiveData getLoadConfigImgRespond() {
        return loadConfigImg;
    }

    public LiveData getResetConfigImgRespond() {
        return resetConfigImg;
    }

    public LiveData getUploadConfigImgRespond() {
        return uploadConfigImg;
    }

    /**
     * Only the two terms methods toggle this, setting true at subscribe time and false on every
     * result or error.
     */
    public LiveData<Boolean> getDataLoading() {
        return dataLoading;
    }

    public LiveData<String> getTermOfUseUrlStr() {
        return termOfUseUrlStr;
    }

    public LiveData<TermsAndPrivacyUrlRespond> getTermsAndPrivacyUrlObj() {
        return termsAndPrivacyUrlObj;
    }

    public LiveData getZoneSupportUrlStr() { return zoneSupportUrlStr; }

    public LiveData getDoctorOrderStr() {
        return doctorOrderStr;
    }
    
    public LiveData getServiceCarePlusInfo() {
        return serviceCarePlus;
    }

    /**
     * Setting null makes observers receive null, so an observer must skip it; it keeps a handled
     * result from being delivered again on re-subscription. LiveData.setValue requires the main
     * thread.
     */
    public void clearLoadConfigImgRespond() {
        loadConfigImg.setValue(null);
    }

    public void clearUploadConfigImgRespond() {
        uploadConfigImg.setValue(null);
    }

    public void clearResetConfigImgRespond() {
        resetConfigImg.setValue(null);
    }

    /**
     * Downloads the stored configuration image for the cached user email and writes it as a JPEG
     * to image_path, then posts a ConfigImgRespond. The debounce drops any response followed
     * within one second by another and keeps only the last of a burst.
     */
    public void loadConfigImg(String img_url, String image_path) {
        mApiAction.onApiLoadConfigImg(mApplication, CacheTools.getUserInfoEmail(mApplication, ""), img_url)
                .debounce(1 * 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(d -> {
                })
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onNextBase(BaseResponse data) {
                        // Every branch below assigns respond exactly once, so it is always set
                        // before it is posted.
                        ConfigImgRespond respond;
                        if (data != null) {
                            if (data.getStatus() == 0) {
                                // The server result is decoded first; only a valid JSON result
                                // goes on to image decoding.
                                String result_s = mApiAction.decodeResult(data.getResult(), mApplication);
                                MyLogger.d(TAG, result_s);
                                if (LHUtils.isJSONValid(result_s)) {
                                    try {
                                        JSONObject result_obj = new JSONObject(result_s);
                                        String base64_str = result_obj.getString("s3_data");

                                        // Strip the data-URI prefix before decoding
                                        String[] substrings = base64_str.split(";base64,");
                                        // If the value has no ";base64," marker the split yields
                                        // one element, so this index throws and the catch reports
                                        // -88. For example "data:image/png;base64,QUJD" splits
                                        // into "data:image/png" and "QUJD".
                                        String base64_str_1 = substrings[1];
                                        byte[] decodedString = Base64.decode(base64_str_1, Base64.DEFAULT);
                                        // BitmapFactory returns null when the bytes are not a
                                        // decodable image, and the compress call then throws
                                        // inside the try, which also ends as -88.
                                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                        // The try-with-resources closes the stream before the
                                        // bitmap is recycled; the image is re-encoded as JPEG at
                                        // quality 100 whatever its original format was.
                                        try (FileOutputStream fos = new FileOutputStream(image_path)) {
                                            decodedByte.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        }
                                        // Frees the bitmap's pixel memory right away; it is
                                        // reached only when writing succeeded, so on failure the
                                        // bitmap is left to the garbage collector.
                                        decodedByte.recycle();
                                        respond = new ConfigImgRespond(0, "");
                                    } catch (Exception e) {
                                        // Any failure in parsing, decoding or writing ends here,
                                        // with the exception text as the message.
                                        respond = new ConfigImgRespond(-88, e.toString());
                                        e.printStackTrace();
                                    }
                                } else {
                                    respond = new ConfigImgRespond(-89, "result not json");
                                }
                            } else {
                                // A nonzero server status is passed through unchanged, so
                                // observers can tell server errors apart from the local negative
                                // codes.
                                respond = new ConfigImgRespond(data.getStatus(), mApplication.getString(R.string.server_fail_hint));
                            }
                            loadConfigImg.setValue(respond);
                        } else {
                            // A null response is reported as -99 with an empty message.
                            loadConfigImg.setValue(new ConfigImgRespond(-99, ""));
                        }
                    }

                    @Override
                    protected void onCompleteBase() {
                    }

                    @Override
                    protected void onErrorBase(Throwable e) {
                        e.printStackTrace();
                        MyLogger.d(TAG, e.toString());
                        // Network or stream errors are reported as -90 with the exception text, so
                        // observers are not left waiting.
                        loadConfigImg.setValue(new ConfigImgRespond(-90, e.toString()));
                    }

                    @Override
                    protected void onSubscribeBase(Disposable d) {
                    }
                });
    }

    /**
     * Uploads an image with the cached access token and email, the copy limit and a version
     * string, and posts the returned s3_url through uploadConfigImg. Result handling matches
     * loadConfigImg except that no file is written.
     */
    public void uploadConfigImg(String image_binary, long copy_limit, String version) {

        mApiAction.onApiUploadConfigImg(mApplication,
                CacheTools.getAccessToken(mApplication, ""),
                CacheTools.getUserInfoEmail(mApplication, ""),
                image_binary, copy_limit, version)
                .debounce(1 * 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(d -> {
                })
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onNextBase(BaseResponse data) {
                        ConfigImgRespond respond;
                        if (data != null) {
                            if (data.getStatus() == 0) {
                                String result_s = mApiAction.decodeResult(data.getResult(), mApplication);
                                MyLogger.d(TAG, result_s);
                                if (LHUtils.isJSONValid(result_s)) {
                                    try {
                                        JSONObject result_obj = new JSONObject(result_s);
                                        // getString throws when s3_url is missing, which the catch
                                        // turns into -88.
                                        String result_str = result_obj.getString("s3_url");
                                        respond = new ConfigImgRespond(0, result_str);
                                    } catch (Exception e) {
                                        respond = new ConfigImgRespond(-88, e.toString());
                                        e.printStackTrace();
                                    }
                                } else {
                                    respond = new ConfigImgRespond(-89, "result not json");
                                }
                            } else {
                                respond = new ConfigImgRespond(data.getStatus(), mApplication.getString(R.string.server_fail_hint));
                            }
                            uploadConfigImg.setValue(respond);
                        } else {
                            uploadConfigImg.setValue(new ConfigImgRespond(-99, ""));
                        }
                    }

                    @Override
                    protected void onCompleteBase() {
                    }

                    @Override
                    protected void onErrorBase(Throwable e) {
                        e.printStackTrace();
                        MyLogger.d(TAG, e.toString());
                        uploadConfigImg.setValue(new ConfigImgRespond(-90, e.toString()));
                    }

                    @Override
                    protected void onSubscribeBase(Disposable d) {
                    }
                });
    }

    /**
     * Same request shape as uploadConfigImg without the version argument, calling the reset
     * endpoint; the outcome goes to resetConfigImg.
     */
    public void resetConfigImg(String image_binary, long copy_limit) {
        mApiAction.onApiResetConfigImg(mApplication,
                CacheTools.getAccessToken(mApplication, ""),
                CacheTools.getUserInfoEmail(mApplication, ""),
                image_binary, copy_limit)
                .debounce(1 * 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(d -> {
                })
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onNextBase(BaseResponse data) {
                        ConfigImgRespond respond;
                        if (data != null) {
                            if (data.getStatus() == 0) {
                                String result_s = mApiAction.decodeResult(data.getResult(), mApplication);
                                MyLogger.d(TAG, result_s);
                                if (LHUtils.isJSONValid(result_s)) {
                                    try {
                                        JSONObject result_obj = new JSONObject(result_s);
                                        // A missing s3_url key throws here and becomes -88 through
                                        // the catch below.
                                        String result_str = result_obj.getString("s3_url");
                                        respond = new ConfigImgRespond(0, result_str);
                                    } catch (Exception e) {
                                        respond = new ConfigImgRespond(-88, e.toString());
                                        e.printStackTrace();
                                    }
                                } else {
                                    respond = new ConfigImgRespond(-89, "result not json");
                                }
                            } else {
                                respond = new ConfigImgRespond(data.getStatus(), mApplication.getString(R.string.server_fail_hint));
                            }
                            resetConfigImg.setValue(respond);
                        } else {
                            resetConfigImg.setValue(new ConfigImgRespond(-99, ""));
                        }
                    }

                    @Override
                    protected void onCompleteBase() {
                    }

                    @Override
                    protected void onErrorBase(Throwable e) {
                        e.printStackTrace();
                        MyLogger.d(TAG, e.toString());
                        resetConfigImg.setValue(new ConfigImgRespond(-90, e.toString()));
                    }

                    @Override
                    protected void onSubscribeBase(Disposable d) {
                    }
                });
    }

    /**
     * Fetches care-plus service content from the given URL and posts the "result" string of the
     * decoded JSON as a ServiceInfoRespond.
     */
    public void reloadCarePlusService(String url) {
        mApiAction.onApiGetCarePlusService(mApplication, url)
                .debounce(1 * 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(d -> {
                })
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onNextBase(BaseResponse data) {
                        ServiceInfoRespond respond;
                        if (data != null) {
                            if (data.getStatus() == 0) {
                                String result_s = mApiAction.decodeResult(data.getResult(), mApplication);
                                MyLogger.d(TAG, result_s);
                                if (LHUtils.isJSONValid(result_s)) {
                                    try {
                                        JSONObject jo = new JSONObject(result_s);
                                        // The content is passed on as a raw string; any inner
                                        // structure is left for the observer to parse.
                                        String content = jo.getString("result");

                                        respond = new ServiceInfoRespond(0, content);
                                    } catch (Exception e) {
                                        respond = new ServiceInfoRespond(-88, e.toString());
                                        e.printStackTrace();
                                    }
                                } else {
                                    respond = new ServiceInfoRespond(-89, "result not json");
                                }
                            } else {
                                respond = new ServiceInfoRespond(data.getStatus(), mApplication.getString(R.string.server_fail_hint));
                            }
                            serviceCarePlus.setValue(respond);
                        } else {
                            serviceCarePlus.setValue(new ServiceInfoRespond(-99, ""));
                        }
                    }

                    @Override
                    protected void onCompleteBase() {
                    }

                    @Override
                    protected void onErrorBase(Throwable e) {
                        e.printStackTrace();
                        MyLogger.d(TAG, e.toString());
                        serviceCarePlus.setValue(new ServiceInfoRespond(-90, e.toString()));
                    }

                    @Override
                    protected void onSubscribeBase(Disposable d) {
                    }
                });
    }

    /**
     * Fetches doctor-order content from the given URL, and its "result" string becomes a
     * DoctorOrderRespond posted to doctorOrderStr.
     */
    public void reloadDoctorOrderContent(String url) {
        mApiAction.onApiGetUserDoctorOrder(mApplication, url)
                .debounce(1 * 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(d -> {
                })
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onNextBase(BaseResponse data) {
                        DoctorOrderRespond respond;
                        if (data != null) {
                            if (data.getStatus() == 0) {
                                String result_s = mApiAction.decodeResult(data.getResult(), mApplication);
                                MyLogger.d(TAG, result_s);
                                if (LHUtils.isJSONValid(result_s)) {
                                    try {
                                        JSONObject jo = new JSONObject(result_s);
                                        // A missing "result" key or a non-string value throws and
                                        // is reported as -88.
                                        String content = jo.getString("result");

                                        respond = new DoctorOrderRespond(0, content);
                                    } catch (Exception e) {
                                        respond = new DoctorOrderRespond(-88, e.toString());
                                        e.printStackTrace();
                                    }
                                } else {
                                    respond = new DoctorOrderRespond(-89, "result not json");
                                }
                            } else {
                                respond = new DoctorOrderRespond(data.getStatus(), mApplication.getString(R.string.server_fail_hint));
                            }
                            doctorOrderStr.setValue(respond);
                        } else {
                            doctorOrderStr.setValue(new DoctorOrderRespond(-99, ""));
                        }
                    }

                    @Override
                    protected void onCompleteBase() {
                    }

                    @Override
                    protected void onErrorBase(Throwable e) {
                        e.printStackTrace();
                        MyLogger.d(TAG, e.toString());
                        doctorOrderStr.setValue(new DoctorOrderRespond(-90, e.toString()));
                    }

                    @Override
                    protected void onSubscribeBase(Disposable d) {
                    }
                });
    }
    
    /**
     * Fetches zone support URLs. The result is validated twice: the outer decoded result must be
     * JSON, and its "result" string must itself be JSON that parses as a non-empty list of
     * ZoneSupportUrlItem.
     */
    public void reloadZoneSupportUrl(String url) {
        mApiAction.onApiGetZoneSupportUrl(mApplication, url)
                .debounce(1 * 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(d -> {
                })
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onNextBase(BaseResponse data) {
                        ZoneSupportUrlRespond respond;
                        if (data != null) {
                            if (data.getStatus() == 0) {
                                String result_s = mApiAction.decodeResult(data.getResult(), mApplication);
                                MyLogger.d(TAG, result_s);
                                if (LHUtils.isJSONValid(result_s)) {
                                    try {
                                        Gson gson = new Gson();
                                        JSONObject jo = new JSONObject(result_s);
                                        String content = jo.getString("result");

                                        if (LHUtils.isJSONValid(content)) {
                                            // Gson builds an ArrayList for a List type token,
                                            // which is why the assignment works; a JSON object
                                            // instead of an array throws and ends as -88.
                                            ArrayList<ZoneSupportUrlItem> _zone_url_list = gson.fromJson(content, new TypeToken<List<ZoneSupportUrlItem>>() {
                                            }.getType());
                                            if (_zone_url_list.size() > 0) {
                                                // On success the raw content string is posted, not
                                                // the parsed list, so observers deserialize it again
                                                // themselves.
                                                respond = new ZoneSupportUrlRespond(0, content);

                                            } else {
                                                // A valid but empty array such as "[]" gets -86, a
                                                // code separate from the JSON errors.
                                                respond = new ZoneSupportUrlRespond(-86, "Url list size is zero");
                                            }
                                        } else {
                                            // -87 marks an inner "result" string that is not JSON,
                                            // separate from -89 for an invalid outer result.
                                            respond = new ZoneSupportUrlRespond(-87, "result not json");
                                        }
                                    } catch (Exception e) {
                                        respond = new ZoneSupportUrlRespond(-88, e.toString());
                                        e.printStackTrace();
                                    }
                                } else {
                                    respond = new ZoneSupportUrlRespond(-89, "result not json");
                                }
                            } else {
                                respond = new ZoneSupportUrlRespond(data.getStatus(), mApplication.getString(R.string.server_fail_hint));
                            }
                            zoneSupportUrlStr.setValue(respond);
                        } else {
                            zoneSupportUrlStr.setValue(new ZoneSupportUrlRespond(-99, ""));
                        }
                    }

                    @Override
                    protected void onCompleteBase() {
                    }

                    @Override
                    protected void onErrorBase(Throwable e) {
                        e.printStackTrace();
                        MyLogger.d(TAG, e.toString());
                        zoneSupportUrlStr.setValue(new ZoneSupportUrlRespond(-90, e.toString()));
                    }

                    @Override
                    protected void onSubscribeBase(Disposable d) {
                    }
                });
    }

    /**
     * Requests the terms-of-use and privacy links for client_lang in parallel and posts them
     * together as one TermsAndPrivacyUrlRespond, showing loading while both are pending.
     */
    public void onGetTermsAndPrivacyUrlLink(String client_lang) {
        String link1 = "TermsOfService/TermsOfUsePage_android.php?lang=" + client_lang + "&update_mode=false";
        String link2 = "TermsOfService/DataPrivacyPage_android.php?lang=" + client_lang + "&update_mode=false";

        // zip waits for one body from each request before calling the combiner; if either request
        // fails, the combined stream errors and onErrorBase posts -99.
        Observable.zip(
                mApiAction.onApiGetTermsOfUseUrlLink(link1),
                mApiAction.onApiGetTermsOfUseUrlLink(link2),
                (resp1, resp2) -> {
                    // string() reads and consumes the body on the io thread; an IOException here
                    // also reaches onErrorBase.
                    String res_term_url = resp1.string();
                    String res_privacy_url = resp2.string();

                    if (!res_term_url.equals("") && !res_privacy_url.equals("")) {
                        if (res_term_url.contains("http") && res_privacy_url.contains("http")) {
                            return new TermsAndPrivacyUrlRespond(0, res_term_url, res_privacy_url);
                        } else {
                            return new TermsAndPrivacyUrlRespond(-97, "", "");
                        }
                    } else {
                        return new TermsAndPrivacyUrlRespond(-98, "", "");
                    }
                }
        )
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(disposable -> {
                    // Because it sits below subscribeOn, this runs on the thread that calls the
                    // method, and setValue requires that thread to be the main thread.
                    dataLoading.setValue(true);
                })
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<TermsAndPrivacyUrlRespond>() {
                    @Override
                    protected void onNextBase(TermsAndPrivacyUrlRespond data) {
                        // Loading is cleared before the result is posted, so an observer reacting
                        // to the result already sees loading as false.
                        dataLoading.setValue(false);
                        termsAndPrivacyUrlObj.setValue(data);
                    }

                    @Override
                    protected void onCompleteBase() {
                    }

                    @Override
                    protected void onErrorBase(Throwable e) {
                        MyLogger.d(TAG, e.toString());
                        dataLoading.setValue(false);
                        termsAndPrivacyUrlObj.setValue(new TermsAndPrivacyUrlRespond(-99, "", ""));
                    }

                    @Override
                    protected void onSubscribeBase(Disposable d) {
                    }
                });
    }

    /**
     * Fetches a single page link, terms of use when the flag is true and data privacy otherwise,
     * and posts the body text to termOfUseUrlStr.
     */
    public void onGetTermsOfUseUrlLink(boolean is_check_terms_use_mode, String client_lang) {
        String link;
        if (is_check_terms_use_mode) {
            link = "" + "TermsOfService/TermsOfUsePage_android.php?lang=" + client_lang + "&update_mode=false";
        } else {
            link = "" + "TermsOfService/DataPrivacyPage_android.php?lang=" + client_lang + "&update_mode=false";
        }

        mApiAction.onApiGetTermsOfUseUrlLink(link)
                .subscribeOn(mRxProvider.io())
                .doOnSubscribe(disposable -> {
                    dataLoading.setValue(true);
                })
                .observeOn(mRxProvider.ui())
                .subscribe(new BaseObserver<ResponseBody>() {
                    @Override
                    protected void onNextBase(ResponseBody data) {
                        try {
                            // The body can be read only once, so its text is kept in temp for the
                            // check and the post.
                            String temp = data.string();
                            // A body counts as a link only if it contains "http"; anything else is
                            // posted as an empty string, the same value the failure paths post.
                            if (temp.contains("http")) {
                                dataLoading.setValue(false);
                                termOfUseUrlStr.setValue(temp);
                            } else {
                                dataLoading.setValue(false);
                                termOfUseUrlStr.setValue("");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            dataLoading.setValue(false);
                            termOfUseUrlStr.setValue("");
                        }
                    }

                    @Override
                    protected void onCompleteBase() {
                    }

                    @Override
                    protected void onErrorBase(Throwable e) {
                        MyLogger.d(TAG, e.toString());
                        dataLoading.setValue(false);
                        // On error, loading is cleared before the empty result is posted, so
                        // observers never see a stale loading state.
                        termOfUseUrlStr.setValue("");
                    }

                    @Override
                    protected void onSubscribeBase(Disposable d) {
                    }
                });
    }

    /**
     * Uploads queued share records one at a time. The first element of the JSON array is sent, and
     * on an accepted status the method calls itself with the rest until the array is empty, then
     * stores "[]" through CacheTools. For example, three items lead to three sequential requests,
     * each starting only after the previous response arrives.
     */
    public void uploadShareInfo(String url, String json_array_str) {
        try {
            // Malformed JSON throws here and is caught by the outer catch, and an empty array
            // sends nothing, so in both cases the cached share content is left as it was.
            JSONArray array = new JSONArray(json_array_str);
            if (array.length() > 0) {
                Gson gson = new Gson();
                // Only element 0 is deserialized per call; the rest stay as JSON until their own
                // turn.
                ShareInfoItem shareItem = gson.fromJson(array.get(0).toString(), ShareInfoItem.class);
                mApiAction.onApiSendShareInfo(mApplication, url, shareItem)
                        .debounce(1 * 1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(mRxProvider.io())
                        .observeOn(mRxProvider.io())
                        .subscribe(new BaseObserver<BaseResponse>() {
                            @Override
                            protected void onNextBase(BaseResponse data) {
                                if (data != null) {
                                    // Both 0 and -1 count as handled and move the queue forward;
                                    // any other status, a null response, or an error stops the
                                    // chain with no retry here.
                                    if (data.getStatus() == 0 || data.getStatus() == -1) {
                                        MyLogger.d(TAG, array.toString());
                                        // Removes the sent item from the captured array, whose
                                        // remainder becomes the input of the next call.
                                        array.remove(0);

                                        // Upload the remaining items one by one
                                        if (array.length() == 0) {
                                            MyLogger.d(TAG, "Share Upload Done");
                                            // The stored content is reset only after the last item
                                            // succeeds; a chain that stops earlier leaves it
                                            // unchanged, including items that were already sent.
                                            CacheTools.setShareArrayContentOne(mApplication, "[]");
                                        } else {
                                            uploadShareInfo(url, array.toString());
                                        }
                                    }
                                }
                            }

                            @Override
                            protected void onCompleteBase() {
                            }

                            @Override
                            protected void onErrorBase(Throwable e) {
                                e.printStackTrace();
                                MyLogger.d(TAG, e.toString());
                            }

                            @Override
                            protected void onSubscribeBase(Disposable d) {
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
