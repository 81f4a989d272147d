/*
 * Keeps an integer status with a result string, which is read and set through getEchoString and
 * setEchoString, in a Serializable object.
 */
package com.brilano.lh.newlh.item.server.zone;

import java.io.Serializable;

public class ZoneSupportUrlRespond implements Serializable {
    private int status;
    private String resultStr;

    public ZoneSupportUrlRespond(int status, String resultStr) {
        this.status = status;
        this.resultStr = resultStr;
    }

    public String getEchoString() {
        return resultStr;
    }

    public int getStatus() {
        return status;
    }

    public void setEchoString(String resultStr) {
        this.resultStr = resultStr;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
