package com.brilano.lh.newlh.home.outerFragment.calendar;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.mvp.presenter.calendar.old.CalendarPageStatusView;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This shows and edits one calendar day: the title date, the test result for that date and the
 * diet, medicine and cervical mucus choices. Those choices are kept as JSON arrays of type codes.
 */
public class CalendarSelectDayFragment extends BasicFragment implements CalendarPageStatusView, SmartCycleView {

    private FrameLayout wLay_Btn_Back;
    private FrameLayout wLay_Btn_BBT;
    private FrameLayout wLay_Btn_Test_Record;
    private FrameLayout wLay_Btn_Select_Sex;
    private FrameLayout wLay_Btn_Select_Mood;
    private FrameLayout wLay_Btn_Select_Symptoms;
    private FrameLayout wLay_Btn_Select_Medicine;
    private FrameLayout wLay_Btn_Select_Diet;
    private FrameLayout wLay_Btn_Select_Ovu_Symptoms;
    private FrameLayout wLay_Btn_Select_Cervical_Mucus;
    private FrameLayout wLay_Btn_Vaginal;
    private FrameLayout wLay_Btn_Select_Pregnancy;
    private FrameLayout wLay_Btn_Period;
    private FrameLayout wLay_Btn_Period_Blood_Clot;
    private FrameLayout wLay_Btn_Period_Blood_Color;
    private TextView wTxt_Btn_Cervical_Mucus_More;
    private TextView wTxt_Btn_Period_Hint_More;
    private TextView wTxt_Show_Title_Date;
    private TextView wTxt_Show_Test_Result;
    private ImageView wImg_Test_Result_Icon;

    private String mThisDateStr;
    private boolean isToday = false;
    private String mOpenDialog = "";

    private int mResultLevel = 0;
    private long mResultTime = 0;
    private float mG_Ratio = 0;

    private JSONArray dataDiet;
    private JSONArray dataMedicine;
    private JSONArray dataCervicalMucus;

    private Dialog mDialog;

