package com.brilano.lh.newlh.home.outerFragment.calendar;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.brilano.custom.scrollwheelwidget.WheelVerticalView;
import com.brilano.custom.scrollwheelwidget.wheelwidget.AbstractWheel;
import com.brilano.custom.scrollwheelwidget.wheelwidget.OnWheelChangedListener;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.mvp.presenter.calendar.old.CalendarPageStatusView;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import hint.HintCatalog;
import wheeladapter.ArrayWheelAdapter;
import wheeladapter.NumericWheelAdapter;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Fragment for one calendar day. Each show…Dialog method opens a bottom sheet that edits one field
 * of the day: love, symptoms, basal body temperature or period.
 */
public class CalendarSelectDayFragment extends BasicFragment implements CalendarPageStatusView, SmartCycleView {

    /**
     * Only one dialog is tracked at a time, so each show…Dialog method replaces the reference to
     * the previous dialog.
     */
    private Dialog mDialog;

    private boolean dataLove;
    private TextView wTxt_Show_Period_Day;
    private JSONArray dataSymptom;
    private String dataBBT;
    private int wheelTempFChangeLimitNum = 0;
    private int wheelTempCChangeLimitNum = 0;
    private int mWheelOne = 0;
    private int mWheelTwo = 0;
    private int mWheelThree = 0;
    private String mTemperatureStr = "";

    private void showSelectSexDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_sex_radio_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button setBtn = (Button) mDialog.findViewById(R.id.custom_set_sex_btn_store);
        RadioGroup radioGroup = (RadioGroup) mDialog.findViewById(R.id.custom_set_sex_radio_group);

        // The radio group's child order must match the layout: child 0 is "yes" (dataLove true)
        // and child 1 is "no".
        AppCompatRadioButton defaultRb = (AppCompatRadioButton) radioGroup.getChildAt(dataLove ? 0 : 1);
        defaultRb.setChecked(true);

