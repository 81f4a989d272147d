/*
 * Navigation and feedback calls that measurement pages make on their host; MeasureActivity
 * implements each by switching fragments or starting another activity.
 */
package com.brilano.lh.newlh.kernel.measure;

public interface MeasureView {

    void callToast(String msg, boolean isLong);
    void resetFrontCamera();
    void leaveMeasureFlow();
    void openRegisterPage();

    void showResultPage (int lung_s_bro_border_middle, long testTime, float pef);
    void openOutResultPage (int lung_s_bro_border_middle, long testTime, float pef);
    void openRecordPage();
    void jumpToMeasureReadyOnePage();
    void jumpToMeasureReadyTwoPage();
    void jumpToMeasuringPage();
    void jumpToRemoveCoverPage();

}
