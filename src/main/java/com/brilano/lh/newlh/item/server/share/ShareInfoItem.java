/*
 * Holds a share status, its text and a time as a Serializable value that Gson maps from JSON keys
 * spelled exactly like the Java fields.
 */
package com.brilano.lh.newlh.item.server.share;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ShareInfoItem implements Serializable {
    @SerializedName("shareStatus")
    private String shareStatus;

    @SerializedName("shareInfo")
    private String shareInfo;

    /**
     * Kept as a primitive long, so unlike the two String fields it can never be null.
     */
    @SerializedName("shareTime")
    private long shareTime;

    public ShareInfoItem(String shareStatus, String shareInfo, long shareTime) {
        this.shareStatus = shareStatus;
        this.shareInfo = shareInfo;
        this.shareTime = shareTime;
    }

    public String getShareInfo() {
        return shareInfo;
    }

    public String getShareStatus() {
        return shareStatus;
    }

    public long getShareTime() {
        return shareTime;
    }

    public void setShareInfo(String shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setShareStatus(String shareStatus) {
        this.shareStatus = shareStatus;
    }

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
    }
}
