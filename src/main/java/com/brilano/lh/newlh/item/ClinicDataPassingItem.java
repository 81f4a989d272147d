/*
 * Carries the same three values as ChatGPTResponseItem, an int status, an error flag and a String,
 * each set by the constructor and replaceable through its setter.
 */
package com.brilano.lh.newlh.item;

import java.io.Serializable;

public class ClinicDataPassingItem implements Serializable {
    private int status;
    private boolean isError;
    /**
     * Stored as given; a null passed in is returned unchanged by getEchoString.
     */
    private String echoString;

    public ClinicDataPassingItem(int status, boolean isError, String echoString) {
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
