/*
 * Shows a per-day chart built from two stored JSON files: the highest test report value of each
 * day as a bar, and that day's temperature note, converted from Celsius to Fahrenheit, as a point
 * on a line. onViewCreated runs initView, which starts a worker thread for setBarChartData, and
 * then setViewListener, which needs the views that initView looked up. The worker fills the shared
 * per-day lists and the scale fields, then messages initBarChartLoading on the main looper. That
 * handler writes the eight axis labels, hands the lists to the bar view and, one message later,
 * scrolls to today. Scrolling keeps the bar view's X position in step and logs a single scroll
 * event.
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

import com.brilano.custom.chart.NewBarViewWithLineF;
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

/**
 * Shows the test reports as a bar chart together with a body temperature line in Fahrenheit.
 */
public class RecordChartWithLineFFragment extends BasicFragment implements NewBarViewWithLineF.DayScrollListener {

    public static final String PAGE_NAME = "record_chart";
    public final String VIEW_TAG = "page_view";
    private final String ACTION_SCROLL_TAG = "view_chart";
    /**
     * Set on the first scroll so that logScrollChart sends did_scroll only once per fragment
     * instance.
     */
    private boolean isAlreadyScroll = false;
    /**
     * Cleared in onDestroy so the delayed scroll-to-today runnable does nothing once the page is
     * gone.
     */
    private boolean isThisPageOpen = true;
    private JSONArray reportArray;
    private NewBarViewWithLineF barView;
    private TextView wText_Temp_C_One;
    private TextView wText_Temp_C_Two;
    private TextView wText_Temp_C_Three;
    private TextView wText_Temp_C_Four;
    private TextView wText_Temp_C_Five;
    private TextView wText_Temp_C_Six;
    private TextView wText_Temp_C_Seven;
    private TextView wText_Temp_C_Eight;
    private TextView wText_MonthText;
    private RelativeLayout wLay_Btn_Back;
    private RelativeLayout wLay_Footer_Area;
    private HorizontalScrollView scrollViewSetting;
    private FrameLayout wLay_Loading_Area;
    private DisplayMetrics mMetrics;
    /**
     * Center of the temperature axis in hundredths of a degree Fahrenheit, for example 9760 for
     * 97.60.
     */
    private int mAllAvg = 0;
    /**
     * Span of the temperature axis in hundredths of a degree: one of 200, 300, 400 or 550.
     */
    private int mChargeAve = 0;
    /**
     * Number of chart days up to and including today, which serves as the one-based index of
     * today's bar.
     */
    private int sNowDayCountLimit;
    private int scrollingX;
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    /**
     * Day labels are year, abbreviated month and day joined by dashes, in the default locale;
     * onScrollStayThisDay splits them on the dash.
     */
    private SimpleDateFormat mReportChartUse = new SimpleDateFormat("yyyy-MMM-d", Locale.getDefault());

