package com.brilano.lh.newlh.home.outerFragment.calendar;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.item.CalendarCycleItem;
import com.brilano.lh.newlh.mvp.presenter.calendar.old.CalendarPageStatusView;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.calendar.CalendarCycleHelper;
import smartcycle.SmartCyclePresenter;

/**
 * Daily log page for the date in mThisDateStr. It loads the stored note for that date, or creates
 * a default one, then fills each section from it.
 */
public class CalendarSelectDayFragment extends BasicFragment implements CalendarPageStatusView, SmartCycleView {
    //將計算付出去
    private CalendarCycleHelper mCalendarPresenter;
    private SmartCyclePresenter mSmartCyclePresenter;

    /**
     * Compared with, and parsed by, LHUtils.mCalendarTimeToStrTitle, so it must be in that
     * formatter's exact format. A parse failure ends initDataToView in its catch.
     */
    private String mThisDateStr;

    //UI (Start)
    private TextView wTxt_Show_Period_Day;

    private FrameLayout wLay_Btn_Period;

    private LinearLayout wLay_Show_Period_Flow_Hint_Area,wLay_Show_Period_Flow_Contain,
            wLay_Show_Sex_Data_Contain,wLay_Show_Mood_Data_Contain,
            wLay_Show_Medicine_Data_Contain,
            wLay_Show_Diet_Data_Contain,wLay_Show_Ovu_Symptoms_Data_Contain,
            wLay_Show_Pregnancy_Data_Contain,wLay_Btn_BBT_Source;

    private ImageView wImg_Show_Period_Blood_Icon,wImg_Show_Mood_Icon,
            wImg_Show_Medicine_Icon,wImg_Show_Diet_Icon,wImg_Show_Ovu_Symptoms_Icon,
            wImg_Show_Pregnancy_Icon;

    private EditText wEdit_Note;
    //UI (End)

    //需要資料 (Start)
    //是被動輸入型
    private long
            inFlowDay = 0,//這天出現流血
            inSelectFlowDay = 0;//這天被選擇到流血天
    //需要資料 (End)

    //從資料庫取得
    private int dataPeriod;
    private boolean dataLove;
    private String dataNote,dataBBT,dataBBTSource,dataPregnancyImg;
    private JSONArray dataMood,dataSymptom,dataMedicine,dataDiet,dataBloodClot,dataBloodColor,dataOvuSymptoms,dataCervicalMucus,dataVaginal,dataPregnancy;

    private boolean mShowPeriodBtnArea = false;
    private boolean mShowFertilityArea = false;


