/*
 * Shows a month-by-month scrolling calendar of cycle data and opens a detail page for a chosen
 * past day. The host builds it through newInstance with a serializable InitCalendarListItem.
 * onViewCreated then binds the views, reads the calendar start year and month, feeds the item into
 * the DayPickerView and picks the first scroll position. CalendarStatusSingleton is shared state:
 * the layout manager's scroll state and the chosen date are stored there before jumping to a day
 * page and restored on the next creation, and a one-shot day offset set elsewhere is used once and
 * reset. A scroll listener keeps the today button's alpha in sync, and that alpha decides whether
 * tapping the button scrolls.
 */
package com.brilano.lh.newlh.home.innerFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Range;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.DayPickerView;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.HomeView;
import com.brilano.lh.newlh.home.innerFragment.singleton.CalendarStatusSingleton;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.mvp.presenter.calendar.InitCalendarListItem;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;
import com.brilano.util.ViewClick;

import tracking.TrackEvent;

import java.util.Date;

/**
 * Implementing DatePickerController lets the DayPickerView call back into onDayOfMonthSelected,
 * onDateRangeSelected and getMaxYear; the host activity must implement both HomeView and
 * SettingOuterView.
 */
public class NewCalendarFragment extends BasicFragment implements DatePickerController {

    private View mView;
    private Date mSelectDayDate;
    /**
     * Time of the last accepted day tap, used for a 1000 ms debounce; starting at 0 lets the first
     * tap through.
     */
    private long mLastClickTime = 0;
    /**
     * Returned to the picker by getMaxYear; copied from the init item and stays 0 until
     * initCalendarView runs.
     */
    private int mMax = 0;
    /**
     * Milliseconds in one day (24 * 60 * 60 * 1000), used to turn a day offset into a timestamp.
     */
    private long dayLong = 86400000;

    /* View參照 */
    private ImageView wImg_Btn_Hint;        // 月曆提示按鈕
    private FrameLayout wLay_Btn_Today;     // 回到本月(今天位置)按鈕
    private FrameLayout wLay_Loading_Area;  // 控制Loading狀態時的按鈕狀態 正在Loading的時候點日曆直接不觸發
    private DayPickerView dayPickerView;    // 月曆View
    private TextView wTxt_Show_Today;       // 回到今天按鈕裡面的 天數TextView

    /* 基本參數 */
    private int mTodayPosition;         // 今天的 Position
    /**
     * With setStartMonth this anchors row indexes: a month's row is (year - setStartYear) * 12 +
     * (month - setStartMonth).
     */
    private int setStartYear;           // 開始顯示的 起始年
    private int setStartMonth;          // 開始顯示的 起始月
    private Dialog mDialog;
    private Dialog dialogAddCycle;
    private DisplayMetrics mMetrics;
    private HomeView mCallbackInner;
    private SettingOuterView mCallbackOuter;


    /* 追視 */
    public static final String PAGE_NAME = "calendar_main";
    private final String VIEW_TAG = "page_view";
    private final String DATE_PICKER_TAG = "picker_date";

