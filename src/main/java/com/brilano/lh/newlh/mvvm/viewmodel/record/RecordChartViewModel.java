/*
 * Builds one JSON document for a chart: localized labels, the temperature unit, period start
 * dates, predicted period and ovulation dates, time-stamped LH ratio and basal temperature points,
 * and lists of sex and medicine dates. loadData reads the stored cycle, note and report lists,
 * then calls loadBaseData and loadCycleData; both write into the shared mInputJson. getJson
 * reloads only the labels and returns that same object, so loadData must run first for the cycle
 * keys to be present. Repeated calls overwrite the same keys.
 */
package com.brilano.lh.newlh.mvvm.viewmodel.record;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilano.lh.R;
import com.brilano.lh.newlh.item.CalendarCycleItem;
import com.brilano.lh.newlh.item.NoteItem;
import com.brilano.lh.newlh.item.ReportItem;
import com.brilano.lh.newlh.mvvm.viewmodel.base.BaseViewModel;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import scheduler.SchedulerProvider;

public class RecordChartViewModel extends BaseViewModel {

    private SchedulerProvider mRxProvider;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Shared output object: every load method writes into it, and getJson returns this instance
     * itself.
     */
    private JSONObject mInputJson = new JSONObject();

    public RecordChartViewModel(Application application,SchedulerProvider rxProvider) {
        super(application);
        this.mRxProvider = rxProvider;
    }


    /**
     * Puts the localized level names, axis titles and twelve month names under "lang", so the
     * chart receives its labels in the app's current language.
     */
    private void loadBaseData() throws Exception{

        JSONObject baseLanJson = new JSONObject();

        baseLanJson.put("chart_peak",mApplication.getString(R.string.chart_peak));
        baseLanJson.put("chart_high",mApplication.getString(R.string.chart_high));
        baseLanJson.put("chart_low",mApplication.getString(R.string.chart_low));
        baseLanJson.put("chart_x_title_cycle_day",mApplication.getString(R.string.chart_cycle_day_short));
        baseLanJson.put("chart_x_title_sex",mApplication.getString(R.string.chart_sex));
        baseLanJson.put("chart_x_title_medicine",mApplication.getString(R.string.chart_medicine));

        baseLanJson.put("chart_month_1",mApplication.getString(R.string.chart_month_1));
        baseLanJson.put("chart_month_2",mApplication.getString(R.string.chart_month_2));
        baseLanJson.put("chart_month_3",mApplication.getString(R.string.chart_month_3));
        baseLanJson.put("chart_month_4",mApplication.getString(R.string.chart_month_4));
        baseLanJson.put("chart_month_5",mApplication.getString(R.string.chart_month_5));
        baseLanJson.put("chart_month_6",mApplication.getString(R.string.chart_month_6));
        baseLanJson.put("chart_month_7",mApplication.getString(R.string.chart_month_7));
        baseLanJson.put("chart_month_8",mApplication.getString(R.string.chart_month_8));
        baseLanJson.put("chart_month_9",mApplication.getString(R.string.chart_month_9));
        baseLanJson.put("chart_month_10",mApplication.getString(R.string.chart_month_10));
        baseLanJson.put("chart_month_11",mApplication.getString(R.string.chart_month_11));
        baseLanJson.put("chart_month_12",mApplication.getString(R.string.chart_month_12));

        mInputJson.put("lang",baseLanJson);
    }

