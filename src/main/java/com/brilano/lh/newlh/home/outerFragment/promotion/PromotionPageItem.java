/*
 * Holds one promotion record as string fields whose @SerializedName keys let Gson map JSON onto
 * it. It implements Serializable so that PromotionFragment can receive it through its arguments
 * Bundle. The fragment reads only pr_id for tracking, pr_image or pr_image2 for the shown picture,
 * and pr_url_banner1 or pr_url_banner2 for the link, taking the second of each pair for banner
 * target 2. The other fields are only stored and exposed through getters and setters, with no
 * checks on null or format.
 */
package com.brilano.lh.newlh.home.outerFragment.promotion;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class PromotionPageItem implements Serializable {
    /**
     * Sent as the item id in every show, click and close tracking event that the fragment logs.
     */
    @SerializedName("pr_id")
    private String pr_id;

    @SerializedName("pr_url")
    private String pr_url;

    /**
     * This link goes to openPromotionUrlBanner for every target other than 2, and pr_url_banner2
     * serves target 2.
     */
    @SerializedName("pr_url_banner1")
    private String pr_url_banner1;

    @SerializedName("pr_url_banner2")
    private String pr_url_banner2;

    /**
     * This image is shown for every banner target other than 2, and pr_image2 is used for target
     * 2.
     */
    @SerializedName("pr_image")
    private String pr_image;

    @SerializedName("pr_image2")
    private String pr_image2;

    @SerializedName("pr_msg_st")
    private String pr_msg_st;
    @SerializedName("pr_msg_mid")
    private String pr_msg_mid;
    @SerializedName("pr_msg_ed")
    private String pr_msg_ed;
    /**
     * pr_start and pr_end are kept as raw strings; nothing here parses them as dates or compares
     * them.
     */
    @SerializedName("pr_start")
    private String pr_start;
    @SerializedName("pr_end")
    private String pr_end;
    @SerializedName("pr_status")
    private String pr_status;


    /**
     * Assigns every field directly in parameter order, so callers must pass the values in this
     * exact sequence. Nulls are stored as given.
     */
    public PromotionPageItem(String pr_id, String pr_url, String pr_url_banner1, String pr_url_banner2, String pr_image, String pr_image2,
                             String pr_msg_st, String pr_msg_mid, String pr_msg_ed,
                             String pr_start, String pr_end, String pr_status) {
        this.pr_id = pr_id;
        this.pr_url = pr_url;
        this.pr_url_banner1 = pr_url_banner1;
        this.pr_url_banner2 = pr_url_banner2;
        this.pr_image = pr_image;
        this.pr_image2 = pr_image2;
        this.pr_msg_st = pr_msg_st;
        this.pr_msg_mid = pr_msg_mid;
        this.pr_msg_ed = pr_msg_ed;
        this.pr_start = pr_start;
        this.pr_end = pr_end;
        this.pr_status = pr_status;
    }

    public String getPr_end() {
        return pr_end;
    }

    public void setPr_end(String pr_end) {
        this.pr_end = pr_end;
    }

    public String getPr_id() {
        return pr_id;
    }

    public void setPr_id(String pr_id) {
        this.pr_id = pr_id;
    }

    public String getPr_image() {
        return pr_image;
    }

    public void setPr_image(String pr_image) {
        this.pr_image = pr_image;
    }

    public String getPr_image2() {
        return pr_image2;
    }

    public void setPr_image2(String pr_image2) {
        this.pr_image2 = pr_image2;
    }

    public String getPr_msg_ed() {
        return pr_msg_ed;
    }

    public void setPr_msg_ed(String pr_msg_ed) {
        this.pr_msg_ed = pr_msg_ed;
    }

    public String getPr_msg_mid() {
        return pr_msg_mid;
    }

    public void setPr_msg_mid(String pr_msg_mid) {
        this.pr_msg_mid = pr_msg_mid;
    }

    public String getPr_msg_st() {
        return pr_msg_st;
    }

    public void setPr_msg_st(String pr_msg_st) {
        this.pr_msg_st = pr_msg_st;
    }

    public String getPr_start() {
        return pr_start;
    }

    public void setPr_start(String pr_start) {
        this.pr_start = pr_start;
    }

    public String getPr_status() {
        return pr_status;
    }

    public void setPr_status(String pr_status) {
        this.pr_status = pr_status;
    }

    public String getPr_url() {
        return pr_url;
    }

    public void setPr_url(String pr_url) {
        this.pr_url = pr_url;
    }

    public String getPr_url_banner1() {
        return pr_url_banner1;
    }

    public void setPr_url_banner1(String pr_url_banner1) {
        this.pr_url_banner1 = pr_url_banner1;
    }

    public String getPr_url_banner2() {
        return pr_url_banner2;
    }

    public void setPr_url_banner2(String pr_url_banner2) {
        this.pr_url_banner2 = pr_url_banner2;
    }
}
