/*
 * Carries the inputs and results of one calendar set-up: the constructor takes cycle, note and
 * report arrays plus prediction settings, while the maximum year, the last test and report day,
 * the init JSON and the selected date are filled in later through setters. The JSON fields are
 * transient, which lets the object serialize although the org.json types do not implement
 * Serializable; after deserializing, the three arrays and calendarInitData are null while the
 * primitives, the start-date array and the date are kept.
 */
package com.brilano.lh.newlh.mvp.presenter.calendar;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitCalendarListItem implements Serializable {
    // 周期数据
    private transient JSONArray cycleJSONArray;
    // 笔记数据
    private transient JSONArray noteJSONArray;
    // 最大的年份
    private int max;
    // 报告数据
    private transient JSONArray reportJSONArray;
    // 是否需要显示首个预测易孕期
    private boolean predictFirstFertilityNeedShow;
    // 平均周期
    private int avgDuration;
    // 预测的经期天数
    private int predictFlowDay;
    // 开始日期
    private int[] startDate;
    // 检测和报告的最后一天
    private long testAndReportLastDay;
    // 日历初始化结果
    private transient JSONObject calendarInitData;
    // 选中的日期
    private Date selectDate;

    /**
     * max and testAndReportLastDay stay 0, and calendarInitData and selectDate stay null, until
     * their setters run.
     */
    public InitCalendarListItem(
        JSONArray cycleJSONArray,
        JSONArray noteJSONArray,
        JSONArray reportJSONArray,
        boolean predictFirstFertilityNeedShow,
        int avgDuration,
        int predictFlowDay,
        int[] startDate) {
        // 初始化
        this.cycleJSONArray = cycleJSONArray;
        this.noteJSONArray = noteJSONArray;
        this.reportJSONArray = reportJSONArray;
        this.predictFirstFertilityNeedShow = predictFirstFertilityNeedShow;
        this.avgDuration = avgDuration;
        this.predictFlowDay = predictFlowDay;
        // The array is stored as passed, not copied, so later changes by the caller show through
        // getStartDate.
        this.startDate = startDate;
    }

    public int getAvgDuration() {
        return avgDuration;
    }

    /**
     * Null until setCalendarInitData is called, and null again after the object is deserialized.
     */
    public JSONObject getCalendarInitData() {
        return calendarInitData;
    }

    public JSONArray getCycleJSONArray() {
        return cycleJSONArray;
    }

    /**
     * 0 until setMax is called.
     */
    public int getMax() {
        return max;
    }

    public JSONArray getNoteJSONArray() {
        return noteJSONArray;
    }

    public int getPredictFlowDay() {
        return predictFlowDay;
    }

    public JSONArray getReportJSONArray() {
        return reportJSONArray;
    }

    /**
     * Null until setSelectDate is called; the Date is held by reference, so changing it elsewhere
     * changes it here too.
     */
    public Date getSelectDate() {
        return selectDate;
    }

    public int[] getStartDate() {
        return startDate;
    }

    /**
     * 0 until setTestAndReportLastDay is called.
     */
    public long getTestAndReportLastDay() {
        return testAndReportLastDay;
    }

    public boolean isPredictFirstFertilityNeedShow() {
        return predictFirstFertilityNeedShow;
    }

    public void setAvgDuration(int avgDuration) {
        this.avgDuration = avgDuration;
    }

    public void setCalendarInitData(JSONObject calendarInitData) {
        this.calendarInitData = calendarInitData;
    }

    public void setCycleJSONArray(JSONArray cycleJSONArray) {
        this.cycleJSONArray = cycleJSONArray;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setNoteJSONArray(JSONArray noteJSONArray) {
        this.noteJSONArray = noteJSONArray;
    }

    public void setPredictFirstFertilityNeedShow(boolean predictFirstFertilityNeedShow) {
        this.predictFirstFertilityNeedShow = predictFirstFertilityNeedShow;
    }

    public void setPredictFlowDay(int predictFlowDay) {
        this.predictFlowDay = predictFlowDay;
    }

    public void setReportJSONArray(JSONArray reportJSONArray) {
        this.reportJSONArray = reportJSONArray;
    }

    public void setSelectDate(Date selectDate) {
        this.selectDate = selectDate;
    }

    public void setStartDate(int[] startDate) {
        this.startDate = startDate;
    }

    public void setTestAndReportLastDay(long testAndReportLastDay) {
        this.testAndReportLastDay = testAndReportLastDay;
    }
}
