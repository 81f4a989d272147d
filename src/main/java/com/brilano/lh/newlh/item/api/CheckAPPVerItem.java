/*
 * Holds an int status, build value and level plus a URL string, mapped to the JSON keys status,
 * app_build, app_level and app_url.
 */
package com.brilano.lh.newlh.item.api;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CheckAPPVerItem implements Serializable {
    @SerializedName("status") private int status;
    /**
     * The snake_case JSON keys are bound to camelCase fields only through these annotations, so
     * renaming a field keeps the wire format while editing an annotation value changes it.
     */
    @SerializedName("app_build") private int appBuild;
    @SerializedName("app_level") private int appLevel;
    @SerializedName("app_url") private String appUrl;

    public CheckAPPVerItem(int status, int appBuild, int appLevel, String appUrl) {
        this.status = status;
        this.appBuild = appBuild;
        this.appLevel = appLevel;
        this.appUrl = appUrl;
    }

    public int getAppBuild() {
        return appBuild;
    }

    public int getAppLevel() {
        return appLevel;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setAppBuild(int appBuild) {
        this.appBuild = appBuild;
    }

    public void setAppLevel(int appLevel) {
        this.appLevel = appLevel;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
