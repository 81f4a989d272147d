/*
 * Holds one note record: an int period value, an intercourse flag, free text, a long date and five
 * String entries, each mapped to a JSON key by @SerializedName. Every field is set by the
 * nine-argument constructor and can be replaced by its setter, with no validation.
 */
package com.brilano.lh.newlh.item;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class NoteItem implements Serializable {
    /**
     * An int rather than a flag; the class sets no range on it.
     */
    @SerializedName("period") private int period;
    @SerializedName("intercourse") private boolean intercourse;
    @SerializedName("note") private String note;
    @SerializedName("date") private long date;
    @SerializedName("mood") private String mood; //心情
    /**
     * Kept as a String, so the class does no numeric parsing or unit handling of the temperature.
     */
    @SerializedName("bbt") private String bbt;  //BBT 基礎體溫
    @SerializedName("symptom") private String symptom; //症狀
    @SerializedName("medicine") private String medicine; // 藥物
    @SerializedName("diet") private String diet; //飲食
    /**
     * The six String parameters share one type, so the compiler cannot catch two of them passed in
     * swapped positions; their order here matches the field order above.
     */
    public NoteItem(int period, boolean intercourse, String note, long date, String mood, String bbt, String symptom, String medicine, String diet) {
        this.period = period;
        this.intercourse = intercourse;
        this.note = note;
        this.date = date;
        this.mood = mood;
        this.bbt = bbt;
        this.symptom = symptom;
        this.medicine = medicine;
        this.diet = diet;
    }

    public String getBbt() {
        return bbt;
    }

    public long getDate() {
        return date;
    }

    public String getDiet() {
        return diet;
    }

    public String getMedicine() {
        return medicine;
    }

    public String getMood() {
        return mood;
    }

    public String getNote() {
        return note;
    }

    public int getPeriod() {
        return period;
    }

    public String getSymptom() {
        return symptom;
    }

    public boolean isIntercourse() {
        return intercourse;
    }

    public void setBbt(String bbt) {
        this.bbt = bbt;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDiet(String diet) {
        this.diet = diet;
    }

    public void setIntercourse(boolean intercourse) {
        this.intercourse = intercourse;
    }

    public void setMedicine(String medicine) {
        this.medicine = medicine;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }
}
