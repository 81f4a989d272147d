/*
 * Holds one entry of five values that Gson reads and writes under the JSON keys named in each
 * @SerializedName. All values are Strings except permit_id, so active_date is kept as text and is
 * not parsed into a date here.
 */
package com.brilano.lh.newlh.item;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ClinicListItem implements Serializable {
    @SerializedName("unit_name") private String unit_name;
    @SerializedName("permit_id") private int permit_id;
    @SerializedName("unit_status") private String unit_status;
    /**
     * The JSON key unit_account differs from the field name, so getTest_auth_account and
     * setTest_auth_account handle the value sent under unit_account; renaming the field leaves the
     * JSON key unchanged.
     */
    @SerializedName("unit_account") private String test_auth_account;
    @SerializedName("active_date") private String active_date;

    public ClinicListItem(String unit_name, int permit_id, String unit_status, String test_auth_account, String active_date) {
        this.unit_name = unit_name;
        this.permit_id = permit_id;
        this.unit_status = unit_status;
        this.test_auth_account = test_auth_account;
        this.active_date = active_date;
    }

    public String getActive_date() {
        return active_date;
    }

    public int getPermit_id() {
        return permit_id;
    }

    public String getTest_auth_account() {
        return test_auth_account;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getUnit_status() {
        return unit_status;
    }

    public void setActive_date(String active_date) {
        this.active_date = active_date;
    }

    public void setPermit_id(int permit_id) {
        this.permit_id = permit_id;
    }

    public void setTest_auth_account(String test_auth_account) {
        this.test_auth_account = test_auth_account;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public void setUnit_status(String unit_status) {
        this.unit_status = unit_status;
    }
}
