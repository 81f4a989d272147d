/*
 * Callbacks that home screens invoke on their host: switching pages, opening other activities or
 * pages, starting a measurement, showing toasts, and changing the status bar or title bar.
 */
package com.brilano.lh.newlh.home;

import android.os.Bundle;

public interface HomeView {
    void jumpToRecordPage();
    void jumpToRecordChartPage();
    void jumpToCalendarPage();
    void jumpToMainHomePage();
    void jumpToShopPage();
    void refreshHomeShopHint();
    void openClinicActivity();
    void jumpRegisterAccountPage();
    void jumpToRecordListPage();
    void openServicePlusActivity();
    void openAskEvelineActivity();
    void openFragmentClinicPage(Bundle extra);
    void openHealthProfilePage();
    void startMeasure(boolean clearPrev);
    void callToast(String msg, boolean longer);
    void hideCalendarFakeTitleBar(boolean hide);
    void setStatusBarColor(boolean blackFont);
}
