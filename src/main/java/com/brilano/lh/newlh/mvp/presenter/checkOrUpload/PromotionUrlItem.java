/*
 * Gson maps the promotion check response onto this holder. The presenter reads status to decide
 * whether a promotion is running (0) and passes promotion_info on to build the reminder.
 */
package com.brilano.lh.newlh.mvp.presenter.checkOrUpload;

import com.brilano.lh.newlh.home.outerFragment.promotion.PromotionPageItem;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class PromotionUrlItem implements Serializable {

    @SerializedName("status")
    private int status; // 狀態(0: 有活動，其他: 無活動)
    /**
     * Gson leaves this null when the key is absent, and the presenter hands it on without
     * checking.
     */
    @SerializedName("promotion_info")
    private PromotionPageItem promotion_info;


    public PromotionUrlItem(int status, PromotionPageItem promotion_info) {
        this.status = status;
        this.promotion_info = promotion_info;
    }

    public PromotionPageItem getPromotion_info() {
        return promotion_info;
    }

    public int getStatus() {
        return status;
    }

    public void setPromotion_info(PromotionPageItem promotion_info) {
        this.promotion_info = promotion_info;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
