package com.brilano.lh.newlh.home.outerFragment.calendar;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.mvp.presenter.calendar.old.CalendarPageStatusView;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import java.util.ArrayList;

import model.CalendarDataModel;
import org.json.JSONArray;
import org.json.JSONException;
import app.calendar.CalendarCycleHelper;
import smartcycle.SmartCyclePresenter;

/**
 * Page for one selected calendar day. It serves as the view for both the calendar presenter and
 * the smart-cycle presenter.
 */
public class CalendarSelectDayFragment extends BasicFragment implements CalendarPageStatusView, SmartCycleView {
    private SmartCyclePresenter mSmartCyclePresenter;

    /*
        Presenter for the Calendar page
    */
    private CalendarCycleHelper mCalendarPresenter;
    private View mView;      // This is page view

    private ImageView wImg_Show_Period_Blood_Icon;
    private TextView wTxt_Show_Period_Day;
    /**
     * Containers that list the chosen labels. They are shown only when the matching data is
     * non-empty.
     */
    private LinearLayout wLay_Show_Period_Flow_Contain, wLay_Show_Period_Blood_Clot_Contain, wLay_Show_Period_Blood_Color_Contain;
    private ImageView wImg_Show_Period_Blood_Clot_Icon, wImg_Show_Period_Blood_Color_Icon;
    /**
     * Entry buttons for clot and colour. They are hidden whenever the flow value is 0.
     */
    private FrameLayout wLay_Btn_Period_Blood_Clot, wLay_Btn_Period_Blood_Color;
    private LinearLayout wLay_Show_Symptoms_Data_Contain,  wLay_Show_Vaginal_Data_Contain;
    private ImageView wImg_Show_Symptoms_Icon,  wImg_Show_Vaginal_Icon;

    /**
     * mView must already be inflated, because every lookup below reads from it. mContext must be
     * set before the presenters are built.
     */
    private void initView() {
        // Each presenter gets its own CalendarDataModel instance rather than a shared one.
        mCalendarPresenter = new CalendarCycleHelper(new CalendarDataModel(mContext), this);
        mSmartCyclePresenter = new SmartCyclePresenter(new CalendarDataModel(mContext), this);

        wLay_Btn_Back = mView.findViewById(R.id.home_calendar_select_day_lay_btn_back);

        wImg_Test_Result_Icon = mView.findViewById(R.id.home_calendar_select_day_img_test_record_icon);
        wTxt_Show_Title_Date = mView.findViewById(R.id.home_calendar_select_day_txt_show_date);
        wTxt_Show_Test_Result = mView.findViewById(R.id.home_calendar_select_day_txt_show_test_record_result);
        wTxt_Show_Period_Day = mView.findViewById(R.id.home_calendar_select_day_txt_show_period_day);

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
     * The flow label and the clot and colour areas are rebuilt together from the same topPic.
     * topPic 0, or anything outside 1..4, shows the no-period label. The clot and colour areas
     * only test for 0, so an out-of-range value such as 5 still shows their buttons.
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
        // This runs after the flow label because topPic 0 here clears the stored clot and colour
        // data. Calling it earlier would not change that, but skipping it would leave stale clot
        // and colour selections visible.
        periodBloodClotAreaInit(topPic);
        periodBloodColorAreaInit(topPic);
    }

