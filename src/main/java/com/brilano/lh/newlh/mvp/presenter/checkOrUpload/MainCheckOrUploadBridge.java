/*
 * Declares the contracts for the startup checks. The presenter runs the checks, and the model
 * issues the API requests that answer through ApiCallback. The view shows the update or logout
 * dialogs and refreshes the shop hint and promotion card when a check finds new data.
 */
package com.brilano.lh.newlh.mvp.presenter.checkOrUpload;

import android.content.Context;

import server.ApiCallback;

public interface MainCheckOrUploadBridge {

    interface View {
        void openUpdateAPPDialog(int appLevel);
        void openLogoutDialog();
        void updateShopCircleHint();
        void reloadPromotionCard();
    }

    interface Model {
        void apiCheckAppVersion(Context context, ApiCallback apiCallback);
        void apiCheckBoardLimitList(Context context, ApiCallback apiCallback);
        void apiCheckBuyInfoUrlNewer(Context context, ApiCallback apiCallback);
        void apiCheckPromotionInfo(Context context, ApiCallback apiCallback);
    }

    interface Presenter {
        void checkAllUpdateApiStatus();
        void checkAppVersion();
        void checkBoardLimitList();
        void checkBuyInfoNewer();
        void checkPromotionInfo();
    }

}
