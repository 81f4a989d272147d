/*
 * Holds one recommendation record as four strings, and Gson maps each field to a snake_case JSON
 * key such as recommend_by; the class is Serializable, so it can go through Java serialization as
 * a whole.
 */
package com.brilano.lh.newlh.item.server.medicalOrder;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class DoctorOrderItem implements Serializable {

    /**
     * The SerializedName strings must match the JSON keys exactly: a Java field can be renamed
     * freely, but changing an annotation value stops that key from being read.
     */
    @SerializedName("recommend_by")
    String recommendBy;

    @SerializedName("recommend_date")
    String recommendDate;

    @SerializedName("recommend_info")
    String recommendInfo;

    @SerializedName("recommend_type")
    String recommendType;

    public DoctorOrderItem(String recommendBy, String recommendDate, String recommendInfo, String recommendType) {
        this.recommendBy = recommendBy;
        this.recommendDate = recommendDate;
        this.recommendInfo = recommendInfo;
        this.recommendType = recommendType;
    }

    public String getRecommendBy() {
        return recommendBy;
    }

    public String getRecommendDate() {
        return recommendDate;
    }

    public String getRecommendInfo() {
        return recommendInfo;
    }

    public String getRecommendType() {
        return recommendType;
    }

    public void setRecommendBy(String recommendBy) {
        this.recommendBy = recommendBy;
    }

    public void setRecommendDate(String recommendDate) {
        this.recommendDate = recommendDate;
    }

    public void setRecommendInfo(String recommendInfo) {
        this.recommendInfo = recommendInfo;
    }

    public void setRecommendType(String recommendType) {
        this.recommendType = recommendType;
    }
}
