package com.brilano.lh.newlh.home.outerFragment.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.mvp.presenter.calendar.old.CalendarPageStatusView;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;
import java.util.Locale;

import org.json.JSONArray;

import calendarpresenter.CalendarPresenter;
import smartcycle.SmartCyclePresenter;

/**
 * Detail page for one calendar day. It keeps that day's logged entries in the data fields, opens
 * one selection dialog per entry type, and writes them back when the user leaves.
 */
public class CalendarSelectDayFragment extends BasicFragment implements CalendarPageStatusView, SmartCycleView {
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

    private String dataBBT,dataBBTSource;  //basal body temperature value and its source
    private boolean dataLove;
    private JSONArray dataCervicalMucus; //cervical mucus
    private int dataPeriod;//period flow
    private JSONArray dataMood;
    private JSONArray dataBloodColor; //Blood color
    private JSONArray dataBloodClot; //blood clots
    private JSONArray dataSymptom; //symptoms
    private JSONArray dataPregnancy; //pregnancy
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

    private SettingOuterView mCallbackOuter;
    private View mView;
    private Dialog mDialog;
    private CalendarPresenter mCalendarPresenter;
    private SmartCyclePresenter mSmartCyclePresenter;

    private String mThisDateStr;
    private boolean isToday = false;
    private String mOpenDialog = "";

    private int setCycle = 0;

    private long mCycleFlowDay = 0;
    private long inFlowDay = 0;
    private long inSelectFlowDay = 0;
    private int mBeforeDuration = 22;
    private int mMiddleDuration = 22;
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
     * 1000 * 60 * 60 * 24 = 86,400,000. This fits in int before widening to long, so it does not
     * overflow.
     */
    private long sOneDayCount = 1000 * 60 * 60 * 24; // milliseconds in one day

    private boolean mShowPeriodBtnArea = false;
    private boolean mShowFertilityArea = false;

    private boolean mPeriodCannotClose = false;
    private int mPeriodCannotCloseFlowDay = 1;

    private int mResultLevel = 0;
    private long mResultTime = 0;
    private float mG_Ratio = 0;

    private FrameLayout wLay_Btn_Back;
    private FrameLayout wLay_Btn_Period, wLay_Btn_Period_Blood_Clot, wLay_Btn_Select_Symptoms, wLay_Btn_Select_Sex;
    private FrameLayout wLay_Btn_Select_Pregnancy, wLay_Btn_Select_Ovu_Symptoms, wLay_Btn_Select_Medicine;
    private FrameLayout wLay_Btn_Select_Diet;


    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // On API 23 and above this method leaves mCallbackOuter unset. The click handlers
        // dereference it, so it has to be assigned some other way before any click arrives.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                mCallbackOuter = (SettingOuterView) activity;
            }
            catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    private ViewClick mNormalClickListener = new ViewClick(){
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()){
                case R.id.home_calendar_select_day_lay_btn_back:
                    // Saving comes before the refresh so the calendar reloads with this day's
                    // edits included.
                    saveAllData();
                    mCallbackOuter.innerCalendarRefreshAction();
                    break;
                case R.id.home_calendar_select_day_lay_btn_test_record:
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
     * Handler for the entry buttons, each opening its own selection dialog.
     */
    private ViewClick mSelectClickListener = new ViewClick(800){
        @Override
        protected void CustomOnClick(View v) {

            switch (v.getId()){
                case R.id.home_calendar_select_day_lay_btn_period:
                    // The whole condition is true only when mShowPeriodBtnArea is true;
                    // mShowFertilityArea alone never opens the dialog.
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
                    // The BBT dialog opens only while the source row is GONE. While that row is
                    // visible, tapping the BBT button does nothing.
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
    private int wheelTempCChangeLimitNum = 0;
    private int mWheelOne = 0;
    private int mWheelTwo = 0;
    private int mWheelThree = 0;
    private String mTemperatureStr = "";

    /**
     * Handles the BBT dialog. The store button turns the three wheels into a temperature and saves
     * it as Celsius.
     */
    private ViewClick mDialogClickForBBTListener = new ViewClick(){
        @Override
        protected void CustomOnClick(View v) {
            if(v.getId() == R.id.custom_set_bbt_btn_store) {

                // The first operand forms a String, so the other two ints are appended as digits
                // rather than added. For example, wheels 36, 5 and 8 give "36.58". Each of the
                // last two wheels must hold a single digit 0 to 9, or the decimal part gets
                // longer.
                mTemperatureStr = mWheelOne + "." + mWheelTwo + mWheelThree;

                String bbt;
                // The unit flag comes from the cache, with the app default used when nothing is
                // stored.
                if(CacheTools.getTempUnitC(getActivity(), LHUtils.getAPPDefaultTemp())) {
                    bbt = mTemperatureStr;
                }
                else {
                    // Fahrenheit to Celsius
                    double dTemp =  ((Float.valueOf(mTemperatureStr) - 32) * 5 / 9);
                    // Locale.ROOT forces '.' as the decimal separator, so the stored text has the
                    // same form as the Celsius branch on every device locale. Two decimals match
                    // the "36.58" shape.
                    bbt = String.format(Locale.ROOT, "%.2f", dTemp);
                }

                dataBBT = bbt;
                // The wheel value replaces any earlier reading, so its source is cleared along
                // with it before bbtAreaInit runs.
                dataBBTSource = "";
                bbtAreaInit();
            }
            // Runs for every click in the BBT dialog, not only store, so any button closes it. The
            // null check covers a click arriving when no dialog is held.
            if(mDialog != null) {
                mDialog.dismiss();
            }
        }
    };

}
