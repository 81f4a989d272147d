/*
 * Holds one report record of twelve values, each mapped to a JSON key by @SerializedName and set
 * together by the constructor in declaration order. Only createTime is a long and testCount,
 * result and modifyStatus are ints; the first-high and first-peak checks and times, gRatio and the
 * version and device strings are kept as text, so no time or number parsing happens here.
 */
package com.brilano.lh.newlh.item;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ReportItem implements Serializable {
    @SerializedName("createTime") private long createTime; //檢測時間
    @SerializedName("testCount") private int testCount;//檢測組數
    /**
     * result and modifyStatus are plain ints with no range check, so any value from JSON or a
     * caller is stored as is.
     */
    @SerializedName("result") private int result;
    @SerializedName("modifyStatus") private int modifyStatus;
    @SerializedName("firstHighCheck") private String firstHighCheck;
    /**
     * These time values are Strings while createTime is a long, so the two kinds of time are not
     * interchangeable without a conversion.
     */
    @SerializedName("firstHighTime") private String firstHighTime;
    @SerializedName("firstPeakCheck") private String firstPeakCheck;
    @SerializedName("firstPeakTime") private String firstPeakTime;
    @SerializedName("gRatio") private String gRatio;
    @SerializedName("osVer") private String osVer;
    @SerializedName("appVer") private String appVer;
    @SerializedName("device") private String device;

    /**
     * Twelve positional parameters, eight of them Strings, follow the field order; swapping two
     * String arguments compiles without error.
     */
    public ReportItem(long createTime, int testCount, int result, int modifyStatus, String firstHighCheck, String firstHighTime, String firstPeakCheck, String firstPeakTime, String gRatio, String osVer, String appVer, String device) {
        this.createTime = createTime;
        this.testCount = testCount;
        this.result = result;
        this.modifyStatus = modifyStatus;
        this.firstHighCheck = firstHighCheck;
        this.firstHighTime = firstHighTime;
        this.firstPeakCheck = firstPeakCheck;
        this.firstPeakTime = firstPeakTime;
        this.gRatio = gRatio;
        this.osVer = osVer;
        this.appVer = appVer;
        this.device = device;
    }

    public String getAppVer() {
        return appVer;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDevice() {
        return device;
    }

    public String getFirstHighCheck() {
        return firstHighCheck;
    }

    public String getFirstHighTime() {
        return firstHighTime;
    }

    public String getFirstPeakCheck() {
        return firstPeakCheck;
    }

    public String getFirstPeakTime() {
        return firstPeakTime;
    }

    public int getModifyStatus() {
        return modifyStatus;
    }

    public String getOsVer() {
        return osVer;
    }

    public int getResult() {
        return result;
    }

    public int getTestCount() {
        return testCount;
    }

    /**
     * The accessor names keep the lowercase g of the field gRatio, giving getgRatio and setgRatio;
     * the JSON key stays gRatio whatever these methods are called.
     */
    public String getgRatio() {
        return gRatio;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setFirstHighCheck(String firstHighCheck) {
        this.firstHighCheck = firstHighCheck;
    }

    public void setFirstHighTime(String firstHighTime) {
        this.firstHighTime = firstHighTime;
    }

    public void setFirstPeakCheck(String firstPeakCheck) {
        this.firstPeakCheck = firstPeakCheck;
    }

    public void setFirstPeakTime(String firstPeakTime) {
        this.firstPeakTime = firstPeakTime;
    }

    public void setModifyStatus(int modifyStatus) {
        this.modifyStatus = modifyStatus;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }

    public void setgRatio(String gRatio) {
        this.gRatio = gRatio;
    }
}
