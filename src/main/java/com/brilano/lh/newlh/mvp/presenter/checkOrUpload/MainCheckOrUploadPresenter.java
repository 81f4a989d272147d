/*
 * Runs a batch of background server checks. Most are skipped while offline or until their interval
 * (one minute, one hour or one day) has passed since the run time stored in CacheTools.
 * checkAllUpdateApiStatus fires them in a fixed order. Results arrive through ApiCallback or
 * through LiveData observed on the injected LifecycleOwner, are stored in CacheTools, and then
 * reach the view as dialogs or refreshes. The cached values also act as shared state between runs:
 * the version JSON, the dialog-opened flags and the promotion string decide what later runs tell
 * the view.
 */
package com.brilano.lh.newlh.mvp.presenter.checkOrUpload;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.brilano.lh.newlh.item.api.CheckAPPVerItem;
import com.brilano.lh.newlh.item.server.ServerDataViewModel;
import com.brilano.lh.newlh.kernel.board.CheckBoard;
import com.brilano.lh.newlh.mvvm.viewmodel.clinic.ClinicViewModel;
import com.brilano.util.CacheTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;

import server.ApiCallback;
import app.lh.server.ServerApiModel;

public class MainCheckOrUploadPresenter implements MainCheckOrUploadBridge.Presenter {
    private final String TAG = getClass().getSimpleName();

    /**
     *  以下是DI注入的物件
     */

    // API Repository
    private ServerApiModel mApiRepo;
    private CheckBoard mCheckBoard;
    private MainCheckOrUploadBridge.View mView;
    private Context mContext;

    private ClinicViewModel mClinicViewModel;
    private ServerDataViewModel mServerDataViewModel;

    /**
     * Observers registered on the view models live as long as this owner, so results stop arriving
     * once it is destroyed.
     */
    private LifecycleOwner mOwner; // LifeCycleOwner for viewmodel

    /**
     *  以下是執行API時需要的變數
     */

    // 避免同時重複呼叫 check app version API
    private boolean checkAppVersionApiRunning = false;

    // The survey status observer is added only once
    private boolean surveyStatusObserved = false;

    /**
     * Only stores the collaborators; no request is made until a check method is called.
     */
    public MainCheckOrUploadPresenter(Context context, ServerApiModel apiModel, CheckBoard checkBoard, MainCheckOrUploadBridge.View view,
                                      ClinicViewModel clinicViewModel, ServerDataViewModel serverDataViewModel, LifecycleOwner mOwner) {
        this.mApiRepo = apiModel;
        this.mView = view;
        this.mContext = context;
        this.mCheckBoard = checkBoard;
        this.mClinicViewModel = clinicViewModel;
        this.mServerDataViewModel = serverDataViewModel;
        this.mOwner = mOwner;
    }

