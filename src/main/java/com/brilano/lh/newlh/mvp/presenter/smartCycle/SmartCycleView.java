/*
 * Callback contract a presenter uses to hand a view computed cycle data: start and end times,
 * period times, day counts and change flags.
 */
package com.brilano.lh.newlh.mvp.presenter.smartCycle;

public interface SmartCycleView {

    void addNewCycle(long startTime, long endTime, long menstrualStartTime, long menstrualEndTime,
                     int totalCycleDay, int periodDay, boolean isChangeTotalCycleDay, boolean isChangePeriodDay);

    void changeNowCycle(long startTime, long endTime, long menstrualStartTime, long menstrualEndTime, int totalCycleDay, int periodDay, int changePeriodDay, boolean isMenstrualStart);

}