    private void setResultArea(String sDate) {
        try {
            JSONArray mArray = LHJsonTools.getJsonObjFromSDFile("report");
            // The scan runs from the end of the array, so the last report for this day wins.
            for (int i = mArray.length() - 1; i >= 0; i--) {
                JSONObject mJSON2 = new JSONObject(mArray.get(i).toString());
                String time = LHUtils.mCalendarTimeToStrTitle.format(mJSON2.getLong("createTime"));
                // Both strings come from mCalendarTimeToStrTitle. This relies on setTitleDay
                // having already reformatted mThisDateStr.
                if (mThisDateStr.equals(time)) {
                    mResultLevel = mJSON2.getInt("modifyStatus");
                    mResultTime = mJSON2.getLong("createTime");
                    mG_Ratio = (float) mJSON2.getDouble("gRatio");

                    break;
                }
            }
            // Level 0 means no report matched, and the record row is hidden.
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
                    // Level 1 and any other non-zero level show as low.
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

    private void setTitleDay() {
        // getArguments() must be non-null. Missing year, month or day read as 0.
        int mChooseYear = getArguments().getInt("year");
        int mChooseMonth = getArguments().getInt("month");
        int mChooseDay = getArguments().getInt("day");

        mOpenDialog = getArguments().getString("OpenDialog", "");

        // The parts are joined without padding, such as 2020-3-7. They are then parsed and
        // reformatted so that every later comparison uses one format.
        mThisDateStr = mChooseYear + "-" + mChooseMonth + "-" + mChooseDay;

        try {
            Date mDate = LHUtils.mCalendarSettingStrToTime.parse(mThisDateStr);
            mThisDateStr = LHUtils.mCalendarTimeToStrTitle.format(mDate.getTime());
            Date mTodayDate = new Date();
            String todayStr = LHUtils.mCalendarTimeToStrTitle.format(mTodayDate.getTime());
            // Today is compared by formatted string, so two times match whenever
            // mCalendarTimeToStrTitle formats them the same.
            isToday = mThisDateStr.equals(todayStr);
            wTxt_Show_Title_Date.setText(LHUtils.sGetDefaultDate(getActivity(), mDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Back, test record and the two "more" hints use the normal listener. Every field that opens a
     * picker uses the select listener.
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

    private void setViewValue() {
        String mHintHtmlString = getString(R.string.calendar_daily_cervical_mucus_btn_more);
        SpannableString mHintSpan = new SpannableString(mHintHtmlString);
        mHintSpan.setSpan(new UnderlineSpan(), 0, mHintHtmlString.length(), 0);
        wTxt_Btn_Cervical_Mucus_More.setText(mHintSpan);
        // One underlined span is shared by both hint buttons, so they show the same text.
        wTxt_Btn_Period_Hint_More.setText(mHintSpan);

        // setTitleDay runs before initDataToView, so mThisDateStr, isToday and mOpenDialog already
        // hold this day's values.
        setTitleDay();

        initDataToView();
    }



    private void showCervicalMucusHintDialog() {
        // Each show method replaces mDialog. Dismiss handlers check the field, so they act on the
        // dialog opened most recently.
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_show_cervical_mucus_hint_dialog);
        Window window = mDialog.getWindow();
        // A transparent window background lets the layout draw its own background. The dialog sits
        // full width at the bottom of the screen.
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
        if (dataDiet != null) {
            for (int i = 0; i < dataDiet.length(); i++) {
                try {
                    int mType = dataDiet.getInt(i);

                    // Only types 1 to 9 and 99 map to a box. Other values are ignored, and non-int
                    // entries are logged and skipped.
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
                    // The list is rebuilt from the boxes in ascending order, so duplicates in the
                    // old data collapse and unchecking removes a type.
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

                    callInitDietArea();
                }

                // The dialog closes after every click on the store button.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.show();
    }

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
                    // Type 2 ends the scan. Entries after it are not restored, and its box is
                    // passed to setCheckListXOR as both the clicked box and the first box, so the
                    // other boxes follow that rule.
                    if (dataMedicine.getInt(i) == 2) {
                        mCheckBoxList.get(0).setChecked(true);
                        setCheckListXOR(mCheckBoxList.get(0), mCheckBoxList.get(0), mCheckBoxList);
                        break;
                    }

                    if (dataMedicine.getInt(i) == 99) {
                        mCheckBoxList.get(mCheckBoxList.size() - 1).setChecked(true);
                    } else {
                        // Stored values must be 2 to 7 or 99. Any other value lands outside the
                        // seven-box list. For example, value 5 checks the box at index 3.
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
                // One listener serves both the store button and every checkbox, so the view id
                // decides whether to save or to update the boxes.
                if (clickedView.getId() == R.id.custom_set_medicine_btn_store) {

                    dataMedicine = new JSONArray();
                    // The loop stops before the last box so that it is never written as type size
                    // + 1. For example, boxes 0 and 2 plus the last box give [2, 4, 99].
                    for (int i = 0; i < mCheckBoxList.size() - 1; i++) {
                        if (mCheckBoxList.get(i).isChecked())
                            dataMedicine.put(i + 2);
                    }

                    // 99 is always appended after the numbered types, so the stored array stays in
                    // ascending order.
                    if (mCheckBoxList.get(mCheckBoxList.size() - 1).isChecked())
                        dataMedicine.put(99);

                    callInitMedicineArea();

                    // The dialog closes only on store. Checkbox clicks leave it open.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                } else {
                    // Every checkbox click passes the first box (type 2) as the reference box for
                    // setCheckListXOR.
                    setCheckListXOR((AppCompatCheckBox) clickedView, mCheckBoxList.get(0), mCheckBoxList);
                }
            }
        };

        mBtnStore.setOnClickListener(mListener);

        // The boxes get the shared listener only after the preload above, so restoring saved state
        // never runs the click path.
        for (AppCompatCheckBox checkBox : mCheckBoxList)
            checkBox.setOnClickListener(mListener);

        mDialog.show();
    }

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
                // Stored value n selects child n - 1 of the radio group. The group's children must
                // be the radio buttons in type order 1 to 5, and only the first stored entry is
                // used.
                AppCompatRadioButton mTempRadioBtn = (AppCompatRadioButton) radioGroup.getChildAt(dataCervicalMucus.getInt(0) - 1);
                mTempRadioBtn.setChecked(true);
            } catch (Exception e) {
                e.printStackTrace();
                // A value with no matching child, or a non-int entry, falls back to checking the
                // first button.
                AppCompatRadioButton mTempRadioBtn = (AppCompatRadioButton) radioGroup.getChildAt(0);
                mTempRadioBtn.setChecked(true);
            }
        }

        mBtnStore.setOnClickListener(new ViewClick(10L) {
            @Override
            protected void CustomOnClick(View clickedView) {
                if (clickedView.getId() == R.id.custom_set_cervical_mucus_btn_store) {
                    // The array is rebuilt on every store, so it holds at most one value.
                    dataCervicalMucus = new JSONArray();

                    // With nothing checked the id matches no case and the saved array stays empty.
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

                    callInitCervicalMucusArea();
                }

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.show();
    }
}