    /**
     * Assigns each report and note to a cycle when its timestamp lies between the cycle's start
     * and end days, then removes it from the list passed in so no later cycle counts it again.
     * These removals change the caller's lists.
     */
    private void loadCycleData(List<CalendarCycleItem> calendarCycleItemList,List<ReportItem> reportItemList,List<NoteItem> noteItemList,boolean isCelsius) throws Exception{
        //true = °C ; false = °F
        String tempUnit = isCelsius ? "C" : "F";

        // Only the unit label follows isCelsius; bbt values are written exactly as stored.
        mInputJson.put("temperature_unit",tempUnit);
        mInputJson.put("predict_period_length", CacheTools.getAvgPeriodDay(mApplication,5));


        JSONArray periodFirstDateArray = new JSONArray();

        JSONArray predictPeriodFirstDateArray = new JSONArray();
        JSONArray predictOvuFirstDateArray = new JSONArray();

        JSONArray sexArray = new JSONArray();
        JSONArray medicineArray = new JSONArray();

        JSONArray lhDataArray = new JSONArray();
        JSONArray bbtDataArray = new JSONArray();


        for (int cycleIndex = calendarCycleItemList.size() - 1 ; cycleIndex > 0; cycleIndex--){
            CalendarCycleItem ccItem = calendarCycleItemList.get(cycleIndex);
            long perStartDay = ccItem.getPerStartDay();
            long perEndDay =  ccItem.getPerEndDay();
            //Load periodFirstDate
            periodFirstDateArray.put(LHUtils.mChartStrToTime.format(perStartDay));

            //Load lhData, time in seconds
            for(int repIndex = reportItemList.size() - 1; repIndex >= 0; repIndex-- ){
                // The report list is walked backwards, so removing the current entry does not
                // shift the entries still to be visited.
                ReportItem repItem = reportItemList.get(repIndex);
                long createTime = repItem.getCreateTime();
                int modifyStatus = repItem.getModifyStatus();
                // A ratio that is not numeric throws NumberFormatException, which stops the whole
                // build inside loadData's catch.
                float ratio = Float.valueOf(repItem.getgRatio());
                if(createTime >= perStartDay && createTime <= perEndDay ){
                    reportItemList.remove(repIndex);
                    JSONObject lhJson = new JSONObject();
                    lhJson.put("value",ratio);
                    // Times are stored in milliseconds but emitted in seconds; for example,
                    // 1700000000000 becomes 1700000000.
                    lhJson.put("time",createTime/1000);
                    lhDataArray.put(lhJson);
                }else if (cycleIndex == calendarCycleItemList.size() - 1 && createTime > perEndDay){
                    reportItemList.remove(repIndex);
                    JSONObject lhJson = new JSONObject();
                    lhJson.put("value",ratio);
                    lhJson.put("time",createTime/1000);
                    lhDataArray.put(lhJson);
                }
            }

            //Load BbtData, time in seconds
            for(int noteIndex = noteItemList.size() - 1; noteIndex > 0 ;noteIndex--) {
                NoteItem noteItem = noteItemList.get(noteIndex);
                long createTime = noteItem.getDate();
                String date = LHUtils.mChartStrToTime.format(createTime);
                double bbt = Double.valueOf(noteItem.getBbt());
                String medicine = noteItem.getMedicine();
                boolean isSex = noteItem.isIntercourse();
                if( createTime >= perStartDay && createTime <= perEndDay){
                    noteItemList.remove(noteIndex);
                }else if (cycleIndex == calendarCycleItemList.size() - 1 && createTime > perEndDay){
                    noteItemList.remove(noteIndex);
                }else{//out,just normal cycle
                    // Notes outside this cycle stay in the list for later cycles and add nothing
                    // here.
                    continue;
                }
                // A zero temperature is left out of bbt_data, but the same note can still add its
                // date to medicine or sex below.
                if(bbt != 0){
                    JSONObject bbtJson = new JSONObject();
                    bbtJson.put("value",String.format(Locale.ROOT,"%.2f",bbt));
                    bbtJson.put("time",createTime/1000);
                    bbtDataArray.put(bbtJson);
                }
                // Only a medicine value of exactly "[]" is treated as none; any other string adds
                // the note's date.
                if(!medicine.equals("[]")){
                    medicineArray.put(date);
                }
                if(isSex){
                    sexArray.put(date);
                }
            }

        }


        //Load periodFirstDate
        periodFirstDateArray = LHJsonTools.sortJsonString(periodFirstDateArray);

        // The last entry after sorting is the base for prediction. If no cycle was visited, the
        // array is empty and getString(-1) throws a JSONException, which loadData catches.
        String lastPeriodFirstDate = periodFirstDateArray.getString(periodFirstDateArray.length() - 1);

        // Milliseconds in one day.
        long msnm = 24L * 3600L * 1000L;
        long cycleDuration = CacheTools.getAvgCycleDay(mApplication,28);
        // Today is formatted and parsed back so that it has the same precision as the stored
        // period date it is compared with.
        long currentTime = LHUtils.mChartStrToTime.parse(LHUtils.mChartStrToTime.format(new Date())).getTime();
        long perTime = LHUtils.mChartStrToTime.parse(lastPeriodFirstDate).getTime();
        // Rounds the time since the last period start down to whole cycles and adds them back to
        // perTime. With a 28-day cycle and 40 days elapsed, 40/28 = 1, so the base is perTime + 28
        // days. With 10 days elapsed the quotient is 0, and the next check handles that case.
        long predictPeriodTimeBase = ((currentTime - perTime)/(cycleDuration * msnm)) * (cycleDuration * msnm) + perTime ;
        // Moves the base one full cycle ahead whenever rounding leaves it on the last recorded
        // start, so the first prediction always lies after it.
        if(predictPeriodTimeBase == perTime){
            predictPeriodTimeBase += msnm * cycleDuration;
        }
        long predictPeriodFirstDateStart = predictPeriodTimeBase;
        // The second predicted start is one cycle after the first, which gives two consecutive
        // predictions.
        long predictPeriodFirstDateEnd = predictPeriodTimeBase + msnm * cycleDuration;
        predictPeriodFirstDateArray.put(LHUtils.mChartStrToTime.format(predictPeriodFirstDateStart));
        predictPeriodFirstDateArray.put(LHUtils.mChartStrToTime.format(predictPeriodFirstDateEnd));

        // predicted ovulation: 18 days before each predicted period
        predictOvuFirstDateArray.put(LHUtils.mChartStrToTime.format(predictPeriodFirstDateStart - 1555200000L));
        predictOvuFirstDateArray.put(LHUtils.mChartStrToTime.format(predictPeriodFirstDateEnd  - 1555200000L));

        predictPeriodFirstDateArray = LHJsonTools.sortJsonString(predictPeriodFirstDateArray);
        predictOvuFirstDateArray = LHJsonTools.sortJsonString(predictOvuFirstDateArray);


        mInputJson.put("period_first_dates",periodFirstDateArray);
        mInputJson.put("predict_period_first_dates",predictPeriodFirstDateArray);
        mInputJson.put("predict_ovu_first_dates",predictOvuFirstDateArray);
        mInputJson.put("sex",sexArray);
        mInputJson.put("medicine",medicineArray);
        // Points are sorted by seconds because cycles and entries were collected from the last
        // index downward.
        lhDataArray = LHJsonTools.sortJsonData(lhDataArray,"time");
        bbtDataArray = LHJsonTools.sortJsonData(bbtDataArray,"time");
        mInputJson.put("lh_data",lhDataArray);
        mInputJson.put("bbt_data",bbtDataArray);

    }