    /**
     * Loads the record for mThisDateStr from the "dataNote" file into the data fields, derives
     * period and fertility state from "periodCycle", then rebuilds every section.
     */
    private void initDataToView() {
        try {
            JSONArray jsonArray = LHJsonTools.getJsonObjFromSDFile("dataNote");
            String dateTitle = "";

            boolean needAddCurrentDateData = false;

            for (int idx = 0; idx < jsonArray.length(); idx++) {
                // Each element is re-parsed from its string form, so entries stored as JSON text
                // and entries stored as objects both read the same way.
                JSONObject jsonObj = new JSONObject(jsonArray.get(idx).toString());

                // Records store the date as epoch millis and are matched by their formatted title.
                // Any timestamp that formats to the same title as mThisDateStr counts as this
                // date.
                dateTitle = LHUtils.mCalendarTimeToStrTitle.format(jsonObj.getLong("date"));

                if (mThisDateStr.equals(dateTitle)) {
                    //找到時間點，取得資料

                    dataPeriod = jsonObj.getInt("period");
                    dataLove = jsonObj.getBoolean("intercourse");
                    // The keys read with plain getString are required. A missing key throws
                    // JSONException, which jumps to the catch at the end of the method and skips
                    // every view update below.
                    dataNote = jsonObj.getString("note");

                    // A zero bbt becomes the string "0", the same form the defaults use. Any other
                    // value is kept as its string form.
                    if(jsonObj.getInt("bbt") == 0){
                        dataBBT = "0";
                    }
                    else{
                        dataBBT = jsonObj.getString("bbt");
                    }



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
                    // records without them still load, getting an empty array or an empty string.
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

                    needAddCurrentDateData = false;

                    break;

                } else {


                    // Set on every record that doesn't match and cleared only on a match, so after
                    // the loop it is true exactly when the list has records but none for this
                    // date. With an empty list the loop never runs and the flag stays false, so no
                    // defaults are set, no record is written, and the data fields keep whatever
                    // they held before.
                    needAddCurrentDateData = true;

                    //沒找到時間點


                }
            }

            // No record exists for this date. Fill every field with an empty default and store a
            // matching record right away, so the date has an entry from now on.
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

            // Both flags are cleared before each load, so values from the previous date don't
            // carry over.
            mShowPeriodBtnArea = false;
            mShowFertilityArea = false;


            // The same parse as in the default record above, so the stored date and the lookup
            // time agree.
            long selectTimeLong = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime();

            List<CalendarCycleItem> historyCycleObjList;
            historyCycleObjList = new Gson().fromJson(LHJsonTools.getJsonObjFromSDFile("periodCycle").toString(),
                    new TypeToken<List<CalendarCycleItem>>() {}.getType());

            // The same index is used for every get() below. If it falls outside the list, get()
            // throws and the method ends in the catch before any view is touched.
            int cyclePeriodIndex = mCalendarPresenter.findPeriodIndex(historyCycleObjList, selectTimeLong);

            //取得這天狀態
            dataPeriod = mCalendarPresenter.getFlowStatus(historyCycleObjList.get(cyclePeriodIndex) , needAddCurrentDateData
                            , selectTimeLong , dataPeriod);

            //取得這天是第幾天流血
            inSelectFlowDay = mCalendarPresenter.getPeriodDayNumber(historyCycleObjList.get(cyclePeriodIndex) , selectTimeLong);





            inFlowDay = mCalendarPresenter.getFlowDayNumber(historyCycleObjList.get(cyclePeriodIndex) , selectTimeLong);


            mShowFertilityArea = mCalendarPresenter.isInFerPeriod(
                    historyCycleObjList.get(cyclePeriodIndex) ,
                    selectTimeLong ,
                    System.currentTimeMillis() ,
                    mSmartCyclePresenter.getPredictedCycleLength(historyCycleObjList ,
                                    CacheTools.getAvgCycleDay(getActivity() , 28)));


            // Runs after inFlowDay is computed, because it takes that value as input.
            mCalendarPresenter.updateDayStatuses(historyCycleObjList , selectTimeLong , inFlowDay);

            // The button is visible in both branches. Only its background, text and alpha change.
            wLay_Btn_Period.setVisibility(View.VISIBLE);
            // This evaluates to mShowPeriodBtnArea alone, since the second term also requires it.
            // mShowFertilityArea does not affect which branch runs.
            if ((mShowPeriodBtnArea) || (mShowFertilityArea && mShowPeriodBtnArea)) {
                wLay_Show_Period_Flow_Hint_Area.setVisibility(View.GONE);
                wLay_Btn_Period.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_click_ripple_eight_radius_white));
                setPeriodFlowDay(this.inSelectFlowDay);



                wTxt_Show_Period_Day.setAlpha(1.0f);

                periodAreaInit(dataPeriod);

                wImg_Show_Period_Blood_Icon.setVisibility(View.VISIBLE);
            } else {
                wLay_Btn_Period.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_eight_radius_white_bk));
                // Dimmed and given the disabled text when the period area is not shown for this
                // date.
                wTxt_Show_Period_Day.setAlpha(0.35f);
                wTxt_Show_Period_Day.setText(getString(R.string.calendar_daily_period_disable));
                wLay_Show_Period_Flow_Hint_Area.setVisibility(View.VISIBLE);
                wLay_Show_Period_Flow_Contain.setVisibility(View.GONE);
                wImg_Show_Period_Blood_Icon.setVisibility(View.INVISIBLE);
            }


            // If no record matched, dateTitle still holds the formatted date of the last record
            // scanned, not mThisDateStr. It is empty only when the list was empty.
            setResultArea(dateTitle);

            // Reset to hidden on every load, before bbtAreaInit runs.
            wLay_Btn_BBT_Source.setVisibility(View.GONE);

            bbtAreaInit();

            initLoveArea(dataLove);

            initMoodArea();

            wEdit_Note.setText(dataNote);

            initSymptomArea();

            initOvuSymptomsArea();

            initVaginalArea();

            initCervicalMucusArea();

            initMedicineArea();

            initDietArea();

            initPregnancyArea();


        } catch (Exception e) {
            // On any failure the views keep what they showed for the previous load. Records
            // written before the failure are not rolled back.
            e.printStackTrace();
        }

    }


    //資料對應函數

    private void initOvuSymptomsArea(){

        // A null or empty list hides the container and shows the add icon at full alpha. Otherwise
        // the container is shown with the arrow icon at half alpha.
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
                    // Each stored code maps to one string. Codes without a case add nothing. A
                    // non-integer element throws inside the try and is skipped alone, so the other
                    // items are still listed.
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

            // Called with the filtered list, which can be empty if no code matched, even though
            // the container is already visible.
            autoUpdateDynamicArea(wLay_Show_Ovu_Symptoms_Data_Contain , tempShowDataArr);
        }
    }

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
                    // Only codes 1 to 3 produce text. Any other value is skipped.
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
                    // Codes 1 to 9 and 99 produce text. Any other value is skipped.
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
                    // There is no case for code 1, so a stored 1 adds no text. Codes 2 to 7 and 99
                    // are listed.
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
                    // Codes 1 to 7 produce text. There is no 99 case here, unlike the other
                    // sections.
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
     * Unlike the other sections, this one is always visible with exactly one entry. A false value
     * shows its own text rather than an empty state.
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

}
