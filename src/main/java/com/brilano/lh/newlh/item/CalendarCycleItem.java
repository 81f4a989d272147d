/*
 * Holds one calendar cycle record as four long day values and two int counts, each carrying a
 * @SerializedName key that Gson uses as its JSON name. Instances are mutable: the constructor sets
 * every field and each setter replaces one, with no check on order or range between the values.
 */
package com.brilano.lh.newlh.item;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CalendarCycleItem implements Serializable {
    @SerializedName("perStartDay") private long perStartDay;
    @SerializedName("ferStartDay") private long ferStartDay;
    @SerializedName("ferEndDay") private long ferEndDay;
    @SerializedName("perEndDay") private long perEndDay;
    @SerializedName("flowDay") private int flowDay;
    /**
     * The JSON key and the field are both capitalised Duration, so the constructor parameter
     * duration differs only by case and is assigned without this.
     */
    @SerializedName("Duration") private int Duration;

    public CalendarCycleItem(long perStartDay, long ferStartDay, long ferEndDay, long perEndDay, int flowDay, int duration) {
        this.perStartDay = perStartDay;
        this.ferStartDay = ferStartDay;
        this.ferEndDay = ferEndDay;
        this.perEndDay = perEndDay;
        this.flowDay = flowDay;
        Duration = duration;
    }

    public int getDuration() {
        return Duration;
    }

    public long getFerEndDay() {
        return ferEndDay;
    }

    public long getFerStartDay() {
        return ferStartDay;
    }

    public int getFlowDay() {
        return flowDay;
    }

    public long getPerEndDay() {
        return perEndDay;
    }

    public long getPerStartDay() {
        return perStartDay;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public void setFerEndDay(long ferEndDay) {
        this.ferEndDay = ferEndDay;
    }

    public void setFerStartDay(long ferStartDay) {
        this.ferStartDay = ferStartDay;
    }

    public void setFlowDay(int flowDay) {
        this.flowDay = flowDay;
    }

    public void setPerEndDay(long perEndDay) {
        this.perEndDay = perEndDay;
    }

    public void setPerStartDay(long perStartDay) {
        this.perStartDay = perStartDay;
    }
}