    /**
     * Only the first element of dataBloodClot is read. Codes 1 and 2 have labels. Any other number
     * gives an empty list, while the container stays visible.
     */
    private void periodBloodClotAreaInit(int topPic) {
        // With no period the clot selection is discarded, not only hidden, so it cannot reappear
        // when a flow is chosen again.
        if (topPic == 0) {
            dataBloodClot = new JSONArray();
            wLay_Btn_Period_Blood_Clot.setVisibility(View.GONE);
        } else {
            wLay_Btn_Period_Blood_Clot.setVisibility(View.VISIBLE);
            // Null and empty are treated alike: hide the values, show the add icon at full
            // opacity.
            if (dataBloodClot != null && dataBloodClot.length() != 0) {
                wLay_Show_Period_Blood_Clot_Contain.setVisibility(View.VISIBLE);
                wImg_Show_Period_Blood_Clot_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_arrow));
                wImg_Show_Period_Blood_Clot_Icon.setAlpha(0.5f);
                ArrayList<String> dataArray = new ArrayList<>();
                try {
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
     * Same rules as the clot area. Only the first element is read, codes 1..5 have labels, and
     * other numbers give an empty list in a visible container.
     */
    private void periodBloodColorAreaInit(int topPic) {
        // With no period the colour selection is discarded, not only hidden, so it cannot reappear
        // when a flow is chosen again.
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
     * Null and empty dataSymptom both hide the area. Otherwise every element is mapped, so several
     * symptoms can show at once.
     */
    private void initSymptomArea() {
        if (dataSymptom == null || dataSymptom.length() == 0) {
            // Empty state: add icon at full opacity. The filled state uses the arrow icon at half
            // opacity, matching the other areas.
            wLay_Show_Symptoms_Data_Contain.setVisibility(View.GONE);
            wImg_Show_Symptoms_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_add));
            wImg_Show_Symptoms_Icon.setAlpha(1f);
        } else {
            wLay_Show_Symptoms_Data_Contain.setVisibility(View.VISIBLE);
            wImg_Show_Symptoms_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_arrow));
            wImg_Show_Symptoms_Icon.setAlpha(0.5f);

            ArrayList<String> dataArray = new ArrayList<>();
            // Unknown codes add nothing. If every code is unknown, an empty list is shown in a
            // visible container.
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
                        // Code 99 sits outside the 1..9 run and has its own label.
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
     * Null and empty dataVaginal both hide the area. Codes 1..8 have labels, and unknown codes are
     * skipped.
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
     * The long is cast to int before the switch, so high bits are dropped: (int) 4294967298L is 2
     * and shows the day-two label. Any value outside 1..7, including 0 and negatives, falls to the
     * day-one label.
     */
    private void setPeriodFlowDay(long periodCycleDay) {
        // Starts empty and always receives exactly one label, so the text view is never left
        // blank.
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
     * Makes activeCheck exclusive against the rest of checks. Clicking activeCheck itself unchecks
     * every other box in checks; clicking any other box unchecks activeCheck. activeCheck may also
     * be in checks, since it is skipped. It must be non-null whenever clickCheck differs from it.
     */
    private void setCheckListXOR(AppCompatCheckBox clickCheck, AppCompatCheckBox activeCheck, ArrayList<AppCompatCheckBox> checks) {
        if (clickCheck == activeCheck) {
            for (AppCompatCheckBox iCheck : checks) {
                if (iCheck != activeCheck) {
                    // Only boxes that are currently checked are set, so unchecked boxes get no
                    // redundant setChecked call.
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
     * These hold the stored selections for the day and may be null. Every area method treats null
     * the same as empty.
     */
    private JSONArray dataSymptom, dataVaginal, dataBloodClot, dataBloodColor;
    private LinearLayout wLay_Show_Period_Flow_Hint_Area;
    private FrameLayout wLay_Btn_Back;
    private TextView wTxt_Btn_Cervical_Mucus_More, // 宮頸黏液狀況說明
            wTxt_Btn_Period_Hint_More; // 月經提醒更多說明
    private LinearLayout wLay_Show_BBT_Data_Contain,
            wLay_Show_Sex_Data_Contain,
            wLay_Show_Mood_Data_Contain,
            wLay_Show_Medicine_Data_Contain,
            wLay_Show_Diet_Data_Contain,
            wLay_Show_Ovu_Symptoms_Data_Contain,
            wLay_Show_Cervical_Mucus_Data_Contain,
            wLay_Show_Pregnancy_Data_Contain;

    private EditText wEdit_Note;
    private FrameLayout wLay_Btn_Test_Record,
            wLay_Btn_Period,
            wLay_Btn_BBT,
            wLay_Btn_Select_Sex,
            wLay_Btn_Select_Mood,
            wLay_Btn_Select_Symptoms,
            wLay_Btn_Select_Medicine,
            wLay_Btn_Select_Diet,
            wLay_Btn_Select_Ovu_Symptoms,
            wLay_Btn_Select_Cervical_Mucus,
            wLay_Btn_Vaginal,
            wLay_Btn_Select_Pregnancy,
            wLay_Loading_Area;

    private LinearLayout wLay_Btn_BBT_Source;
    private TextView wTxt_Btn_BBT_Source;

    private TextView wTxt_Show_Title_Date,
            wTxt_Show_Test_Result;

    private ImageView wImg_Test_Result_Icon,
            wImg_Show_BBT_Icon,
            wImg_Show_Mood_Icon,
            wImg_Show_Medicine_Icon,
            wImg_Show_Diet_Icon,
            wImg_Show_Ovu_Symptoms_Icon,
            wImg_Show_Cervical_Mucus_Icon,
            wImg_Show_Pregnancy_Icon;
}
