package com.andexert.calendarlistview.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the calendar list view library's DayPickerView (com.andexert.calendarlistview,
 * not served by any registry): a vertical RecyclerView with one row per month, from the start
 * month to December of the controller's max year. Row position = (year - start year) * 12 +
 * (month - start month). The data set before setController decides the marks of each day (see
 * SimpleMonthAdapter); a tap on a day goes to DatePickerController.onDayOfMonthSelected.
 */
public class DayPickerView extends RecyclerView {

    private int mCalculateDuration = 28;
    private boolean mPredictFirstFertilityNeedShow;
    private int mPredictFlowDay = 5;
    private JSONArray mPeriodCycleJson = new JSONArray();
    private int[] mStartDate;
    private long mTestAndReportLastDay;
    private JSONObject mDateAndReport = new JSONObject();

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Cycle length in days used for the predicted cycles after the last recorded one.
     */
    public void setCalculateDuration(int days) {
        mCalculateDuration = days;
    }

    /**
     * Whether the fertile window of the last recorded cycle is shown as predicted.
     */
    public void setPredictFirstFertilityNeedShow(boolean show) {
        mPredictFirstFertilityNeedShow = show;
    }

    /**
     * Number of days of each predicted period.
     */
    public void setPredictFlowDay(int days) {
        mPredictFlowDay = days;
    }

    /**
     * Period cycles {perStartDay, ferStartDay, ferEndDay, perEndDay, flowDay, Duration}; element 0
     * is a placeholder and is skipped.
     */
    public void setPeriodCycleJson(JSONArray cycles) {
        mPeriodCycleJson = cycles == null ? new JSONArray() : cycles;
    }

    /**
     * {year, month counted from 1} of the first row.
     */
    public void setStartDate(int[] yearAndMonth) {
        mStartDate = yearAndMonth;
    }

    /**
     * Last day holding a test or a note; predicted periods are drawn only after it.
     */
    public void setTestAndReportLastDay(long dayMillis) {
        mTestAndReportLastDay = dayMillis;
    }

    /**
     * Day millis (as text) to {report, bbt, more, period, intercourse, pregnancy}.
     */
    public void setDateAndReport(JSONObject dayData) {
        mDateAndReport = dayData == null ? new JSONObject() : dayData;
    }

    public void setController(DatePickerController controller) {
        setAdapter(new SimpleMonthAdapter(getContext(), controller, mStartDate, mPeriodCycleJson,
                mDateAndReport, mCalculateDuration, mPredictFlowDay, mPredictFirstFertilityNeedShow,
                mTestAndReportLastDay));
    }

    /**
     * As setController(controller), then shows the month at position.
     */
    public void setController(DatePickerController controller, int position) {
        setController(controller);
        getLayoutManager().scrollToPosition(position);
    }
}
