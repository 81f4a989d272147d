/*
 * Shows the last onboarding screen. After the views are bound, it reads the stored periodCycle and
 * dataNote arrays and hands the latest entries to a HomeHintPresenter and a SmartCyclePresenter.
 * It then draws a period card and a fertility card from the values that arrive through its
 * SmartCycleView and MainHomeView callbacks. Those callbacks all route into setPeriodArea or
 * setFertilityArea, which switch card visibility, fill the circular progress bars and store the
 * length and day figures in four int fields. setPeriodOrFertilityAreaPosition reads those fields
 * to decide the card order, and the finish button logs an event and asks the host AccountView to
 * open home.
 */
package com.brilano.lh.newlh.registerOrLogin.first.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import account.AccountView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilano.custom.CircularProgressBar;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.innerFragment.MainHomeView;
import com.brilano.lh.newlh.item.CalendarCycleItem;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import model.CalendarDataModel;

import tracking.TrackEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cycle.HomeHintPresenter;

import smartcycle.SmartCyclePresenter;

/**
 * Implements both view interfaces so that each presenter can report into the same card setters;
 * the host activity must implement AccountView.
 */
public class FirstUseWelcomeFragment extends BasicFragment implements SmartCycleView, MainHomeView {
    private View rootView;
    private AccountView callback;
    private TextView nextPeriodHintTitle, nextPeriodHintContent, nextPeriodDayText, nextFertilityDayText, nextOvuHintContent;
    private Button finishButton;
    private FrameLayout periodArea, fertilityArea, todayMeasureArea, periodComingArea;
    private LinearLayout mainListArea;
    private CircularProgressBar periodProgress, fertilityProgress;
    private HomeHintPresenter periodPresenter;
    private SmartCyclePresenter fertilityPresenter;
    /**
     * The reorder step acts only when all four are non-zero, so a card that was never given a
     * length and day leaves the order as laid out.
     */
    private int periodLength = 0, periodDay = 0, fertilityLength = 0, fertilityDay = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Below API 23 the host is cast here; from 23 on, the Context overload below does it. On
        // either path, a host without AccountView makes attach fail with a ClassCastException that
        // names the host.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                callback = (AccountView) activity;
            } catch (ClassCastException castException) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            callback = (AccountView) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    private final String nextButtonTag = "btn_next";

    public void logPageLeave() {
        mTracker.logEvent(
            mContext,
            new TrackEvent(
                "leave_page",
                "onboarding_6_end",
                "page_view",
                "N/A",
                System.currentTimeMillis()
            )
        );
    }

    /**
     * Logged before openHome, so the press is recorded while this fragment and its context are
     * still attached.
     */
    private void logFinishPress() {
        mTracker.logEvent(
            mContext,
            new TrackEvent(
                "press_btn",
                "onboarding_6_end",
                "btn_next",
                "N/A",
                System.currentTimeMillis()
            )
        );
    }

    /**
     * Must run before setViewValue. It binds every view the card setters touch and builds both
     * presenters, each around its own CalendarDataModel, with this fragment as their view.
     */
    private void initView() {
        finishButton = rootView.findViewById(R.id.first_use_welcome_btn_finish);
        nextPeriodDayText = rootView.findViewById(R.id.home_main_home_txt_next_period_day);
        nextFertilityDayText = rootView.findViewById(R.id.home_main_home_txt_next_fertility_day);
        nextPeriodHintContent = rootView.findViewById(R.id.home_main_home_txt_next_period_hint_content);
        nextPeriodHintTitle = rootView.findViewById(R.id.home_main_home_txt_next_period_hint_title);
        nextOvuHintContent = rootView.findViewById(R.id.home_main_home_txt_next_ovu_hint_content);
        periodProgress = rootView.findViewById(R.id.home_main_home_progressbar_period);
        fertilityProgress = rootView.findViewById(R.id.home_main_home_progressbar_fertility);
        fertilityArea = rootView.findViewById(R.id.home_main_home_lay_next_fertility_area);
        periodArea = rootView.findViewById(R.id.home_main_home_lay_next_period_area);
        todayMeasureArea = rootView.findViewById(R.id.home_main_home_lay_today_measure);
        periodComingArea = rootView.findViewById(R.id.home_main_home_lay_period_coming);
        mainListArea = rootView.findViewById(R.id.home_main_home_lay_list_main_area);
        periodPresenter = new HomeHintPresenter(new CalendarDataModel(mContext), this);
        fertilityPresenter = new SmartCyclePresenter(new CalendarDataModel(mContext), this);
    }

    private void setCircleCardData() {
        // One day value is shared by both hint calls, so period and fertility are worked out for
        // the same day.
        long nowDate = LHUtils.sGetDayLongForDayLong(System.currentTimeMillis());
        JSONObject lastCycleJsonObj;
        JSONObject lastNoteJsonObj;

        try {
            // The last element of the stored periodCycle array is taken as the current cycle. An
            // empty array makes get(-1) throw, which skips both hints. The file is read again for
            // each use below.
            lastCycleJsonObj = new JSONObject(
                LHJsonTools.getJsonObjFromSDFile(
                    "periodCycle"
                ).get(
                    LHJsonTools.getJsonObjFromSDFile(
                        "periodCycle"
                    ).length() - 1
                ).toString()
            );
            // The list is only used to predict the cycle length. That prediction falls back to
            // 28 days when no average cycle is cached.
            List<CalendarCycleItem> cycleList = new Gson().fromJson(
                LHJsonTools.getJsonObjFromSDFile("periodCycle").toString(),
                new TypeToken<List<CalendarCycleItem>>() {
                }.getType()
            );
            JSONArray storeNoteJsonArray = LHJsonTools.getJsonObjFromSDFile("dataNote");

            lastNoteJsonObj = new JSONObject(storeNoteJsonArray.get(storeNoteJsonArray.length() - 1).toString());
            periodPresenter.showPeriodHint(
                lastCycleJsonObj,
                lastNoteJsonObj,
                nowDate,
                CacheTools.getAvgPeriodDay(mContext, 5)
            );
            // The fertility hint gets the predicted cycle length and a per-cycle report list built
            // from the periodCycle and report files.
            periodPresenter.showFertilityHint(
                lastCycleJsonObj,
                nowDate,
                fertilityPresenter.getPredictedCycleLength(cycleList, CacheTools.getAvgCycleDay(mContext, 28)),
                fertilityPresenter.getCycleReportList(
                    LHJsonTools.getJsonObjFromSDFile("periodCycle"),
                    LHJsonTools.getJsonObjFromSDFile("report")
                )
            );
        } catch (Exception e) {
            // Any parse or lookup failure ends here and only prints a trace, so the screen still
            // shows with whatever card state the layout and earlier setters left.
            e.printStackTrace();
        }
    }

    /**
     * Draws the fertility card. fertilityIndex is the length and fertilityDate the day count
     * shown; both are saved for the reorder step. Zero length and day with a non-zero wait value
     * shows the today-measure card instead.
     */
    private void setFertilityArea(int fertilityIndex, int fertilityDate, int retestWaitDate) {
        fertilityLength = fertilityIndex;
        fertilityDay = fertilityDate;
        // Both cards are hidden first, so that only the one chosen by the branch ends up visible.
        fertilityArea.setVisibility(View.GONE);
        todayMeasureArea.setVisibility(View.GONE);

        if (fertilityIndex == 0 && fertilityDate == 0 && retestWaitDate != 0) {
            todayMeasureArea.setVisibility(View.VISIBLE);
        } else {
            fertilityArea.setVisibility(View.VISIBLE);
            fertilityProgress.setProgressColor(this.getResources().getColor(R.color.lh_new_fertility_pink));
            fertilityProgress.setCircleBackgroundColor(this.getResources().getColor(R.color.lh_new_circle_bar_bk));
            // Progress counts the days already elapsed. With a length of 14 and a day count of 4,
            // the max is 14 and the progress is 10, and the centre text reads 4.
            fertilityProgress.setMaxProgress(fertilityIndex);
            fertilityProgress.setProgress(fertilityIndex - fertilityDate);
            nextFertilityDayText.setText(String.valueOf(fertilityDate));
            nextOvuHintContent.setText(String.format(
                this.getString(R.string.first_use_welcome_fertility_content), fertilityDate)
            );
        }
    }

    /**
     * Draws the period card. Like setFertilityArea, it stores length and day for the reorder and
     * shows the period-coming card in the zero-with-wait case. Otherwise it chooses between the
     * day-of-period view and the countdown view.
     */
    private void setPeriodArea(int periodIndex, int periodDate, int retestWaitDate) {
        periodLength = periodIndex;
        periodDay = periodDate;
        periodArea.setVisibility(View.GONE);
        periodComingArea.setVisibility(View.GONE);

        if (periodIndex == 0 && periodDate == 0 && retestWaitDate != 0) {
            periodComingArea.setVisibility(View.VISIBLE);
        } else {
            periodArea.setVisibility(View.VISIBLE);
            String circleHint;
            String titleHint;
            int hintInt = retestWaitDate;

            // A periodDate of 0 selects the day view, with retestWaitDate as the day number.
            // Values 2 to 7 get their own title and encouragement; any other value, including 1, 0
            // or above 7, falls back to the day-one strings.
            if (periodDate == 0) {
                switch (retestWaitDate) {
                    case 2:
                        titleHint = this.getString(R.string.calendar_st_day_two);
                        circleHint = this.getString(R.string.calendar_st_day_encourage_2);
                        break;
                    case 3:
                        titleHint = this.getString(R.string.calendar_st_day_three);
                        circleHint = this.getString(R.string.calendar_st_day_encourage_3);
                        break;
                    case 4:
                        titleHint = this.getString(R.string.calendar_st_day_four);
                        circleHint = this.getString(R.string.calendar_st_day_encourage_4);
                        break;
                    case 5:
                        titleHint = this.getString(R.string.calendar_st_day_five);
                        circleHint = this.getString(R.string.calendar_st_day_encourage_5);
                        break;
                    case 6:
                        titleHint = this.getString(R.string.calendar_st_day_six);
                        circleHint = this.getString(R.string.calendar_st_day_encourage_6);
                        break;
                    case 7:
                        titleHint = this.getString(R.string.calendar_st_day_seven);
                        circleHint = this.getString(R.string.calendar_st_day_encourage_7);
                        break;
                    default:
                        titleHint = this.getString(R.string.calendar_st_day_one);
                        circleHint = this.getString(R.string.calendar_st_day_encourage_1);
                        break;
                }

                // periodDay is overwritten with the day number so that the reorder compares
                // against it. For example, day 3 of a 5-day period gives a progress of 3 of 5.
                periodDay = retestWaitDate;
                nextPeriodDayText.setText(String.valueOf(retestWaitDate));
                nextPeriodHintTitle.setText(titleHint);
                nextPeriodHintContent.setText(circleHint);
            } else {
                // Countdown view: a length of 28 with 10 days shows 10 in the centre and a
                // progress of 18 of 28.
                hintInt = periodIndex - periodDate;
                nextPeriodDayText.setText(String.valueOf(periodDate));
                nextPeriodHintTitle.setText(this.getString(R.string.first_use_welcome_period_title));
                nextPeriodHintContent.setText(String.format(
                    this.getString(R.string.first_use_welcome_period_content), periodDate)
                );
            }

            periodProgress.setProgressColor(this.getResources().getColor(R.color.lh_new_period_purple));
            periodProgress.setCircleBackgroundColor(this.getResources().getColor(R.color.lh_new_circle_bar_bk));
            periodProgress.setMaxProgress(periodIndex);
            periodProgress.setProgress(hintInt);
        }
    }

    @Override
    public void addNewCycle(long nextDate, long nextCount, long nextAvgPeriod, long nextAvgCycle, int finalPeriodLength, int finalFertilityLength, boolean fView, boolean hView) {

    }

    @Override
    public void changeNowCycle(long day, long lastDay, long avgPeriodDay, long avgCycleDay, int periodLength, int fertilityLength, int number, boolean showToast) {

    }

    /**
     * This callback and setFertilityDay pass zeros for length and date, so a non-zero argument
     * brings up the today-measure card.
     */
    @Override
    public void setFertilityDayInPrediction(int firstLength) {
        setFertilityArea(0, 0, firstLength);
    }

    @Override
    public void setPeriodDayInPrediction(int firstLength) {
        // Zeros for length and date mean that a non-zero argument brings up the period-coming
        // card.
        setPeriodArea(0, 0, firstLength);
    }

    @Override
    public void setNetPeriodDay(int nowPeriodDay, int fourDate) {
        // The arguments arrive as day then length and are passed as length then day, to match
        // setPeriodArea.
        setPeriodArea(fourDate, nowPeriodDay, 0);
    }

    @Override
    public void setNowIsPeriodDay(int nextFertilityDay, int periodLength) {
        // periodLength becomes the progress max and the first argument becomes the day number,
        // with periodDate 0 forcing the day view.
        setPeriodArea(periodLength, 0, nextFertilityDay);
    }

    @Override
    public void setNextFertilityDay(int nextFertilityDay, int nextFertilityLength) {
        setFertilityArea(nextFertilityLength, nextFertilityDay, 0);
    }

    @Override
    public void setNextFertilityDayInPrediction(int nextFertilityDay, int nextFertilityLength) {
        setFertilityArea(nextFertilityLength, nextFertilityDay, 0);
    }

    @Override
    public void setNextFertilityDayInFuture(int date_, int length_) {
        setFertilityArea(length_, date_, 0);
    }

    @Override
    public void setFertilityDay(int nowFertilityDay) {
        setFertilityArea(0, 0, nowFertilityDay);
    }

    @Override
    public void showHintAfterPeakInfo(Context mContext, boolean isPeak, int day) {

    }

    @Override
    public void showNoMeasureHintDialog() {

    }

    @Override
    public void showMeasureCountByRegionDialog() {

    }

    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            if (v.getId() == R.id.first_use_welcome_btn_finish) {
                logFinishPress();
                callback.openHome();
            }
        }
    };

    private void setViewListener() {
        finishButton.setOnClickListener(clickListener);
    }

    private void setViewValue() {
        setCircleCardData();
        // Runs after setCircleCardData, so the reorder uses whatever lengths and days the card
        // setters have stored by then.
        setPeriodOrFertilityAreaPosition();
    }

    // moves the fertility card to the end when the period comes relatively sooner
    private void setPeriodOrFertilityAreaPosition() {
        if (fertilityLength != 0 && fertilityDay != 0 &&
            periodLength != 0 && periodDay != 0) {
            // Each ratio is the day count over the length, and the smaller ratio is relatively
            // nearer. Period 7 of 28 gives 0.25 and fertility 5 of 14 gives about 0.36, so the
            // fertility card goes last.
            float periodPercent = (float) periodDay / periodLength,
                fertilityPercent = (float) fertilityDay / fertilityLength;

            if (periodPercent < fertilityPercent) {
                if (mainListArea != null) {
                    // removeView detaches the card first because addView throws if the child still
                    // has a parent. addView without an index then appends it at the end of the
                    // list.
                    mainListArea.removeView(fertilityArea);
                    mainListArea.addView(fertilityArea);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_first_use_welcome, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views and presenters must exist before the cards are filled, and the
        // listener is attached last.
        initView();
        setViewValue();
        setViewListener();
    }
}
