/*
 * Keeps one shared object for the whole process that carries calendar state between screens: a
 * Parcelable snapshot, a date and a day count, each written and read back through plain setters
 * and getters.
 */
package com.brilano.lh.newlh.home.innerFragment.singleton;

import android.os.Parcelable;

import java.util.Date;

public class CalendarStatusSingleton {
    private static CalendarStatusSingleton INSTANCE;
    private Parcelable calendarStatus;
    /**
     * Starts at zero until a caller sets it.
     */
    private int homeMainJumpToCalenderCountDay = 0;
    private Date date;

    private CalendarStatusSingleton() {
    }

    /**
     * Builds the instance on first call; synchronized so two threads calling at once still get the
     * same object.
     */
    public static synchronized CalendarStatusSingleton getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CalendarStatusSingleton();
        }

        return INSTANCE;
    }

    public void clearCalendarStatus() {
    }

    public Parcelable getCalendarStatus() {
        return calendarStatus;
    }

    public Date getDate() {
        return date;
    }

    public int getHomeMainJumpToCalenderCountDay() {
        return homeMainJumpToCalenderCountDay;
    }

    public void setCalendarStatus(Parcelable calendarStatus) {
        this.calendarStatus = calendarStatus;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setHomeMainJumpToCalenderCountDay(int homeMainJumpToCalenderCountDay) {
        this.homeMainJumpToCalenderCountDay = homeMainJumpToCalenderCountDay;
    }
}
