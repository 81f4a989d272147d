package com.brilano.lh.newlh.home.outerFragment.calendar;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.mvp.presenter.calendar.old.CalendarPageStatusView;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one calendar day. Each record field is a JSON array of 1-based option codes, edited
 * through bottom-anchored dialogs that share the mDialog field.
 */
public class CalendarSelectDayFragment extends BasicFragment implements CalendarPageStatusView , SmartCycleView {
    private SettingOuterView mCallbackOuter;

    private String mThisDateStr;
    /**
     * Every show method overwrites this, and click listeners read it when the click happens, so a
     * listener dismisses whichever dialog is current at that moment.
     */
    private Dialog mDialog;

    private JSONArray dataMood, dataBloodColor, dataOvuSymptoms;
    private int dataPeriod;
    private JSONArray dataBloodClot;
    private JSONArray dataPregnancy;
    private String dataPregnancyImg;

    /**
     * Pre-checks one box per stored code 1–7. Other codes fall through the switch and are ignored.
     * An entry that is not an int is logged and skipped.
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

        btn_store.setOnClickListener(new ViewClick(500L) {
            @Override
            protected void CustomOnClick(View v) {
                if (v.getId() == R.id.custom_set_mood_btn_store) {
                    // Rebuilt from scratch, so unchecked boxes drop out and codes come out
                    // ascending, e.g. boxes 5 and 2 checked give [2,5]. With nothing checked it
                    // stays an empty array, not null.
                    dataMood = new JSONArray();

                    if(check1.isChecked()) dataMood.put(1);
                    if(check2.isChecked()) dataMood.put(2);
                    if(check3.isChecked()) dataMood.put(3);
                    if(check4.isChecked()) dataMood.put(4);
                    if(check5.isChecked()) dataMood.put(5);
                    if(check6.isChecked()) dataMood.put(6);
                    if(check7.isChecked()) dataMood.put(7);

                    callInitMoodArea();
                }

                if(mDialog != null && mDialog.isShowing()){ mDialog.dismiss(); }
            }
        });

        mDialog.show();
    }
    /**
     * Seven numbered boxes plus a last box stored as code 99. Code 1 is handled apart from the
     * rest through setCheckListXOR.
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

        // There is no null check here, unlike the mood dialog, so dataOvuSymptoms must be set
        // before this opens.
        for (int i = 0; i < dataOvuSymptoms.length(); i++) {
            try {
                // The first code 1 checks only the first box and stops the loop. Codes after it
                // are not restored; boxes checked by earlier codes stay checked.
                if(dataOvuSymptoms.getInt(i) == 1){
                    checkBoxList.get(0).setChecked(true);
                    setCheckListXOR(checkBoxList.get(0), checkBoxList.get(0), checkBoxList);
                    break;
                }
                // code 99 belongs to the last check box, the others to their position
                AppCompatCheckBox tmpCheckBox = (dataOvuSymptoms.getInt(i) == 99)
                        ? checkBoxList.get(checkBoxList.size() - 1)
                        : checkBoxList.get(dataOvuSymptoms.getInt(i) - 1);
                // Codes must be 1–7 or 99. Only JSONException is caught, so any other code escapes
                // this loop through the list index.
                tmpCheckBox.setChecked(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // One listener serves the store button and every checkbox. A click on a checkbox goes to
        // setCheckListXOR with that box and the first box.
        ViewClick viewClick = new ViewClick(10L) {
            @Override
            protected void CustomOnClick(View v) {
                if (v.getId() == R.id.custom_set_ovu_symptoms_btn_store) {
                    dataOvuSymptoms = new JSONArray();
                    // Stops before the last box, which is written as 99 instead of its position.
                    // Example: boxes 1, 3 and the last checked give [1,3,99].
                    for (int i = 0; i < checkBoxList.size() - 1; i++) {
                        if(checkBoxList.get(i).isChecked()) dataOvuSymptoms.put(i + 1);
                    }
                    if (checkBoxList.get(checkBoxList.size() - 1).isChecked()) dataOvuSymptoms.put(99);

                    callInitOvuSymptomsArea();
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                } else {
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
     * Only the first stored code is used. Code n selects child n-1, and dataBloodClot must be
     * non-null.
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

                    // Only the two listed buttons produce a code. With no selection the saved
                    // array is empty.
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.custom_set_period_blood_clot_radio_btn_1:
                            dataBloodClot.put(1);
                            break;
                        case R.id.custom_set_period_blood_clot_radio_btn_2:
                            dataBloodClot.put(2);
                            break;
                    }

                    // The area refresh also needs the current period value, not only the clot
                    // data.
                    callPeriodBloodClotAreaInit(dataPeriod);
                }

                if(mDialog != null && mDialog.isShowing()){ mDialog.dismiss(); }
            }
        });
        mDialog.show();
    }
    /**
     * Same single-choice scheme as blood clot, with five codes, and a null array is allowed here.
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

                    callPeriodBloodColorAreaInit(dataPeriod);
                }

                if(mDialog != null && mDialog.isShowing()){ mDialog.dismiss(); }
            }
        });
        mDialog.show();
    }
    private void showSelectPeriodDialog(){
        showSetPeriodRadioDialog(dataPeriod);
    }

    /**
     * Returns early while a dialog is showing, so repeated taps cannot stack dialogs.
     */
    private void showSelectPregnancyDialog() {
        if (mDialog != null && mDialog.isShowing()) return;
        Long nowTime;
        try {
            // A date that cannot be parsed is rethrown unchecked and ends the call. nowTime is
            // captured for the image button.
            nowTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime();
        } catch (ParseException e) {throw new RuntimeException(e);}

        mDialog = new Dialog(mContext, R.style.PauseDialog);
        // The layout depends on login state, and both layouts must define every id looked up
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
            try {
                ((AppCompatRadioButton) radioGroup.getChildAt(dataPregnancy.getInt(0) - 1)).setChecked(true);
            } catch (Exception e) {
                e.printStackTrace();
                ((AppCompatRadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }
        }

        ViewClick click = new ViewClick(500L) {
            @Override
            protected void CustomOnClick(View v) {
                if (v.getId() == R.id.custom_set_pregnancy_btn_store) {
                    // Both buttons rebuild the answer the same way. Only store refreshes the day's
                    // area. Image instead dismisses first, then passes the date, combined day data
                    // and image reference to the image view.
                    dataPregnancy = new JSONArray();
                    switch (radioGroup.getCheckedRadioButtonId()){
                        case R.id.custom_set_pregnancy_item_1 : dataPregnancy.put(1); break;
                        case R.id.custom_set_pregnancy_item_2 : dataPregnancy.put(2); break;
                        case R.id.custom_set_pregnancy_item_3 : dataPregnancy.put(3); break;
                    }

                    callInitPregnancyArea();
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
                    JSONObject comboDataJson = callComboDataJson(nowTime);
                    mCallbackOuter.openViewPregnancyImg(nowTime, comboDataJson, dataPregnancyImg);
                }
            }
        };

        btn_image.setTag(dataPregnancyImg);
        // With no saved answer the camera starts disabled and stays without a click listener until
        // a radio button is checked.
        if(dataPregnancy == null || dataPregnancy.length() == 0){
            // the camera button only becomes usable once an answer is picked
            btn_image_icon.setImageResource(R.drawable.pregnancy_cam_disable);
            // The icon's tag records its enabled state, because the drawable set on an ImageView
            // cannot be compared to a resource id.
            btn_image_icon.setTag(R.drawable.pregnancy_cam_disable);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The int cast depends on the tag having been set as a resource id just above.
                    // Flipping the tag makes later selection changes skip this block, so the
                    // listener is attached once.
                    if((int)btn_image_icon.getTag() == R.drawable.pregnancy_cam_disable) {
                        btn_image_icon.setImageResource(R.drawable.pregnancy_cam_enable);
                        btn_image_icon.setTag(R.drawable.pregnancy_cam_enable);
                        btn_image.setOnClickListener(click);
                    }
                }
            });
        } else {
            btn_image.setOnClickListener(click);
            // dataPregnancyImg must be non-null when an answer exists. An empty string shows the
            // plain camera icon, and anything else shows the preview icon.
            int imgResource = dataPregnancyImg.equals("")?R.drawable.pregnancy_cam_enable:
                    R.drawable.pregnancy_img_preview;
            btn_image_icon.setImageResource(imgResource);
            btn_image_icon.setTag(imgResource);
        }
        btn_store.setOnClickListener(click);
        mDialog.show();
    }


}
