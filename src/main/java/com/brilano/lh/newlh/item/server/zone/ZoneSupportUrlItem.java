package com.brilano.lh.newlh.item.server.zone;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the zone support URL list: a ZoneSupportType name and its URL.
 */
public class ZoneSupportUrlItem implements Serializable {
    @SerializedName("type") private String type;
    @SerializedName("url") private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
