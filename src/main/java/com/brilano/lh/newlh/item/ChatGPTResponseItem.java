/*
 * Bundles an int status, an error flag and a String into one mutable Serializable object; unlike
 * the annotated items in this package, its fields carry no @SerializedName keys.
 */
package com.brilano.lh.newlh.item;

import java.io.Serializable;

public class ChatGPTResponseItem implements Serializable {
    private int status;
    /**
     * Read through isError() and written through setError(boolean), following the bean naming for
     * boolean properties.
     */
    private boolean isError;
    private String echoString;

    public ChatGPTResponseItem(int status, boolean isError, String echoString) {
        this.status = status;
        this.isError = isError;
        this.echoString = echoString;
    }

    public String getEchoString() {
        return echoString;
    }

    public int getStatus() {
        return status;
    }

    public boolean isError() {
        return isError;
    }

    public void setEchoString(String echoString) {
        this.echoString = echoString;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