    /**
     * Refreshes the labels and returns the shared object, rethrowing JSON exceptions unchecked.
     * The cycle keys appear only if loadData has already written them.
     */
    public JSONObject getJson(){
        try {
            loadBaseData();
        }catch (Exception e){
            throw new RuntimeException(e);
        }
        return mInputJson;
    }

    /**
     * Parses the three stored JSON sources into typed lists with Gson, reads the temperature-unit
     * setting, then builds the cycle data. Any failure, from reading a source to an empty period
     * list, is printed and swallowed, and mInputJson keeps whatever was written before the
     * failure.
     */
    public void loadData(){
        try {
            loadBaseData();
            List<CalendarCycleItem> calendarCycleItemList = new Gson().fromJson( LHJsonTools.getJsonObjFromSDFile("periodCycle").toString() , new TypeToken<List<CalendarCycleItem>>(){}.getType());
            List<NoteItem> noteItemList = new Gson().fromJson( LHJsonTools.getJsonObjFromSDFile("dataNote").toString() , new TypeToken<List<NoteItem>>(){}.getType());
            List<ReportItem> reportItemList = new Gson().fromJson( LHJsonTools.getJsonObjFromSDFile("report").toString() , new TypeToken<List<ReportItem>>(){}.getType());
            boolean isCel =  CacheTools.getTempUnitC(mApplication,LHUtils.getAPPDefaultTemp());
            loadCycleData(calendarCycleItemList,reportItemList, noteItemList, isCel);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
