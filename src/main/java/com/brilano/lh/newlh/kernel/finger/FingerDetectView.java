/*
 * Navigation callbacks that finger-flow fragments call on their host activity to change screens or
 * finish.
 */
package com.brilano.lh.newlh.kernel.finger;

public interface FingerDetectView {

    void openCameraToDetectFinger();

    void cancelFingerFlow();

    void jumpToMeasurePage();

    void jumpToFingerPositionDonePage();

    void jumpToFingerScrollPage();
}
