/*
 * Pairs a view interface that receives an InitCalendarListItem with a presenter interface whose
 * methods take JSON arrays and long times, return a JSONObject, an int or a long, and may throw
 * any exception.
 */
package com.brilano.lh.newlh.mvp.presenter.calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public interface CalendarInnerBridge {
    public interface View {
        // 显示日历数据
        public void onShowCalendar (InitCalendarListItem calendarData);
    }

    public interface Presenter {
        public JSONObject getCalendarDataInit(JSONArray cycleJSONArray, JSONArray noteJSONArray) throws Exception;

        public int getCalendarMaxYear(long registerTime, long userBirthday, JSONArray recordJSONArray, JSONArray noteJSONArray, JSONArray reportJSONArray) throws Exception;

        public long getLastDateDayByTestAndNote(JSONArray testJSONArray, JSONArray noteJSONArray) throws Exception;

        void onInitCalendarAndShow (InitCalendarListItem initCalendarListItem);
    }
}
