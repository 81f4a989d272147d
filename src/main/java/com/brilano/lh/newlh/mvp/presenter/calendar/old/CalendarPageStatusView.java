/*
 * Declares callbacks only, with no shared state or call order set here. By name, the methods are
 * grouped into cases for one cycle, the first cycle, a middle cycle and before a cycle. Each takes
 * a cycle index and a first-day value, and most also take a selected day.
 */
package com.brilano.lh.newlh.mvp.presenter.calendar.old;

public interface CalendarPageStatusView {


    /**
     * Takes a boolean in place of a selected day; that flag is its only input beyond the index and
     * first day.
     */
    void isLimitValueHintShow(int durationIndex, long firstDay,boolean isInThisDuration);

    void selectDayInOneDurationBeforePeriodHadLast(int durationIndex, long firstDay,long selectDay);
    void selectDayInOneDurationBeforePeriod(int durationIndex, long firstDay,long selectDay);
    void selectDayInOneDurationOnPeriod(int durationIndex, long firstDay, long selectDay);
    void selectDayInOneDurationOnPeriodHadLast(int durationIndex, long firstDay, long selectDay);
    void selectDayInOneDurationOnFuture(int durationIndex, long firstDay);
    void selectDayInOneDurationOnFlowChange(int durationIndex, long firstDay, long selectDay);

    void selectDayInFirstDurationBeforePeriod(int durationIndex, long firstDay,long selectDay);
    void selectDayInFirstDurationOnPeriod(int durationIndex, long firstDay);
    void selectDayInFirstDurationOnFlowChange(int durationIndex, long firstDay, long selectDay);

    void selectDayInMiddleDurationBeforePeriod(int durationIndex, long firstDay,long selectDay);
    void selectDayInMiddleDurationOnPeriod(int durationIndex, long firstDay, long selectDay);
    void selectDayInMiddleDurationOnFlowChange(int durationIndex, long firstDay, long selectDay);
    /**
     * This and the next method take firstDay as an int, while all the others take a long. One
     * handler signature cannot serve both groups.
     */
    void selectDayInMiddleDuration(int durationIndex, int firstDay, long selectDay);
    void selectDayBeforeOneDuration(int durationIndex, int firstDay, long selectDay);

}