        setBtn.setOnClickListener(new ViewClick(500) {
            @Override
            protected void CustomOnClick(View v) {
                if (v.getId() == R.id.custom_set_sex_btn_store) {
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.custom_set_sex_radio_btn_yes:
                            CalendarSelectDayFragment.setDataLove(CalendarSelectDayFragment.this, true);
                            break;
                        case R.id.custom_set_sex_radio_btn_no:
                            CalendarSelectDayFragment.setDataLove(CalendarSelectDayFragment.this, false);
                            break;
                    }

                    // The area is refreshed even if no radio button is checked, in which case
                    // dataLove keeps its old value.
                    CalendarSelectDayFragment.callInitLoveArea(CalendarSelectDayFragment.this,
                            CalendarSelectDayFragment.getDataLove(CalendarSelectDayFragment.this));
                }

                // The dismiss is guarded so that a click arriving after the dialog has closed does
                // nothing.
                if (CalendarSelectDayFragment.getDialog(CalendarSelectDayFragment.this) != null
                        && CalendarSelectDayFragment.getDialog(CalendarSelectDayFragment.this).isShowing())
                    CalendarSelectDayFragment.getDialog(CalendarSelectDayFragment.this).dismiss();
            }
        });

        mDialog.show();
    }

    private void showSelectSymptomDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_symptoms_checkbox_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button setBtn = (Button) mDialog.findViewById(R.id.custom_set_symptoms_btn_store);

        // Box index i stands for symptom code i + 1 for indexes 0 to 8, and the last box stands
        // for code 99. Adding, removing or reordering boxes changes the stored codes.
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

        // Restores the saved codes into the boxes. For example, [1, 4, 99] checks boxes 0, 3 and
        // the last box.
        try {
            for (int i = 0; i < dataSymptom.length(); i++) { //current selected

                // Code 2 is handled as exclusive. Once it is found, box 1 is checked and the loop
                // stops, so codes after it in the array are not restored.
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
            // A null dataSymptom, or a code other than 1 to 9 or 99, lands here. Codes after the
            // bad one stay unchecked.
            e.printStackTrace();
        }

        // One listener serves both the store button and every checkbox, and it tells them apart by
        // view id.
        ViewClick clickListener = new ViewClick(10) {
            @Override
            protected void CustomOnClick(View v) {
                if (v.getId() == R.id.custom_set_symptoms_btn_store) {
                    // The array is rebuilt from the boxes on every save. Code 2 is put first, then
                    // 1, then 3 to 9, then 99. For example, boxes 0, 4 and the last box give [1,
                    // 5, 99].
                    CalendarSelectDayFragment.setDataSymptom(CalendarSelectDayFragment.this, new JSONArray());
                    if (checkList.get(1).isChecked())
                        CalendarSelectDayFragment.getDataSymptom(CalendarSelectDayFragment.this).put(2);

                    if (checkList.get(0).isChecked())
                        CalendarSelectDayFragment.getDataSymptom(CalendarSelectDayFragment.this).put(1);

                    // The loop runs over indexes 2 to size - 2 because box 1 (code 2), box 0 and
                    // the last box (code 99) are written separately.
                    for (int i = 2; i < checkList.size() - 1; i++) {

                        if (checkList.get(i).isChecked())
                            CalendarSelectDayFragment.getDataSymptom(CalendarSelectDayFragment.this).put(i + 1);
                    }

                    if (checkList.get(checkList.size() - 1).isChecked())
                        CalendarSelectDayFragment.getDataSymptom(CalendarSelectDayFragment.this).put(99);

                    CalendarSelectDayFragment.callInitSymptomArea(CalendarSelectDayFragment.this);

                    if (CalendarSelectDayFragment.getDialog(CalendarSelectDayFragment.this) != null
                            && CalendarSelectDayFragment.getDialog(CalendarSelectDayFragment.this).isShowing())
                        CalendarSelectDayFragment.getDialog(CalendarSelectDayFragment.this).dismiss();
                } else {
                    // Any checkbox click is passed on with box 1 as the exclusive box, so that
                    // code 2 and the other codes stay apart.
                    CalendarSelectDayFragment.callSetCheckListXOR(CalendarSelectDayFragment.this,
                            (AppCompatCheckBox) v, checkList.get(1), checkList);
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

        // The unit is read from the cache on each call, with the app default as fallback. The
        // title and both branches below depend on it.
        String temp_String = getString(CacheTools.getTempUnitC(getActivity(), LHUtils.getAPPDefaultTemp())
                ? R.string.common_temp_c
                : R.string.common_temp_f);
        title.setText(getString(R.string.calendar_bbt) + " (" + temp_String + ")");

        NumericWheelAdapter numericWheelOne;
        ArrayWheelAdapter arridMinuteWheel;
        NumericWheelAdapter numericWheelThree;

        // The three wheels show whole degrees, the first decimal digit and the second decimal
        // digit. The index of the second and third wheels is used directly as the digit.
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
                    // The wheel index is turned back into whole degrees. For example, index 1
                    // gives 36 °C.
                    CalendarSelectDayFragment.setWheelTempCChangeLimitNum(CalendarSelectDayFragment.this, newValue + 35);

                    CalendarSelectDayFragment.setWheelOne(CalendarSelectDayFragment.this,
                            CalendarSelectDayFragment.getWheelTempCChangeLimitNum(CalendarSelectDayFragment.this));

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

                    CalendarSelectDayFragment.getWheelTempCChangeLimitNum(CalendarSelectDayFragment.this);

                    CalendarSelectDayFragment.setWheelTwo(CalendarSelectDayFragment.this, newValue);

                    arridMinuteWheel.setSelectedIndex(CalendarSelectDayFragment.getWheelTwo(CalendarSelectDayFragment.this));
                    arridMinuteWheel.notifyDataChangedEvent();
                }
            });
            //小數點位數

            //小數點位數
            wheelThree.setViewAdapter(numericWheelThree);
            wheelThree.addChangeListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

                    CalendarSelectDayFragment.setWheelThree(CalendarSelectDayFragment.this, newValue);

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
                    // The wheel index is turned back into whole degrees. For example, index 5
                    // gives 100 °F, the top of the range.
                    CalendarSelectDayFragment.setWheelTempFChangeLimitNum(CalendarSelectDayFragment.this, newValue + 95);
                    CalendarSelectDayFragment.setWheelOne(CalendarSelectDayFragment.this,
                            CalendarSelectDayFragment.getWheelTempFChangeLimitNum(CalendarSelectDayFragment.this));

                    // At 100 °F the decimals are capped at .38, so the highest value that can be
                    // entered is 100.38 °F. Decimals already chosen above that are pulled down
                    // when the first wheel reaches 100.
                    if (CalendarSelectDayFragment.getWheelTempFChangeLimitNum(CalendarSelectDayFragment.this) == 100) {
                        int number = CalendarSelectDayFragment.getWheelTwo(CalendarSelectDayFragment.this);

                        if (number > 3) {
                            wheelTwo.setCurrentItem(3);
                            arridMinuteWheel.setSelectedIndex(3);
                            arridMinuteWheel.notifyDataChangedEvent();

                            CalendarSelectDayFragment.setWheelTwo(CalendarSelectDayFragment.this, 3);
                        }

                        number = CalendarSelectDayFragment.getWheelThree(CalendarSelectDayFragment.this);

                        if (number > 8) {
                            wheelThree.setCurrentItem(8);

                            numericWheelThree.setSelectedIndex(8);
                            numericWheelThree.notifyDataChangedEvent();

                            CalendarSelectDayFragment.setWheelThree(CalendarSelectDayFragment.this, 8);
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

                    // This holds the same cap for the first decimal when it is scrolled directly
                    // while the first wheel shows 100 °F.
                    if (CalendarSelectDayFragment.getWheelTempFChangeLimitNum(CalendarSelectDayFragment.this) == 100
                            && newValue > 3) {

                        wheelTwo.setCurrentItem(3);

                        CalendarSelectDayFragment.setWheelTwo(CalendarSelectDayFragment.this, 3);
                    } else {
                        CalendarSelectDayFragment.setWheelTwo(CalendarSelectDayFragment.this, newValue);
                    }

                    arridMinuteWheel.setSelectedIndex(CalendarSelectDayFragment.getWheelTwo(CalendarSelectDayFragment.this));
                    arridMinuteWheel.notifyDataChangedEvent();
                }
            });
            //小數點位數

            //小數點位數
            wheelThree.setViewAdapter(numericWheelThree);
            wheelThree.addChangeListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

                    // This holds the same cap for the second decimal when it is scrolled directly
                    // while the first wheel shows 100 °F.
                    if (CalendarSelectDayFragment.getWheelTempFChangeLimitNum(CalendarSelectDayFragment.this) == 100
                            && newValue > 8) {

                        wheelThree.setCurrentItem(8);

                        CalendarSelectDayFragment.setWheelThree(CalendarSelectDayFragment.this, 8);
                    } else {
                        CalendarSelectDayFragment.setWheelThree(CalendarSelectDayFragment.this, newValue);
                    }

                    numericWheelThree.setSelectedIndex(CalendarSelectDayFragment.getWheelThree(CalendarSelectDayFragment.this));
                    numericWheelThree.notifyDataChangedEvent();
                }
            });
            //小數點位數
        }

        // The wheels do not wrap around, so scrolling past 37 °C or 100 °F does not jump back to
        // the lowest value.
        wheelOne.setVisibleItems(5);
        wheelOne.setCyclic(false);
        wheelTwo.setVisibleItems(5);
        wheelTwo.setCyclic(false);
        wheelThree.setVisibleItems(5);
        wheelThree.setCyclic(false);

        //NORMAL
        if (!mTemperatureStr.equals("")) {

            if (!mTemperatureStr.contains("\\.")) {
                mTemperatureStr = mTemperatureStr + ".00";
            }

            // An unsaved edit in mTemperatureStr takes priority over the stored dataBBT. The
            // string is split into whole degrees and decimals, e.g. "36.57" into "36" and "57".
            String[] temperatures = mTemperatureStr.split("\\.");

            if (CacheTools.getTempUnitC(getActivity(), LHUtils.getAPPDefaultTemp())) { //C

                // Whole degrees are turned into a wheel index by subtracting the lowest value of
                // the range: 35 for °C, 95 for °F.
                wheelOne.setCurrentItem(Integer.parseInt(temperatures[0]) - 35);

                numericWheelOne.setSelectedIndex(Integer.parseInt(temperatures[0]) - 35);
                numericWheelOne.notifyDataChangedEvent();

                // The limit field holds whole degrees, not the index, because the °F clamps
                // compare it with 100.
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
                String bbtStr;

                if (CacheTools.getTempUnitC(getActivity(), LHUtils.getAPPDefaultTemp())) { //C
                    bbtStr = dataBBT;
                } else {
                    // dataBBT holds °C, so it is converted for °F display. Locale.ROOT keeps "."
                    // as the decimal separator that the split below relies on. For example, 36.5
                    // gives "97.70".
                    bbtStr = String.format(Locale.ROOT, "%.2f",
                            (Double.valueOf(dataBBT) * 9 / 5d) + 32);
                }

                if (!bbtStr.contains("\\.")) {
                    bbtStr = bbtStr + ".00";
                }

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

                    wheelTwo.setCurrentItem(0);
                    arridMinuteWheel.setSelectedIndex(0);
                    arridMinuteWheel.notifyDataChangedEvent();

                    wheelThree.setCurrentItem(0);

                    numericWheelThree.setSelectedIndex(0);
                    numericWheelThree.notifyDataChangedEvent();
                }
            } else {
                // With no recorded value the wheels start at index 1: 36.00 °C, or 96.80 °F
                // because the °F branch also moves the first decimal to 8.
                if (CacheTools.getTempUnitC(getActivity(), LHUtils.getAPPDefaultTemp())) { //C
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

        setBtn.setOnClickListener(mDialogClickForBBTListener);

        mDialog.show();
    }

    private void showSetPeriodRadioDialog(int position) {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_period_radio_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final Button setBtn = (Button) mDialog.findViewById(R.id.custom_set_period_btn_store);
        TextView setText = (TextView) mDialog.findViewById(R.id.custom_set_period_txt_title);

        // The title repeats the day text already shown on the page.
        setText.setText(wTxt_Show_Period_Day.getText().toString());

        final RadioGroup radioGroup = (RadioGroup) mDialog.findViewById(R.id.custom_set_period_radio_group);

        // position is the child index of the radio button to preselect and must lie within the
        // group's children.
        AppCompatRadioButton defaultRb = (AppCompatRadioButton) radioGroup.getChildAt(position);
        defaultRb.setChecked(true);

        setBtn.setOnClickListener(new ViewClick(500) {
            @Override
            protected void CustomOnClick(View v) {
                if (v.getId() == R.id.custom_set_period_btn_store) {
                    // Radio ids map to stored period codes: no period 0, spotting 1, light 2,
                    // medium 3, heavy 4.
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.custom_set_period_radio_btn_no_period:
                            CalendarSelectDayFragment.setDataPeriod(CalendarSelectDayFragment.this, 0);
                            break;
                        case R.id.custom_set_period_radio_btn_light:
                            CalendarSelectDayFragment.setDataPeriod(CalendarSelectDayFragment.this, 2);
                            break;
                        case R.id.custom_set_period_radio_btn_medium:
                            CalendarSelectDayFragment.setDataPeriod(CalendarSelectDayFragment.this, 3);
                            break;
                        case R.id.custom_set_period_radio_btn_heavy:
                            CalendarSelectDayFragment.setDataPeriod(CalendarSelectDayFragment.this, 4);
                            break;
                        case R.id.custom_set_period_radio_btn_spotting:
                            CalendarSelectDayFragment.setDataPeriod(CalendarSelectDayFragment.this, 1);
                            break;
                    }

                    // The new value is stored and the area refreshed before the check below, so
                    // returning early only keeps the dialog open.
                    CalendarSelectDayFragment.callPeriodAreaInit(CalendarSelectDayFragment.this,
                            CalendarSelectDayFragment.getDataPeriod(CalendarSelectDayFragment.this));
                }

                // When the period cannot be closed, choosing "no period" for a flow day greater
                // than 1 shows an error toast and leaves the dialog open.
                if (CalendarSelectDayFragment.getPeriodCannotClose(CalendarSelectDayFragment.this)) {
                    if (CalendarSelectDayFragment.getDataPeriod(CalendarSelectDayFragment.this) == 0) {
                        if (CalendarSelectDayFragment.getPeriodCannotCloseFlowDay(CalendarSelectDayFragment.this) > 1) {
                            CalendarSelectDayFragment.getCallbackOuter(CalendarSelectDayFragment.this)
                                    .callToast(getString(R.string.calendar_period_error_save), true);
                            return;
                        }
                    }
                }

                if (CalendarSelectDayFragment.getDialog(CalendarSelectDayFragment.this) != null
                        && CalendarSelectDayFragment.getDialog(CalendarSelectDayFragment.this).isShowing())
                    CalendarSelectDayFragment.getDialog(CalendarSelectDayFragment.this).dismiss();
            }
        });

        mDialog.show();
    }
}
