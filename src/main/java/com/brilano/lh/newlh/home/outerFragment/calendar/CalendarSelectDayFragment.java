/*
 * Shows and edits the log for one calendar day: period flow, blood clot and colour, basal body
 * temperature, sex, mood, symptoms, medicine, diet, ovulation signs, cervical mucus, vaginal
 * signs, a pregnancy answer, a note and an ovulation test result row. When the view is created,
 * the widgets are bound and the day is read from the arguments. The stored entry for that date is
 * then loaded from the "dataNote" store, or a blank one is written, and the cycle helper is asked
 * about the day; its view callbacks set setCycle, the flow-day counters, the selectDay* flags and
 * mShowPeriodBtnArea. Each picker dialog rewrites one data* field in memory and redraws its area
 * through a matching init method, which lays the labels out as wrapping chips. saveAllData, which
 * the back button runs, writes every field for the date and then uses the flags from load time to
 * add, move, shorten or delete a cycle in the "periodCycle" store.
 */
package com.brilano.lh.newlh.home.outerFragment.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.brilano.custom.scrollwheelwidget.WheelVerticalView;
import com.brilano.custom.scrollwheelwidget.wheelwidget.AbstractWheel;
import com.brilano.custom.scrollwheelwidget.wheelwidget.OnWheelChangedListener;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.item.CalendarCycleItem;
import com.brilano.lh.newlh.item.NoteItem;
import com.brilano.lh.newlh.mvp.presenter.calendar.old.CalendarPageStatusView;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;
import com.brilano.util.ViewClick;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.calendar.CalendarCycleHelper;
import display.DensityUtil;
import hint.HintCatalog;
import model.CalendarDataModel;
import smartcycle.SmartCyclePresenter;
import tracking.TrackEvent;
import wheeladapter.ArrayWheelAdapter;
import wheeladapter.NumericWheelAdapter;

/**
 * The fragment is the view for two helpers: CalendarCycleHelper and SmartCyclePresenter are both
 * built in initView with this fragment as their view. The selectDay*, isLimitValueHintShow and
 * cycle callbacks at the end of the class are the interface side of that link. Those callbacks are
 * the only places in this class that set mShowPeriodBtnArea to true.
 */
public class CalendarSelectDayFragment extends BasicFragment implements CalendarPageStatusView, SmartCycleView {
    /**
     * Holds the same text that logPageEnter, logPageLeave and logWhenValueChange pass as the page
     * name in their tracking events.
     */
    public static final String PAGE_NAME = "calendar_detail";
    private final String VIEW_TAG;
    private final String INFO_DAILY_TAG;
    private LinearLayout wLay_Show_Mood_Data_Contain;
    private LinearLayout wLay_Show_Period_Flow_Contain;
    private LinearLayout wLay_Show_Period_Blood_Color_Contain;
    private LinearLayout wLay_Show_Period_Blood_Clot_Contain;
    private LinearLayout wLay_Show_Symptoms_Data_Contain;
    private LinearLayout wLay_Show_Pregnancy_Data_Contain;
    private LinearLayout wLay_Show_Sex_Data_Contain;
    private LinearLayout wLay_Show_Ovu_Symptoms_Data_Contain;
    private LinearLayout wLay_Show_BBT_Data_Contain;
    private LinearLayout wLay_Show_Medicine_Data_Contain;
    private LinearLayout wLay_Show_Vaginal_Data_Contain;
    private LinearLayout wLay_Show_Diet_Data_Contain;
    private LinearLayout wLay_Show_Cervical_Mucus_Data_Contain;
    private EditText wEdit_Note;

    private ImageView wImg_Show_Period_Blood_Icon;
    private ImageView wImg_Show_Vaginal_Icon;
    private ImageView wImg_Show_BBT_Icon;
    private ImageView wImg_Show_Diet_Icon;
    private ImageView wImg_Show_Medicine_Icon;
    private ImageView wImg_Show_Ovu_Symptoms_Icon;
    private ImageView wImg_Show_Pregnancy_Icon;

    private FrameLayout wLay_Btn_BBT;
    private LinearLayout wLay_Btn_BBT_Source;

    private FrameLayout wLay_Loading_Area;

    /**
     * dataBBT is kept as a Celsius string, and the string "0" means no reading. bbtAreaInit
     * converts it to Fahrenheit only for display. A dataBBTSource longer than one character marks
     * the reading as synced; storing a value from the wheel dialog clears the source to "".
     */
    private String dataBBT,dataBBTSource;  //basal body temperature value and its source
    /**
     * dataLove is true when the day is marked with intercourse. initLoveArea shows the yes label
     * or the no label from this flag, so the area is never empty.
     */
    private boolean dataLove;
    /**
     * Each JSONArray field holds integer option codes. Single-choice pickers (cervical mucus,
     * blood colour, blood clot, pregnancy) store at most one element, and their areas read only
     * element 0. Multi-choice pickers store one code per checked box.
     */
    private JSONArray dataCervicalMucus; //cervical mucus
    /**
     * Flow code as written by the period dialog: 0 no period, 1 spotting, 2 light, 3 medium, 4
     * heavy. periodAreaInit shows the "no period" label for 0 and for any other unknown value.
     */
    private int dataPeriod;//period flow
    private JSONArray dataMood;
    private JSONArray dataBloodColor; //Blood color
    private JSONArray dataBloodClot; //blood clots
    private JSONArray dataSymptom; //symptoms
    private JSONArray dataPregnancy; //pregnancy
    /**
     * Opaque image reference passed to the host when the pregnancy camera button is used. In the
     * pregnancy dialog, an empty string picks the plain camera icon and anything else picks the
     * preview icon.
     */
    private String dataPregnancyImg; //pregnant picture
    private String dataNote; //Notes
    private JSONArray dataOvuSymptoms; //Ovulation symptoms
    private JSONArray dataMedicine; //drugs
    private JSONArray dataVaginal; //vagina
    private JSONArray dataDiet;  //diet
    private TextView wTxt_Show_Title_Date;
    private TextView wTxt_Show_Period_Day;
    private TextView wTxt_Show_Test_Result;
    private LinearLayout wLay_Show_Period_Flow_Hint_Area;
    private ImageView wImg_Test_Result_Icon;
    private FrameLayout wLay_Btn_Test_Record;
    private TextView wTxt_Btn_Period_Hint_More;
    private TextView wTxt_Btn_Cervical_Mucus_More;

    private FrameLayout wLay_Btn_Select_Cervical_Mucus;
    private FrameLayout wLay_Btn_Period_Blood_Color;
    private FrameLayout wLay_Btn_Vaginal;

    private FrameLayout wLay_Btn_Select_Mood;

    private ImageView wImg_Show_Period_Blood_Color_Icon;
    private ImageView wImg_Show_Period_Blood_Clot_Icon;
    private ImageView wImg_Show_Symptoms_Icon;
    private ImageView wImg_Show_Cervical_Mucus_Icon;
    private ImageView wImg_Show_Mood_Icon;

    private TextView wTxt_Btn_BBT_Source;

    /**
     * Host activity cast in onAttach. Every navigation, toast and login check in this class goes
     * through it, so it must be set before any click handler runs.
     */
    private SettingOuterView mCallbackOuter;
    private View mView;
    /**
     * Only the most recently opened dialog is held here. Each show* method overwrites it, and the
     * store buttons and onDestroy dismiss whatever it points to at that moment.
     */
    private Dialog mDialog;
    /*
        Presenter for the Calendar page
    */
    private CalendarCycleHelper mCalendarPresenter;
    /**
     * Used only while the view loads, to supply the predicted cycle length that decides whether
     * the day falls in the fertile window.
     */
    private SmartCyclePresenter mSmartCyclePresenter;

    /**
     * The selected day in LHUtils.mCalendarTimeToStrTitle format. Stored notes and test reports
     * are matched by formatting their timestamps with the same formatter and comparing the
     * strings. Parsing it back with that formatter gives the day's timestamp used as the storage
     * key.
     */
    private String mThisDateStr;
    /**
     * isToday is set in setTitleDay. saveAllData mirrors a pregnancy answer into the cache only
     * when it is true.
     */
    private boolean isToday = false;
    /**
     * Action string taken from the "OpenDialog" argument. onResume replays it through reAction and
     * then clears it, so it takes effect once.
     */
    private String mOpenDialog = "";

    /**
     * Index of the affected cycle in the "periodCycle" array, as reported by the helper's
     * callbacks. actionChangDuration also reads the neighbours at setCycle - 1 and setCycle + 1.
     */
    private int setCycle = 0;

    /**
     * mCycleFlowDay is the inDay value from the latest callback. saveAllData compares it with 1:
     * when a cycle's first flow day is cleared and this is 1, the whole cycle is deleted instead
     * of being shifted.
     */
    private long mCycleFlowDay = 0;
    /**
     * inFlowDay is the position of the selected day within the period's flow days. It comes from
     * getFlowDayNumber during load and may be replaced by a callback. It drives the shrink and
     * grow arithmetic in actionChangDuration.
     */
    private long inFlowDay = 0;
    /**
     * Day number shown in the period row title; setPeriodFlowDay maps it to a label.
     */
    private long inSelectFlowDay = 0;
    /**
     * The cycle lengths used when a cycle is inserted before the first one or between two cycles.
     * They start at 22 and are replaced by the duration passed to selectDayBeforeOneDuration or
     * selectDayInMiddleDuration.
     */
    private int mBeforeDuration = 22;
    private int mMiddleDuration = 22;
    /**
     * The selectDay* flags record which case the helper reported for this date. saveAllData tests
     * them in a fixed order, and the first true flag picks the cycle edit. They are only set to
     * true in this class.
     */
    private boolean selectDayBeforeOneDuration = false;
    private boolean selectDayInOneDurationOnFuture = false;
    private boolean selectDayInOneDurationOnPeriod = false;
    private boolean selectDayInOneDurationOnPeriodHadLast = false;
    private boolean selectDayInOneDurationOnFlowChange = false;
    private boolean selectDayInOneDurationBeforePeriod = false;
    private boolean selectDayInOneDurationBeforePeriodHadLast = false;
    private boolean selectDayInFirstDurationOnPeriod = false;
    private boolean selectDayInFirstDurationOnFlowChange = false;
    private boolean selectDayInFirstDurationBeforePeriod = false;
    private boolean selectDayInMiddleDuration = false;
    private boolean selectDayInMiddleDurationOnPeriod = false;
    private boolean selectDayInMiddleDurationOnFlowChange = false;
    private boolean selectDayInMiddleDurationBeforePeriod = false;
    private boolean selectDayInFirstDayLimitDuration = false;
    /**
     * Declared as a long, so day arithmetic such as sOneDayCount * (inFlowDay - 1L) stays in long
     * and does not wrap. The literal 86400000L used elsewhere is the same value.
     */
    private long sOneDayCount = 1000 * 60 * 60 * 24; // milliseconds in one day

    /**
     * mShowPeriodBtnArea turns the period row from a disabled hint into an editable button, and
     * the period click handler checks it again. initDataToView resets it to false and a helper
     * callback sets it to true.
     */
    private boolean mShowPeriodBtnArea = false;
    private boolean mShowFertilityArea = false;

    /**
     * Set by isLimitValueHintShow. When it is set and mPeriodCannotCloseFlowDay is above 1, the
     * period dialog refuses the "no period" choice.
     */
    private boolean mPeriodCannotClose = false;
    private int mPeriodCannotCloseFlowDay = 1;

    /**
     * These fields come from the "report" store entry whose creation time falls on this date.
     * mResultLevel 0 means no test, which hides the test row. All three values are passed to the
     * result page when the row is tapped.
     */
    private int mResultLevel = 0;
    private long mResultTime = 0;
    private float mG_Ratio = 0;

    private FrameLayout wLay_Btn_Back;
    private FrameLayout wLay_Btn_Period, wLay_Btn_Period_Blood_Clot, wLay_Btn_Select_Symptoms, wLay_Btn_Select_Sex;
    private FrameLayout wLay_Btn_Select_Pregnancy, wLay_Btn_Select_Ovu_Symptoms, wLay_Btn_Select_Medicine;
    private FrameLayout wLay_Btn_Select_Diet;


