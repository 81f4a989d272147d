/*
 * Builds a horizontally scrolling chart of day columns: one bar value per day from the saved
 * reports, plus a Celsius temperature line from the saved notes. It keeps the chart scrolled and
 * labelled as the user moves it. When the view is created, initView starts a background thread
 * that runs setBarChartData to fill the shared per-day lists and the scale fields mAllAvg and
 * mChargeAve. The thread then messages initBarChartLoading, which on the main looper writes the
 * eight axis labels, hands the lists to barView and posts moveToTodayAction. A scroll listener
 * passes each scroll offset to barView, barView reports the visible day through
 * onScrollStayThisDay, and page entry, page exit and the first scroll are logged to mTracker.
 */
package com.brilano.lh.newlh.home.outerFragment.recordChart;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilano.custom.chart.NewBarViewWithLineC;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;

import display.DensityUtil;

import tracking.TrackEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordChartWithLineCFragment extends BasicFragment implements NewBarViewWithLineC.ScrollDayListener {
    public final static String PAGE_NAME = "record_chart";

    private RelativeLayout wLay_Btn_Back;
    private RelativeLayout wLay_Footer_Area;
    private TextView wText_Temp_C_One;
    private TextView wText_Temp_C_Two;
    private TextView wText_Temp_C_Three;
    private TextView wText_Temp_C_Four;
    private TextView wText_Temp_C_Five;
    private TextView wText_Temp_C_Six;
    private TextView wText_Temp_C_Seven;
    private TextView wText_Temp_C_Eight;
    /**
     * Formats each day column label; these strings are what countNum and countNumTel carry into
     * barView.setLabels.
     */
    private SimpleDateFormat mReportChartUse = new SimpleDateFormat("yyyy-MMM-d",Locale.getDefault());
    private JSONArray reportArray;
    private DisplayMetrics mMetrics;
    /**
     * Cleared in onDestroy so a moveToToday callback that runs after the page is gone does
     * nothing.
     */
    private boolean isThisPageOpen = true;
    /**
     * Axis midpoint in hundredths of a degree, e.g. 3650 for 36.50; mChargeAve is the axis span in
     * the same units. Both are written by setBarChartData and read by initBarChartLoading.
     */
    private int mAllAvg= 0;
    private int mChargeAve= 0;
    /**
     * Receives the message sent after setBarChartData returns on the background thread, so the
     * lists it reads are complete by the time it runs.
     */
    @SuppressLint("HandlerLeak")
    private Handler initBarChartLoading = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(isUnsafe()){ return;}
            try{
                // Each label is mAllAvg/100 plus or minus a multiple of mChargeAve/2000, which is
                // one twentieth of the span in degrees. With mAllAvg 3650 and mChargeAve 100 the
                // eight labels read 37.00, .90, 36.75, .65, 36.50, .40, 36.25 and .15; the
                // even-numbered ones keep only the part after the decimal point.
                wText_Temp_C_One.setText(String.format(Locale.ROOT,"%.2f",(mAllAvg / 100.0) + (mChargeAve / 2000f * 10)));
                String two = String.format(Locale.ROOT,"%.2f",(mAllAvg / 100.0)+ (mChargeAve / 2000f * 8));
                wText_Temp_C_Two.setText("."+two.split("\\.")[1]);

                wText_Temp_C_Three.setText(String.format(Locale.ROOT,"%.2f",(mAllAvg / 100.0) + (mChargeAve / 2000f * 5)));
                String four = String.format(Locale.ROOT,"%.2f",(mAllAvg / 100.0)+ (mChargeAve / 2000f * 3));
                wText_Temp_C_Four.setText("."+four.split("\\.")[1]);

                wText_Temp_C_Five.setText(String.format(Locale.ROOT,"%.2f",(mAllAvg / 100.0)));
                String six = String.format(Locale.ROOT,"%.2f",(mAllAvg / 100.0)- (mChargeAve / 2000f * 2));
                wText_Temp_C_Six.setText("."+six.split("\\.")[1]);

                wText_Temp_C_Seven.setText(String.format(Locale.ROOT,"%.2f",(mAllAvg / 100.0)-(mChargeAve / 2000f * 5)));
                String eight = String.format(Locale.ROOT,"%.2f",(mAllAvg / 100.0)- (mChargeAve / 2000f * 7));
                wText_Temp_C_Eight.setText("."+eight.split("\\.")[1]);

                // The chart stays invisible while its data is set and until the posted scroll has
                // moved it to today, so it is not seen at its starting position.
                barView.setVisibility(View.INVISIBLE);

                barView.setLabels(countNum, countNumTel);
                barView.setValues(barPerDataList, barDataListTime, 4);
                ArrayList<ArrayList<Integer>> lineSet = new ArrayList<>();
                // A single line series is passed, wrapped in the list of lists that setRecords
                // takes.
                lineSet.add(lineTempDataList);
                barView.setRecords(lineSet, lineTempDataStrList);

                // Posted rather than run inline, so it happens after this message has been
                // handled; the isThisPageOpen check skips it if onDestroy ran in between.
                moveToToday.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isThisPageOpen) {
                            moveToTodayAction();
                            barView.setVisibility(View.VISIBLE);
                            // Color 0 is fully transparent.
                            wLay_Footer_Area.setBackgroundColor(0);
                        }
                    }
                },0);
                wLay_Loading_Area.setVisibility(View.INVISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private FrameLayout wLay_Loading_Area;
    Handler moveToToday = new Handler();

    /**
     * Adds or clears the window's fullscreen flag; it is switched on in onCreateView and off again
     * in onDestroy.
     */
    private void hideStatusBar(boolean isHide){
        if(isHide){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Must run after onCreateView, since every lookup goes through getView(). It binds the views,
     * reads the display metrics that moveToTodayAction needs, shows the loading area and starts
     * the thread that builds the chart data.
     */
    private void initView(){
        wText_Temp_C_One = (TextView) getView().findViewById(R.id.report_chart_text_temp_c_one);
        wText_Temp_C_Two = (TextView) getView().findViewById(R.id.report_chart_text_temp_c_two);
        wText_Temp_C_Three = (TextView) getView().findViewById(R.id.report_chart_text_temp_c_three);
        wText_Temp_C_Four = (TextView) getView().findViewById(R.id.report_chart_text_temp_c_four);
        wText_Temp_C_Five = (TextView) getView().findViewById(R.id.report_chart_text_temp_c_five);
        wText_Temp_C_Six= (TextView) getView().findViewById(R.id.report_chart_text_temp_c_six);
        wText_Temp_C_Seven = (TextView) getView().findViewById(R.id.report_chart_text_temp_c_seven);
        wText_Temp_C_Eight = (TextView) getView().findViewById(R.id.report_chart_text_temp_c_eight);
        wLay_Loading_Area = (FrameLayout) getView().findViewById(R.id.report_chart_lay_loading_area_c);

        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        try {
            reportArray = LHJsonTools.getJsonObjFromSDFile("report");
        } catch (Exception e) {
            e.printStackTrace();
        }

        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        wLay_Btn_Back = (RelativeLayout) getView().findViewById(R.id.report_chart_lay_btn_cancel);
        barView = (NewBarViewWithLineC) getView().findViewById(R.id.newbar_view);
        scrollViewSetting = (HorizontalScrollView) getView().findViewById(R.id.horizontalScrollView);
        wText_MonthText = (TextView) getView().findViewById(R.id.report_chart_month_text);
        wLay_Footer_Area = (RelativeLayout) getView().findViewById(R.id.report_chart_footer_area_c);

        wLay_Loading_Area.setVisibility(View.VISIBLE);
        // Chart data is built off the main thread. On success the handler message hides the
        // loading area; on an exception the runnable posted to the same handler hides it instead,
        // so the loading area is cleared on both paths.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long timeStart = System.currentTimeMillis();
                    setBarChartData();
                    MyLogger.d("TimeCount",""+(System.currentTimeMillis() - timeStart));
                    initBarChartLoading.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    initBarChartLoading.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isUnsafe())
                                wLay_Loading_Area.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        }).start();
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    };

    /**
     * Parallel per-day lists filled by setBarChartData, one entry per day column in the same
     * order: bar value, creation time of the report chosen for that bar (0 if none) and day label.
     * countNumTel holds only today's label, or nothing if today lies outside the range.
     */
    ArrayList<Integer> barPerDataList = new ArrayList<>();
    ArrayList<Long> barDataListTime = new ArrayList<>();
    ArrayList<String> countNum = new ArrayList<>();
    ArrayList<String> countNumTel = new ArrayList<>();
    //LineChartPart
    ArrayList<Integer> lineTempDataList=  new ArrayList<>();
    /**
     * lineTempDataList holds each day's reading as an offset above the axis bottom, with 0 meaning
     * no reading; lineTempDataStrList holds the raw reading text, or an empty string.
     */
    ArrayList<String> lineTempDataStrList =  new ArrayList<>();



    /**
     * Reads the saved report and note arrays, turns their times into day values, picks the day
     * range and the vertical scale, then walks the range one day at a time filling the lists
     * above. Any JSON or date parse failure is thrown to the caller, which then hides the loading
     * area.
     */
    private void setBarChartData() throws Exception {
        barPerDataList.clear();
        barDataListTime.clear();
        countNum.clear();
        countNumTel.clear();
        lineTempDataList.clear();
        lineTempDataStrList.clear();
        // Reset here because each day on or before today adds one to it in the loop below.
        sNowDayCountLimit=0;

        JSONArray reportList = LHJsonTools.getJsonObjFromSDFile("report");

        JSONArray dataNoteList = LHJsonTools.getJsonObjFromSDFile("dataNote");
        // Times are overwritten in place with sGetDayLongForDayLong values so they can be compared
        // as whole days below.
        for (int i = reportList.length() - 1; i >= 0; i--) {
            JSONObject tempObj = reportList.getJSONObject(i);
            tempObj.put("createTime", LHUtils.sGetDayLongForDayLong(tempObj.getLong("createTime")));
        }
        for (int i = 0; i < dataNoteList.length(); i++) {
            JSONObject tempObj = dataNoteList.getJSONObject(i);
            tempObj.put("date", LHUtils.sGetDayLongForDayLong(tempObj.getLong("date")));
        }
        // support lists the day of each note with a nonzero bbt, in note order.
        JSONArray support = new JSONArray();
        for (int i = 0; i < dataNoteList.length(); i++) {
            if (dataNoteList.getJSONObject(i).getDouble("bbt") != 0)
                support.put(dataNoteList.getJSONObject(i).getLong("date"));
        }
        String itemDayStart;
        String itemDayEnd;

        long nowDayLong = LHUtils.sGetDayLongForDayLong(System.currentTimeMillis());

        // Four cases. With more than one report and some support days, the range runs from the
        // earlier of the report at index 1 and the first support day to the later of the last
        // report and the last support day. With more than one report and no support days, only
        // those reports count. With exactly one report and some support days, only the support
        // days count. Otherwise the range is just today.
        if (reportList.length() > 1 && support.length() > 0) {
            if (new JSONObject(reportList.get(1).toString()).getLong("createTime") > support.getLong(0))
                itemDayStart = LHUtils.mCalendarSettingStrToTime.format(new Date(support.getLong(0)));
            else
                itemDayStart = LHUtils.mCalendarSettingStrToTime.format(new Date(new JSONObject(reportList.get(1).toString()).getLong("createTime")));

            if (new JSONObject(reportList.get(reportList.length() - 1).toString()).getLong("createTime") < support.getLong(support.length() - 1))
                itemDayEnd = LHUtils.mCalendarSettingStrToTime.format(new Date(support.getLong(support.length() - 1)));
            else
                itemDayEnd = LHUtils.mCalendarSettingStrToTime.format(new Date(new JSONObject(reportList.get(reportList.length() - 1).toString()).getLong("createTime")));
        } else if (reportList.length() > 1 && support.length() == 0) {
            itemDayStart = LHUtils.mCalendarSettingStrToTime.format(new Date(new JSONObject(reportList.get(1).toString()).getLong("createTime")));
            itemDayEnd = LHUtils.mCalendarSettingStrToTime.format(new Date(new JSONObject(reportList.get(reportList.length() - 1).toString()).getLong("createTime")));
        } else if (reportList.length() == 1 && support.length() > 0) {
            itemDayStart = LHUtils.mCalendarSettingStrToTime.format(new Date(support.getLong(0)));
            itemDayEnd = LHUtils.mCalendarSettingStrToTime.format(new Date(support.getLong(support.length() - 1)));
        } else {
            itemDayStart = LHUtils.mCalendarSettingStrToTime.format(new Date(System.currentTimeMillis()));
            itemDayEnd = itemDayStart;
        }

        // Both ends are parsed back through mCalendarSettingStrToTime and padded by four days
        // (345,600,000 ms, within int range). They are kept as millisecond strings that drive the
        // loop below.
        itemDayStart = String.valueOf(LHUtils.sGetDayLongForDayLong(LHUtils.mCalendarSettingStrToTime.parse(itemDayStart).getTime()) - (1000 * 60 * 60 * 24 * 4));
        itemDayEnd = String.valueOf(LHUtils.sGetDayLongForDayLong(LHUtils.mCalendarSettingStrToTime.parse(itemDayEnd).getTime()) + (1000 * 60 * 60 * 24 * 4));

        // Finds the highest and lowest readings from 35.00 up to but not including 38.00, in
        // hundredths. Both bounds start at 3600, so the spread always includes 36.00.
        int TopValue = 3600;
        int underValue = 3600;
        for (int j = 0; j < dataNoteList.length(); j++) {
            JSONObject itemObj = new JSONObject(dataNoteList.get(j).toString());
            if ((int) (itemObj.getDouble("bbt") * 100) >= 3500 && (int) (itemObj.getDouble("bbt") * 100) < 3800) {
                if ((int) (itemObj.getDouble("bbt") * 100) > TopValue) {
                    TopValue = (int) (itemObj.getDouble("bbt") * 100);
                } else if ((int) (itemObj.getDouble("bbt") * 100) < underValue) {
                    underValue = (int) (itemObj.getDouble("bbt") * 100);
                }
            }
        }
        // The spread is rounded up to one of three spans: over 200 gives 330, over 100 gives 200,
        // anything else gives 100. E.g. readings from 36.00 to 36.90 give a spread of 90 and a
        // span of 100.
        int betweenVertical = TopValue - underValue;
        if (betweenVertical > 200)
            betweenVertical = 330;
        else if (betweenVertical > 100)
            betweenVertical = 200;
        else
            betweenVertical = 100;

        // Midpoint rounded to the nearest ten: top 3690 and bottom 3600 give 3645, and 364.5
        // rounds to 365, so 3650. The chart's vertical unit count is the span plus a twentieth of
        // it, 105 here.
        int showVertical = Math.round(((TopValue + underValue) / 2f) / 10) * 10;
        barView.setVerticalUnm(betweenVertical + (betweenVertical / 20));
        mAllAvg = showVertical;
        mChargeAve = betweenVertical;
        //set verticalLine height
        showVertical = showVertical - (betweenVertical / 2);
        //BarValue Set Part
        final JSONArray reportListForBarChart = LHJsonTools.getJsonObjFromSDFile("report");
        //LineChartPart
        for (; Long.parseLong(itemDayStart) <= Long.parseLong(itemDayEnd); itemDayStart = String.valueOf(Long.parseLong(itemDayStart) + 1000 * 60 * 60 * 24)) {
            // Each pass handles one day from the padded start to the padded end; showVertical is
            // now the axis bottom, e.g. 3650 - 50 = 3600.
            long itemDay = Long.parseLong(itemDayStart);

            // Counts the columns up to and including today; moveToTodayAction uses this count as
            // today's column position.
            if (itemDay <= nowDayLong) {
                sNowDayCountLimit += 1;
            }

            int perData = 0;
            long perDataTime = 0;

            //BarValue Set Part
            for (int i = 0; i < reportListForBarChart.length(); i++) {
                JSONObject itemObj = new JSONObject(reportListForBarChart.get(i).toString());
                // Keeps the largest value, under the key given by getSmartStrFromTestReport, among
                // reports created within this day. A report that raises the maximum is removed
                // from this separate copy, and i is stepped back so the next element is not
                // skipped.
                if (itemDay <= itemObj.getLong("createTime") && itemDay + 1000 * 60 * 60 * 24 > itemObj.getLong("createTime")) {
                    if (itemObj.getInt(LHUtils.getSmartStrFromTestReport(getActivity())) > perData) {
                        perData = itemObj.getInt(LHUtils.getSmartStrFromTestReport(getActivity()));
                        perDataTime = itemObj.getLong("createTime");
                        reportListForBarChart.remove(i);i--;
                    }
                }
            }
            int perTempData = 0;
            String setItemTempValue = "";

            // Uses the first note dated this day. A reading in range becomes its height above the
            // axis bottom (bbt 36.5 over a bottom of 3600 gives 50), and 0 is bumped to 1 so a
            // reading at the very bottom stays distinct from no reading. A reading out of range is
            // stored as no reading. That note is removed and the search stops; notes with bbt 0
            // from other days are dropped as they are met, which shortens later searches.
            for (int j = 0; j < dataNoteList.length(); j++) {
                JSONObject itemObj = new JSONObject(dataNoteList.get(j).toString());
                if(LHUtils.sGetDayLongForDayLong(itemObj.getLong("date")) == itemDay){
                    if(itemObj.getDouble("bbt")*100 >= 3500 && itemObj.getDouble("bbt")*100 < 3800) {
                        perTempData = (int) ((itemObj.getDouble("bbt") * 100) - showVertical);
                        setItemTempValue = itemObj.getString("bbt");
                        if(perTempData == 0)  perTempData = 1;
                    }else{
                        perTempData = 0;setItemTempValue= "";
                    }
                    dataNoteList.remove(j);
                    break;
                }else if(itemObj.getDouble("bbt") == 0){
                    dataNoteList.remove(j);
                    j--;
                }
            }

            barPerDataList.add(perData);
            barDataListTime.add(perDataTime);
            lineTempDataList.add(perTempData);
            lineTempDataStrList.add(setItemTempValue);

            // Only today's column adds an entry to countNumTel.
            if (itemDay == LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))
                countNumTel.add(mReportChartUse.format(new Date(itemDay)));
            countNum.add(mReportChartUse.format(new Date(itemDay)));
        }
    }

    private int sNowDayCountLimit;
    private int scrollingX;
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;
    /**
     * Needs sNowDayCountLimit from the data thread and mMetrics from initView. Example at 2 px per
     * dp, a count of 10 and a 1080 px wide screen: 440 + 9 × 130 - 540 + 65 = 1135.
     */
    private void moveToTodayAction(){
        // Scroll offset that brings today's column near the middle: N * 22dp plus (N - 1) * 65dp
        // gaps, minus half of widthPixels, plus half a gap.
        int nowDayMoveLong = (DensityUtil.dpToPx(getActivity() , 22f) * sNowDayCountLimit) + (sNowDayCountLimit - 1)*(DensityUtil.dpToPx(getActivity() , 65f)) - (mMetrics.widthPixels / 2) + (DensityUtil.dpToPx(getActivity() , 65f) / 2);

        // barView gets the same offset so its drawing matches the scroll view's position.
        scrollViewSetting.scrollTo(nowDayMoveLong, 0);
        barView.setXPosition(nowDayMoveLong);
    }
    /**
     * Registers the back button, barView's day callback and a scroll listener on the scroll view's
     * tree observer.
     */
    private void setViewListener() {

        wLay_Btn_Back.setOnClickListener(mOnClickListener);
        barView.setScrollThisDayListener(this);
        onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // Each scroll change passes the new offset to barView and triggers the once-only
                // scroll log.
                int scrollX = scrollViewSetting.getScrollX();
                barView.setXPosition(scrollX);
                scrollingX = scrollX;
                logScrollChart();
            }
        };
        scrollViewSetting.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
    }

    private NewBarViewWithLineC barView;
    private HorizontalScrollView scrollViewSetting;
    private TextView wText_MonthText;

    /**
     * Order matters: initView binds barView and scrollViewSetting, which setViewListener then
     * uses.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewListener();
        logPageEnter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hideStatusBar(true);
        return inflater.inflate(R.layout.fragment_record_reprot_chart_c, container, false);
    }

    @Override
    public void onDestroyView() {
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        isThisPageOpen = false;hideStatusBar(false);
        logPageLeave();
        super.onDestroy();
    }

    @Override
    public void onScrollStayThisDay(String dayStr) {
        String[] tempStr = dayStr.split("-");
        wText_MonthText.setText(tempStr[1]+ ", "+tempStr[0]);
        MyLogger.d("TESTLHTOSTR",dayStr);
    }

    public final String VIEW_TAG = "page_view";
    /**
     * Logs entry to this page, stamped with the current time.
     */
    public void logPageEnter(){
        mTracker.logEvent(mContext, new TrackEvent(
                "enter_page",
                PAGE_NAME,
                VIEW_TAG,
                "N/A",
                System.currentTimeMillis()
        ));
    }

    /**
     * The leave event for this page is sent together with an enter event for the record_list page,
     * both stamped with the current time.
     */
    public void logPageLeave(){
        mTracker.logEvent(
                mContext,
                new TrackEvent(
                        "leave_page",
                        PAGE_NAME,
                        VIEW_TAG,
                        "N/A",
                        System.currentTimeMillis()
                ),
                new TrackEvent(
                        "enter_page",
                        "record_list",
                        "page_view",
                        "N/A",
                        System.currentTimeMillis()
                )

        );
    }


    private final String ACTION_SCROLL_TAG = "view_chart";
    /**
     * Set on the first scroll, so did_scroll is logged at most once per fragment instance.
     */
    private boolean isAlreadyScroll = false;
    private void logScrollChart(){
        if(!isAlreadyScroll){
            isAlreadyScroll = true;
            mTracker.logEvent(mContext,new TrackEvent(
                    "did_scroll",
                    PAGE_NAME,
                    ACTION_SCROLL_TAG,
                    "N/A",
                    System.currentTimeMillis()
            ));
        }
    }
}