    /* Key Setting */
    private static final String GET_CALENDAR_ITEM = "GET_CALENDAR_ITEM";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the host is cast here as well; the Context overload below does the same
        // casts with no version check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                mCallbackInner = (HomeView) activity;
                mCallbackOuter = (SettingOuterView) activity;
            } catch (ClassCastException e) {
                // A host lacking either interface fails at attach time instead of at its first
                // callback.
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbackInner = (HomeView) context;
            mCallbackOuter = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    public NewCalendarFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NewCalendarFragment.
     */
    public static NewCalendarFragment newInstance(InitCalendarListItem mInitCalendarListItem) {
        NewCalendarFragment fragment = new NewCalendarFragment();
        //==========傳值==========
        Bundle bundle = new Bundle();

        // The item must be Serializable; setViewValue reads it back under the same key.
        bundle.putSerializable(GET_CALENDAR_ITEM, mInitCalendarListItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Alpha 0.3 marks today's month row as on screen (button dimmed) and 1 marks it off screen;
     * the click listener scrolls only when alpha is exactly 1, so this method also acts as the
     * enable switch.
     */
    private void enabledTodayButton() {
        // Check Today Position
        boolean isInTheRange = false;
        LinearLayoutManager mLinearLayoutManager;
        mLinearLayoutManager = (LinearLayoutManager) dayPickerView.getLayoutManager();
        // Enables the button while today's month row has no laid-out view.
        if (mLinearLayoutManager.findViewByPosition(mTodayPosition)==null){ wLay_Btn_Today.setAlpha(1f); return; }

        int wFirstVisibleRowPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
        if (wFirstVisibleRowPosition != RecyclerView.NO_POSITION) {
            int wLastVisibleRowPosition = mLinearLayoutManager.findLastVisibleItemPosition();
            // Range includes both ends, so with rows 4 to 6 visible and today at row 6 the button
            // is dimmed.
            Range<Integer> range = new Range<>(wFirstVisibleRowPosition, wLastVisibleRowPosition);
            isInTheRange = range.contains(mTodayPosition);

            if (isInTheRange) {
                // The alpha is only written when it changes, since this runs on every scroll
                // callback.
                if (wLay_Btn_Today.getAlpha() > 0.3f) {
                    wLay_Btn_Today.setAlpha(0.3f);
                }
            } else {
                if (wLay_Btn_Today.getAlpha() < 1f) {
                    wLay_Btn_Today.setAlpha(1f);
                }
            }
        } else if (wFirstVisibleRowPosition == RecyclerView.NO_POSITION) {
            try {
                if (mTodayPosition == mLinearLayoutManager.findFirstCompletelyVisibleItemPosition()) {
                    if (mLinearLayoutManager.findViewByPosition(mTodayPosition).getY() > -(mMetrics.heightPixels / 3)) {
                        wLay_Btn_Today.setAlpha(0.3f);
                    } else {
                        wLay_Btn_Today.setAlpha(1f);
                    }
                } else if ((mTodayPosition - 1) == mLinearLayoutManager.findFirstCompletelyVisibleItemPosition()) {
                    if (mLinearLayoutManager.findViewByPosition(mTodayPosition).getY() < (mMetrics.heightPixels / 3)) {
                        wLay_Btn_Today.setAlpha(0.3f);
                    } else {
                        wLay_Btn_Today.setAlpha(1f);
                    }
                } else {
                    wLay_Btn_Today.setAlpha(1f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* 初始化月曆狀態 */
    private void initCalendarView(InitCalendarListItem obj) {
        // Must run after setStartYear and setStartMonth are set, because every row index below is
        // derived from them.
        dayPickerView.setCalculateDuration(obj.getAvgDuration());
        dayPickerView.setPredictFirstFertilityNeedShow(obj.isPredictFirstFertilityNeedShow());
        dayPickerView.setPredictFlowDay(obj.getPredictFlowDay());
        dayPickerView.setPeriodCycleJson(obj.getCycleJSONArray());
        dayPickerView.setStartDate(obj.getStartDate());
        dayPickerView.setTestAndReportLastDay(obj.getTestAndReportLastDay());
        dayPickerView.setDateAndReport(obj.getCalendarInitData());

        mMax = obj.getMax();
        // ========== 初始化資料end ==========
        // 紀錄今天的日期 位置
        long time = System.currentTimeMillis();
        // Example: start 2015/1 and today 2017/3 give (2017 - 2015) * 12 + (3 - 1) = 26.
        mTodayPosition = ((Integer.parseInt(LHUtils.mCalendarCountForDateYear.format(new Date(time))) - setStartYear) * 12) + (Integer.parseInt(LHUtils.mCalendarCountForDateMonth.format(new Date(time))) - setStartMonth);

        mSelectDayDate = obj.getSelectDate();

        try {
            if (mSelectDayDate != null) {
                // With a chosen date the controller starts at that date's month row, and a saved
                // scroll state, when present, then overrides that position.
                dayPickerView.setController(this,
                        (((Integer.parseInt(LHUtils.mCalendarCountForDateYear.format(new Date(mSelectDayDate.getTime()))) - setStartYear) * 12) + (Integer.parseInt(LHUtils.mCalendarCountForDateMonth.format(new Date(mSelectDayDate.getTime()))) - setStartMonth))
                );
                if (CalendarStatusSingleton.getInstance().getCalendarStatus() != null) {
                    dayPickerView.getLayoutManager().onRestoreInstanceState(CalendarStatusSingleton.getInstance().getCalendarStatus());
                }
            } else {
                dayPickerView.setController(this);
                // Without a chosen date the view scrolls to today unless a day offset was stored.
                // The offset is added to now in days: for example, 40 days from 2017-03-25 lands
                // in 2017-05, row 28 with a 2015/1 start. It is reset to 0 so it is used only
                // once.
                if (CalendarStatusSingleton.getInstance().getHomeMainJumpToCalenderCountDay() == 0) {
                    dayPickerView.getLayoutManager().scrollToPosition(mTodayPosition);
                } else {
                    dayPickerView.getLayoutManager().scrollToPosition(
                            (((Integer.parseInt(LHUtils.mCalendarCountForDateYear.format(new Date(time + CalendarStatusSingleton.getInstance().getHomeMainJumpToCalenderCountDay() * dayLong))) - setStartYear) * 12) + (Integer.parseInt(LHUtils.mCalendarCountForDateMonth.format(new Date(time + CalendarStatusSingleton.getInstance().getHomeMainJumpToCalenderCountDay() * dayLong))) - setStartMonth))
                    );
                    CalendarStatusSingleton.getInstance().setHomeMainJumpToCalenderCountDay(0);
                }
            }
        } catch (Exception e) {
            // Any failure above, such as a parse error or a null value, falls back to today's row.
            dayPickerView.setController(this);
            dayPickerView.getLayoutManager().scrollToPosition(mTodayPosition);
        }
        // 記得要呼叫mCallbackInner讓外面的View一起刷新標題Bar狀態
        mCallbackInner.hideCalendarFakeTitleBar(true);
    }

    /* init定義 */
    private void initView() {
        wImg_Btn_Hint= mView.findViewById(R.id.home_calendar_img_btn_hint);
        wLay_Btn_Today = mView.findViewById(R.id.home_calendar_lay_btn_today);
        wLay_Loading_Area = mView.findViewById(R.id.home_calendar_lay_loading_area);
        dayPickerView = mView.findViewById(R.id.home_calendar_pickerView);
        wTxt_Show_Today = mView.findViewById(R.id.home_calendar_txt_show_today);
        // 取得螢幕大小資訊
        mMetrics = new DisplayMetrics();
        // mMetrics feeds the screen-height threshold in enabledTodayButton; getActivity() must be
        // non-null here, so this only works while attached.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }



    /**
     * The dialog cannot be dismissed by touching outside it; only its confirm button closes it.
     */
    private void openAddCycleHintDialog(){

        dialogAddCycle = new Dialog(mContext, R.style.PauseDialog);
        dialogAddCycle.setContentView(R.layout.custom_add_new_cycle_hint);
        // 去除background背景
        dialogAddCycle.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 可否點背景取消
        dialogAddCycle.setCanceledOnTouchOutside(false);

        Button mBtn = (Button)dialogAddCycle.findViewById(R.id.custom_add_new_cycle_dialog_text_confirm);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAddCycle.dismiss();
            }
        });

        // 顯示
        dialogAddCycle.show();

    }



    /**
     * Both views share one ViewClick that dispatches on view id.
     */
    private void setViewListener() {
        wImg_Btn_Hint.setOnClickListener(mNormalClickListener);
        wLay_Btn_Today.setOnClickListener(mNormalClickListener);
    }

    /**
     * The order matters: the today label and hint come first, then the start year and month, and
     * only then initCalendarView, which needs them.
     */
    private void setViewValue() {
        String showToday = LHUtils.mCalendarTitleTimeToDay.format(new Date(System.currentTimeMillis()));
        // 設定今天T
        mSelectDayDate = new Date(System.currentTimeMillis());
        try {
            // If the formatted day is not numeric, the raw text is shown instead.
            wTxt_Show_Today.setText(LHUtils.getArabicNumber(Integer.valueOf(showToday)));
        } catch (Exception e) {
            wTxt_Show_Today.setText(showToday);
        }

        // The flag is read with a default of false and cleared before the dialog opens, so the
        // hint shows once each time the flag is set.
        if (CacheTools.getHighAddCycleHintBoolean(mContext,false)){
            CacheTools.setHighAddCycleHintBoolean(mContext,false);
            openAddCycleHintDialog();
        }

        // 取得月曆開始日
        setStartYear = LHUtils.getDataStartDate()[0];
        // Index 0 of the start date is the year and index 1 is the month.
        setStartMonth = LHUtils.getDataStartDate()[1];

        // 讀取收到的資料
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            InitCalendarListItem mInitCalendarMVP = (InitCalendarListItem) bundle.getSerializable(GET_CALENDAR_ITEM);
            initCalendarView(mInitCalendarMVP);
        }
    }

    /**
     * Builds a bottom-anchored hint dialog; setLayout(-1, -2) gives it full width (MATCH_PARENT)
     * and content height (WRAP_CONTENT).
     */
    private void showCalendarHint() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_calendar_hint_dialog);

        Window window = mDialog.getWindow();
        // 去除background背景
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 設置重力 下
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // DisplayManager
        window.setLayout(-1, -2);

        ImageView mImgBtnCancel = mDialog.findViewById(R.id.custom_calendar_hint_img_btn_cancel);

        // Builds the label as "base(first/second/third)" from four string resources.
        String pregString = getString(R.string.calendar_daily_pregnancy)+"("+
                getString(R.string.calendar_daily_pregnancy_1)+"/"+ getString(R.string.calendar_daily_pregnancy_2)+"/"+
                getString(R.string.calendar_daily_pregnancy_3)+")";
        TextView mTxtPregnancy =(TextView) mDialog.findViewById(R.id.custom_calendar_hint_txt_pregnancy);
        mTxtPregnancy.setText(pregString);

        mImgBtnCancel.setOnClickListener(mDialogClickListener);
        mDialog.show();
    }

    /**
     * Dispatches on view id; only the hint dialog's cancel image is handled.
     */
    private ViewClick mDialogClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                case R.id.custom_calendar_hint_img_btn_cancel:
                    mDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Dispatches on view id for the hint icon and the today button.
     */
    private ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                // Click Hint
                case R.id.home_calendar_img_btn_hint:
                    showCalendarHint();
                    break;
                // 點回到本月
                case R.id.home_calendar_lay_btn_today:
                    // 如果現在 Today的 Alpha Value = 1 才能執行回到本月
                    if (wLay_Btn_Today.getAlpha() == 1f) {
                        // Scrolls to the month row computed in initCalendarView.
                        dayPickerView.smoothScrollToPosition(mTodayPosition);
                    }
                    break;
            }
        }
    };

    @Override
    public int getMaxYear() {
        // Called by the picker; the value is 0 until initCalendarView has run.
        return mMax;
    }

    /**
     * 進入頁面時的Log
     */
    public void logPageEnter(){
        // Records a page view; the detail field is "N/A" because no date applies.
        mTracker.logEvent(mContext, new TrackEvent("enter_page", PAGE_NAME, VIEW_TAG, "N/A", System.currentTimeMillis()));
    }

    /**
     * 選日期時的Log
     * @param timeString
     */
    public void logDatePickerClick(String timeString){
        // Records which date was opened, as year/month/day.
        mTracker.logEvent(mContext, new TrackEvent(
                "press_btn", PAGE_NAME, DATE_PICKER_TAG,
                timeString, System.currentTimeMillis()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_home_calendar, container, false);

        return mView;
    }

    @Override
    public void onDestroy() {
        // Open dialogs are dismissed first so they do not outlive the fragment's context.
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        if (dialogAddCycle != null && dialogAddCycle.isShowing()) dialogAddCycle.dismiss();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before setViewValue uses them, and listeners are attached last, once
        // state exists.
        initView();
        setViewValue();
        setViewListener();
        // Log(追視追用戶)
        logPageEnter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Add the scroll listener and refresh the today button state
        if (dayPickerView != null) {
            // Removing before adding keeps repeated resumes from stacking duplicate listeners; the
            // following call syncs the alpha even when no scroll happens.
            dayPickerView.removeOnScrollListener(onScrollListener);
            dayPickerView.addOnScrollListener(onScrollListener);
            enabledTodayButton();
        }
    }

    // Scroll Listener Check Today Enabled And Disabled
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Re-evaluates today's visibility on every scroll step.
            enabledTodayButton();
        }
    };


    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        // Ignores taps within 1000 ms of the last accepted tap, and all taps while the loading
        // area is visible.
        if (System.currentTimeMillis() - mLastClickTime < 1000 || wLay_Loading_Area.getVisibility() == View.VISIBLE) {
            return;
        }
        mLastClickTime = System.currentTimeMillis();
        MyLogger.d("Day Selected", day + " / " + month + " / " + year);
        try{
            // Only a date that parses to a time before now opens the detail page; later dates show
            // a toast. The saved layout state is what initCalendarView restores when it is
            // recreated with a selected date.
            mSelectDayDate = LHUtils.mCalendarSettingStrToTime.parse(year + "-" + month + "-" + day);
            // 月曆只能查詢過去
            if (mSelectDayDate.getTime() < System.currentTimeMillis()) {
                // 傳遞時間再新進入頁面
                Bundle bundle = new Bundle();
                bundle.putInt("year", year);
                bundle.putInt("month", month);
                bundle.putInt("day", day);
                // 保存Scroll位置
                CalendarStatusSingleton.getInstance().setCalendarStatus(dayPickerView.getLayoutManager().onSaveInstanceState());
                // 保存 代表日期時間為什麼
                CalendarStatusSingleton.getInstance().setDate(mSelectDayDate);
                // 跳轉查詢日
                mCallbackOuter.jumpToCalendarSelectDayPage(bundle);
                // Log
                logDatePickerClick(year + "/" + month + "/" + day);
            } else {
                Toast.makeText(mContext, getString(R.string.calendar_future_error), Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }



    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        // Range selection is only logged; nothing else reacts to it.
        SimpleMonthAdapter.CalendarDay earliest = selectedDays.getFirst();
        SimpleMonthAdapter.CalendarDay latest = selectedDays.getLast();
        MyLogger.d("Date range selected", earliest.toString() + " --> " + latest.toString());
    }

    /**
     * Unlike the today button, this scrolls without checking the alpha; before the view exists it
     * does nothing.
     */
    public void scrollToDayByHomeClick() {
        if (dayPickerView != null) {
            dayPickerView.smoothScrollToPosition(mTodayPosition);
        }
    }
}