    @SuppressLint("HandlerLeak")
    private Handler initBarChartLoading = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper after the worker thread finishes, so it can arrive late; it
            // does nothing when isUnsafe() returns true.
            if (isUnsafe())
                return;
            try {
                // Label k is mAllAvg/100 + mChargeAve*k/2000, which steps by twentieths of the
                // span around the center. With center 9760 and span 200 the labels read 98.60,
                // .40, 98.10, .90, 97.60, .40, 97.10, .90.
                wText_Temp_C_One.setText(String.format(Locale.ROOT, "%.2f", mAllAvg / 100.0 + mChargeAve / 2000f * 10));
                // Every other label shows only its two decimals after a dot; Locale.ROOT keeps the
                // decimal separator a dot, so the split finds index 1.
                wText_Temp_C_Two.setText("." + String.format(Locale.ROOT, "%.2f", mAllAvg / 100.0 + mChargeAve / 2000f * 8).split("\\.")[1]);
                wText_Temp_C_Three.setText(String.format(Locale.ROOT, "%.2f", mAllAvg / 100.0 + mChargeAve / 2000f * 5));
                wText_Temp_C_Four.setText("." + String.format(Locale.ROOT, "%.2f", mAllAvg / 100.0 + mChargeAve / 2000f * 3).split("\\.")[1]);
                wText_Temp_C_Five.setText(String.format(Locale.ROOT, "%.2f", mAllAvg / 100.0));
                wText_Temp_C_Six.setText("." + String.format(Locale.ROOT, "%.2f", mAllAvg / 100.0 - mChargeAve / 2000f * 2).split("\\.")[1]);
                wText_Temp_C_Seven.setText(String.format(Locale.ROOT, "%.2f", mAllAvg / 100.0 - mChargeAve / 2000f * 5));
                wText_Temp_C_Eight.setText("." + String.format(Locale.ROOT, "%.2f", mAllAvg / 100.0 - mChargeAve / 2000f * 7).split("\\.")[1]);
                // The bar view stays hidden while it is fed and is shown only by the runnable
                // below, after it has been scrolled to today.
                barView.setVisibility(View.INVISIBLE);
                barView.setLabels(countNum, countNumTel);
                barView.setBarValues(barPerDataList, barDataListTime, View.INVISIBLE);
                ArrayList<ArrayList<Integer>> dataList = new ArrayList<>();
                dataList.add(lineTempDataList);
                barView.setRecords(dataList, lineTempDataStrList);
                // A zero delay still defers the scroll to a later message on moveToToday's looper,
                // which runs after this handler returns.
                moveToToday.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isThisPageOpen) {
                            moveToTodayAction();
                            barView.setVisibility(View.VISIBLE);
                            wLay_Footer_Area.setBackgroundColor(0x00000000);
                        }
                    }
                }, 0);
                wLay_Loading_Area.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Built with no looper argument, so it binds to the looper of the thread that constructs the
     * fragment.
     */
    Handler moveToToday = new Handler();


    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.report_chart_lay_btn_cancel:
                    getParentFragmentManager().popBackStack();
                    break;
                case R.id.report_chart_lay_btn_today:
                    moveToTodayAction();
                    break;
            }
        }
    };

    /**
     * FLAG_FULLSCREEN is added in onCreateView and cleared in onDestroy.
     */
    private void hideStatusBar(boolean isSetHide) {
        if (isSetHide) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void initView() {
        wText_Temp_C_One = getView().findViewById(R.id.report_chart_text_temp_f_one);
        wText_Temp_C_Two = getView().findViewById(R.id.report_chart_text_temp_f_two);
        wText_Temp_C_Three = getView().findViewById(R.id.report_chart_text_temp_f_three);
        wText_Temp_C_Four = getView().findViewById(R.id.report_chart_text_temp_f_four);
        wText_Temp_C_Five = getView().findViewById(R.id.report_chart_text_temp_f_five);
        wText_Temp_C_Six = getView().findViewById(R.id.report_chart_text_temp_f_six);
        wText_Temp_C_Seven = getView().findViewById(R.id.report_chart_text_temp_f_seven);
        wText_Temp_C_Eight = getView().findViewById(R.id.report_chart_text_temp_f_eight);
        wLay_Loading_Area = getView().findViewById(R.id.report_chart_lay_loading_area_f);

        // widthPixels from these metrics is used by moveToTodayAction to center today's bar on the
        // screen.
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        // Get Report File Data.
        try {
            reportArray = LHJsonTools.getJsonObjFromSDFile("report");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Enable hardware acceleration for this window.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        );

        wLay_Btn_Back = getView().findViewById(R.id.report_chart_lay_btn_cancel);
        barView = getView().findViewById(R.id.newbar_viewf);
        scrollViewSetting = getView().findViewById(R.id.horizontalScrollView);
        wText_MonthText = getView().findViewById(R.id.report_chart_month_text);
        wLay_Footer_Area = getView().findViewById(R.id.report_chart_footer_area_f);

        // Shown until the handler, or the failure path below, hides it.
        wLay_Loading_Area.setVisibility(View.VISIBLE);

        // Start thread to set Bar Chart data.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long sT = System.currentTimeMillis();
                    // Any exception here, including a failed date parse, skips the message, and
                    // only the loading area is hidden.
                    setBarChartData();
                    MyLogger.d("TimeCount", "" + (System.currentTimeMillis() - sT));
                    // Sent only after every list is filled, so the handler reads complete data.
                    initBarChartLoading.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Posted to the main-looper handler so that the view change runs on the UI
                    // thread.
                    initBarChartLoading.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isUnsafe())
                                wLay_Loading_Area.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    private void logScrollChart() {
        if (!isAlreadyScroll) {
            isAlreadyScroll = true;
            mTracker.logEvent(
                    this.mContext,
                    new TrackEvent(
                            "did_scroll",
                            PAGE_NAME,
                            ACTION_SCROLL_TAG,
                            "N/A",
                            System.currentTimeMillis()
                    )
            );
        }
    }

    private void moveToTodayAction() {
        // Computes the offset of today's bar: 22 dp per bar times the day count, plus 65 dp per
        // gap, less half of widthPixels, plus half a gap. With one pixel per dp, 10 days and
        // widthPixels 1080, this is 220 + 585 - 540 + 32 = 297.
        int i = DensityUtil.dpToPx(getActivity(), 22) * sNowDayCountLimit + DensityUtil.dpToPx(getActivity(), 65) * (sNowDayCountLimit - 1) - (mMetrics.widthPixels / 2) + DensityUtil.dpToPx(getActivity(), 65) / 2;
        scrollViewSetting.scrollTo(i, 0);
        // Gives the bar view the same offset as the scroll view, as the scroll listener does on
        // user scrolls.
        barView.setXPosition(i);
    }

    ArrayList<Integer> barPerDataList = new ArrayList<>();
    ArrayList<Long> barDataListTime = new ArrayList<>();
    ArrayList<String> countNum = new ArrayList<>();
    ArrayList<String> countNumTel = new ArrayList<>();

    ArrayList<Integer> lineTempDataList = new ArrayList<>();
    ArrayList<String> lineTempDataStrList = new ArrayList<>();


    /**
     * Rebuilds all per-day lists and the scale from scratch. A missing key or an unparsable date
     * throws, and the worker thread's catch then only hides the loading area.
     */
    private void setBarChartData() throws Exception {
        barPerDataList.clear();
        barDataListTime.clear();
        countNum.clear();
        countNumTel.clear();

        lineTempDataList.clear();
        lineTempDataStrList.clear();

        sNowDayCountLimit = 0;
        JSONArray reportArray = LHJsonTools.getJsonObjFromSDFile("report");
        JSONArray dataNoteArray = LHJsonTools.getJsonObjFromSDFile("dataNote");


        // Replaces each report's createTime with LHUtils.sGetDayLongForDayLong of it, so the range
        // checks below compare day values.
        for (int i = reportArray.length() - 1; i >= 0; i--) {
            JSONObject jsonObject = reportArray.getJSONObject(i);
            jsonObject.put("createTime", LHUtils.sGetDayLongForDayLong(Long.valueOf(jsonObject.getLong("createTime"))));
        }
        for (int i = 0; i < dataNoteArray.length(); i++) {
            JSONObject jsonObject = dataNoteArray.getJSONObject(i);
            jsonObject.put("date", LHUtils.sGetDayLongForDayLong(Long.valueOf(jsonObject.getLong("date"))));
        }
        String sDateBegin, sDateEnd;
        // Dates of the notes that have a temperature recorded.
        JSONArray dataNoteDate = new JSONArray();
        // Only notes with a nonzero bbt count toward the range. Index 0 and the last index are
        // later taken as the earliest and latest dates, so array order matters.
        for (int i = 0; i < dataNoteArray.length(); i++) {
            if (dataNoteArray.getJSONObject(i).getDouble("bbt") != 0)
                dataNoteDate.put(dataNoteArray.getJSONObject(i).getLong("date"));
        }

        long maxTima, minTime;

        long currentTimeLong = LHUtils.sGetDayLongForDayLong(System.currentTimeMillis());

        // 获取显示柱状图最小日期&最大日期, 用于后续比较.
        if (reportArray.length() > 1 && dataNoteDate.length() > 0) {
            // Begin is the earlier of the report at index 1 and the first note; end is the later
            // of the last report and the last note. Report index 0 is not used here. With no
            // reports, or one report and no notes, the range is just today.
            if (new JSONObject(reportArray.get(1).toString()).getLong("createTime") > dataNoteDate.getLong(0))
                sDateBegin = LHUtils.mCalendarSettingStrToTime.format(new Date(dataNoteDate.getLong(0)));
            else
                sDateBegin = LHUtils.mCalendarSettingStrToTime.format(new Date(new JSONObject(reportArray.get(1).toString()).getLong("createTime")));

            if (new JSONObject(reportArray.get(reportArray.length() - 1).toString()).getLong("createTime") < dataNoteDate.getLong(dataNoteDate.length() - 1))
                sDateEnd = LHUtils.mCalendarSettingStrToTime.format(new Date(dataNoteDate.getLong(dataNoteDate.length() - 1)));
            else
                sDateEnd = LHUtils.mCalendarSettingStrToTime.format(new Date(new JSONObject(reportArray.get(reportArray.length() - 1).toString()).getLong("createTime")));
        } else if (reportArray.length() > 1 && dataNoteDate.length() == 0) {
            sDateBegin = LHUtils.mCalendarSettingStrToTime.format(new Date(new JSONObject(reportArray.get(1).toString()).getLong("createTime")));
            sDateEnd = LHUtils.mCalendarSettingStrToTime.format(new Date(new JSONObject(reportArray.get(reportArray.length() - 1).toString()).getLong("createTime")));
        } else if (reportArray.length() == 1 && dataNoteDate.length() > 0) {
            sDateBegin = LHUtils.mCalendarSettingStrToTime.format(new Date(dataNoteDate.getLong(0)));
            sDateEnd = LHUtils.mCalendarSettingStrToTime.format(new Date(dataNoteDate.getLong(dataNoteDate.length() - 1)));
        } else {
            sDateBegin = LHUtils.mCalendarSettingStrToTime.format(new Date(System.currentTimeMillis()));
            sDateEnd = sDateBegin;
        }

        // The dates round-trip through mCalendarSettingStrToTime and are normalized again; a parse
        // failure throws out of this method.
        minTime = LHUtils.sGetDayLongForDayLong(LHUtils.mCalendarSettingStrToTime.parse(sDateBegin).getTime());
        maxTima = LHUtils.sGetDayLongForDayLong(LHUtils.mCalendarSettingStrToTime.parse(sDateEnd).getTime());

        // Pads four days on each side, so a one-day range yields nine chart days.
        long beginTime = minTime - 86400 * 4 * 1000;
        long endTime = maxTima + 86400 * 4 * 1000;

        // Scans for the highest and lowest Fahrenheit temperatures, in hundredths, within [9500,
        // 10039). Both start at 9680, so with no valid notes the difference is 0. For example, bbt
        // 36.5 gives 97.7, which is 9770.
        int allAllTemp = 9680;
        int minTemp = 9680;
        for (int i = 0; i < dataNoteArray.length(); i++) {
            JSONObject jsonObject = new JSONObject(dataNoteArray.get(i).toString());
            int temp_c = (int) ((jsonObject.getDouble("bbt") * 9 / 5 + 32) * 100);
            if (temp_c >= 9500 && temp_c < 10039 && temp_c > allAllTemp)
                allAllTemp = temp_c;
            else if (temp_c >= 9500 && temp_c < 10039 && temp_c < minTemp)
                minTemp = temp_c;
        }

        // The span is the first step that covers the difference: up to 200 gives 200, up to 300
        // gives 300, up to 400 gives 400, and above that 550. A max of 9830 and a min of 9680
        // differ by 150, which gives 200.
        int mDifferC = allAllTemp - minTemp;
        int differFinal = 200;

        if (mDifferC > 400)
            differFinal = 550;
        else if (mDifferC > 300 && mDifferC <= 400)
            differFinal = 400;
        else if (mDifferC > 200 && mDifferC <= 300)
            differFinal = 300;

        // Midpoint rounded to a tenth of a degree: (9830+9680)/2 = 9755, /10 = 975.5, which rounds
        // to 976 and gives 9760.
        int mAll = Math.round((allAllTemp + minTemp) / 2f / 10f) * 10;

        // Passes the span plus a twentieth of it, for example 200 + 10 = 210.
        barView.setVerticalUnm(differFinal + differFinal / 20);
        mAllAvg = mAll;
        mChargeAve = differFinal;
        // Bottom of the span, for example 9760 - 100 = 9660; line points are stored in hundredths
        // above this base.
        int tempCountBase = mAllAvg - mChargeAve / 2;

        // A fresh load whose createTime values are not normalized; the half-open window
        // [beginTime, beginTime + one day) matches them directly.
        JSONArray reportNewArray = LHJsonTools.getJsonObjFromSDFile("report");
        // Each pass appends one entry to every list, for each day from beginTime to endTime
        // inclusive.
        while (beginTime <= endTime) {
            long maxTimeThisDay = 0;
            int maxHeightThisDay = 0;
            int lineTempThisDayY = 0;
            String lineTempThisDayStr = "";
            if (beginTime <= currentTimeLong)
                sNowDayCountLimit++;

            // 获取当日最大数据
            for (int i = 0; i < reportNewArray.length(); i++) {
                JSONObject jsonObject = new JSONObject(reportNewArray.get(i).toString());
                // A report in this day's window is taken only if it beats the day's current
                // maximum. A taken report is removed and i steps back so the next entry is not
                // skipped. A day without reports keeps height 0 and time 0.
                if (beginTime <= jsonObject.getLong("createTime") && beginTime + 86400 * 1000 > jsonObject.getLong("createTime") && jsonObject.getInt(LHUtils.getSmartStrFromTestReport(getActivity())) > maxHeightThisDay) {
                    maxHeightThisDay = jsonObject.getInt(LHUtils.getSmartStrFromTestReport(getActivity()));
                    maxTimeThisDay = jsonObject.getLong("createTime");
                    reportNewArray.remove(i);
                    i--;
                }
            }

            // Only the first note dated this day is used, and it is removed whether or not its
            // temperature is in range. A second note for the same day never matches a later day.
            // Zero-bbt notes met along the way are dropped.
            for (int i = 0; i < dataNoteArray.length(); i++) {
                JSONObject jsonObject = new JSONObject(dataNoteArray.get(i).toString());
                if (LHUtils.sGetDayLongForDayLong(Long.valueOf(jsonObject.getLong("date"))) == beginTime) {
                    double tempThis = (jsonObject.getDouble("bbt") * 9 / 5 + 32);
                    if (tempThis >= 95 && tempThis < 100.39) {

                        lineTempThisDayStr = String.format("%.2f", tempThis);
                        // For example, 97.70 becomes 9770 - 9660 = 110. A reading exactly at the
                        // base is raised to 1, because 0 is what a day without a reading stores.
                        lineTempThisDayY = (int) (tempThis * 100) - tempCountBase;
                        if (lineTempThisDayY == 0)
                            lineTempThisDayY = 1;
                    }
                    dataNoteArray.remove(i);
                    break;
                } else if (jsonObject.getDouble("bbt") == 0) {
                    dataNoteArray.remove(i);
                    i--;
                }
            }

            // The bar and line lists grow in step, so index n in each of them is day n counted
            // from the padded begin.
            barPerDataList.add(maxHeightThisDay);
            barDataListTime.add(maxTimeThisDay);

            lineTempDataList.add(lineTempThisDayY);
            lineTempDataStrList.add(lineTempThisDayStr);

            // countNumTel receives at most one label: today's, and only when today falls inside
            // the range.
            if (beginTime == LHUtils.sGetDayLongForDayLong(Long.valueOf(System.currentTimeMillis())))
                countNumTel.add(mReportChartUse.format(new Date(beginTime)));

            countNum.add(mReportChartUse.format(new Date(beginTime)));
            beginTime += 86400 * 1000;
        }
    }


    /**
     * Needs the views found by initView, so it must run after it.
     */
    private void setViewListener() {
        wLay_Btn_Back.setOnClickListener(mOnClickListener);
        barView.setScrollThisDayListener(this);
        onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Copies every scroll offset to the bar view and to scrollingX, then tries the
                // one-time scroll log.
                int sX = scrollViewSetting.getScrollX();
                barView.setXPosition(sX);
                scrollingX = sX;
                RecordChartWithLineFFragment.this.logScrollChart();
            }
        };
        scrollViewSetting.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);


    }


    /**
     * Logs enter_page for this page; onViewCreated calls it once the view is set up.
     */
    public void logPageEnter() {
        this.mTracker.logEvent(
                this.mContext,
                new TrackEvent(
                        "enter_page",
                        PAGE_NAME,
                        VIEW_TAG,
                        "N/A",
                        System.currentTimeMillis()
                )
        );
    }

    /**
     * Logs leaving this page and entering record_list as one call.
     */
    public void logPageLeave() {
        this.mTracker.logEvent(
                this.mContext,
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
                        VIEW_TAG,
                        "N/A",
                        System.currentTimeMillis()
                )
        );
    }

    public RecordChartWithLineFFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        hideStatusBar(true);
        return inflater.inflate(R.layout.fragment_record_reprot_chart_f, container, false);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the scroll listener added in setViewListener before the views are torn down.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clearing this first stops a pending scroll-to-today runnable from touching the views.
        isThisPageOpen = false;
        hideStatusBar(false);
        logPageLeave();
        super.onDestroy();
    }

    @Override
    public void onScrollStayThisDay(String thisDayFullStr) {
        // Expects at least two dash-separated parts, year first and month second, and shows the
        // month followed by the year.
        String[] s = thisDayFullStr.split("-");
        wText_MonthText.setText(s[1] + ", " + s[0]);
        MyLogger.d("TESTLHTOSTR", thisDayFullStr);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewListener();
        logPageEnter();
    }
}
