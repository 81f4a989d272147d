/*
 * Declares the actions the hosting Activity offers to the home screen's fragments. These cover
 * moving to settings, account, password, data export, calendar, promotion and result pages,
 * handling pregnancy images, refreshing inner views, showing a toast and finishing the home page.
 * The learn-more fragments here cast their host to this type when attached and throw
 * ClassCastException if it does not implement it, so any host of theirs must implement every
 * method below.
 */
package com.brilano.lh.newlh.home.outerFragment;

import android.os.Bundle;

import com.brilano.lh.newlh.home.outerFragment.promotion.PromotionPageItem;

import org.json.JSONObject;

public interface SettingOuterView {

    /**
     * This is the only query here; every other method returns void.
     */
    boolean isLogin();

    void jumpToCalendarSelectDayPage(Bundle nextBundle);

    void innerFragmentRefreshAction(boolean flag);

    void innerCalendarRefreshAction();

    void finishHomePage();

    void callToast(String message, boolean cancel);

    void jumpToSettingPersonalInfoPage();

    void jumpToSettingPeriodSettingPage();

    void jumpToSettingReminderSettingPage();

    void jumpToSettingAccountPage();

    void jumpToSettingAccountTermsOrPrivacyPage(boolean isTerms);

    void deleteAccCommitDialog();

    void changePasswordFinish(String message);

    void jumpToChangePwdOne();

    void jumpToChangePwdTwo();

    void jumpToExportDataPageOne();

    void jumpToExportDataPageTwo();

    void exportDataFinish(boolean isSuccess, String path);

    void openSettingPage();

    void openCalendarWriteDayNotePage(Bundle nextBundle);

    void openBuyInfoPage(boolean fromPosition);

    void jumpToResetPwdPage(boolean showLog);

    void jumpToVerifyCodePage(boolean showLog);

    void jumpToVerifyCodeForgettingPage();

    void jumpToForgetPwdPage(boolean showLog);

    void openPregnancyLearnMorePage(int level);

    void openHintAfterPeakLearnMorePage();

    void openPromotionPage(PromotionPageItem data, int page);

    void openPromotionUrlCard(String url, int page);

    void openPromotionUrlBanner(String url, int page);

    void openOutResultPage(int position, long dateInMills, float value);

    void refreshClinicSurveyLayout();

    void openFixPeriodLastDatePage();

    void openRecordChartFullPage();

    void openRecordChartPage();

    void openViewPregnancyImg(long dateInMills, JSONObject jsonData, String imgPath);

    void closeViewPregnancyImg(long dateInMills, boolean isNewBorn);

    void uploadViewPregnancyImg(long dateInMills, String imgPath);

    void resetViewPregnancyImg(long dateInMills);
}