    /**
     * Older API levels call only this Activity overload, so the cast is repeated here below API
     * 23. From API 23 the Context overload further down does the same cast.
     */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            try {
                mCallbackOuter = (SettingOuterView) activity;
            }
            catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    /**
     * Handles the buttons that navigate or show hints, as opposed to the ones that edit data.
     */
    private ViewClick mNormalClickListener = new ViewClick(){
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()){
                case R.id.home_calendar_select_day_lay_btn_back:
                    // Saving comes before the refresh request, so the calendar redraws from the
                    // updated stores.
                    saveAllData();
                    mCallbackOuter.innerCalendarRefreshAction();
                    break;
                case R.id.home_calendar_select_day_lay_btn_test_record:
                    // Hands over the level, creation time and ratio that setResultArea read for
                    // this date.
                    mCallbackOuter.openOutResultPage(mResultLevel,mResultTime,mG_Ratio);
                    break;
                case R.id.home_calendar_select_day_txt_period_hint_more:
                    showPeriodHintDialog();
                    break;
                case R.id.home_calendar_select_day_txt_cervical_mucus_more:
                    showCervicalMucusHintDialog();
                    break;
            }
        }
    };

    /**
     * Opens the editor dialog for each data row. The 800 passed to ViewClick is its constructor
     * argument; the meaning is defined in ViewClick.
     */
    private ViewClick mSelectClickListener = new ViewClick(800){
        @Override
        protected void CustomOnClick(View v) {

            switch (v.getId()){
                case R.id.home_calendar_select_day_lay_btn_period:
                    // The period dialog opens only when the helper has enabled the period row.
                    // Otherwise the tap does nothing and the disabled hint stays on screen.
                    if(mShowPeriodBtnArea || (mShowFertilityArea && mShowPeriodBtnArea)) {
                        showSelectPeriodDialog();
                    }
                    break;
                case R.id.home_calendar_select_day_lay_btn_period_blood_clot:
                    showSelectPeriodBloodClotDialog();
                    break;
                case R.id.home_calendar_select_day_lay_btn_symptoms:
                    showSelectSymptomDialog();
                    break;
                case R.id.home_calendar_select_day_lay_btn_pregnancy:
                    showSelectPregnancyDialog();
                    break;
                case R.id.home_calendar_select_day_lay_btn_sex:
                    showSelectSexDialog();
                    break;
                case R.id.home_calendar_select_day_lay_btn_ovu_symptoms:
                    showSelectOvuSymptomsDialog();
                    break;
                case R.id.home_calendar_select_day_lay_btn_bbt:
                    // A synced reading shows the source row instead of the edit icon. While that
                    // row is visible, tapping the temperature row does nothing, so synced values
                    // cannot be overwritten from here.
                    if(wLay_Btn_BBT_Source.getVisibility() == View.GONE) {
                        showSetBBTDialog();
                    }
                    break;
                case R.id.home_calendar_select_day_lay_btn_medicine:
                    showMedicineDialog();
                    break;
                case R.id.home_calendar_select_day_lay_btn_vaginal:
                    showVaginalDialog();
                    break;
                case R.id.home_calendar_select_day_lay_btn_diet:
                    showDietDialog();
                    break;
                case R.id.home_calendar_select_day_lay_btn_cervical_mucus:
                    showSelectCervicalMucusDialog();
                    break;
                case R.id.home_calendar_select_day_lay_btn_period_blood_color:
                    showSelectPeriodBloodColorDialog();
                    break;
                case R.id.home_calendar_select_day_lay_btn_mood:
                    showSelectMoodDialog();
                    break;
            }
        }
    };

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Dialog-related variables or functions

    private int wheelTempFChangeLimitNum = 0;
    /**
     * wheelTempFChangeLimitNum and wheelTempCChangeLimitNum hold the whole-degree value last
     * chosen on the first wheel. The Fahrenheit one is read by the other two wheels to cap their
     * digits at 100 degrees.
     */
    private int wheelTempCChangeLimitNum = 0;
    /**
     * mWheelOne holds the whole degrees; mWheelTwo and mWheelThree hold the positions of the two
     * decimal wheels. The store listener concatenates them into mTemperatureStr.
     */
    private int mWheelOne = 0;
    private int mWheelTwo = 0;
    private int mWheelThree = 0;
    /**
     * Last value stored from the wheel dialog, in the unit shown on screen. When it is not empty,
     * the next opening of the dialog starts from it instead of from dataBBT.
     */
    private String mTemperatureStr = "";

    /**
     * Store handler for the temperature dialog. It converts the wheel reading to a Celsius string,
     * puts it in dataBBT and redraws the area. Any other view using this listener only closes the
     * dialog.
     */
    private ViewClick mDialogClickForBBTListener = new ViewClick(){
        @Override
        protected void CustomOnClick(View v) {
            if(v.getId() == R.id.custom_set_bbt_btn_store) {

                // Example: wheels at 36, 5 and 0 give "36.50"; wheels at 98, 2 and 4 give "98.24".
                mTemperatureStr = mWheelOne + "." + mWheelTwo + mWheelThree;

                String bbt;
                // The unit preference decides whether the wheels show Celsius. Celsius readings
                // are stored as typed; Fahrenheit readings are converted first.
                if(CacheTools.getTempUnitC(getActivity(), LHUtils.getAPPDefaultTemp())) {
                    bbt = mTemperatureStr;
                }
                else {
                    // Fahrenheit to Celsius
                    double dTemp =  ((Float.valueOf(mTemperatureStr) - 32) * 5 / 9);
                    // Example: "98.24" gives (98.24 - 32) * 5 / 9 = 36.8, stored as "36.80".
                    // Locale.ROOT keeps a dot as the decimal separator, which bbtAreaInit and the
                    // dialog's split on "." rely on.
                    bbt = String.format(Locale.ROOT, "%.2f", dTemp);
                }

                dataBBT = bbt;
                // A value typed here replaces any synced reading, so the source is cleared.
                // bbtAreaInit then hides the source row and shows the edit icon again.
                dataBBTSource = "";
                bbtAreaInit();
            }
            if(mDialog != null) {
                mDialog.dismiss();
            }
        }
    };


    /**
     * Fills the two final tag fields; nothing else in this class reads them.
     */
    public CalendarSelectDayFragment() {
        VIEW_TAG = "page_view";
        INFO_DAILY_TAG = "info_daily";
    }

    /**
     * Fails fast with a ClassCastException when the host does not implement SettingOuterView,
     * because every click path uses mCallbackOuter.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbackOuter = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    /**
     * Adds a new cycle that starts on the selected day and lasts the cached average cycle length,
     * 28 when none is cached. It is used when a flow is entered on a future day of the current
     * cycle. The cycle's last-start cache is moved to this day.
     */
    private void actionAddDuration() {
        try {
            long startTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime();
            int avgCycleDay = CacheTools.getAvgCycleDay(getActivity(), 28);
            // Example: an average of 28 days puts nextStart 28 * 86400000 ms after startTime. The
            // long literal matters: with int arithmetic, 25 or more days would overflow.
            long nextStart = startTime + avgCycleDay * 86400000L;
            CacheTools.setCycleLastDay(getActivity(), startTime);
            // Passes the start, two fixed offsets taken back from nextStart, nextStart itself, a
            // flow length of 1 and the cycle length. A new cycle therefore begins with a single
            // flow day.
            LHJsonTools.addDataToPeriodCycleJson(startTime, nextStart - 1555200000L, nextStart - 1036800000L,
                    nextStart, 1, avgCycleDay, getActivity(), true);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a cycle before the first stored one. Its length is mBeforeDuration as reported by
     * selectDayBeforeOneDuration; if that callback never ran, the default of 22 is used.
     */
    private void actionAddDurationBeforeFirstCycle() {
        try {
            long startTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime();
            int duration = this.mBeforeDuration;
            long nextStart = startTime + duration * 86400000L;
            LHJsonTools.addDataToPeriodCycleJson(startTime, nextStart - 1555200000L, nextStart - 1036800000L,
                    nextStart, 1, duration, getActivity(), true);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a cycle between two existing ones at the given index with length mMiddleDuration.
     * saveAllData calls it with setCycle - 1.
     */
    private void actionAddDurationInMiddleCycle(int index) {
        try {
            long startTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime();
            int duration = this.mMiddleDuration;
            long nextStart = startTime + duration * 86400000L;
            LHJsonTools.addDataToPeriodInMiddleCycleJson(index, startTime, nextStart - 1555200000L,
                    nextStart - 1036800000L, nextStart, 1, duration, getActivity());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites an existing cycle after a flow change. The action decides the new start day and
     * flow length; the cycleType decides the cycle length and whether the neighbouring cycle is
     * adjusted. Cycles are read from the store at setCycle and its neighbours, while writes use
     * index for the edited cycle; saveAllData always passes setCycle for both.
     */
    private void actionChangDuration(String action, int index, String cycleType) {
        try {
            // The cycle array is read fresh from storage, so any neighbour values used below are
            // the stored ones, not the list parsed during load.
            JSONArray cycleArr = LHJsonTools.getJsonObjFromSDFile("periodCycle");
            JSONObject curCycle = cycleArr.getJSONObject(setCycle);
            int curFlowDay = curCycle.getInt("flowDay");

            int newFlowDay;
            long startTime;
            // The action sets the new start and flow length. "next" and "twiceHadLast" drop the
            // first flow day. "close" ends the flow the day before the selected one. "openInFlow"
            // extends the flow up to and including the selected day. Any other action, including
            // "twice" and "default", starts the cycle on the selected day.
            switch (action) {
                case "next":
                case "twiceHadLast":
                    newFlowDay = curFlowDay - 1;
                    // Example: a 5-day flow whose first day is cleared becomes a 4-day flow that
                    // starts one day later.
                    startTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime() + sOneDayCount;
                    break;
                case "close":
                    newFlowDay = (int) inFlowDay - 1;
                    // Example: clearing flow day 4 puts the start three days before the selected
                    // day, which is the same cycle start, and cuts the flow to 3 days.
                    startTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime()
                            - sOneDayCount * (inFlowDay - 1L);
                    break;
                case "openInFlow":
                    // Example: marking day 6 after a 5-day flow keeps the same start and makes the
                    // flow 6 days.
                    newFlowDay = (int) inFlowDay;
                    startTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime()
                            - sOneDayCount * (inFlowDay - 1L);
                    break;
                default:
                    // Starting the cycle on the selected day with a flow of inFlowDay days. A new
                    // cycle opened from the day before the period uses this path.
                    newFlowDay = (int) inFlowDay;
                    startTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime();
                    break;
            }

            // "one" is the last cycle, whose length comes from the cached average. "first" and
            // "middle" are cycles followed by another, whose length is the gap to the next cycle's
            // start.
            switch (cycleType) {
                case "one": {
                    // The average cycle length, 28 when none is cached, sets the end of this
                    // open-ended cycle. The last-start cache then moves to the new start.
                    int avgCycleDay = CacheTools.getAvgCycleDay(getActivity(), 28);
                    long nextStart = startTime + avgCycleDay * 86400000L;
                    LHJsonTools.updateDataToPeriodCycleJson(startTime, nextStart - 1555200000L,
                            nextStart - 1036800000L, nextStart, newFlowDay, avgCycleDay, getActivity(), index, true);
                    CacheTools.setCycleLastDay(getActivity(), startTime);
                    // For these two actions the cycle before this one is stretched or shrunk to
                    // end exactly where this one now starts. setCycle - 1 must exist; otherwise
                    // the JSON read throws and the rest of this method is skipped.
                    if (action.equals("twice") || action.equals("twiceHadLast")) {
                        // stretch the previous cycle up to the new start day
                        JSONObject prevCycle = cycleArr.getJSONObject(setCycle - 1);
                        int prevFlowDay = prevCycle.getInt("flowDay");
                        // Example: the previous cycle started 30 days before the new start, so its
                        // duration becomes 30. Integer division of the millisecond gap drops any
                        // part of a day.
                        int prevDuration = (int) ((startTime - prevCycle.getLong("perStartDay")) / sOneDayCount);
                        long prevStart = prevCycle.getLong("perStartDay");
                        long prevEnd = prevStart + prevDuration * 86400000L;
                        LHJsonTools.updateDataToPeriodCycleJson(prevStart, prevEnd - 1555200000L,
                                prevEnd - 1036800000L, prevEnd, prevFlowDay, prevDuration, getActivity(),
                                setCycle - 1, true);
                    }
                    break;
                }
                case "first": {
                    // The next cycle's start fixes this cycle's length. The flow length below is
                    // worked out again here rather than taken from newFlowDay.
                    JSONObject nextCycle = cycleArr.getJSONObject(setCycle + 1);
                    int firstFlowDay = curCycle.getInt("flowDay");
                    int flowDay;
                    // When the first flow day is cleared (inFlowDay 1), the flow shrinks by one
                    // from the stored length. When a later day is cleared, the flow keeps the days
                    // before it. Example: clearing day 3 leaves 2 flow days.
                    if (selectDayInFirstDurationOnPeriod) {
                        flowDay = inFlowDay == 1L ? firstFlowDay - 1 : (int) (inFlowDay - 1L);
                    } else {
                        flowDay = (int) inFlowDay;
                    }
                    // Example: the next cycle starts 26 days after the new start, so the duration
                    // is 26 and nextStart equals that next cycle's start day.
                    int duration = (int) ((nextCycle.getLong("perStartDay") - startTime) / sOneDayCount);
                    long nextStart = startTime + duration * 86400000L;
                    LHJsonTools.updateDataToPeriodCycleJson(startTime, nextStart - 1555200000L,
                            nextStart - 1036800000L, nextStart, flowDay, duration, getActivity(), index, true);
                    break;
                }
                case "middle": {
                    // Same rule as "first", but this cycle also has a cycle before it, which is
                    // adjusted below depending on the action.
                    JSONObject nextCycle = cycleArr.getJSONObject(setCycle + 1);
                    int flowDay = curCycle.getInt("flowDay");
                    if (selectDayInMiddleDurationOnPeriod) {
                        if (inFlowDay == 1L) {
                            flowDay--;
                        } else {
                            flowDay = (int) (inFlowDay - 1L);
                        }
                    } else {
                        flowDay = (int) inFlowDay;
                    }
                    int duration = (int) ((nextCycle.getLong("perStartDay") - startTime) / sOneDayCount);
                    long nextStart = startTime + duration * 86400000L;
                    LHJsonTools.updateDataToPeriodCycleJson(startTime, nextStart - 1555200000L,
                            nextStart - 1036800000L, nextStart, flowDay, duration, getActivity(), index, true);
                    // Moving the start one day later adds one day to the previous cycle. Example:
                    // a stored Duration of 27 becomes 28 and its end moves one day on.
                    if (action.equals("next")) {
                        // previous cycle grows by one day
                        JSONObject prevCycle = cycleArr.getJSONObject(setCycle - 1);
                        int prevFlowDay = prevCycle.getInt("flowDay");
                        long prevStart = prevCycle.getLong("perStartDay");
                        int prevDuration = prevCycle.getInt("Duration") + 1;
                        long prevEnd = prevStart + prevDuration * 86400000L;
                        LHJsonTools.updateDataToPeriodCycleJson(prevStart, prevEnd - 1555200000L,
                                prevEnd - 1036800000L, prevEnd, prevFlowDay, prevDuration, getActivity(),
                                setCycle - 1, true);
                    } else if (action.equals("default")) {
                        // stretch the previous cycle up to the new start day
                        JSONObject prevCycle = cycleArr.getJSONObject(setCycle - 1);
                        int prevFlowDay = prevCycle.getInt("flowDay");
                        int prevDuration = (int) ((startTime - prevCycle.getLong("perStartDay")) / sOneDayCount);
                        long prevStart = prevCycle.getLong("perStartDay");
                        long prevEnd = prevStart + prevDuration * 86400000L;
                        LHJsonTools.updateDataToPeriodCycleJson(prevStart, prevEnd - 1555200000L,
                                prevEnd - 1036800000L, prevEnd, prevFlowDay, prevDuration, getActivity(),
                                setCycle - 1, true);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception, such as a JSON read past either end of the array or an unparsable
            // date, is printed. The remaining steps of this method are then skipped.
            e.printStackTrace();
        }
    }

    /**
     * Chip wrapping needs the container's real width. Before the first layout pass that width is
     * 0, so the fill is postponed until a global layout has happened.
     */
    private void autoUpdateDynamicArea(final LinearLayout linLay, final ArrayList<String> strList) {
        if (linLay.getWidth() == 0) {
            linLay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the fill runs once and not on every
                    // later layout pass.
                    linLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    getCustomAllLinearLayoutAndPutItem(linLay, strList);
                }
            });
        } else {
            getCustomAllLinearLayoutAndPutItem(linLay, strList);
        }
    }

    /**
     * Greedy row wrapping. Each label becomes a chip TextView, and chips are added to the current
     * horizontal row while the summed widths plus the start margins still fit the parent.
     * Otherwise the row is closed and a new one is started. An empty list leaves one empty row.
     */
    private void getCustomAllLinearLayoutAndPutItem(LinearLayout wLayParent,
            ArrayList<String> arrExample) {
        wLayParent.removeAllViews();

        int accWidth = 0;
        // nx2pItemW is the total of the start margins given to chips after the first in the
        // current row.
        int parentWidth = wLayParent.getWidth();
        int nx2pItemW = 0;

        LinearLayout wLayCurrent_1st = getCustomLinearLayout(false);

        for (String strItem : arrExample) {
            TextView wTxtNewItem;
            // The first chip of a row has no start margin, so its margin is not counted.
            if (accWidth == 0) {
                wTxtNewItem = getCustomTextViewForPick(strItem, true);
            } else {
                wTxtNewItem = getCustomTextViewForPick(strItem, false);
                nx2pItemW = nx2pItemW + DensityUtil.dpToPx(mContext, 4f);
            }
            wTxtNewItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            int itemWidth = wTxtNewItem.getMeasuredWidth();
            // Example at 2 px per dp, parent width 300 and chips 120, 100 and 90 wide. The first
            // chip fits (120). The second needs 100 + 120 + 8 = 228 and fits. The third needs 90 +
            // 220 + 16 = 326, so it starts a new row.
            if (itemWidth + accWidth + nx2pItemW <= parentWidth) {
                wLayCurrent_1st.addView(wTxtNewItem);
                accWidth = accWidth + itemWidth;
            } else {
                // The full row is added and the counters reset, so the wrapped chip is measured
                // against an empty row.
                wLayParent.addView(wLayCurrent_1st);
                nx2pItemW = 0;
                accWidth = 0;

                wLayCurrent_1st = getCustomLinearLayout(true);
                // The wrapped chip is rebuilt without a start margin and measured again, because
                // the first one was built with a margin.
                wTxtNewItem = getCustomTextViewForPick(strItem, true);
                wTxtNewItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                itemWidth = wTxtNewItem.getMeasuredWidth();

                wLayCurrent_1st.addView(wTxtNewItem);
                accWidth = accWidth + itemWidth;
            }
        }

        // The row still being filled is only added here, after the loop ends.
        wLayParent.addView(wLayCurrent_1st);
    }

    /**
     * Every row after the first gets a 6 dp top margin as the gap between lines of chips.
     */
    private LinearLayout getCustomLinearLayout(boolean isShowMargin) {
        LinearLayout.LayoutParams wLayParm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isShowMargin) {
            wLayParm.setMargins(0, DensityUtil.dpToPx(mContext, 6f), 0, 0);
        }

        LinearLayout wLayReturn = new LinearLayout(mContext);
        wLayReturn.setLayoutParams(wLayParm);
        wLayReturn.setOrientation(LinearLayout.HORIZONTAL);

        return wLayReturn;
    }

    /**
     * Builds one chip with the light blue rounded background, 6 dp padding and 12 sp text. The
     * flag true means the chip opens a row and gets no 4 dp start margin; this must match the
     * margin counting in the caller.
     */
    private TextView getCustomTextViewForPick(String txt, boolean isShowNoNeedMargin) {
        TextView wTxtReturn = new TextView(mContext);

        LinearLayout.LayoutParams wTxtParm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (!isShowNoNeedMargin) wTxtParm.setMarginStart(DensityUtil.dpToPx(mContext, 4f));

        wTxtReturn.setLayoutParams(wTxtParm);
        wTxtReturn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_four_radius_light_blue));
        wTxtReturn.setPadding(DensityUtil.dpToPx(mContext, 6f), DensityUtil.dpToPx(mContext, 6f),
                DensityUtil.dpToPx(mContext, 6f), DensityUtil.dpToPx(mContext, 6f));

        // The typeface family name is taken from a string resource.
        Typeface wTypeface = Typeface.create(getString(R.string.roboto_regular), Typeface.NORMAL);
        wTxtReturn.setTypeface(wTypeface);
        wTxtReturn.setTextSize(12f);

        int normalTextColorLightBlue = ContextCompat.getColor(mContext, R.color.lh_date_note_pick_item_text_color);
        wTxtReturn.setTextColor(normalTextColorLightBlue);
        wTxtReturn.setText(txt);

        return wTxtReturn;
    }

    /**
     * Redraws the temperature row from dataBBT and dataBBTSource. A value of "0" hides the chip
     * and shows the add icon. Any other value shows one chip in the current unit with the faded
     * arrow icon. The source row and the edit icon are then swapped depending on whether a source
     * is set.
     */
    private void bbtAreaInit() {
        // Only the exact string "0" counts as no reading; "0.00" would be shown as a value.
        if (dataBBT.equals("0")) {
            wLay_Show_BBT_Data_Contain.setVisibility(View.GONE);

            Drawable wDraw = ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_add);
            wImg_Show_BBT_Icon.setBackground(wDraw);
            wImg_Show_BBT_Icon.setAlpha(1f);
        } else {
            ArrayList<String> wArr = new ArrayList<>();
            wLay_Show_BBT_Data_Contain.setVisibility(View.VISIBLE);

            Drawable wDraw = ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_arrow);
            wImg_Show_BBT_Icon.setBackground(wDraw);
            wImg_Show_BBT_Icon.setAlpha(0.5f);

            String wStrBBT;
            String wTmp_2;
            if (CacheTools.getTempUnitC(getActivity(), LHUtils.getAPPDefaultTemp())) {
                wTmp_2 = getString(R.string.common_temp_c);
            } else {
                wTmp_2 = getString(R.string.common_temp_f);
            }
            // The unit label chosen just above also decides the conversion, by comparing it with
            // the Celsius string.
            if (wTmp_2.equals(getString(R.string.common_temp_c))) {
                wStrBBT = dataBBT + wTmp_2;
            } else {
                double wTmp_1 = Double.valueOf(dataBBT);
                // Example: stored "37.00" becomes 37 * 9 / 5 + 32 = 98.6, shown as "98.60"
                // followed by the Fahrenheit label.
                wTmp_1 = wTmp_1 * 9 / 5 + 32;
                wStrBBT = String.format(Locale.ROOT, "%.2f", wTmp_1) + wTmp_2;
            }

            wArr.add(wStrBBT);
            autoUpdateDynamicArea(wLay_Show_BBT_Data_Contain, wArr);
        }

        // A source longer than one character counts as set. An empty string, a one-character
        // string or null hides the source row and shows the edit icon.
        if (dataBBTSource != null && dataBBTSource.length() > 1) {
            wLay_Btn_BBT_Source.setVisibility(View.VISIBLE);
            // One fixed source string is shown as a localised "synced" label; any other source
            // text is shown as it is.
            if (dataBBTSource.equals("HealthKit-WristTemperature")) wTxt_Btn_BBT_Source.setText(R.string.calendar_daily_healthkit_synced);
            else wTxt_Btn_BBT_Source.setText(dataBBTSource);
            // The edit icon is hidden while a source is shown. The click guard in
            // mSelectClickListener uses the source row's visibility for the same purpose.
            wImg_Show_BBT_Icon.setVisibility(View.INVISIBLE);
        } else {
            wLay_Btn_BBT_Source.setVisibility(View.GONE);
            wImg_Show_BBT_Icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Packs the in-memory day into the JSON shape stored per date. Arrays are saved as their
     * string form, and the keys must match those read back in initDataToView. saveAllData passes
     * the result to the store, and the pregnancy image button passes it to the host.
     */
    private JSONObject comboDataJson(long date) {
        JSONObject object = new JSONObject();
        try {
            object.put("period", dataPeriod);
            object.put("intercourse", dataLove);
            object.put("note", dataNote);
            object.put("date", date);
            object.put("mood", dataMood.toString());
            object.put("bbt", dataBBT);
            object.put("symptom", dataSymptom.toString());
            object.put("medicine", dataMedicine.toString());
            object.put("diet", dataDiet.toString());
            object.put("blood_clot", dataBloodClot.toString());
            object.put("blood_color", dataBloodColor.toString());
            object.put("ovu_symptoms", dataOvuSymptoms.toString());
            object.put("cervical_mucus", dataCervicalMucus.toString());
            object.put("vaginal", dataVaginal.toString());
            object.put("pregnancy", dataPregnancy.toString());
            object.put("bbt_source", dataBBTSource);
            object.put("pregnancy_img", dataPregnancyImg);
        } catch (JSONException e) {
            // keys are constant; ignored
        }
        return object;
    }

    /**
     * Only the first code is shown, since the picker stores one choice. Codes 2 to 5 have their
     * own labels; 1 and any other value show the first label.
     */
    private void initCervicalMucusArea() {
        if (dataCervicalMucus == null || dataCervicalMucus.length() == 0) {
            wLay_Show_Cervical_Mucus_Data_Contain.setVisibility(View.GONE);

            Drawable wDraw = ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_add);
            wImg_Show_Cervical_Mucus_Icon.setBackground(wDraw);
            wImg_Show_Cervical_Mucus_Icon.setAlpha(1f);
        } else {
            wLay_Show_Cervical_Mucus_Data_Contain.setVisibility(View.VISIBLE);

            Drawable wDraw = ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_arrow);
            wImg_Show_Cervical_Mucus_Icon.setBackground(wDraw);
            wImg_Show_Cervical_Mucus_Icon.setAlpha(0.5f);

            ArrayList<String> wArr = new ArrayList<>();

            try {
                String wPick;
                // A non-integer element makes getInt throw. The catch prints it and leaves the
                // chip list empty, so the area becomes visible with no chips.
                switch (dataCervicalMucus.getInt(0)) {
                    case 2:
                        wPick = getString(R.string.calendar_daily_cervical_mucus_2);
                        break;
                    case 3:
                        wPick = getString(R.string.calendar_daily_cervical_mucus_3);
                        break;
                    case 4:
                        wPick = getString(R.string.calendar_daily_cervical_mucus_4);
                        break;
                    case 5:
                        wPick = getString(R.string.calendar_daily_cervical_mucus_5);
                        break;
                    default:
                        wPick = getString(R.string.calendar_daily_cervical_mucus_1);
                        break;
                }
                wArr.add(wPick);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            autoUpdateDynamicArea(wLay_Show_Cervical_Mucus_Data_Contain, wArr);
        }
    }


    /**
     * Loads the selected day: fills the data* fields from the stored note, or writes a blank note
     * when the date has none. It then asks the cycle helper for the day's flow state and redraws
     * every area. setTitleDay must already have set mThisDateStr, and initView must already have
     * created the presenters.
     */
    private void initDataToView() {
        try {
            // The whole "dataNote" array is scanned in order, and the first record whose date
            // formats to mThisDateStr is used.
            JSONArray jsonArray = LHJsonTools.getJsonObjFromSDFile("dataNote");
            String dateTitle = "";

            boolean needAddCurrentDateData = true;

            for (int idx = 0; idx < jsonArray.length(); idx++) {
                // Each element is rebuilt from its string form, which handles elements stored
                // either as objects or as JSON strings.
                JSONObject jsonObj = new JSONObject(jsonArray.get(idx).toString());

                // Comparing formatted day strings rather than raw timestamps matches a record at
                // any time on the same day.
                dateTitle = LHUtils.mCalendarTimeToStrTitle.format(jsonObj.getLong("date"));

                if (mThisDateStr.equals(dateTitle)) {
                    //找到時間點，取得資料

                    dataPeriod = jsonObj.getInt("period");
                    dataLove = jsonObj.getBoolean("intercourse");
                    dataNote = jsonObj.getString("note");

                    // getInt converts a numeric string to a whole number. A stored value that
                    // truncates to 0, such as "0" or "0.4", is therefore kept as "0" (no reading).
                    // Any other value keeps its exact string.
                    if(jsonObj.getInt("bbt") == 0){
                        dataBBT = "0";
                    }
                    else{
                        dataBBT = jsonObj.getString("bbt");
                    }



                    // Each list field is parsed only when LHUtils.isJSONValid accepts the stored
                    // string. An invalid or empty value becomes an empty array instead of an
                    // exception.
                    if(LHUtils.isJSONValid(jsonObj.getString("mood"))){
                        dataMood = new JSONArray(jsonObj.getString("mood"));
                    }else{
                        dataMood = new JSONArray();
                    }

                    if(LHUtils.isJSONValid(jsonObj.getString("symptom"))){
                        dataSymptom = new JSONArray(jsonObj.getString("symptom"));
                    }else{
                        dataSymptom = new JSONArray();
                    }

                    if(LHUtils.isJSONValid(jsonObj.getString("medicine"))){
                        dataMedicine = new JSONArray(jsonObj.getString("medicine"));
                    }else{
                        dataMedicine = new JSONArray();
                    }

                    if(LHUtils.isJSONValid(jsonObj.getString("diet"))){
                        dataDiet = new JSONArray(jsonObj.getString("diet"));
                    }else{
                        dataDiet = new JSONArray();
                    }

                    if(LHUtils.isJSONValid(jsonObj.getString("blood_clot"))){
                        dataBloodClot = new JSONArray(jsonObj.getString("blood_clot"));
                    }else{
                        dataBloodClot = new JSONArray();
                    }

                    if(LHUtils.isJSONValid(jsonObj.getString("blood_color"))){
                        dataBloodColor = new JSONArray(jsonObj.getString("blood_color"));
                    }else{
                        dataBloodColor = new JSONArray();
                    }

                    if(LHUtils.isJSONValid(jsonObj.getString("ovu_symptoms"))){
                        dataOvuSymptoms = new JSONArray(jsonObj.getString("ovu_symptoms"));
                    }else{
                        dataOvuSymptoms = new JSONArray();
                    }

                    if(LHUtils.isJSONValid(jsonObj.getString("cervical_mucus"))){
                        dataCervicalMucus = new JSONArray(jsonObj.getString("cervical_mucus"));
                    }else{
                        dataCervicalMucus = new JSONArray();
                    }

                    if(LHUtils.isJSONValid(jsonObj.getString("vaginal"))){
                        dataVaginal = new JSONArray(jsonObj.getString("vaginal"));
                    }else{
                        dataVaginal = new JSONArray();
                    }

                    // pregnancy, bbt_source and pregnancy_img are checked with has() first, so
                    // records without those keys still load with empty defaults.
                    if(jsonObj.has("pregnancy") && LHUtils.isJSONValid(jsonObj.getString("pregnancy"))){
                        dataPregnancy = new JSONArray(jsonObj.getString("pregnancy"));
                    }else{
                        dataPregnancy = new JSONArray();
                    }

                    if(jsonObj.has("bbt_source")){
                        dataBBTSource = jsonObj.getString("bbt_source");
                    }else{
                        dataBBTSource = "";
                    }

                    if(jsonObj.has("pregnancy_img")){
                        dataPregnancyImg = jsonObj.getString("pregnancy_img");
                    }else{
                        dataPregnancyImg = "";
                    }

                    // A match ends the search. Any record without a match leaves the flag true, so
                    // after the loop it is true only when this date has no note.
                    needAddCurrentDateData = false;

                    break;

                } else {


                    // Set on every record that doesn't match and cleared only on a match, so after
                    // the loop it is true exactly when no record exists for this date. With an
                    // empty list the loop never runs and the flag keeps its initial true value.
                    needAddCurrentDateData = true;

                    //沒找到時間點


                }
            }

            // A day without a note gets in-memory defaults and is written to the store at once.
            // saveAllData and logWhenValueChange can then find an entry for the date.
            // needAddCurrentDateData is also passed to the helper below.
            if (needAddCurrentDateData) {
                //進入初始預設

                dataPeriod = 0;
                dataLove = false;
                dataNote = "";
                dataMood = new JSONArray();
                dataBBT = "0";
                dataSymptom = new JSONArray();
                dataMedicine = new JSONArray();
                dataDiet = new JSONArray();
                dataBloodClot = new JSONArray();
                dataBloodColor = new JSONArray();
                dataOvuSymptoms = new JSONArray();
                dataCervicalMucus = new JSONArray();
                dataVaginal = new JSONArray();
                dataPregnancy = new JSONArray();
                dataBBTSource = "";
                dataPregnancyImg = "";


                //預先補上
                LHJsonTools.addDataToDateNoteJson(
                        dataPeriod,
                        dataLove,
                        dataNote,
                        LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime(),
                        dataMood.toString(),
                        dataBBT,
                        dataSymptom.toString(),
                        dataMedicine.toString(),
                        dataDiet.toString(),
                        dataBloodClot.toString(),
                        dataBloodColor.toString(),
                        dataOvuSymptoms.toString(),
                        dataCervicalMucus.toString(),
                        dataVaginal.toString(),
                        dataPregnancy.toString(),
                        dataBBTSource,
                        dataPregnancyImg,
                        requireActivity()
                );
            }

            // Both flags are cleared before asking the helper. mShowPeriodBtnArea can then only
            // become true through a callback this fragment receives from the helper.
            mShowPeriodBtnArea = false;
            mShowFertilityArea = false;


            // The same parse gives the storage key used by saveAllData and the dialogs.
            long selectTimeLong = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime();

            List<CalendarCycleItem> historyCycleObjList;
            // The cycles are parsed from the store into typed items for the helper. The helper's
            // index below selects the cycle used for the next calls.
            historyCycleObjList = new Gson().fromJson(LHJsonTools.getJsonObjFromSDFile("periodCycle").toString(),
                    new TypeToken<List<CalendarCycleItem>>() {}.getType());

            // The matching cycle provides three values through the two calls that follow this
            // line. getFlowLevel may replace dataPeriod with the flow implied by the cycle, using
            // the stored value and whether the note was new. getPeriodDayNumber gives the day
            // number shown in the period title.
            int cyclePeriodIndex = mCalendarPresenter.findPeriodIndex(historyCycleObjList, selectTimeLong);

            //取得這天狀態
            dataPeriod = mCalendarPresenter.getFlowLevel(historyCycleObjList.get(cyclePeriodIndex) , needAddCurrentDateData
                            , selectTimeLong , dataPeriod);

            //取得這天是第幾天流血
            inSelectFlowDay = mCalendarPresenter.getPeriodDayNumber(historyCycleObjList.get(cyclePeriodIndex) , selectTimeLong);





            // This is the value inFlowDay holds before updateDayStatuses. A helper callback may
            // overwrite it with its own flowDay.
            inFlowDay = mCalendarPresenter.getFlowDayNumber(historyCycleObjList.get(cyclePeriodIndex) , selectTimeLong);


            // mShowFertilityArea combines the selected day, the current time and the smart
            // presenter's predicted cycle length. The average cycle length, 28 by default, is the
            // presenter's fallback input.
            mShowFertilityArea = mCalendarPresenter.isInFerPeriod(
                    historyCycleObjList.get(cyclePeriodIndex) ,
                    selectTimeLong ,
                    System.currentTimeMillis() ,
                    mSmartCyclePresenter.getPredictedCycleLength(historyCycleObjList ,
                                    CacheTools.getAvgCycleDay(getActivity() , 28)));


            // Callbacks made during this call set setCycle, mCycleFlowDay, the selectDay* flags
            // and mShowPeriodBtnArea. Nothing below may run before it.
            mCalendarPresenter.updateDayStatuses(historyCycleObjList , selectTimeLong , inFlowDay);

            wLay_Btn_Period.setVisibility(View.VISIBLE);
            // The period row is editable only when mShowPeriodBtnArea is set. It then shows the
            // flow day label, the flow chip and the clot and colour rows; otherwise it shows the
            // disabled text and the hint.
            if ((mShowPeriodBtnArea) || (mShowFertilityArea && mShowPeriodBtnArea)) {
                wLay_Show_Period_Flow_Hint_Area.setVisibility(View.GONE);
                wLay_Btn_Period.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_click_ripple_eight_radius_white));
                // Example: inSelectFlowDay 3 shows the third-day label. Values outside 2 to 7 fall
                // back to the first-day label.
                setPeriodFlowDay(this.inSelectFlowDay);



                wTxt_Show_Period_Day.setAlpha(1.0f);

                // periodAreaInit also decides the clot and colour rows and clears their arrays
                // when the flow is 0.
                periodAreaInit(dataPeriod);

                wImg_Show_Period_Blood_Icon.setVisibility(View.VISIBLE);
            } else {
                // Disabled look: plain background, faded title with the disabled text, the hint
                // row shown, and the flow chip and icon hidden.
                wLay_Btn_Period.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_eight_radius_white_bk));
                wTxt_Show_Period_Day.setAlpha(0.35f);
                wTxt_Show_Period_Day.setText(getString(R.string.calendar_daily_period_disable));
                wLay_Show_Period_Flow_Hint_Area.setVisibility(View.VISIBLE);
                wLay_Show_Period_Flow_Contain.setVisibility(View.GONE);
                wImg_Show_Period_Blood_Icon.setVisibility(View.INVISIBLE);
            }


            // The report lookup matches by mThisDateStr, so the argument passed here has no effect
            // on which report is found.
            setResultArea(dateTitle);

            // The source row is hidden here and bbtAreaInit shows it again if the loaded reading
            // has a source.
            wLay_Btn_BBT_Source.setVisibility(View.GONE);

            bbtAreaInit();

            initLoveArea(dataLove);

            initMoodArea();

            // The note is shown in an editable field, and saveAllData reads it back from the
            // field, not from dataNote.
            wEdit_Note.setText(dataNote);

            initSymptomArea();

            initOvuSymptomsArea();

            initVaginalArea();

            initCervicalMucusArea();

            initMedicineArea();

            initDietArea();

            initPregnancyArea();


        } catch (Exception e) {
            // Any failure, for example an index from the helper that does not fit the cycle list,
            // is printed. The areas after the failing step are then left as they were.
            e.printStackTrace();
        }

    }


    //資料對應函數

    private void initOvuSymptomsArea(){

        // Redraws the ovulation sign chips: codes 1 to 7 and 99 have labels, other codes are
        // skipped. An empty or null array hides the area and shows the add icon.
        if(dataOvuSymptoms == null || dataOvuSymptoms.length() == 0){
            wLay_Show_Ovu_Symptoms_Data_Contain.setVisibility(View.GONE);

            wImg_Show_Ovu_Symptoms_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_add));
            wImg_Show_Ovu_Symptoms_Icon.setAlpha(1.0f);

        }else{
            wLay_Show_Ovu_Symptoms_Data_Contain.setVisibility(View.VISIBLE);

            wImg_Show_Ovu_Symptoms_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_arrow));
            wImg_Show_Ovu_Symptoms_Icon.setAlpha(0.5f);

            //顯示這些資料的動態區塊

            ArrayList<String> tempShowDataArr = new ArrayList<>();

            for(int idx = 0; idx<dataOvuSymptoms.length(); idx++){
                try {
                    switch (dataOvuSymptoms.getInt(idx)){
                        case 1:
                            tempShowDataArr.add(getString(R.string.calendar_daily_ovu_symptom_1));
                            break;
                        case 2:
                            tempShowDataArr.add(getString(R.string.calendar_daily_ovu_symptom_2));
                            break;
                        case 3:
                            tempShowDataArr.add(getString(R.string.calendar_daily_ovu_symptom_3));
                            break;
                        case 4:
                            tempShowDataArr.add(getString(R.string.calendar_daily_ovu_symptom_4));
                            break;
                        case 5:
                            tempShowDataArr.add(getString(R.string.calendar_daily_ovu_symptom_5));
                            break;
                        case 6:
                            tempShowDataArr.add(getString(R.string.calendar_daily_ovu_symptom_6));
                            break;
                        case 7:
                            tempShowDataArr.add(getString(R.string.calendar_daily_ovu_symptom_7));
                            break;
                        case 99:
                            tempShowDataArr.add(getString(R.string.calendar_daily_ovu_symptom_99));
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            autoUpdateDynamicArea(wLay_Show_Ovu_Symptoms_Data_Contain , tempShowDataArr);
        }
    }

    /**
     * Same pattern for the pregnancy answer: codes 1 to 3 have labels and others are skipped.
     */
    private void initPregnancyArea(){
        if(dataPregnancy == null || dataPregnancy.length() == 0){
            wLay_Show_Pregnancy_Data_Contain.setVisibility(View.GONE);

            wImg_Show_Pregnancy_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_add));
            wImg_Show_Pregnancy_Icon.setAlpha(1.0f);

        }else{
            wImg_Show_Pregnancy_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_arrow));
            wImg_Show_Pregnancy_Icon.setAlpha(0.5f);

            wLay_Show_Pregnancy_Data_Contain.setVisibility(View.VISIBLE);

            //顯示這些資料的動態區塊

            ArrayList<String> tempShowDataArr = new ArrayList<>();

            for(int idx = 0; idx<dataPregnancy.length(); idx++){
                try {
                    switch (dataPregnancy.getInt(idx)){
                        case 1:
                            tempShowDataArr.add(getString(R.string.calendar_daily_pregnancy_1));
                            break;
                        case 2:
                            tempShowDataArr.add(getString(R.string.calendar_daily_pregnancy_2));
                            break;
                        case 3:
                            tempShowDataArr.add(getString(R.string.calendar_daily_pregnancy_3));
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            autoUpdateDynamicArea(wLay_Show_Pregnancy_Data_Contain , tempShowDataArr);
        }
    }

    /**
     * Diet chips: codes 1 to 9 and 99 have labels and other codes are skipped. Chips follow the
     * order of the array, which the diet dialog writes in ascending code order.
     */
    private void initDietArea(){
        if(dataDiet == null || dataDiet.length() == 0){
            wLay_Show_Diet_Data_Contain.setVisibility(View.GONE);

            wImg_Show_Diet_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_add));
            wImg_Show_Diet_Icon.setAlpha(1.0f);

        }else{
            wLay_Show_Diet_Data_Contain.setVisibility(View.VISIBLE);

            wImg_Show_Diet_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_arrow));
            wImg_Show_Diet_Icon.setAlpha(0.5f);

            //顯示這些資料的動態區塊

            ArrayList<String> tempShowDataArr = new ArrayList<>();

            for(int idx = 0; idx<dataDiet.length(); idx++){
                try {
                    switch (dataDiet.getInt(idx)){
                        case 1:
                            tempShowDataArr.add(getString(R.string.calendar_daily_diet_1));
                            break;
                        case 2:
                            tempShowDataArr.add(getString(R.string.calendar_daily_diet_2));
                            break;
                        case 3:
                            tempShowDataArr.add(getString(R.string.calendar_daily_diet_3));
                            break;
                        case 4:
                            tempShowDataArr.add(getString(R.string.calendar_daily_diet_4));
                            break;
                        case 5:
                            tempShowDataArr.add(getString(R.string.calendar_daily_diet_5));
                            break;
                        case 6:
                            tempShowDataArr.add(getString(R.string.calendar_daily_diet_6));
                            break;
                        case 7:
                            tempShowDataArr.add(getString(R.string.calendar_daily_diet_7));
                            break;
                        case 8:
                            tempShowDataArr.add(getString(R.string.calendar_daily_diet_8));
                            break;
                        case 9:
                            tempShowDataArr.add(getString(R.string.calendar_daily_diet_9));
                            break;
                        case 99:
                            tempShowDataArr.add(getString(R.string.calendar_daily_diet_99));
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            autoUpdateDynamicArea(wLay_Show_Diet_Data_Contain , tempShowDataArr);
        }
    }

    /**
     * Medicine chips: codes 2 to 7 and 99 have labels; there is no label for 1, so a stored 1 is
     * skipped.
     */
    private void initMedicineArea(){
        if(dataMedicine == null || dataMedicine.length() == 0){
            wLay_Show_Medicine_Data_Contain.setVisibility(View.GONE);

            wImg_Show_Medicine_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_add));
            wImg_Show_Medicine_Icon.setAlpha(1.0f);

        }else{
            wLay_Show_Medicine_Data_Contain.setVisibility(View.VISIBLE);

            wImg_Show_Medicine_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_arrow));
            wImg_Show_Medicine_Icon.setAlpha(0.5f);

            //顯示這些資料的動態區塊

            ArrayList<String> tempShowDataArr = new ArrayList<>();

            for(int idx = 0; idx<dataMedicine.length(); idx++){
                try {
                    switch (dataMedicine.getInt(idx)){
                        case 2:
                            tempShowDataArr.add(getString(R.string.calendar_daily_medicine_2));
                            break;
                        case 3:
                            tempShowDataArr.add(getString(R.string.calendar_daily_medicine_3));
                            break;
                        case 4:
                            tempShowDataArr.add(getString(R.string.calendar_daily_medicine_4));
                            break;
                        case 5:
                            tempShowDataArr.add(getString(R.string.calendar_daily_medicine_5));
                            break;
                        case 6:
                            tempShowDataArr.add(getString(R.string.calendar_daily_medicine_6));
                            break;
                        case 7:
                            tempShowDataArr.add(getString(R.string.calendar_daily_medicine_7));
                            break;
                        case 99:
                            tempShowDataArr.add(getString(R.string.calendar_daily_medicine_99));
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            autoUpdateDynamicArea(wLay_Show_Medicine_Data_Contain , tempShowDataArr);
        }
    }

    /**
     * Mood chips: codes 1 to 7 have labels and other codes are skipped.
     */
    private void initMoodArea(){
        if(dataMood == null || dataMood.length() == 0){
            wLay_Show_Mood_Data_Contain.setVisibility(View.GONE);

            wImg_Show_Mood_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_add));
            wImg_Show_Mood_Icon.setAlpha(1.0f);

        }else{
            wLay_Show_Mood_Data_Contain.setVisibility(View.VISIBLE);

            wImg_Show_Mood_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_arrow));
            wImg_Show_Mood_Icon.setAlpha(0.5f);


            //顯示這些資料的動態區塊

            ArrayList<String> tempShowDataArr = new ArrayList<>();

            for(int idx = 0; idx<dataMood.length(); idx++){
                try {
                    switch (dataMood.getInt(idx)){
                        case 1:
                            tempShowDataArr.add(getString(R.string.calendar_mood_1));
                            break;
                        case 2:
                            tempShowDataArr.add(getString(R.string.calendar_mood_2));
                            break;
                        case 3:
                            tempShowDataArr.add(getString(R.string.calendar_mood_3));
                            break;
                        case 4:
                            tempShowDataArr.add(getString(R.string.calendar_mood_4));
                            break;
                        case 5:
                            tempShowDataArr.add(getString(R.string.calendar_mood_5));
                            break;
                        case 6:
                            tempShowDataArr.add(getString(R.string.calendar_mood_6));
                            break;
                        case 7:
                            tempShowDataArr.add(getString(R.string.calendar_mood_7));
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            autoUpdateDynamicArea(wLay_Show_Mood_Data_Contain , tempShowDataArr);
        }
    }

    /**
     * The sex row is always visible and shows exactly one chip, the yes label when the flag is
     * true and the no label otherwise.
     */
    private void initLoveArea(boolean inputDataLove){

        wLay_Show_Sex_Data_Contain.setVisibility(View.VISIBLE);

        ArrayList<String> tempShowDataArr = new ArrayList<>();
        if(inputDataLove){
            tempShowDataArr.add(getString(R.string.calendar_daily_intercourse_1));
        }else{
            tempShowDataArr.add(getString(R.string.calendar_daily_intercourse_2));
        }

        autoUpdateDynamicArea(wLay_Show_Sex_Data_Contain , tempShowDataArr);
    }

    /**
     * Creates both presenters with this fragment as their view and binds every widget to mView. It
     * must run before setViewValue, which reads the presenters and widgets while loading the day.
     */
    private void initView() {
        mCalendarPresenter = new CalendarCycleHelper(new CalendarDataModel(mContext), this);
        mSmartCyclePresenter = new SmartCyclePresenter(new CalendarDataModel(mContext), this);

        wLay_Btn_Back = mView.findViewById(R.id.home_calendar_select_day_lay_btn_back);

        wImg_Test_Result_Icon = mView.findViewById(R.id.home_calendar_select_day_img_test_record_icon);
        wTxt_Show_Title_Date = mView.findViewById(R.id.home_calendar_select_day_txt_show_date);
        wTxt_Show_Test_Result = mView.findViewById(R.id.home_calendar_select_day_txt_show_test_record_result);
        wTxt_Show_Period_Day = mView.findViewById(R.id.home_calendar_select_day_txt_show_period_day);

        // This and the period hint link below are the two underlined "more" links. setViewValue
        // sets their text and mNormalClickListener opens their hint dialogs.
        wTxt_Btn_Cervical_Mucus_More = mView.findViewById(R.id.home_calendar_select_day_txt_cervical_mucus_more); // 宮頸黏液狀況詳解
        wTxt_Btn_Period_Hint_More = mView.findViewById(R.id.home_calendar_select_day_txt_period_hint_more); // 月經提醒更多說明

        wLay_Show_Period_Flow_Hint_Area = mView.findViewById(R.id.home_calendar_select_day_lay_input_period_hint_area);

        wLay_Show_Period_Flow_Contain = mView.findViewById(R.id.home_calendar_select_day_lay_period_day_flow_contain);
        wLay_Show_Period_Blood_Clot_Contain = mView.findViewById(R.id.home_calendar_select_day_lay_period_blood_clot_contain);
        wLay_Show_Period_Blood_Color_Contain = mView.findViewById(R.id.home_calendar_select_day_lay_period_blood_color_contain);
        wLay_Show_BBT_Data_Contain = mView.findViewById(R.id.home_calendar_select_day_lay_bbt_contain);
        wLay_Show_Sex_Data_Contain = mView.findViewById(R.id.home_calendar_select_day_lay_sex_contain);
        wLay_Show_Mood_Data_Contain = mView.findViewById(R.id.home_calendar_select_day_lay_mood_contain);
        wLay_Show_Symptoms_Data_Contain = mView.findViewById(R.id.home_calendar_select_day_lay_symptoms_contain);
        wLay_Show_Medicine_Data_Contain = mView.findViewById(R.id.home_calendar_select_day_lay_medicine_contain);
        wLay_Show_Diet_Data_Contain = mView.findViewById(R.id.home_calendar_select_day_lay_diet_contain);
        wLay_Show_Ovu_Symptoms_Data_Contain = mView.findViewById(R.id.home_calendar_select_day_lay_ovu_symptoms_contain);
        wLay_Show_Cervical_Mucus_Data_Contain = mView.findViewById(R.id.home_calendar_select_day_lay_cervical_mucus_contain);
        wLay_Show_Vaginal_Data_Contain = mView.findViewById(R.id.home_calendar_select_day_lay_vaginal_contain);
        wLay_Show_Pregnancy_Data_Contain = mView.findViewById(R.id.home_calendar_select_day_lay_pregnancy_contain);

        wEdit_Note = mView.findViewById(R.id.home_calendar_select_day_note_edit_note);

        wLay_Btn_Test_Record = mView.findViewById(R.id.home_calendar_select_day_lay_btn_test_record);
        wLay_Btn_Period = mView.findViewById(R.id.home_calendar_select_day_lay_btn_period);
        wLay_Btn_Period_Blood_Clot = mView.findViewById(R.id.home_calendar_select_day_lay_btn_period_blood_clot);
        wLay_Btn_Period_Blood_Color = mView.findViewById(R.id.home_calendar_select_day_lay_btn_period_blood_color);

        wLay_Btn_BBT = mView.findViewById(R.id.home_calendar_select_day_lay_btn_bbt);
        wLay_Btn_BBT_Source = mView.findViewById(R.id.home_calendar_select_day_lay_btn_bbt_source);
        wTxt_Btn_BBT_Source = mView.findViewById(R.id.txt_select_day_lay_btn_bbt_source);
        wLay_Btn_Select_Sex = mView.findViewById(R.id.home_calendar_select_day_lay_btn_sex);
        wLay_Btn_Select_Mood = mView.findViewById(R.id.home_calendar_select_day_lay_btn_mood);
        wLay_Btn_Select_Symptoms = mView.findViewById(R.id.home_calendar_select_day_lay_btn_symptoms);
        wLay_Btn_Select_Medicine = mView.findViewById(R.id.home_calendar_select_day_lay_btn_medicine);
        wLay_Btn_Select_Diet = mView.findViewById(R.id.home_calendar_select_day_lay_btn_diet);
        wLay_Btn_Select_Ovu_Symptoms = mView.findViewById(R.id.home_calendar_select_day_lay_btn_ovu_symptoms);
        wLay_Btn_Select_Cervical_Mucus = mView.findViewById(R.id.home_calendar_select_day_lay_btn_cervical_mucus);
        wLay_Btn_Vaginal = mView.findViewById(R.id.home_calendar_select_day_lay_btn_vaginal);
        wLay_Btn_Select_Pregnancy = mView.findViewById(R.id.home_calendar_select_day_lay_btn_pregnancy);

        wLay_Loading_Area = mView.findViewById(R.id.home_calendar_select_day_lay_loading_area);
        wImg_Show_Period_Blood_Icon = mView.findViewById(R.id.home_calendar_select_day_img_period_day_flow);

        wImg_Show_BBT_Icon = mView.findViewById(R.id.home_calendar_select_day_bbt_status_icon);
        wImg_Show_Mood_Icon = mView.findViewById(R.id.home_calendar_select_day_mood_status_icon);
        wImg_Show_Symptoms_Icon = mView.findViewById(R.id.home_calendar_select_day_symptoms_status_icon);
        wImg_Show_Medicine_Icon = mView.findViewById(R.id.home_calendar_select_day_medicine_status_icon);
        wImg_Show_Diet_Icon = mView.findViewById(R.id.home_calendar_select_day_diet_status_icon);
        wImg_Show_Period_Blood_Clot_Icon = mView.findViewById(R.id.home_calendar_select_day_period_blood_clot_status_icon);
        wImg_Show_Period_Blood_Color_Icon = mView.findViewById(R.id.home_calendar_select_day_period_blood_color_status_icon);
        wImg_Show_Ovu_Symptoms_Icon = mView.findViewById(R.id.home_calendar_select_day_ovu_symptoms_status_icon);
        wImg_Show_Cervical_Mucus_Icon = mView.findViewById(R.id.home_calendar_select_day_cervical_mucus_status_icon);
        wImg_Show_Vaginal_Icon = mView.findViewById(R.id.home_calendar_select_day_vaginal_status_icon);
        wImg_Show_Pregnancy_Icon = mView.findViewById(R.id.home_calendar_select_day_pregnancy_status_icon);
    }

    /**
     * Shows the flow chip for the given code, then updates the clot and colour rows for the same
     * code. The radio dialog and initDataToView both call it after dataPeriod changes.
     */
    private void periodAreaInit(int topPic) {
        wLay_Show_Period_Flow_Contain.setVisibility(View.VISIBLE);
        ArrayList<String> dataArray = new ArrayList<>();
        switch (topPic) {
            case 0:
            default:
                dataArray.add(getString(R.string.calendar_period_no_period));
                break;
            case 1:
                dataArray.add(getString(R.string.calendar_period_spot));
                break;
            case 2:
                dataArray.add(getString(R.string.calendar_period_light));
                break;
            case 3:
                dataArray.add(getString(R.string.calendar_period_medium));
                break;
            case 4:
                dataArray.add(getString(R.string.calendar_period_heavy));
                break;
        }
        autoUpdateDynamicArea(wLay_Show_Period_Flow_Contain, dataArray);
        // These two calls clear dataBloodClot and dataBloodColor when the flow is 0. Choosing "no
        // period" therefore discards any clot or colour already chosen for the day.
        periodBloodClotAreaInit(topPic);
        periodBloodColorAreaInit(topPic);
    }

    /**
     * With flow 0 the clot row is hidden and the clot data is reset. Otherwise the row is shown
     * with a chip for the first code, or with the add icon when there is none.
     */
    private void periodBloodClotAreaInit(int topPic) {
        if (topPic == 0) {
            dataBloodClot = new JSONArray();
            wLay_Btn_Period_Blood_Clot.setVisibility(View.GONE);
        } else {
            wLay_Btn_Period_Blood_Clot.setVisibility(View.VISIBLE);
            if (dataBloodClot != null && dataBloodClot.length() != 0) {
                wLay_Show_Period_Blood_Clot_Contain.setVisibility(View.VISIBLE);
                wImg_Show_Period_Blood_Clot_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_arrow));
                wImg_Show_Period_Blood_Clot_Icon.setAlpha(0.5f);
                ArrayList<String> dataArray = new ArrayList<>();
                try {
                    // Only codes 1 and 2 have labels. A non-integer element falls into the catch,
                    // which shows the first label instead.
                    switch (dataBloodClot.getInt(0)) {
                        case 1:
                            dataArray.add(getString(R.string.calendar_daily_blood_clot_1));
                            break;
                        case 2:
                            dataArray.add(getString(R.string.calendar_daily_blood_clot_2));
                            break;
                    }
                    autoUpdateDynamicArea(wLay_Show_Period_Blood_Clot_Contain, dataArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    dataArray.add(getString(R.string.calendar_daily_blood_clot_1));
                    autoUpdateDynamicArea(wLay_Show_Period_Blood_Clot_Contain, dataArray);
                }
            } else {
                wLay_Show_Period_Blood_Clot_Contain.setVisibility(View.GONE);
                wImg_Show_Period_Blood_Clot_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_add));
                wImg_Show_Period_Blood_Clot_Icon.setAlpha(1f);
            }
        }
    }

    /**
     * Same rules as the clot row, for colour codes 1 to 5. A non-integer element shows the first
     * colour label.
     */
    private void periodBloodColorAreaInit(int topPic) {
        if (topPic == 0) {
            dataBloodColor = new JSONArray();
            wLay_Btn_Period_Blood_Color.setVisibility(View.GONE);
        } else {
            wLay_Btn_Period_Blood_Color.setVisibility(View.VISIBLE);
            if (dataBloodColor != null && dataBloodColor.length() != 0) {
                wLay_Show_Period_Blood_Color_Contain.setVisibility(View.VISIBLE);
                wImg_Show_Period_Blood_Color_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_arrow));
                wImg_Show_Period_Blood_Color_Icon.setAlpha(0.5f);
                ArrayList<String> dataArray = new ArrayList<>();
                try {
                    switch (dataBloodColor.getInt(0)) {
                        case 1:
                            dataArray.add(getString(R.string.calendar_daily_blood_color_1));
                            break;
                        case 2:
                            dataArray.add(getString(R.string.calendar_daily_blood_color_2));
                            break;
                        case 3:
                            dataArray.add(getString(R.string.calendar_daily_blood_color_3));
                            break;
                        case 4:
                            dataArray.add(getString(R.string.calendar_daily_blood_color_4));
                            break;
                        case 5:
                            dataArray.add(getString(R.string.calendar_daily_blood_color_5));
                            break;
                    }
                    autoUpdateDynamicArea(wLay_Show_Period_Blood_Color_Contain, dataArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    dataArray.add(getString(R.string.calendar_daily_blood_color_1));
                    autoUpdateDynamicArea(wLay_Show_Period_Blood_Color_Contain, dataArray);
                }
            } else {
                wLay_Show_Period_Blood_Color_Contain.setVisibility(View.GONE);
                wImg_Show_Period_Blood_Color_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_add));
                wImg_Show_Period_Blood_Color_Icon.setAlpha(1f);
            }
        }
    }

    /**
     * Symptom chips: codes 1 to 9 and 99 have labels and other codes are skipped. Chip order
     * follows the array, where the symptom dialog puts code 2 first when checked.
     */
    private void initSymptomArea() {
        if (dataSymptom == null || dataSymptom.length() == 0) {
            wLay_Show_Symptoms_Data_Contain.setVisibility(View.GONE);
            wImg_Show_Symptoms_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_add));
            wImg_Show_Symptoms_Icon.setAlpha(1f);
        } else {
            wLay_Show_Symptoms_Data_Contain.setVisibility(View.VISIBLE);
            wImg_Show_Symptoms_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_arrow));
            wImg_Show_Symptoms_Icon.setAlpha(0.5f);

            ArrayList<String> dataArray = new ArrayList<>();
            for (int i = 0; i < dataSymptom.length(); ++i) {
                try {
                    switch (dataSymptom.getInt(i)) {
                        case 1:
                            dataArray.add(getString(R.string.calendar_daily_ache_1));
                            break;
                        case 2:
                            dataArray.add(getString(R.string.calendar_daily_ache_2));
                            break;
                        case 3:
                            dataArray.add(getString(R.string.calendar_daily_ache_3));
                            break;
                        case 4:
                            dataArray.add(getString(R.string.calendar_daily_ache_4));
                            break;
                        case 5:
                            dataArray.add(getString(R.string.calendar_daily_ache_5));
                            break;
                        case 6:
                            dataArray.add(getString(R.string.calendar_daily_ache_6));
                            break;
                        case 7:
                            dataArray.add(getString(R.string.calendar_daily_ache_7));
                            break;
                        case 8:
                            dataArray.add(getString(R.string.calendar_daily_ache_8));
                            break;
                        case 9:
                            dataArray.add(getString(R.string.calendar_daily_ache_9));
                            break;
                        case 99:
                            dataArray.add(getString(R.string.calendar_daily_ache_99));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            autoUpdateDynamicArea(wLay_Show_Symptoms_Data_Contain, dataArray);
        }
    }

    /**
     * Vaginal sign chips: codes 1 to 8 have labels and other codes are skipped.
     */
    private void initVaginalArea() {
        if (dataVaginal == null || dataVaginal.length() == 0) {
            wLay_Show_Vaginal_Data_Contain.setVisibility(View.GONE);
            wImg_Show_Vaginal_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_add));
            wImg_Show_Vaginal_Icon.setAlpha(1f);
        } else {
            wLay_Show_Vaginal_Data_Contain.setVisibility(View.VISIBLE);
            wImg_Show_Vaginal_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_arrow));
            wImg_Show_Vaginal_Icon.setAlpha(0.5f);
            ArrayList<String> dataArray = new ArrayList<>();
            for (int i = 0; i < dataVaginal.length(); ++i) {
                try {
                    switch (dataVaginal.getInt(i)) {
                        case 1:
                            dataArray.add(getString(R.string.calendar_daily_vaginal_1));
                            break;
                        case 2:
                            dataArray.add(getString(R.string.calendar_daily_vaginal_2));
                            break;
                        case 3:
                            dataArray.add(getString(R.string.calendar_daily_vaginal_3));
                            break;
                        case 4:
                            dataArray.add(getString(R.string.calendar_daily_vaginal_4));
                            break;
                        case 5:
                            dataArray.add(getString(R.string.calendar_daily_vaginal_5));
                            break;
                        case 6:
                            dataArray.add(getString(R.string.calendar_daily_vaginal_6));
                            break;
                        case 7:
                            dataArray.add(getString(R.string.calendar_daily_vaginal_7));
                            break;
                        case 8:
                            dataArray.add(getString(R.string.calendar_daily_vaginal_8));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            autoUpdateDynamicArea(wLay_Show_Vaginal_Data_Contain, dataArray);
        }
    }

    /**
     * Maps a flow day number to its label. Days 2 to 7 have their own labels; 1 and every other
     * value, including 0 and anything above 7, use the first-day label. The cast to int happens
     * before the switch.
     */
    private void setPeriodFlowDay(long periodCycleDay) {
        String showPeriodDay = "";
        switch ((int) periodCycleDay) {
            case 1:
            default:
                showPeriodDay += getString(R.string.calendar_st_day_one);
                break;
            case 2:
                showPeriodDay += getString(R.string.calendar_st_day_two);
                break;
            case 3:
                showPeriodDay += getString(R.string.calendar_st_day_three);
                break;
            case 4:
                showPeriodDay += getString(R.string.calendar_st_day_four);
                break;
            case 5:
                showPeriodDay += getString(R.string.calendar_st_day_five);
                break;
            case 6:
                showPeriodDay += getString(R.string.calendar_st_day_six);
                break;
            case 7:
                showPeriodDay += getString(R.string.calendar_st_day_seven);
                break;
        }
        wTxt_Show_Period_Day.setText(showPeriodDay);
    }

    /**
     * Keeps one box exclusive. Clicking the exclusive box clears every other checked box. Clicking
     * any other box clears the exclusive one. Example with box 1 exclusive: clicking box 3
     * unchecks box 1, and clicking box 1 afterwards unchecks box 3.
     */
    private void setCheckListXOR(AppCompatCheckBox clickCheck, AppCompatCheckBox activeCheck, ArrayList<AppCompatCheckBox> checks) {
        if (clickCheck == activeCheck) {
            for (AppCompatCheckBox iCheck : checks) {
                if (iCheck != activeCheck) {
                    if (iCheck.isChecked()) {
                        iCheck.setChecked(false);
                    }
                }
            }
        } else {
            activeCheck.setChecked(false);
        }
    }

    /**
     * Finds the test report for this date in the "report" store and shows its level in the test
     * row. Level 2 shows the high label and icon, 3 the peak ones, and any other non-zero level
     * the low ones. Level 0 hides the row.
     */
    private void setResultArea(String sDate) {
        try {
            JSONArray mArray = LHJsonTools.getJsonObjFromSDFile("report");
            // The scan runs from the end of the array, so when several reports share the day, the
            // one stored last wins.
            for (int i = mArray.length() - 1; i >= 0; i--) {
                JSONObject mJSON2 = new JSONObject(mArray.get(i).toString());
                String time = LHUtils.mCalendarTimeToStrTitle.format(mJSON2.getLong("createTime"));
                if (mThisDateStr.equals(time)) {
                    mResultLevel = mJSON2.getInt("modifyStatus");
                    mResultTime = mJSON2.getLong("createTime");
                    mG_Ratio = (float) mJSON2.getDouble("gRatio");

                    break;
                }
            }
            // mResultLevel starts at 0, so a day with no matching report keeps the row hidden.
            if (mResultLevel != 0) {
                String mTempString;
                Drawable mIcon;
                switch (mResultLevel) {
                    case 2:
                        mTempString = getString(R.string.calendar_txt_high);
                        mIcon = ContextCompat.getDrawable(mContext, R.drawable.icon_new_high);
                        break;
                    case 3:
                        mTempString = getString(R.string.calendar_txt_peak);
                        mIcon = ContextCompat.getDrawable(mContext, R.drawable.icon_new_peak);
                        break;
                    default:
                        mTempString = getString(R.string.calendar_txt_low);
                        mIcon = ContextCompat.getDrawable(mContext, R.drawable.icon_new_low);
                        break;
                }

                wLay_Btn_Test_Record.setVisibility(View.VISIBLE);
                wImg_Test_Result_Icon.setBackground(mIcon);
                wTxt_Show_Test_Result.setText(mTempString);
            } else {
                wLay_Btn_Test_Record.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the date from the "year", "month" and "day" arguments and sets mThisDateStr, isToday
     * and the title. It must run before initDataToView, which keys everything on mThisDateStr.
     */
    private void setTitleDay() {
        int mChooseYear = getArguments().getInt("year");
        int mChooseMonth = getArguments().getInt("month");
        int mChooseDay = getArguments().getInt("day");

        // Read here so that onResume, which runs after onViewCreated, can replay the action.
        mOpenDialog = getArguments().getString("OpenDialog", "");

        // The parts are joined unpadded with hyphens and parsed with the settings formatter.
        // Reformatting with the title formatter gives the same string form that stored timestamps
        // produce.
        mThisDateStr = mChooseYear + "-" + mChooseMonth + "-" + mChooseDay;

        try {
            Date mDate = LHUtils.mCalendarSettingStrToTime.parse(mThisDateStr);
            mThisDateStr = LHUtils.mCalendarTimeToStrTitle.format(mDate.getTime());
            Date mTodayDate = new Date();
            String todayStr = LHUtils.mCalendarTimeToStrTitle.format(mTodayDate.getTime());
            // Today is decided by comparing day strings, so any time on the current day counts.
            isToday = mThisDateStr.equals(todayStr);
            // If parsing fails, the exception is printed and mThisDateStr keeps the unparsed
            // hyphen form. The later date lookups then match nothing.
            wTxt_Show_Title_Date.setText(LHUtils.sGetDefaultDate(getActivity(), mDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Navigation and hint views use the normal listener; all data rows use the select listener,
     * which opens their dialogs.
     */
    private void setViewListener() {
        wLay_Btn_Back.setOnClickListener(mNormalClickListener);
        wLay_Btn_Test_Record.setOnClickListener(mNormalClickListener);
        wTxt_Btn_Cervical_Mucus_More.setOnClickListener(mNormalClickListener);
        wTxt_Btn_Period_Hint_More.setOnClickListener(mNormalClickListener);
        wLay_Btn_BBT.setOnClickListener(mSelectClickListener);
        wLay_Btn_Select_Sex.setOnClickListener(mSelectClickListener);
        wLay_Btn_Select_Mood.setOnClickListener(mSelectClickListener);
        wLay_Btn_Select_Symptoms.setOnClickListener(mSelectClickListener);
        wLay_Btn_Select_Medicine.setOnClickListener(mSelectClickListener);
        wLay_Btn_Select_Diet.setOnClickListener(mSelectClickListener);
        wLay_Btn_Select_Ovu_Symptoms.setOnClickListener(mSelectClickListener);
        wLay_Btn_Select_Cervical_Mucus.setOnClickListener(mSelectClickListener);
        wLay_Btn_Vaginal.setOnClickListener(mSelectClickListener);
        wLay_Btn_Select_Pregnancy.setOnClickListener(mSelectClickListener);
        wLay_Btn_Period.setOnClickListener(mSelectClickListener);
        wLay_Btn_Period_Blood_Clot.setOnClickListener(mSelectClickListener);
        wLay_Btn_Period_Blood_Color.setOnClickListener(mSelectClickListener);
    }

    /**
     * Sets the link text, then the date, then loads the day. The order matters because
     * initDataToView needs the date from setTitleDay.
     */
    private void setViewValue() {
        String mHintHtmlString = getString(R.string.calendar_daily_cervical_mucus_btn_more);
        SpannableString mHintSpan = new SpannableString(mHintHtmlString);
        // The underline spans the whole string, and the same spannable is reused for both "more"
        // links, so they look alike.
        mHintSpan.setSpan(new UnderlineSpan(), 0, mHintHtmlString.length(), 0);
        wTxt_Btn_Cervical_Mucus_More.setText(mHintSpan);
        wTxt_Btn_Period_Hint_More.setText(mHintSpan);

        setTitleDay();

        initDataToView();
    }



    /**
     * Information-only dialog. The button just dismisses it, and nothing is stored.
     */
    private void showCervicalMucusHintDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_show_cervical_mucus_hint_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button mBtnNext = mDialog.findViewById(R.id.custom_show_cervical_mucus_btn_understand);
        mBtnNext.setOnClickListener(new ViewClick() {
            @Override
            protected void CustomOnClick(View view) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.show();
    }

    /**
     * Multi-choice diet dialog. Stored codes are checked first; on store the array is rebuilt from
     * the boxes in ascending code order (1 to 9, then 99) and the area is redrawn. Any click on
     * the button closes the dialog.
     */
    private void showDietDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_diet_checkbox_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button mBtnStore = mDialog.findViewById(R.id.custom_set_diet_btn_store);
        final AppCompatCheckBox mCheckBox1 = mDialog.findViewById(R.id.custom_set_diet_checkbox_1);
        final AppCompatCheckBox mCheckBox2 = mDialog.findViewById(R.id.custom_set_diet_checkbox_2);
        final AppCompatCheckBox mCheckBox3 = mDialog.findViewById(R.id.custom_set_diet_checkbox_3);
        final AppCompatCheckBox mCheckBox4 = mDialog.findViewById(R.id.custom_set_diet_checkbox_4);
        final AppCompatCheckBox mCheckBox5 = mDialog.findViewById(R.id.custom_set_diet_checkbox_5);
        final AppCompatCheckBox mCheckBox6 = mDialog.findViewById(R.id.custom_set_diet_checkbox_6);
        final AppCompatCheckBox mCheckBox7 = mDialog.findViewById(R.id.custom_set_diet_checkbox_7);
        final AppCompatCheckBox mCheckBox8 = mDialog.findViewById(R.id.custom_set_diet_checkbox_8);
        final AppCompatCheckBox mCheckBox9 = mDialog.findViewById(R.id.custom_set_diet_checkbox_9);
        final AppCompatCheckBox mCheckBox99 = mDialog.findViewById(R.id.custom_set_diet_checkbox_99);
        // Each stored code checks its box. Unknown codes and non-integer elements are ignored.
        if (dataDiet != null) {
            for (int i = 0; i < dataDiet.length(); i++) {
                try {
                    int mType = dataDiet.getInt(i);

                    switch (mType) {
                        case 1:
                            mCheckBox1.setChecked(true);
                            break;
                        case 2:
                            mCheckBox2.setChecked(true);
                            break;
                        case 3:
                            mCheckBox3.setChecked(true);
                            break;
                        case 4:
                            mCheckBox4.setChecked(true);
                            break;
                        case 5:
                            mCheckBox5.setChecked(true);
                            break;
                        case 6:
                            mCheckBox6.setChecked(true);
                            break;
                        case 7:
                            mCheckBox7.setChecked(true);
                            break;
                        case 8:
                            mCheckBox8.setChecked(true);
                            break;
                        case 9:
                            mCheckBox9.setChecked(true);
                            break;
                        case 99:
                            mCheckBox99.setChecked(true);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mBtnStore.setOnClickListener(new ViewClick(10L) {
            @Override
            protected void CustomOnClick(View clickedView) {
                if (clickedView.getId() == R.id.custom_set_diet_btn_store) {
                    // A fresh array is built, so unchecked boxes drop out rather than keeping old
                    // codes.
                    dataDiet = new JSONArray();
                    if (mCheckBox1.isChecked())
                        dataDiet.put(1);
                    if (mCheckBox2.isChecked())
                        dataDiet.put(2);
                    if (mCheckBox3.isChecked())
                        dataDiet.put(3);
                    if (mCheckBox4.isChecked())
                        dataDiet.put(4);
                    if (mCheckBox5.isChecked())
                        dataDiet.put(5);
                    if (mCheckBox6.isChecked())
                        dataDiet.put(6);
                    if (mCheckBox7.isChecked())
                        dataDiet.put(7);
                    if (mCheckBox8.isChecked())
                        dataDiet.put(8);
                    if (mCheckBox9.isChecked())
                        dataDiet.put(9);
                    if (mCheckBox99.isChecked())
                        dataDiet.put(99);

                    initDietArea();
                }

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.show();
    }

    /**
     * Multi-choice medicine dialog in which code 2 is exclusive. The boxes are held in a list and
     * share one listener that either stores or enforces exclusivity.
     */
    private void showMedicineDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_medicine_checkbox_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button mBtnStore = mDialog.findViewById(R.id.custom_set_medicine_btn_store);

        // Box at index i holds medicine type i + 2; the last box holds type 99
        final ArrayList<AppCompatCheckBox> mCheckBoxList = new ArrayList<>();
        mCheckBoxList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_medicine_checkbox_2));
        mCheckBoxList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_medicine_checkbox_3));
        mCheckBoxList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_medicine_checkbox_4));
        mCheckBoxList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_medicine_checkbox_5));
        mCheckBoxList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_medicine_checkbox_6));
        mCheckBoxList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_medicine_checkbox_7));
        mCheckBoxList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_medicine_checkbox_99));

        if (dataMedicine != null) {
            for (int i = 0; i < dataMedicine.length(); i++) {
                try {
                    // When code 2 is stored, its box is checked, the others are cleared and the
                    // loop stops. Codes later in the array are ignored.
                    if (dataMedicine.getInt(i) == 2) {
                        mCheckBoxList.get(0).setChecked(true);
                        setCheckListXOR(mCheckBoxList.get(0), mCheckBoxList.get(0), mCheckBoxList);
                        break;
                    }

                    if (dataMedicine.getInt(i) == 99) {
                        mCheckBoxList.get(mCheckBoxList.size() - 1).setChecked(true);
                    } else {
                        // Other codes map to list index code - 2. Example: code 5 checks the box
                        // at index 3.
                        mCheckBoxList.get(dataMedicine.getInt(i) - 2).setChecked(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        ViewClick mListener = new ViewClick(10L) {
            @Override
            protected void CustomOnClick(View clickedView) {
                if (clickedView.getId() == R.id.custom_set_medicine_btn_store) {

                    dataMedicine = new JSONArray();
                    // All boxes except the last write index + 2; the last box writes 99. Example:
                    // boxes at index 1 and 4 checked give [3, 6].
                    for (int i = 0; i < mCheckBoxList.size() - 1; i++) {
                        if (mCheckBoxList.get(i).isChecked())
                            dataMedicine.put(i + 2);
                    }

                    if (mCheckBoxList.get(mCheckBoxList.size() - 1).isChecked())
                        dataMedicine.put(99);

                    initMedicineArea();

                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                } else {
                    // Any box click goes to setCheckListXOR with the code-2 box as the exclusive
                    // one, keeping it apart from the rest.
                    setCheckListXOR((AppCompatCheckBox) clickedView, mCheckBoxList.get(0), mCheckBoxList);
                }
            }
        };

        mBtnStore.setOnClickListener(mListener);

        for (AppCompatCheckBox checkBox : mCheckBoxList)
            checkBox.setOnClickListener(mListener);

        mDialog.show();
    }

    /**
     * Information-only dialog about period entry; its button just dismisses it.
     */
    private void showPeriodHintDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_show_period_hint_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button mBtnNext = mDialog.findViewById(R.id.custom_show_period_hint_btn_understand);
        mBtnNext.setOnClickListener(new ViewClick() {
            @Override
            protected void CustomOnClick(View view) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.show();
    }

    /**
     * Single-choice cervical mucus dialog. The stored code selects its radio button and the store
     * button writes the checked one back.
     */
    private void showSelectCervicalMucusDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_cervical_mucus_radio_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button mBtnStore = mDialog.findViewById(R.id.custom_set_cervical_mucus_btn_store);

        final RadioGroup radioGroup = mDialog.findViewById(R.id.custom_set_cervical_mucus_radio_group);

        if (dataCervicalMucus != null && dataCervicalMucus.length() > 0) {
            try {
                // The radio child index is code - 1, so the layout's child order must match codes
                // 1 to 5. A bad code or index falls back to the first child.
                AppCompatRadioButton mTempRadioBtn = (AppCompatRadioButton) radioGroup.getChildAt(dataCervicalMucus.getInt(0) - 1);
                mTempRadioBtn.setChecked(true);
            } catch (Exception e) {
                e.printStackTrace();
                AppCompatRadioButton mTempRadioBtn = (AppCompatRadioButton) radioGroup.getChildAt(0);
                mTempRadioBtn.setChecked(true);
            }
        }

        mBtnStore.setOnClickListener(new ViewClick(10L) {
            @Override
            protected void CustomOnClick(View clickedView) {
                if (clickedView.getId() == R.id.custom_set_cervical_mucus_btn_store) {
                    // With no radio checked, the switch adds nothing. The array stays empty and
                    // the area is hidden.
                    dataCervicalMucus = new JSONArray();

                    int radioPosition = radioGroup.getCheckedRadioButtonId();

                    switch (radioPosition) {
                        case R.id.custom_set_cervical_mucus_radio_btn_1:
                            dataCervicalMucus.put(1);
                            break;
                        case R.id.custom_set_cervical_mucus_radio_btn_2:
                            dataCervicalMucus.put(2);
                            break;
                        case R.id.custom_set_cervical_mucus_radio_btn_3:
                            dataCervicalMucus.put(3);
                            break;
                        case R.id.custom_set_cervical_mucus_radio_btn_4:
                            dataCervicalMucus.put(4);
                            break;
                        case R.id.custom_set_cervical_mucus_radio_btn_5:
                            dataCervicalMucus.put(5);
                            break;
                    }

                    initCervicalMucusArea();
                }

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.show();
    }

    /**
     * Multi-choice mood dialog for codes 1 to 7. Stored codes are checked first, and on store the
     * array is rebuilt in ascending order and redrawn.
     */
    private void showSelectMoodDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_mood_checkbox_dialog);

        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btn_store = mDialog.findViewById(R.id.custom_set_mood_btn_store);
        AppCompatCheckBox check1 = mDialog.findViewById(R.id.custom_set_mood_checkbox_1);
        AppCompatCheckBox check2 = mDialog.findViewById(R.id.custom_set_mood_checkbox_2);
        AppCompatCheckBox check3 = mDialog.findViewById(R.id.custom_set_mood_checkbox_3);
        AppCompatCheckBox check4 = mDialog.findViewById(R.id.custom_set_mood_checkbox_4);
        AppCompatCheckBox check5 = mDialog.findViewById(R.id.custom_set_mood_checkbox_5);
        AppCompatCheckBox check6 = mDialog.findViewById(R.id.custom_set_mood_checkbox_6);
        AppCompatCheckBox check7 = mDialog.findViewById(R.id.custom_set_mood_checkbox_7);

        if (dataMood != null) {
            for (int i = 0; i < dataMood.length(); i++) {
                try {
                    switch (dataMood.getInt(i)) {
                        case 1:
                            check1.setChecked(true);
                            break;
                        case 2:
                            check2.setChecked(true);
                            break;
                        case 3:
                            check3.setChecked(true);
                            break;
                        case 4:
                            check4.setChecked(true);
                            break;
                        case 5:
                            check5.setChecked(true);
                            break;
                        case 6:
                            check6.setChecked(true);
                            break;
                        case 7:
                            check7.setChecked(true);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The store handler rebuilds dataMood only when the clicked view is the store button. The
        // dialog is closed either way.
        btn_store.setOnClickListener(new ViewClick(500L) {
            @Override
            protected void CustomOnClick(View v) {
                if (v.getId() == R.id.custom_set_mood_btn_store) {
                    dataMood = new JSONArray();

                    if(check1.isChecked()) dataMood.put(1);
                    if(check2.isChecked()) dataMood.put(2);
                    if(check3.isChecked()) dataMood.put(3);
                    if(check4.isChecked()) dataMood.put(4);
                    if(check5.isChecked()) dataMood.put(5);
                    if(check6.isChecked()) dataMood.put(6);
                    if(check7.isChecked()) dataMood.put(7);

                    initMoodArea();
                }

                if(mDialog != null && mDialog.isShowing()){ mDialog.dismiss(); }
            }
        });

        mDialog.show();
    }

    /**
     * Multi-choice ovulation sign dialog in which code 1 is exclusive. Box i stands for code i +
     * 1, and the last box stands for 99.
     */
    private void showSelectOvuSymptomsDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_ovu_symptoms_checkbox_dialog);

        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ArrayList<AppCompatCheckBox> checkBoxList = new ArrayList<>();
        Button btn_store = mDialog.findViewById(R.id.custom_set_ovu_symptoms_btn_store);
        checkBoxList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_ovu_symptoms_checkbox_1));
        checkBoxList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_ovu_symptoms_checkbox_2));
        checkBoxList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_ovu_symptoms_checkbox_3));
        checkBoxList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_ovu_symptoms_checkbox_4));
        checkBoxList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_ovu_symptoms_checkbox_5));
        checkBoxList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_ovu_symptoms_checkbox_6));
        checkBoxList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_ovu_symptoms_checkbox_7));
        checkBoxList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_ovu_symptoms_checkbox_99));

        for (int i = 0; i < dataOvuSymptoms.length(); i++) {
            try {
                // A stored 1 checks the first box, clears the rest and ends the loop. Codes after
                // it are not applied.
                if(dataOvuSymptoms.getInt(i) == 1){
                    checkBoxList.get(0).setChecked(true);
                    setCheckListXOR(checkBoxList.get(0), checkBoxList.get(0), checkBoxList);
                    break;
                }
                // code 99 belongs to the last check box, the others to their position
                AppCompatCheckBox tmpCheckBox = (dataOvuSymptoms.getInt(i) == 99)
                        ? checkBoxList.get(checkBoxList.size() - 1)
                        : checkBoxList.get(dataOvuSymptoms.getInt(i) - 1);
                tmpCheckBox.setChecked(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ViewClick viewClick = new ViewClick(10L) {
            @Override
            protected void CustomOnClick(View v) {
                if (v.getId() == R.id.custom_set_ovu_symptoms_btn_store) {
                    dataOvuSymptoms = new JSONArray();
                    // Saving mirrors the loading map. Example: the second and fifth boxes give [2,
                    // 5], and the last box adds 99.
                    for (int i = 0; i < checkBoxList.size() - 1; i++) {
                        if(checkBoxList.get(i).isChecked()) dataOvuSymptoms.put(i + 1);
                    }
                    if (checkBoxList.get(checkBoxList.size() - 1).isChecked()) dataOvuSymptoms.put(99);

                    initOvuSymptomsArea();
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                } else {
                    // Box clicks keep the first box exclusive from the other signs.
                    setCheckListXOR((AppCompatCheckBox) v, checkBoxList.get(0), checkBoxList);
                }
            }
        };

        btn_store.setOnClickListener(viewClick);
        for(AppCompatCheckBox view : checkBoxList){
            view.setOnClickListener(viewClick);
        }

        mDialog.show();
    }

    /**
     * Single-choice blood clot dialog. Radio child index is code - 1, falling back to the first
     * child on a bad code.
     */
    private void showSelectPeriodBloodClotDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_period_blood_clot_radio_dialog);

        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btn_store = mDialog.findViewById(R.id.custom_set_period_blood_clot_btn_store);
        RadioGroup radioGroup = mDialog.findViewById(R.id.custom_set_period_blood_clot_radio_group);
        if (dataBloodClot.length() > 0){
            try {
                ((AppCompatRadioButton) radioGroup.getChildAt(dataBloodClot.getInt(0) - 1)).setChecked(true);
            } catch (Exception e) {
                e.printStackTrace();
                ((AppCompatRadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }
        }

        btn_store.setOnClickListener(new ViewClick(500L) {
            @Override
            protected void CustomOnClick(View v) {
                if (v.getId() == R.id.custom_set_period_blood_clot_btn_store) {
                    dataBloodClot = new JSONArray();

                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.custom_set_period_blood_clot_radio_btn_1:
                            dataBloodClot.put(1);
                            break;
                        case R.id.custom_set_period_blood_clot_radio_btn_2:
                            dataBloodClot.put(2);
                            break;
                    }

                    // The clot row is redrawn with the current flow code. If dataPeriod is 0 at
                    // that moment, the new choice is cleared again and the row hidden.
                    periodBloodClotAreaInit(dataPeriod);
                }

                if(mDialog != null && mDialog.isShowing()){ mDialog.dismiss(); }
            }
        });
        mDialog.show();
    }

    /**
     * Single-choice blood colour dialog for codes 1 to 5, with the same index rule and fallback as
     * the clot dialog.
     */
    private void showSelectPeriodBloodColorDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_period_blood_color_radio_dialog);

        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btn_store = mDialog.findViewById(R.id.custom_set_period_blood_color_btn_store);
        RadioGroup radioGroup = mDialog.findViewById(R.id.custom_set_period_blood_color_radio_group);
        if (dataBloodColor != null && dataBloodColor.length() > 0){
            try {
                ((AppCompatRadioButton) radioGroup.getChildAt(dataBloodColor.getInt(0) - 1)).setChecked(true);
            } catch (Exception e) {
                e.printStackTrace();
                ((AppCompatRadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }
        }

        btn_store.setOnClickListener(new ViewClick(500L) {
            @Override
            protected void CustomOnClick(View v) {
                if (v.getId() == R.id.custom_set_period_blood_color_btn_store) {
                    dataBloodColor = new JSONArray();

                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.custom_set_period_blood_color_radio_btn_1:
                            dataBloodColor.put(1);
                            break;
                        case R.id.custom_set_period_blood_color_radio_btn_2:
                            dataBloodColor.put(2);
                            break;
                        case R.id.custom_set_period_blood_color_radio_btn_3:
                            dataBloodColor.put(3);
                            break;
                        case R.id.custom_set_period_blood_color_radio_btn_4:
                            dataBloodColor.put(4);
                            break;
                        case R.id.custom_set_period_blood_color_radio_btn_5:
                            dataBloodColor.put(5);
                            break;
                    }

                    // As with the clot dialog, a flow of 0 clears the colour that was just chosen.
                    periodBloodColorAreaInit(dataPeriod);
                }

                if(mDialog != null && mDialog.isShowing()){ mDialog.dismiss(); }
            }
        });
        mDialog.show();
    }

    /**
     * The period dialog opens on the radio child whose index equals the current flow code.
     */
    private void showSelectPeriodDialog(){
        showSetPeriodRadioDialog(dataPeriod);
    }

    /**
     * Pregnancy answer dialog with a camera button that opens the host's pregnancy image page. It
     * returns at once while another dialog is showing, which also covers a performClick from
     * reAction arriving while one is open.
     */
    private void showSelectPregnancyDialog() {
        // The day's timestamp is computed once and captured by the image handler. A parse failure
        // is rethrown unchecked instead of opening the dialog.
        if (mDialog != null && mDialog.isShowing()) return;
        Long nowTime;
        try {
            nowTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime();
        } catch (ParseException e) {throw new RuntimeException(e);}

        mDialog = new Dialog(mContext, R.style.PauseDialog);
        // Logged-in users get a different layout. Both layouts must contain the view ids looked up
        // below.
        if (mCallbackOuter.isLogin())
            mDialog.setContentView(R.layout.custom_set_pregnancy_radio_dialog2);
        else
            mDialog.setContentView(R.layout.custom_set_pregnancy_radio_dialog);

        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btn_store = mDialog.findViewById(R.id.custom_set_pregnancy_btn_store);
        View btn_image = mDialog.findViewById(R.id.custom_set_pregnancy_btn_image);
        ImageView btn_image_icon = mDialog.findViewById(R.id.custom_set_pregnancy_btn_image_icon);
        RadioGroup radioGroup = mDialog.findViewById(R.id.custom_set_pregnancy_radio_group);
        if (dataPregnancy != null && dataPregnancy.length() > 0) {
            // The radio child index is code - 1. A bad stored code selects the third child
            // instead.
            try {
                ((AppCompatRadioButton) radioGroup.getChildAt(dataPregnancy.getInt(0) - 1)).setChecked(true);
            } catch (Exception e) {
                e.printStackTrace();
                ((AppCompatRadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }
        }

        // One handler serves both buttons. The store button writes the checked answer and redraws.
        // The image button writes the answer, closes the dialog and hands the day's data to the
        // host without saving it here.
        ViewClick click = new ViewClick(500L) {
            @Override
            protected void CustomOnClick(View v) {
                if (v.getId() == R.id.custom_set_pregnancy_btn_store) {
                    dataPregnancy = new JSONArray();
                    switch (radioGroup.getCheckedRadioButtonId()){
                        case R.id.custom_set_pregnancy_item_1 : dataPregnancy.put(1); break;
                        case R.id.custom_set_pregnancy_item_2 : dataPregnancy.put(2); break;
                        case R.id.custom_set_pregnancy_item_3 : dataPregnancy.put(3); break;
                    }

                    initPregnancyArea();
                    if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                }
                else if(v.getId() == R.id.custom_set_pregnancy_btn_image)
                {
                    dataPregnancy = new JSONArray();
                    switch (radioGroup.getCheckedRadioButtonId()){
                        case R.id.custom_set_pregnancy_item_1 : dataPregnancy.put(1); break;
                        case R.id.custom_set_pregnancy_item_2 : dataPregnancy.put(2); break;
                        case R.id.custom_set_pregnancy_item_3 : dataPregnancy.put(3); break;
                    }
                    if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                    // The snapshot includes the answer just chosen, because dataPregnancy was
                    // rebuilt first. Other fields carry their unsaved in-memory values.
                    JSONObject comboDataJson = comboDataJson(nowTime);
                    mCallbackOuter.openViewPregnancyImg(nowTime, comboDataJson, dataPregnancyImg);
                }
            }
        };

        // The current image reference travels with the button as its tag.
        btn_image.setTag(dataPregnancyImg);
        // Without a stored answer, the camera starts disabled and has no click handler. The first
        // radio change swaps in the enabled icon and attaches the handler. The icon's tag records
        // which drawable is shown, so this happens only once.
        if(dataPregnancy == null || dataPregnancy.length() == 0){
            // the camera button only becomes usable once an answer is picked
            btn_image_icon.setImageResource(R.drawable.pregnancy_cam_disable);
            btn_image_icon.setTag(R.drawable.pregnancy_cam_disable);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if((int)btn_image_icon.getTag() == R.drawable.pregnancy_cam_disable) {
                        btn_image_icon.setImageResource(R.drawable.pregnancy_cam_enable);
                        btn_image_icon.setTag(R.drawable.pregnancy_cam_enable);
                        btn_image.setOnClickListener(click);
                    }
                }
            });
        } else {
            btn_image.setOnClickListener(click);
            // With a stored answer, the camera is usable at once. An empty image reference shows
            // the plain camera icon and anything else the preview icon.
            int imgResource = dataPregnancyImg.equals("")?R.drawable.pregnancy_cam_enable:
                    R.drawable.pregnancy_img_preview;
            btn_image_icon.setImageResource(imgResource);
            btn_image_icon.setTag(imgResource);
        }
        btn_store.setOnClickListener(click);
        mDialog.show();
    }

    /**
     * Yes/no dialog for intercourse. The flag picks the starting radio and the store button sets
     * it back from the checked id.
     */
    private void showSelectSexDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_sex_radio_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button setBtn = (Button) mDialog.findViewById(R.id.custom_set_sex_btn_store);
        RadioGroup radioGroup = (RadioGroup) mDialog.findViewById(R.id.custom_set_sex_radio_group);

        // Child 0 is the yes button and child 1 the no button, so the layout order must match.
        AppCompatRadioButton defaultRb = (AppCompatRadioButton) radioGroup.getChildAt(dataLove ? 0 : 1);
        defaultRb.setChecked(true);

        setBtn.setOnClickListener(new ViewClick(500) {
            @Override
            protected void CustomOnClick(View v) {
                if (v.getId() == R.id.custom_set_sex_btn_store) {
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.custom_set_sex_radio_btn_yes:
                            dataLove = true;
                            break;
                        case R.id.custom_set_sex_radio_btn_no:
                            dataLove = false;
                            break;
                    }

                    initLoveArea(dataLove);
                }

                if (mDialog != null
                        && mDialog.isShowing())
                    mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Multi-choice symptom dialog in which code 2 (the second box) is exclusive. Box i stands for
     * code i + 1, and the last box stands for 99.
     */
    private void showSelectSymptomDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_symptoms_checkbox_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button setBtn = (Button) mDialog.findViewById(R.id.custom_set_symptoms_btn_store);

        final ArrayList<AppCompatCheckBox> checkList = new ArrayList<>();

        checkList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_symptoms_checkbox_1));
        checkList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_symptoms_checkbox_2));
        checkList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_symptoms_checkbox_3));
        checkList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_symptoms_checkbox_4));
        checkList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_symptoms_checkbox_5));
        checkList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_symptoms_checkbox_6));
        checkList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_symptoms_checkbox_7));
        checkList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_symptoms_checkbox_8));
        checkList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_symptoms_checkbox_9));
        checkList.add((AppCompatCheckBox) mDialog.findViewById(R.id.custom_set_symptoms_checkbox_99));

        try {
            for (int i = 0; i < dataSymptom.length(); i++) { //current selected

                // A stored 2 checks its box, clears the others and ends the loop. Any other code
                // checks index code - 1, or the last box for 99.
                if (dataSymptom.getInt(i) == 2) {
                    checkList.get(1).setChecked(true);
                    setCheckListXOR(checkList.get(1), checkList.get(1), checkList);
                    break;
                } else {
                    if (dataSymptom.getInt(i) == 99)
                        checkList.get(checkList.size() - 1).setChecked(true);
                    else
                        checkList.get(dataSymptom.getInt(i) - 1).setChecked(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewClick clickListener = new ViewClick(10) {
            @Override
            protected void CustomOnClick(View v) {
                if (v.getId() == R.id.custom_set_symptoms_btn_store) {
                    // Saving writes 2 first when checked, then 1, then codes 3 to 9 in box order,
                    // then 99. Example: the first and fourth boxes give [1, 4].
                    dataSymptom = new JSONArray();
                    if (checkList.get(1).isChecked())
                        dataSymptom.put(2);

                    if (checkList.get(0).isChecked())
                        dataSymptom.put(1);

                    for (int i = 2; i < checkList.size() - 1; i++) {

                        if (checkList.get(i).isChecked())
                            dataSymptom.put(i + 1);
                    }

                    if (checkList.get(checkList.size() - 1).isChecked())
                        dataSymptom.put(99);

                    initSymptomArea();

                    if (mDialog != null
                            && mDialog.isShowing())
                        mDialog.dismiss();
                } else {
                    // Every box click keeps the second box exclusive from the rest.
                    setCheckListXOR((AppCompatCheckBox) v, checkList.get(1), checkList);
                }
            }
        };

        setBtn.setOnClickListener(clickListener);

        for (AppCompatCheckBox checkBox : checkList) {
            checkBox.setOnClickListener(clickListener);
        }

        mDialog.show();
    }

    /**
     * 呼叫 dialog (基礎體溫)
     */
    private void showSetBBTDialog() {
        // Three-wheel temperature picker: whole degrees, then two decimal positions. In Celsius
        // the first wheel runs 35 to 37; in Fahrenheit 95 to 100, with the decimals capped at 100
        // degrees. The starting position comes from mTemperatureStr if a value was stored in this
        // fragment before, otherwise from dataBBT.
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_bbt_wheel_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final WheelVerticalView wheelOne
                = (WheelVerticalView) mDialog.findViewById(R.id.custom_set_bbt_wheel_one);
        final WheelVerticalView wheelTwo
                = (WheelVerticalView) mDialog.findViewById(R.id.custom_set_bbt_wheel_two);
        final WheelVerticalView wheelThree
                = (WheelVerticalView) mDialog.findViewById(R.id.custom_set_bbt_wheel_three);

        Button setBtn = (Button) mDialog.findViewById(R.id.custom_set_bbt_btn_store);
        TextView title = (TextView) mDialog.findViewById(R.id.custom_set_bbt_txt_title);

        // The title shows the unit label picked from the same preference that chooses the wheel
        // ranges.
        String temp_String = getString(CacheTools.getTempUnitC(getActivity(), LHUtils.getAPPDefaultTemp())
                ? R.string.common_temp_c
                : R.string.common_temp_f);
        title.setText(getString(R.string.calendar_bbt) + " (" + temp_String + ")");

        NumericWheelAdapter numericWheelOne;
        ArrayWheelAdapter arridMinuteWheel;
        NumericWheelAdapter numericWheelThree;

        // Celsius branch. The first wheel's index is the degree minus 35, and its listener keeps
        // mWheelOne as the real degree value.
        if (CacheTools.getTempUnitC(getActivity(), LHUtils.getAPPDefaultTemp())) {

            //體溫區間 (C)
            numericWheelOne = new NumericWheelAdapter(getActivity(), 35, 37);
            numericWheelOne.setTextSize(17);
            numericWheelOne.setTextColor(mContext.getResources().getColor(R.color.black));
            //體溫區間 (C)

            //小數點位數
            arridMinuteWheel = new ArrayWheelAdapter(getActivity(), HintCatalog.DECIMAL_DIGITS);
            arridMinuteWheel.setTextSize(17);
            arridMinuteWheel.setTextColor(mContext.getResources().getColor(R.color.black));
            //小數點位數

            //小數點位數
            numericWheelThree = new NumericWheelAdapter(getActivity(), 0, 9);
            numericWheelThree.setTextSize(17);
            numericWheelThree.setTextColor(mContext.getResources().getColor(R.color.black));
            //小數點位數

            //體溫區間 (C)
            wheelOne.setViewAdapter(numericWheelOne);
            wheelOne.addChangeListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                    // Example: index 1 sets mWheelOne to 36.
                    wheelTempCChangeLimitNum = newValue + 35;

                    mWheelOne = wheelTempCChangeLimitNum;

                    numericWheelOne.setSelectedIndex(newValue);
                    numericWheelOne.notifyDataChangedEvent();
                }
            });
            //體溫區間 (C)

            //小數點位數
            wheelTwo.setViewAdapter(arridMinuteWheel);
            wheelTwo.addChangeListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

                    // mWheelTwo keeps the wheel index, which the store listener writes as the
                    // first decimal digit.
                    mWheelTwo = newValue;

                    arridMinuteWheel.setSelectedIndex(mWheelTwo);
                    arridMinuteWheel.notifyDataChangedEvent();
                }
            });
            //小數點位數

            //小數點位數
            wheelThree.setViewAdapter(numericWheelThree);
            wheelThree.addChangeListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

                    mWheelThree = newValue;

                    numericWheelThree.setSelectedIndex(newValue);
                    numericWheelThree.notifyDataChangedEvent();
                }
            });
            //小數點位數
        } else {
            //體溫區間 (F)
            numericWheelOne = new NumericWheelAdapter(getActivity(), 95, 100);
            numericWheelOne.setTextSize(17);
            numericWheelOne.setTextColor(mContext.getResources().getColor(R.color.black));
            //體溫區間 (F)

            //小數點位數
            arridMinuteWheel = new ArrayWheelAdapter(getActivity(), HintCatalog.DECIMAL_DIGITS);
            arridMinuteWheel.setTextSize(17);
            arridMinuteWheel.setTextColor(mContext.getResources().getColor(R.color.black));
            //小數點位數

            //小數點位數
            numericWheelThree = new NumericWheelAdapter(getActivity(), 0, 9);
            numericWheelThree.setTextSize(17);
            numericWheelThree.setTextColor(mContext.getResources().getColor(R.color.black));
            //小數點位數

            //體溫區間 (F)
            wheelOne.setViewAdapter(numericWheelOne);
            wheelOne.addChangeListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                    wheelTempFChangeLimitNum = newValue + 95;
                    mWheelOne = wheelTempFChangeLimitNum;

                    // At 100 degrees the decimal wheels are capped at 3 and 8, so the highest
                    // value is 100.38, which the store listener converts to (68.38 * 5 / 9) =
                    // 37.99 in Celsius.
                    if (wheelTempFChangeLimitNum == 100) {
                        int number = mWheelTwo;

                        if (number > 3) {
                            wheelTwo.setCurrentItem(3);
                            arridMinuteWheel.setSelectedIndex(3);
                            arridMinuteWheel.notifyDataChangedEvent();

                            mWheelTwo = 3;
                        }

                        number = mWheelThree;

                        if (number > 8) {
                            wheelThree.setCurrentItem(8);

                            numericWheelThree.setSelectedIndex(8);
                            numericWheelThree.notifyDataChangedEvent();

                            mWheelThree = 8;
                        }
                    }

                    numericWheelOne.setSelectedIndex(newValue);
                    numericWheelOne.notifyDataChangedEvent();
                }
            });
            //體溫區間 (F)

            //小數點位數
            wheelTwo.setViewAdapter(arridMinuteWheel);
            wheelTwo.addChangeListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

                    // The same cap applies when the second wheel moves while the first is at 100:
                    // anything above 3 snaps back to 3.
                    if (wheelTempFChangeLimitNum == 100
                            && newValue > 3) {

                        wheelTwo.setCurrentItem(3);

                        mWheelTwo = 3;
                    } else {
                        mWheelTwo = newValue;
                    }

                    arridMinuteWheel.setSelectedIndex(mWheelTwo);
                    arridMinuteWheel.notifyDataChangedEvent();
                }
            });
            //小數點位數

            //小數點位數
            wheelThree.setViewAdapter(numericWheelThree);
            wheelThree.addChangeListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

                    // Likewise the third wheel is held at 8 or below while the first is at 100.
                    if (wheelTempFChangeLimitNum == 100
                            && newValue > 8) {

                        wheelThree.setCurrentItem(8);

                        mWheelThree = 8;
                    } else {
                        mWheelThree = newValue;
                    }

                    numericWheelThree.setSelectedIndex(mWheelThree);
                    numericWheelThree.notifyDataChangedEvent();
                }
            });
            //小數點位數
        }

        // Five visible rows and no wrap-around, so the ends of each range stop the wheel.
        wheelOne.setVisibleItems(5);
        wheelOne.setCyclic(false);
        wheelTwo.setVisibleItems(5);
        wheelTwo.setCyclic(false);
        wheelThree.setVisibleItems(5);
        wheelThree.setCyclic(false);

        //NORMAL
        if (!mTemperatureStr.equals("")) {

            // A whole-number string gets ".00", so the split below always has a fractional part.
            if (!mTemperatureStr.contains(".")) {
                mTemperatureStr = mTemperatureStr + ".00";
            }

            // The split on "." gives the degrees and the decimals. The regex "(?!^)" then splits
            // the decimals into single characters, one per decimal wheel. Example: "98.24" gives
            // 98, "2" and "4".
            String[] temperatures = mTemperatureStr.split("\\.");

            // mTemperatureStr is in the unit shown at store time. The offset here assumes the same
            // unit is still selected.
            if (CacheTools.getTempUnitC(getActivity(), LHUtils.getAPPDefaultTemp())) { //C

                wheelOne.setCurrentItem(Integer.parseInt(temperatures[0]) - 35);

                numericWheelOne.setSelectedIndex(Integer.parseInt(temperatures[0]) - 35);
                numericWheelOne.notifyDataChangedEvent();

                wheelTempCChangeLimitNum = Integer.parseInt(temperatures[0]);
            } else {
                wheelOne.setCurrentItem(Integer.parseInt(temperatures[0]) - 95);

                numericWheelOne.setSelectedIndex(Integer.parseInt(temperatures[0]) - 95);
                numericWheelOne.notifyDataChangedEvent();

                wheelTempFChangeLimitNum = Integer.parseInt(temperatures[0]);
            }

            //保存起始值
            mWheelOne = Integer.parseInt(temperatures[0]);
            //保存起始值

            String[] temperatures_List = temperatures[1].split("(?!^)");

            wheelTwo.setCurrentItem(Integer.parseInt(temperatures_List[0]));

            arridMinuteWheel.setSelectedIndex(Integer.parseInt(temperatures_List[0]));
            arridMinuteWheel.notifyDataChangedEvent();

            wheelThree.setCurrentItem(Integer.parseInt(temperatures_List[1]));

            numericWheelThree.setSelectedIndex(Integer.parseInt(temperatures_List[1]));
            numericWheelThree.notifyDataChangedEvent();

            //保存起始值
            mWheelTwo = Integer.parseInt(temperatures_List[0]);
            mWheelThree = Integer.parseInt(temperatures_List[1]);
            //保存起始值

        } else {
            //INITIAL
            if (!dataBBT.equals("0")) {
                // Starts from the stored Celsius value and converts it when Fahrenheit is
                // selected. Example: "36.8" becomes 36.8 * 9 / 5 + 32 = 98.24, shown as "98.24".
                String bbtStr;

                if (CacheTools.getTempUnitC(getActivity(), LHUtils.getAPPDefaultTemp())) { //C
                    bbtStr = dataBBT;
                } else {
                    bbtStr = String.format(Locale.ROOT, "%.2f",
                            (Double.valueOf(dataBBT) * 9 / 5d) + 32);
                }

                // Padding to two decimals makes the character split yield two digits. Example:
                // "36.5" becomes "36.50" and "37" becomes "37.00".
                if (!bbtStr.contains(".")) {
                    bbtStr = bbtStr + ".00";
                } else if (bbtStr.length() - bbtStr.indexOf('.') == 2) {
                    // a one-decimal reading such as "36.5" gets its second digit
                    bbtStr = bbtStr + "0";
                }

                // After the padding the fractional part has at least two characters, so the first
                // two give the two decimal wheel positions.
                String[] temperatures = bbtStr.split("\\.");


                if (CacheTools.getTempUnitC(getActivity(), LHUtils.getAPPDefaultTemp())) { //C

                    wheelOne.setCurrentItem(Integer.parseInt(temperatures[0]) - 35);

                    numericWheelOne.setSelectedIndex(Integer.parseInt(temperatures[0]) - 35);
                    numericWheelOne.notifyDataChangedEvent();

                    wheelTempCChangeLimitNum = Integer.parseInt(temperatures[0]);
                } else {
                    wheelOne.setCurrentItem(Integer.parseInt(temperatures[0]) - 95);

                    numericWheelOne.setSelectedIndex(Integer.parseInt(temperatures[0]) - 95);
                    numericWheelOne.notifyDataChangedEvent();

                    wheelTempFChangeLimitNum = Integer.parseInt(temperatures[0]);
                }

                //保存起始值
                mWheelOne = Integer.parseInt(temperatures[0]);
                //保存起始值

                if (!temperatures[1].equals("")) {

                    String[] temperatures_List = temperatures[1].split("(?!^)");

                    wheelTwo.setCurrentItem(Integer.parseInt(temperatures_List[0]));

                    arridMinuteWheel.setSelectedIndex(Integer.parseInt(temperatures_List[0]));
                    arridMinuteWheel.notifyDataChangedEvent();

                    wheelThree.setCurrentItem(Integer.parseInt(temperatures_List[1]));

                    numericWheelThree.setSelectedIndex(Integer.parseInt(temperatures_List[1]));
                    numericWheelThree.notifyDataChangedEvent();

                    //保存起始值
                    mWheelTwo = Integer.parseInt(temperatures_List[0]);
                    mWheelThree = Integer.parseInt(temperatures_List[1]);
                    //保存起始值
                } else {

                    // Fallback that zeroes both decimal wheels when no fractional digits are
                    // present.
                    wheelTwo.setCurrentItem(0);
                    arridMinuteWheel.setSelectedIndex(0);
                    arridMinuteWheel.notifyDataChangedEvent();

                    wheelThree.setCurrentItem(0);

                    numericWheelThree.setSelectedIndex(0);
                    numericWheelThree.notifyDataChangedEvent();
                }
            } else {
                if (CacheTools.getTempUnitC(getActivity(), LHUtils.getAPPDefaultTemp())) { //C
                    // With no reading, the first wheel opens on index 1, which is 36 in Celsius or
                    // 96 in Fahrenheit. In Fahrenheit the second wheel also starts at position 8.
                    wheelOne.setCurrentItem(1);

                    numericWheelOne.setSelectedIndex(1);
                    numericWheelOne.notifyDataChangedEvent();
                } else {
                    wheelOne.setCurrentItem(1);

                    numericWheelOne.setSelectedIndex(1);
                    numericWheelOne.notifyDataChangedEvent();

                    wheelTwo.setCurrentItem(8);

                    arridMinuteWheel.setSelectedIndex(8);
                    arridMinuteWheel.notifyDataChangedEvent();
                }
            }
        }

        // The shared store listener reads the mWheel* fields, so any start position must also be
        // reflected in those fields to be stored.
        setBtn.setOnClickListener(mDialogClickForBBTListener);

        mDialog.show();
    }

    /**
     * Radio dialog for the flow level. The starting child index equals the current flow code, so
     * the layout's child order must match the codes set on store. The title copies the period
     * row's day label.
     */
    private void showSetPeriodRadioDialog(int position) {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_period_radio_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final Button setBtn = (Button) mDialog.findViewById(R.id.custom_set_period_btn_store);
        TextView setText = (TextView) mDialog.findViewById(R.id.custom_set_period_txt_title);

        setText.setText(wTxt_Show_Period_Day.getText().toString());

        final RadioGroup radioGroup = (RadioGroup) mDialog.findViewById(R.id.custom_set_period_radio_group);

        AppCompatRadioButton defaultRb = (AppCompatRadioButton) radioGroup.getChildAt(position);
        defaultRb.setChecked(true);

        setBtn.setOnClickListener(new ViewClick(500) {
            @Override
            protected void CustomOnClick(View v) {
                if (v.getId() == R.id.custom_set_period_btn_store) {
                    // The previous code is kept so a refused "no period" can be undone.
                    int previousPeriod = dataPeriod;
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.custom_set_period_radio_btn_no_period:
                            dataPeriod = 0;
                            break;
                        case R.id.custom_set_period_radio_btn_light:
                            dataPeriod = 2;
                            break;
                        case R.id.custom_set_period_radio_btn_medium:
                            dataPeriod = 3;
                            break;
                        case R.id.custom_set_period_radio_btn_heavy:
                            dataPeriod = 4;
                            break;
                        case R.id.custom_set_period_radio_btn_spotting:
                            dataPeriod = 1;
                            break;
                    }

                    // A "no period" choice that is not allowed keeps the earlier value, shows an
                    // error toast and leaves the dialog open without refreshing the area.
                    if (mPeriodCannotClose && dataPeriod == 0 && mPeriodCannotCloseFlowDay > 1) {
                        // The refused choice is rolled back and the toast is shown. The early
                        // return leaves the dialog open and the area unchanged.
                        dataPeriod = previousPeriod;
                        mCallbackOuter
                                .callToast(getString(R.string.calendar_period_error_save), true);
                        return;
                    }
                    // Redrawing also clears the clot and colour data when the new flow is 0.
                    periodAreaInit(dataPeriod);
                }

                // The same guard is applied before closing, so the dialog closes only when the
                // refusal case does not apply.
                if (mPeriodCannotClose) {
                    if (dataPeriod == 0) {
                        if (mPeriodCannotCloseFlowDay > 1) {
                            mCallbackOuter
                                    .callToast(getString(R.string.calendar_period_error_save), true);
                            return;
                        }
                    }
                }

                if (mDialog != null
                        && mDialog.isShowing())
                    mDialog.dismiss();
            }
        });

        mDialog.show();
    }


    /**
     * Multi-choice vaginal sign dialog for codes 1 to 8. Stored codes are checked first; on store
     * the array is rebuilt in ascending order and the area redrawn.
     */
    private void showVaginalDialog(){
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_vaginal_checkbox_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button btnStore = mDialog.findViewById(R.id.custom_set_vaginal_btn_store);
        AppCompatCheckBox checkBox1 = mDialog.findViewById(R.id.custom_set_vaginal_checkbox_1);
        AppCompatCheckBox checkBox2 = mDialog.findViewById(R.id.custom_set_vaginal_checkbox_2);
        AppCompatCheckBox checkBox3 = mDialog.findViewById(R.id.custom_set_vaginal_checkbox_3);
        AppCompatCheckBox checkBox4 = mDialog.findViewById(R.id.custom_set_vaginal_checkbox_4);
        AppCompatCheckBox checkBox5 = mDialog.findViewById(R.id.custom_set_vaginal_checkbox_5);
        AppCompatCheckBox checkBox6 = mDialog.findViewById(R.id.custom_set_vaginal_checkbox_6);
        AppCompatCheckBox checkBox7 = mDialog.findViewById(R.id.custom_set_vaginal_checkbox_7);
        AppCompatCheckBox checkBox8 = mDialog.findViewById(R.id.custom_set_vaginal_checkbox_8);

        // The stored codes are applied one by one; codes without a box and non-integer elements
        // are ignored.
        for(int i=0;i<dataVaginal.length();i++){
            try {
                switch (dataVaginal.getInt(i)){

                    case 1:
                        checkBox1.setChecked(true);
                        break;
                    case 2:
                        checkBox2.setChecked(true);
                        break;
                    case 3:
                        checkBox3.setChecked(true);
                        break;
                    case 4:
                        checkBox4.setChecked(true);
                        break;
                    case 5:
                        checkBox5.setChecked(true);
                        break;
                    case 6:
                        checkBox6.setChecked(true);
                        break;
                    case 7:
                        checkBox7.setChecked(true);
                        break;
                    case 8:
                        checkBox8.setChecked(true);
                        break;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



        btnStore.setOnClickListener(new ViewClick(500) {
            @Override
            protected void CustomOnClick(View v) {
                if(v.getId()==R.id.custom_set_vaginal_btn_store){
                    dataVaginal = new JSONArray();

                    if(checkBox1.isChecked()){dataVaginal.put(1);}
                    if(checkBox2.isChecked()){dataVaginal.put(2);}
                    if(checkBox3.isChecked()){dataVaginal.put(3);}
                    if(checkBox4.isChecked()){dataVaginal.put(4);}
                    if(checkBox5.isChecked()){dataVaginal.put(5);}
                    if(checkBox6.isChecked()){dataVaginal.put(6);}
                    if(checkBox7.isChecked()){dataVaginal.put(7);}
                    if(checkBox8.isChecked()){dataVaginal.put(8);}
                    initVaginalArea();

                }
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }

            }
        });

        mDialog.show();
    }


    /**
     * Sends an "enter_page" event through mTracker, which is not declared in this class.
     * onViewCreated calls it after the view is set up.
     */
    public void logPageEnter() {

        mTracker.logEvent(mContext,new TrackEvent(
                "enter_page",
                "calendar_detail",
                "page_view",
                "N/A",
                System.currentTimeMillis()));

    }

    /**
     * Sends a "leave_page" event; onDestroy calls it.
     */
    public void logPageLeave() {

        mTracker.logEvent(mContext,new TrackEvent(
                "leave_page",
                "calendar_detail",
                "page_view",
                "N/A",
                System.currentTimeMillis()));

    }

    // Logs a value change only when something is set now and the stored entry for that date was still empty
    public void logWhenValueChange(String dateStr, int dataPeriod, boolean dataLove, String dataNote, long timeStamp, String dataMood, String dataBBT, String dataSymptom, String dataMedicine, String dataDiet) {

        // Only the period, intercourse, note, mood, temperature, symptom, medicine and diet fields
        // are checked here; the other fields do not affect the event. Lists are compared by their
        // string form, so an empty list must print as "[]".
        if(dataPeriod != 0 || dataLove || !dataNote.equals("") || !dataMood.equals("[]") || !dataBBT.equals("0") || !dataSymptom.equals("[]") || !dataMedicine.equals("[]") || !dataDiet.equals("[]")){

            try {

                JSONArray dataJA = LHJsonTools.getJsonObjFromSDFile("dataNote");
                NoteItem mNoteItem = null;

                for(int i=0;i<dataJA.length();i++){
                    // The stored entry is found by exact timestamp, which is the day key written
                    // by initDataToView and saveAllData.
                    if(new JSONObject(dataJA.get(i).toString()).getLong("date") == timeStamp){
                        mNoteItem = new Gson().fromJson(dataJA.getString(i), NoteItem.class);
                        break;
                    }
                }
                // The event fires only when the stored entry is still blank in those same fields.
                // saveAllData calls this before it overwrites the entry, so the event marks the
                // first time the day gets data. If no entry is found, nothing is logged.
                if(mNoteItem != null && mNoteItem.getPeriod() == 0 && !mNoteItem.isIntercourse() && mNoteItem.getNote().equals("") && mNoteItem.getBbt().equals("0") && mNoteItem.getMood().equals("[]") && mNoteItem.getSymptom().equals("[]") && mNoteItem.getMedicine().equals("[]") && mNoteItem.getDiet().equals("[]")){
                    mTracker.logEvent(mContext,new TrackEvent(
                            "value_changed",
                            "calendar_detail",
                            "page_view",
                            dateStr,
                            System.currentTimeMillis()));
                }

            } catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in mView, and initView finds every widget through it.
        mView = inflater.inflate(R.layout.fragment_calendar_select_day, container, false);
        return mView;
    }

    /**
     * Logs the leave event, then dismisses the most recent dialog, if any, so it is not left
     * attached to a destroyed host.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        logPageLeave();
        if(mDialog!=null){
            mDialog.dismiss();
        }
    }

    /**
     * Replays the stored open-dialog action after the view is set up. The action is cleared so
     * later resumes do nothing.
     */
    @Override
    public void onResume() {
        super.onResume();

        reAction(mOpenDialog);
        mOpenDialog="";


    }

    /**
     * Widgets and presenters first, then the date and data load, then listeners, then the enter
     * event. setViewValue needs what initView creates, and listeners are attached only once the
     * views hold data.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewValue();
        setViewListener();
        logPageEnter();

    }

    /**
     * Preselects a pregnancy answer from an action string and opens the pregnancy dialog through
     * the row's click listener. The dialog then checks the matching radio; unknown strings do
     * nothing.
     */
    public void reAction(String action){

        switch (action){

            case "showSelectPregnancyDialog:[1]":
                dataPregnancy = new JSONArray();
                dataPregnancy.put(1);
                // performClick goes through mSelectClickListener, so the dialog opens by the same
                // path as a tap.
                wLay_Btn_Select_Pregnancy.performClick();
                break;

            case "showSelectPregnancyDialog:[2]":
                dataPregnancy = new JSONArray();
                dataPregnancy.put(2);
                wLay_Btn_Select_Pregnancy.performClick();
                break;

            case "showSelectPregnancyDialog:[3]":
                dataPregnancy = new JSONArray();
                dataPregnancy.put(3);
                wLay_Btn_Select_Pregnancy.performClick();
                break;

            default:
        }


    }

    /**
     * Writes the day and updates the cycle store. First the note text and empty arrays are
     * gathered and the entry is replaced. Then, using the flags set during load, a removed flow
     * shortens, shifts or deletes a cycle, and an added flow extends, moves or inserts one. Days
     * after the current time are not saved.
     */
    public void saveAllData(){

        // The loading overlay is shown first and is not hidden anywhere in this method.
        wLay_Loading_Area.setVisibility(View.VISIBLE);

        try {

            // Midnight of the selected day in the title formatter's zone. Comparing with the
            // current time lets today through and stops every later day.
            long timeStamp = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime();

            // cannot log future date
            if(timeStamp > System.currentTimeMillis()){
                return;
            }

            // The note is taken from the text field here, since edits to it are not tracked
            // anywhere else.
            dataNote = wEdit_Note.getText().toString();

            // Null lists are replaced with empty arrays so their string forms are "[]" for logging
            // and storage.
            if(dataMood == null){
                dataMood = new JSONArray();
            }
            if(dataSymptom == null){
                dataSymptom = new JSONArray();
            }
            if(dataMedicine == null){
                dataMedicine = new JSONArray();
            }
            if(dataDiet == null){
                dataDiet = new JSONArray();
            }
            if(dataBloodClot == null){
                dataBloodClot = new JSONArray();
            }
            if(dataBloodColor == null){
                dataBloodColor = new JSONArray();
            }
            if(dataOvuSymptoms == null){
                dataOvuSymptoms = new JSONArray();
            }
            if(dataCervicalMucus == null){
                dataCervicalMucus = new JSONArray();
            }
            if(dataVaginal == null){
                dataVaginal = new JSONArray();
            }

            if(dataPregnancy == null){
                dataPregnancy = new JSONArray();
            }


            // This must run before the update below, because it compares with the entry as it was
            // before this save.
            logWhenValueChange(mThisDateStr,dataPeriod,dataLove,dataNote,timeStamp,dataMood.toString(),dataBBT,dataSymptom.toString(),dataMedicine.toString(),dataDiet.toString());


            // The stored entry for this timestamp is replaced with the combined JSON of every
            // field.
            LHJsonTools.updateDataToDateNoteJsonByObj(timeStamp,comboDataJson(timeStamp),requireActivity());
            MyLogger.d("TESTLH",dataPeriod + "/" + dataLove+"/"+dataNote);
            // Flow 0 means the day was cleared. Which cycle edit runs depends on the first true
            // flag: last cycle, first cycle, middle cycle or the limit case.
            if(dataPeriod == 0){
                if(selectDayInOneDurationOnPeriod || selectDayInOneDurationOnPeriodHadLast){
                    // Clearing the first flow day shifts the cycle start one day later. If the
                    // cycle had only one flow day (mCycleFlowDay 1), the cycle is deleted instead.
                    // In the HadLast case, the previous cycle is also stretched to the new start.
                    if(inFlowDay == 1 ){
                        if(mCycleFlowDay != 1){
                            if(selectDayInOneDurationOnPeriodHadLast){
                                actionChangDuration("twiceHadLast",setCycle,"one");
                            } else {
                                actionChangDuration("next",setCycle,"one");
                            }
                        } else {
                            LHJsonTools.deleteDataToPeriodCycleJson(setCycle,getActivity());
                        }
                    } else if(inFlowDay > 1 && inFlowDay < 8){
                        // Clearing flow day 2 to 7 ends the flow on the day before. Example:
                        // clearing day 4 leaves 3 flow days. Day 8 and later change nothing.
                        actionChangDuration("close",setCycle,"one");
                    }

                } else if(selectDayInFirstDurationOnPeriod){
                    if(inFlowDay == 1 ){
                        if(mCycleFlowDay != 1){
                            // The same rules for the first stored cycle, whose length is bounded
                            // by the next cycle's start.
                            actionChangDuration("next",setCycle,"first");
                        } else {
                            LHJsonTools.deleteDataToPeriodCycleJson(setCycle,getActivity());
                        }
                    } else if(inFlowDay > 1 && inFlowDay < 8){
                        actionChangDuration("close",setCycle,"first");
                    }


                } else if(selectDayInMiddleDurationOnPeriod){

                    if(inFlowDay == 1 ){
                        if(mCycleFlowDay != 1){
                            // For a middle cycle, shifting the start also lengthens the previous
                            // cycle by one day.
                            actionChangDuration("next",setCycle,"middle");
                        } else {
                            LHJsonTools.deleteDataToPeriodCycleJson(setCycle,getActivity());
                        }
                    } else if(inFlowDay > 1 && inFlowDay < 8){
                        actionChangDuration("close",setCycle,"middle");
                    }



                } else if(selectDayInFirstDayLimitDuration){

                    // In the limit case, the cycle at setCycle is deleted outright.
                    LHJsonTools.deleteDataToPeriodCycleJson(setCycle,getActivity());

                }


            } else {
                // A non-zero flow extends or opens a cycle. The checks run in this order, and the
                // first true flag decides. Flow-change cases extend the current flow up to this
                // day; before-period cases move the start to this day.
                if(selectDayInOneDurationOnFlowChange){

                    actionChangDuration("openInFlow",setCycle,"one");

                }else if(selectDayInOneDurationBeforePeriod) {

                    actionChangDuration("default", setCycle, "one");

                }else if(selectDayInOneDurationBeforePeriodHadLast){

                    // "twice" moves the last cycle's start here and resizes the previous cycle to
                    // end at the new start.
                    actionChangDuration("twice",setCycle,"one");

                }else if(selectDayInFirstDurationOnFlowChange){

                    actionChangDuration("openInFlow",setCycle,"first");

                }else if(selectDayInFirstDurationBeforePeriod){

                    actionChangDuration("default",setCycle,"first");

                }else if(selectDayInMiddleDurationOnFlowChange){

                    actionChangDuration("openInFlow",setCycle,"middle");

                }else if(selectDayInMiddleDurationBeforePeriod){

                    actionChangDuration("default",setCycle,"middle");

                } else if(selectDayInOneDurationOnFuture) {

                    // A flow entered on a future day of the last cycle starts a new cycle of
                    // average length.
                    actionAddDuration();

                }else if(selectDayBeforeOneDuration){

                    // A flow entered before the first cycle inserts a cycle of mBeforeDuration
                    // days.
                    actionAddDurationBeforeFirstCycle();
                    
                } else if (selectDayInMiddleDuration){

                    // A flow entered in the gap between cycles inserts a cycle of mMiddleDuration
                    // days before the one at setCycle.
                    actionAddDurationInMiddleCycle(setCycle-1);

                }
            }

            // A pregnancy answer entered for today is also cached with the date string, using its
            // first code.
            if(isToday && dataPregnancy != null && dataPregnancy.length()>0) {

                CacheTools.setPregnancyDateString(mContext,mThisDateStr);

                CacheTools.setPregnancyHintValue(mContext, dataPregnancy.getInt(0));

            }

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // A JSONException, which can come from reading the pregnancy code, is rethrown
            // unchecked. A ParseException is only printed.
            throw new RuntimeException(e);
        }
    }

    /**
     * Helper callback: the day lies before the first cycle. It records the cycle index, the inDay
     * value and the length to use for the inserted cycle, and enables the period row.
     */
    @Override
    public void selectDayBeforeOneDuration(int setting, int duration, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayBeforeOneDuration = true;
        mShowPeriodBtnArea = true;
        mBeforeDuration = duration;
    }

    /**
     * Helper callback: the day is in the future part of the last cycle. saveAllData then adds a
     * new cycle when a flow is set.
     */
    @Override
    public void selectDayInOneDurationOnFuture(int setting, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInOneDurationOnFuture = true;
        mShowPeriodBtnArea = true;
    }

    /**
     * Helper callback: the day is a flow day of the last cycle. It records the flow position, so
     * clearing the day can shift, close or delete the cycle.
     */
    @Override
    public void selectDayInOneDurationOnPeriod(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInOneDurationOnPeriod = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    /**
     * Same as the callback above, but the HadLast flag tells saveAllData to resize the previous
     * cycle too when the first flow day is cleared.
     */
    @Override
    public void selectDayInOneDurationOnPeriodHadLast(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInOneDurationOnPeriodHadLast = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    /**
     * Helper callback: the day follows the last cycle's flow, so a flow here extends it through
     * "openInFlow".
     */
    @Override
    public void selectDayInOneDurationOnFlowChange(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInOneDurationOnFlowChange = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    /**
     * Helper callback: the day is before the last cycle's period, so a flow here moves that
     * cycle's start to this day.
     */
    @Override
    public void selectDayInOneDurationBeforePeriod(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInOneDurationBeforePeriod = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    /**
     * Same as the callback above, but the previous cycle is also resized to end at the new start.
     */
    @Override
    public void selectDayInOneDurationBeforePeriodHadLast(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInOneDurationBeforePeriodHadLast = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    /**
     * Helper callback: the day is a flow day of the first cycle. This overload passes no flowDay,
     * so inFlowDay keeps its loaded value.
     */
    @Override
    public void selectDayInFirstDurationOnPeriod(int setting, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInFirstDurationOnPeriod = true;
        mShowPeriodBtnArea = true;
    }

    /**
     * Helper callback: a flow here extends the first cycle's flow up to this day.
     */
    @Override
    public void selectDayInFirstDurationOnFlowChange(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInFirstDurationOnFlowChange = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    /**
     * Helper callback: a flow here moves the first cycle's start to this day and recomputes its
     * length from the next cycle.
     */
    @Override
    public void selectDayInFirstDurationBeforePeriod(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInFirstDurationBeforePeriod = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    /**
     * Helper callback: the day falls between two cycles. It stores the length to use if a flow
     * inserts a new cycle.
     */
    @Override
    public void selectDayInMiddleDuration(int setting, int duration, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInMiddleDuration = true;
        mShowPeriodBtnArea = true;
        mMiddleDuration = duration;
    }


    /**
     * Helper callback: the day is a flow day of a middle cycle; clearing it shifts, closes or
     * deletes that cycle.
     */
    @Override
    public void selectDayInMiddleDurationOnPeriod(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInMiddleDurationOnPeriod = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    /**
     * Helper callback: a flow here extends a middle cycle's flow up to this day.
     */
    @Override
    public void selectDayInMiddleDurationOnFlowChange(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInMiddleDurationOnFlowChange = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    /**
     * Helper callback: a flow here moves a middle cycle's start to this day and resizes the cycle
     * before it.
     */
    @Override
    public void selectDayInMiddleDurationBeforePeriod(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInMiddleDurationBeforePeriod = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    /**
     * Enables the period row and arms the refusal in the period dialog: "no period" is refused
     * while the passed flow day is above 1. When the last argument is true, clearing the flow
     * deletes the cycle at setCycle. The cycle index from this call overrides any set earlier.
     */
    @Override
    public void isLimitValueHintShow(int setCycle, long mPeriodCannotCloseFlowDay, boolean selectDayInFirstDayLimitDuration) {
        this.setCycle = setCycle;
        this.mPeriodCannotCloseFlowDay = (int) mPeriodCannotCloseFlowDay;
        this.selectDayInFirstDayLimitDuration = selectDayInFirstDayLimitDuration;
        mPeriodCannotClose = true;
        mShowPeriodBtnArea = true;
    }

    @Override
    public void addNewCycle(long cycleDay, long inDay, long flowDay, long cycleChangeDay, int cycleCount, int cycleDuration, boolean isFirst, boolean isCertain) {


    }

    @Override
    public void changeNowCycle(long cycleDay, long inDay, long flowDay, long cycleChangeDay, int cycleCount, int cycleDuration, int countNeedDecrease, boolean isCertain) {

    }
}
