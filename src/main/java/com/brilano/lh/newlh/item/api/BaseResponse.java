/*
 * Holds a status code, a result string and a key read from or written to JSON under the keys
 * status, result and key; all three can be replaced after construction.
 */
package com.brilano.lh.newlh.item.api;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class BaseResponse implements Serializable {
    @SerializedName("status") private int status;
    /**
     * Kept as a String, so any structured content in it is not parsed by this class.
     */
    @SerializedName("result") private String result;
    @SerializedName("key") private String key;

    public BaseResponse(int status, String result, String key) {
        this.status = status;
        this.result = result;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
