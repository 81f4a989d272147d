/*
 * Holds the two fields read from a clinic QR code's JSON. Gson fills them through the
 * SerializedName keys, and ScanClinicFragment treats the code as invalid if either field is null.
 */
package com.brilano.lh.newlh.clinic.item;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ClinicQrcodeDecryptItem implements Serializable {
    @SerializedName("clinic_id")
    private String clinic_id;
    @SerializedName("display_name")
    private String display_name;

    public ClinicQrcodeDecryptItem(String clinic_id, String display_name){
        this.clinic_id = clinic_id;
        this.display_name = display_name;
    }

    public String getClinic_id() {
        return clinic_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setClinic_id(String clinic_id){
        this.clinic_id = clinic_id;
    }
    public void setDisplay_name(String display_name){
        this.display_name = display_name;
    }
}