    // 檢查程式更新的結果
    private void checkAppVersionCache() {
        // An empty cached string means no pending version result, because resetCheckAPPVersionFlag
        // writes "" after a handled check.
        if (!CacheTools.getCheckAPPVerItemCache(mContext, "").equals("")) {
            try {
                // Malformed JSON, or JSON that parses to null, throws here and is swallowed by the
                // catch, leaving the cache untouched for the next call.
                CheckAPPVerItem checkAPPVerItem = new Gson().fromJson(CacheTools.getCheckAPPVerItemCache(mContext, ""), CheckAPPVerItem.class);
                // A cached build of 120 clears the stored result. Any other build lets the level
                // decide: level 2 opens the dialog on every call, and level 1 opens it only while
                // the already-open flag is false. Any other level does nothing. For example,
                // {appBuild:119, appLevel:1} with the flag false calls openUpdateAPPDialog(1).
                if (checkAPPVerItem.getAppBuild() != 120) {
                    if (checkAPPVerItem.getAppLevel() == 2) {
                        mView.openUpdateAPPDialog(checkAPPVerItem.getAppLevel());
                    } else if (checkAPPVerItem.getAppLevel() == 1) {
                        if (!CacheTools.getAppUpdateDialogAlreadyOpen(mContext, false)) {
                            mView.openUpdateAPPDialog(checkAPPVerItem.getAppLevel());
                        }
                    }
                } else {
                    resetCheckAPPVersionFlag();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    // 每天確認一次使用者是否有授權的診所
    private void checkClinicIsAdded() {
        // 86400000 ms is 24 hours. A check last stamped 25 hours ago passes, and one stamped 23
        // hours ago is skipped.
        if (LHUtils.networkConnectCheck(mContext) && ((System.currentTimeMillis() - CacheTools.getLastCheckClinicLimitTime(mContext, 0)) > 86400000L)) {
            // The observer is registered before initClinicListPage starts the load below, so the
            // loaded list reaches it.
            mClinicViewModel.getClinicPermitList().observe(mOwner, list -> {
                boolean isAdded = true;
                // A null or empty permit list counts as no clinic added, and this is stored as the
                // upload-by-normal-network flag.
                if (list == null || (list != null && list.size() == 0)) {
                    isAdded = false;
                }
                CacheTools.setUploadImageByNormalNetwork(mContext, isAdded);
                // The time is stamped only once a list arrives, so if no result comes the check
                // runs again on the next call.
                CacheTools.setLastCheckClinicLimitTime(mContext, System.currentTimeMillis());
            });
            mClinicViewModel.initClinicListPage(CacheTools.getAccessToken(mContext, ""));
        }
    }

    // 此用於檢查User是否已填寫健康狀態
    private void checkSurveyStatus() {
        // 99 is the default returned when no status is stored, so the check repeats on each call
        // until a real status has been saved.
        if (CacheTools.getUserHealthProfileSurveyStatus(mContext, 99) == 99) {
            // This flag keeps the observer to a single registration, while the request below is
            // still re-sent on every qualifying call.
            if (!surveyStatusObserved) {
                surveyStatusObserved = true;
                mClinicViewModel.getSurveyStatus().observe(mOwner, status -> {
                    // Only statuses 0 and -1 are saved. Any other value leaves the default 99 in
                    // place, so the survey status is asked for again next time.
                    if (status != null && status == 0 || (status != null && status == -1)) {
                        // 紀錄問卷狀態
                        CacheTools.setUserHealthProfileSurveyStatus(mContext, status);
                    }
                });
            }
            mClinicViewModel.initUserSurveyStatus(CacheTools.getAccessToken(mContext, ""), "test001");
        }
    }

    // 此為每小時檢查LH支援的區域
    private void checkZoneSupportURl() {
        // 3600000 ms is one hour. The zone falls back to the device country code when none is
        // cached.
        if (LHUtils.networkConnectCheck(mContext) && ((System.currentTimeMillis() - CacheTools.getLastCheckZoneSupportUrlLimitTime(mContext, 0)) > 3600000L)) {
            mServerDataViewModel.reloadZoneSupportUrl(CacheTools.getUserZone(mContext, LHUtils.getCountryCode(mContext)));
            mServerDataViewModel.reloadDoctorOrderContent(CacheTools.getAccessToken(mContext, ""));
        }
    }

    /**
     *      以下是樣板化、動作重覆的method define
     */

    private void resetCheckAPPVersionFlag() {
        // Clears the cached version JSON and the dialog flag, then restarts the 24-hour window so
        // checkAppVersion waits a day before asking again.
        CacheTools.setCheckAPPVerItemCache(mContext, "");
        CacheTools.setAppUpdateDialogAlreadyOpen(mContext, false);
        CacheTools.setLastCheckAppVerTime(mContext, System.currentTimeMillis());
    }

    @Override
    public void checkAllUpdateApiStatus() {

        // Each call returns immediately and finishes asynchronously, so the callbacks can complete
        // in any order; none of these checks depends on another's result.
        checkBuyInfoNewer();

        checkAppVersion();

        checkBoardLimitList();

        checkClinicIsAdded();

        checkShareInfoArray();

        checkSurveyStatus();

        checkZoneSupportURl();

        checkPromotionInfo();

        checkServiceInActivity();
    }

    @Override
    public void checkAppVersion() {
        // When offline or inside the 24-hour window, the else branch re-evaluates the last cached
        // result instead, so a pending update dialog can still appear without a request.
        if (LHUtils.networkConnectCheck(mContext) && (System.currentTimeMillis() - CacheTools.getLastCheckAppVerTime(mContext, 0)) > 86400000L) {
            // This flag is cleared in both callbacks, which blocks a second request while one is
            // in flight.
            if (!checkAppVersionApiRunning) {
                checkAppVersionApiRunning = true;
                mApiRepo.apiCheckAppVersion(mContext, new ApiCallback() {
                    @Override
                    public void onFailed(String errorInfo, Exception e) {
                        checkAppVersionApiRunning = false;
                        MyLogger.d("LH_API_STATUS_CHECK_APP_VER", e.toString());
                    }

                    @Override
                    public void onSuccess(int status, String data) {
                        checkAppVersionApiRunning = false;
                        // -6 and -5 open the logout dialog. The time is not stamped, so the next
                        // call tries again.
                        if (status == -6 || status == -5) {
                            mView.openLogoutDialog();
                            MyLogger.d("LH_API_STATUS_CHECK_APP_VER", "token fail");
                        }else if (status == -1) {
                            resetCheckAPPVersionFlag();
                        }else if (status == 0) {
                            MyLogger.d("LH_API_STATUS_CHECK_APP_VER", data);
                            CacheTools.setCheckAPPVerItemCache(mContext, data);
                            CacheTools.setLastCheckAppVerTime(mContext, System.currentTimeMillis());
                            checkAppVersionCache();
                        } else {
                            checkAppVersionCache();
                            MyLogger.d("LH_API_STATUS_CHECK_APP_VER", String.valueOf(status));
                        }
                    }
                });
            }

        } else {
            checkAppVersionCache();
        }
    }

    @Override
    public void checkBoardLimitList() {

        // 檢查看板更新
        if (LHUtils.networkConnectCheck(mContext) && ((System.currentTimeMillis() - CacheTools.getLastCheckBoardLimitTime(mContext, 0)) > 86400000L)) {
            mApiRepo.apiCheckBoardLimitList(mContext, new ApiCallback() {
                @Override
                public void onFailed(String errorInfo, Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    MyLogger.d("JoranServer", errorInfo);
                }

                @Override
                public void onSuccess(int status, String data) {
                    if (status == 0) {
                        mCheckBoard.compareBoardFile(mContext, data);
                        CacheTools.setLastCheckBoardLimitTime(mContext, System.currentTimeMillis());
                        MyLogger.d("JoranServer", data);
                    }
                }
            });
        }
    }

    @Override
    public void checkBuyInfoNewer() {

        // 檢查商品購買位置
        if (LHUtils.networkConnectCheck(mContext) && ((System.currentTimeMillis() - CacheTools.getLastGetBuyInfoURLTime(mContext, 0)) > 60000L)) {
            mApiRepo.apiCheckBuyInfoUrlNewer(mContext, new ApiCallback() {
                @Override
                public void onFailed(String errorInfo, Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    MyLogger.d("JoranServer", errorInfo);
                }

                @Override
                public void onSuccess(int status, String data) {
                    if (status == 0) {
                        // Only a changed URL resets the where-to-buy flag and refreshes the hint.
                        // Any status 0 reply still stamps the time.
                        if (!CacheTools.getNewBuyInfoURL(mContext, "").equals(data)) {
                            CacheTools.setNewBuyInfoURL(mContext, data);
                            CacheTools.setWhereToBuyAlreadyOpen(mContext, false);
                            mView.updateShopCircleHint();
                        }
                        CacheTools.setLastGetBuyInfoURLTime(mContext, System.currentTimeMillis());
                    }
                }
            });
        }
    }

    @Override
    public void checkPromotionInfo() {

        // 檢查優惠活動
        if (LHUtils.networkConnectCheck(mContext) && ((System.currentTimeMillis() - CacheTools.getLastPromotionLimitTime(mContext, 0)) > 3600000L)) {
            mApiRepo.apiCheckPromotionInfo(mContext, new ApiCallback() {
                @Override
                public void onFailed(String errorInfo, Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    MyLogger.d("JoranServer", errorInfo);
                }

                @Override
                public void onSuccess(int status, String data) {
                    if (status == 0) {
                        try {
                            // A parse failure, or a null result from "null" JSON, lands in the
                            // catch, which clears the stored string and deletes the reminder.
                            PromotionUrlItem promotionUrlItem = new Gson().fromJson(data, PromotionUrlItem.class);
                            MyLogger.d("JoranServer", data);
                            if (promotionUrlItem.getStatus() == 0) { // 有活動
                                CacheTools.setLastPromotionLimitTime(mContext, System.currentTimeMillis()); // 僅活動狀態為有活動才要更新快取紀錄
                                // The whole raw JSON is compared, so a response identical to the
                                // stored one leaves the reminder and the open flags alone.
                                if (!CacheTools.getPromotionInfoStr(mContext, "").equals(data)) {
                                    // 必須刪除原本的通知才生成新的
                                    LHTools.deletePromotionReminder(mContext);
                                    // The reminder is built from promotion_info of the parsed
                                    // reply.
                                    LHTools.createPromotionReminder(mContext, promotionUrlItem.getPromotion_info());

                                    CacheTools.setPromotionInfoStr(mContext, data);
                                    // All four open flags are reset so the view shows the new
                                    // promotion again as if it were unseen.
                                    CacheTools.setPromotionAlreadyOpen(mContext, false);
                                    CacheTools.setPromotionAlreadyOpenTwo(mContext, false);
                                    CacheTools.setPromotionBannerOpenOne(mContext, false);
                                    CacheTools.setPromotionBannerOpenTwo(mContext, false);
                                    mView.reloadPromotionCard();

                                }

                            } else { // 無活動
                                // Clearing the string means the next running promotion, even with
                                // the same JSON as before, compares unequal and gets a fresh
                                // reminder.
                                CacheTools.setPromotionInfoStr(mContext, "");
                                // 必須刪除原本的通知
                                LHTools.deletePromotionReminder(mContext);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            CacheTools.setPromotionInfoStr(mContext, "");
                            LHTools.deletePromotionReminder(mContext);
                        }

                    }
                }
            });
        }
    }

    /**
     *      以下用於檢查功能
     */

    public void checkShareInfoArray() {
        // Has no time gate and runs on every call while online. When no share data is cached, an
        // empty JSON array "[]" is sent.
        if (LHUtils.networkConnectCheck(mContext)) {
            mServerDataViewModel.uploadShareInfo(
                    CacheTools.getAccessToken(mContext, ""),
                    CacheTools.getShareArrayContentOne(mContext, "[]"));
        }
    }

    public void checkServiceInActivity() {
        // Also runs on every call while online, with no interval check.
        if (LHUtils.networkConnectCheck(mContext)) {
            mServerDataViewModel.reloadCarePlusService(CacheTools.getAccessToken(mContext, ""));
        }
    }
}
