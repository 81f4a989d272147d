/*
 * Contract through which home-screen logic pushes day counts and period or cycle lengths into a
 * view and asks it to show hint or count dialogs; the interface itself sets no calling order.
 */
package com.brilano.lh.newlh.home.innerFragment;

import android.content.Context;

public interface MainHomeView {
    void setNetPeriodDay(int day, int periodLength);

    void setNextFertilityDay(int day, int cycleLength);

    void setNowIsPeriodDay(int day, int periodLength);

    void showMeasureCountByRegionDialog();

    void showNoMeasureHintDialog();

    void showHintAfterPeakInfo(Context mContext, boolean isPeak, int day);

    void setFertilityDay(int day);

    void setNextFertilityDayInPrediction(int day, int periodLength);

    void setFertilityDayInPrediction(int day);

    void setPeriodDayInPrediction(int day);

    void setNextFertilityDayInFuture(int day, int month);
}
