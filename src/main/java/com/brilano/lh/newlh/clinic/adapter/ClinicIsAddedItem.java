package com.brilano.lh.newlh.clinic.adapter;

/**
 * One clinic the user has added, as ClinicAddedAdapter shows it. The clinic id is the permit id
 * that a removal sends.
 */
public class ClinicIsAddedItem {
    /** The status a clinic has while the permit is valid; the list compares it ignoring case. */
    public enum ClinicLife {
        ACTIVE
    }

    private String clinicId;
    private String name;
    private String addTime;
    private String status;

    public ClinicIsAddedItem(String clinicId, String name, String addTime, String status) {
        this.clinicId = clinicId;
        this.name = name;
        this.addTime = addTime;
        this.status = status;
    }

    public String getClinicId() {
        return clinicId;
    }

    public String getName() {
        return name;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getStatus() {
        return status;
    }
}
