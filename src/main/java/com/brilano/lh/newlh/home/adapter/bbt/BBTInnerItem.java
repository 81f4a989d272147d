/*
 * One temperature reading: the text is shown as-is, and the record time in milliseconds is
 * formatted as a date and used as the row's click tag.
 */
package com.brilano.lh.newlh.home.adapter.bbt;

public class BBTInnerItem {
    private String temperature;
    private long recordTime;

    public BBTInnerItem(String temperature, long recordTime){
        this.temperature = temperature;
        this.recordTime = recordTime;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public String getTemperature() {
        return temperature;
    }
}
