/*
 * Builds the per-day data and display limits for an inner calendar from report, note and cycle
 * JSON arrays, then hands the result to the view. onInitCalendarAndShow starts a background thread
 * and calls the other three methods in a fixed order. It stores the last recorded day, then the
 * per-day map, then the highest displayable year, and passes the filled item to the view.
 * getCalendarDataInit rewrites the time fields of the shared report and note arrays in place, and
 * the later steps read those same arrays.
 */
package com.brilano.lh.newlh.mvp.presenter.calendar;

import com.google.gson.Gson;
import com.brilano.lh.newlh.item.CalendarCycleItem;
import com.brilano.util.LHUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class InnerCalendarPresenter implements CalendarInnerBridge.Presenter {

    private CalendarInnerBridge.View view;
    /**
     * Hidden so every instance is built with a view; onInitCalendarAndShow calls the view with no
     * null check.
     */
    private InnerCalendarPresenter(){}

    public InnerCalendarPresenter(CalendarInnerBridge.View view){
        this.view = view;
    }

    @Override
    public void onInitCalendarAndShow(final InitCalendarListItem item) {

        // Work runs on a plain new thread, so view.onShowCalendar is called off the caller's
        // thread. If any JSON read throws, the trace is printed and the view is never called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Must run before getCalendarDataInit, which normalizes times in place.
                    item.setTestAndReportLastDay(getLastDateDayByTestAndNote(item.getReportJSONArray(),item.getNoteJSONArray()));
                    item.setCalendarInitData(getCalendarDataInit(item.getReportJSONArray(),item.getNoteJSONArray()));
                    item.setMax(getCalendarMaxYear(item.getAvgDuration(),System.currentTimeMillis(),item.getCycleJSONArray(),item.getReportJSONArray(),item.getNoteJSONArray()));
                    view.onShowCalendar(item);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public JSONObject getCalendarDataInit(JSONArray reportData , JSONArray noteData) throws Exception{
        JSONObject returnData = new JSONObject();

        //标准化时间
        for (int i = reportData.length() - 1 ; i >= 0 ; i --){
            JSONObject item = reportData.getJSONObject(i);
            item.put("createTime", LHUtils.sGetDayLongForDayLong(item.getLong("createTime")));
        }

        for (int i = 0 ; i < noteData.length() ; i ++){
            JSONObject item = noteData.getJSONObject(i);
            item.put("date", LHUtils.sGetDayLongForDayLong(item.getLong("date")));
        }

        long firstDay = 0 ;
        long lastDay = 0 ;

        // Both arrays need more than one element to be compared. When one has exactly one element,
        // only the other sets the range. In any other case, such as an empty array, both bounds
        // stay 0, so the loop below runs once, for day 0.
        if (reportData.length() > 1 && noteData.length() > 1){

            if (reportData.getJSONObject(1).getLong("createTime") > noteData.getJSONObject(1).getLong("date")){
                firstDay = (noteData.getJSONObject(1).getLong("date"));
            }else {
                firstDay = (reportData.getJSONObject(1).getLong("createTime"));
            }

            if (reportData.getJSONObject(reportData.length()-1).getLong("createTime") > noteData.getJSONObject(noteData.length()-1).getLong("date")){
                lastDay = (reportData.getJSONObject(reportData.length()-1).getLong("createTime"));
            }else {
                lastDay = (noteData.getJSONObject(noteData.length()-1).getLong("date"));
            }

        }else if (reportData.length() > 1 && noteData.length() == 1){
            firstDay = (reportData.getJSONObject(1).getLong("createTime"));
            lastDay = (reportData.getJSONObject(reportData.length()-1).getLong("createTime"));
        }else if (reportData.length() == 1 && noteData.length() > 1){
            firstDay = (noteData.getJSONObject(1).getLong("date"));
            lastDay = (noteData.getJSONObject(noteData.length()-1).getLong("date"));
        }

        //最大日期90天以内
        if (lastDay > System.currentTimeMillis() + 7776000000L){
            // 7776000000 ms is 90 × 86400000, so the range stops at most 90 days after now. This
            // bound is not passed through the day normalization that the stored times were.
            lastDay = System.currentTimeMillis() + 7776000000L;
        }

        // Matched reports are removed from a copy, so the caller's array keeps every report.
        reportData = new JSONArray(reportData.toString());

        // Steps one day (86400000 ms) at a time, and a day matches only on exact equality. Stored
        // times must therefore fall on firstDay plus whole days. Example: with firstDay 1000, a
        // note at 1000 + 2 × 86400000 matches on the third pass.
        while (firstDay <= lastDay){
            JSONObject dayData = new JSONObject();
            dayData.put("report",0);
            dayData.put("bbt",false);
            dayData.put("more",false);
            dayData.put("period",0);
            dayData.put("intercourse",false);
            boolean isInData = false;
            // Scans from the end and removes the match from the copy, so each report fills at
            // most one day.
            for (int i = reportData.length()-1 ;i >= 0 ; i --){
                JSONObject reportItem = reportData.getJSONObject(i);
                if (reportItem.getLong("createTime") == firstDay){
                    isInData = true;
                    dayData.put("report",reportItem.getInt("modifyStatus"));
                    reportData.remove(i);
                    break;
                }
            }
            // Only the first note with this date is used; the break below skips any later note for
            // the same day.
            for (int i = 0; i < noteData.length() ; i ++){
                JSONObject noteItem = noteData.getJSONObject(i);
                if (noteItem.getLong("date") == firstDay){
                    isInData = true;
                    // bbt becomes true for any stored value other than the string "0".
                    if (!noteItem.getString("bbt").equals("0")){
                        dayData.put("bbt",true);
                    }else {
                        dayData.put("bbt",false);
                    }
                    // more is true when the note text is non-empty. Otherwise each list field is
                    // checked in turn, and the first one holding a valid, non-empty JSON array
                    // string sets it, which skips the remaining checks.
                    if (noteItem.getString("note").equals("") == false){
                        dayData.put("more",true);
                    }else {
                        dayData.put("more",false);
                        if (dayData.getBoolean("more") == false){
                            dayData.put("more",!noteItem.getString("blood_color").equals("") && LHUtils.isJSONValid(noteItem.getString("blood_color")) && new JSONArray(noteItem.getString("blood_color")).length() > 0);
                        }
                        if (dayData.getBoolean("more") == false){
                            dayData.put("more",!noteItem.getString("blood_clot").equals("") && LHUtils.isJSONValid(noteItem.getString("blood_clot")) && new JSONArray(noteItem.getString("blood_clot")).length() > 0);
                        }
                        if (dayData.getBoolean("more") == false){
                            dayData.put("more",!noteItem.getString("mood").equals("") && LHUtils.isJSONValid(noteItem.getString("mood")) && new JSONArray(noteItem.getString("mood")).length() > 0);
                        }
                        if (dayData.getBoolean("more") == false){
                            dayData.put("more",!noteItem.getString("symptom").equals("") && LHUtils.isJSONValid(noteItem.getString("symptom")) && new JSONArray(noteItem.getString("symptom")).length() > 0);
                        }
                        if (dayData.getBoolean("more") == false){
                            dayData.put("more",!noteItem.getString("medicine").equals("") && dayData.getBoolean("more") == false &&  LHUtils.isJSONValid(noteItem.getString("medicine")) && new JSONArray(noteItem.getString("medicine")).length() > 0);
                        }
                        if (dayData.getBoolean("more") == false){
                            dayData.put("more",!noteItem.getString("diet").equals("")&& dayData.getBoolean("more") == false && LHUtils.isJSONValid(noteItem.getString("diet")) && new JSONArray(noteItem.getString("diet")).length() > 0);
                        }
                        if (dayData.getBoolean("more") == false){
                            dayData.put("more",!noteItem.getString("ovu_symptoms").equals("")&& dayData.getBoolean("more") == false && LHUtils.isJSONValid(noteItem.getString("ovu_symptoms")) && new JSONArray(noteItem.getString("ovu_symptoms")).length() > 0);
                        }
                        if (dayData.getBoolean("more") == false){
                            dayData.put("more",!noteItem.getString("cervical_mucus").equals("")&& dayData.getBoolean("more") == false && LHUtils.isJSONValid(noteItem.getString("cervical_mucus")) && new JSONArray(noteItem.getString("cervical_mucus")).length() > 0);
                        }
                        if (dayData.getBoolean("more") == false){
                            dayData.put("more",!noteItem.getString("vaginal").equals("")&& dayData.getBoolean("more") == false && LHUtils.isJSONValid(noteItem.getString("vaginal")) && new JSONArray(noteItem.getString("vaginal")).length() > 0);
                        }
                    }

                    // The pregnancy key is written only when the note has that field: the parsed
                    // array if non-empty, else 0. Readers must handle a missing key as well as
                    // both value types.
                    if (noteItem.has("pregnancy")){
                        if (!noteItem.getString("pregnancy").equals("") && LHUtils.isJSONValid(noteItem.getString("pregnancy")) && new JSONArray(noteItem.getString("pregnancy")).length() > 0){
                            dayData.put("pregnancy",new JSONArray(noteItem.getString("pregnancy")));
                        }else {
                            dayData.put("pregnancy",0);
                        }
                    }

                    // Both values overwrite the defaults set above. A note lacking either field
                    // throws and aborts the whole build.
                    dayData.put("intercourse",noteItem.getBoolean("intercourse"));
                    dayData.put("period",noteItem.getInt("period"));
                    break;
                }
            }
            // Days with neither a report nor a note get no entry, so a missing key means an empty
            // day.
            if (isInData){
                returnData.put(String.valueOf(firstDay),dayData);
            }
            firstDay += 86400000L;
        }

        return returnData;

    }
    /**
     * Used only for the cycle-based year below; the default year uses the like-named formatter in
     * LHUtils.
     */
    private SimpleDateFormat mCalendarSettingStrToTime = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Returns the last year the calendar may show, next calendar year by default. With at least
     * two cycles, it returns the year of the later of the projected cycle end and the last
     * recorded day, which can be earlier than next year. The projection adds s × 259200000 ms
     * (three days per unit) to the last cycle's perEndDay; for example s = 28 adds 84 days.
     */
    @Override
    public int getCalendarMaxYear(long s, long nowDay, JSONArray cycleData , JSONArray reportData , JSONArray noteData) throws Exception{
        //计算日历可显示的最大年份
        int max = Integer.valueOf(LHUtils.mCalendarSettingStrToTime.format(new Date(LHUtils.sGetDayLongForDayLong(nowDay))).split("-")[0]) + 1;
        if (cycleData.length() >= 2){
            // Only the last cycle is parsed; Gson maps its JSON fields onto a CalendarCycleItem.
            CalendarCycleItem cycleItem = (new Gson()).fromJson(cycleData.get(cycleData.length() - 1).toString(),CalendarCycleItem.class);
            long maxCycle = cycleItem.getPerEndDay() + s * 259200000L;
            long lastDay = getLastDateDayByTestAndNote(reportData,noteData);
            if (lastDay > maxCycle){
                maxCycle = lastDay;
            }
            String[] dateDay = mCalendarSettingStrToTime.format(maxCycle).split("-");
            max = Integer.valueOf(dateDay[0]);
        }
        return max;
    }

    /**
     * Returns the later of the two arrays' last elements, day-normalized, using the same length
     * cases as getCalendarDataInit and 0 when none apply. Each value is normalized as it is read,
     * so the result is the same whether or not the arrays were already normalized.
     */
    @Override
    public long getLastDateDayByTestAndNote(JSONArray reportData,JSONArray noteData) throws Exception{

        //获取历史测试或笔记的最后一天日期
        long lastDay = 0;

        if (reportData.length() > 1 && noteData.length() > 1){
            if (LHUtils.sGetDayLongForDayLong(reportData.getJSONObject(reportData.length() - 1).getLong("createTime")) > LHUtils.sGetDayLongForDayLong(noteData.getJSONObject(noteData.length() - 1).getLong("date"))){
                lastDay = LHUtils.sGetDayLongForDayLong(reportData.getJSONObject(reportData.length() - 1).getLong("createTime"));
            }else {
                lastDay = LHUtils.sGetDayLongForDayLong(noteData.getJSONObject(noteData.length() - 1).getLong("date"));
            }
        }else if (reportData.length() > 1 && noteData.length() == 1){
            lastDay = LHUtils.sGetDayLongForDayLong(reportData.getJSONObject(reportData.length() - 1).getLong("createTime"));
        }else if (reportData.length() == 1 && noteData.length() > 1){
            lastDay = LHUtils.sGetDayLongForDayLong(noteData.getJSONObject(noteData.length() - 1).getLong("date"));
        }

        // 63072000000 ms is 730 days. The test uses the raw current time, but the stored cap is
        // the normalized current day plus 730 days.
        if (lastDay > System.currentTimeMillis() + 63072000000L){
            lastDay = LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()) + 63072000000L;
        }
        return lastDay;
    }

}
