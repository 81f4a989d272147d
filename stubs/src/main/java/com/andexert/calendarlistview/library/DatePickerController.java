package com.andexert.calendarlistview.library;

/**
 * Stand-in for the calendar list view library's controller (com.andexert.calendarlistview,
 * not served by any registry): the host of a DayPickerView gets the day taps through it.
 */
public interface DatePickerController {

    /**
     * Last year shown; the list runs from the start month to December of this year.
     */
    int getMaxYear();

    /**
     * month counts from 1.
     */
    void onDayOfMonthSelected(int year, int month, int day);

    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
