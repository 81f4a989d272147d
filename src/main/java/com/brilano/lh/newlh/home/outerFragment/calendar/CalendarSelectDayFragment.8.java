package com.brilano.lh.newlh.home.outerFragment.calendar;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.gson.Gson;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.item.NoteItem;
import com.brilano.lh.newlh.mvp.presenter.calendar.old.CalendarPageStatusView;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;
import com.brilano.util.ViewClick;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tracking.TrackEvent;

/**
 * Detail page for one calendar day: it holds the day's recorded values and the cycle case reported
 * by the presenter, and on save it writes the note and then adjusts the period cycles.
 */
public class CalendarSelectDayFragment extends BasicFragment implements CalendarPageStatusView, SmartCycleView {

    private String dataBBT;
    private JSONArray dataBloodClot;
    private JSONArray dataBloodColor;
    private JSONArray dataCervicalMucus;
    private JSONArray dataDiet;
    private boolean dataLove;
    private JSONArray dataMedicine;
    private JSONArray dataMood;
    private String dataNote;
    private JSONArray dataOvuSymptoms;
    private int dataPeriod;
    private JSONArray dataPregnancy;
    private JSONArray dataSymptom;
    private JSONArray dataVaginal;
    private String mThisDateStr;
    private EditText wEdit_Note;
    private FrameLayout wLay_Btn_Select_Pregnancy;
    private FrameLayout wLay_Loading_Area;
    private boolean isToday = false;

    private View mView;
    private Dialog mDialog;

    /**
     * Action string run once on the next onResume; "" means no action.
     */
    private String mOpenDialog = "";

    /**
     * setCycle, mCycleFlowDay and inFlowDay are filled by whichever presenter callback fires last,
     * and saveAllData uses them.
     */
    private int setCycle = 0;
    private long mCycleFlowDay = 0;
    private long inFlowDay = 0;
    /**
     * Default cycle length used until the presenter reports one.
     */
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

    private boolean mShowPeriodBtnArea = false;
    private boolean mPeriodCannotClose = false;
    /**
     * Flow day reported with the limit hint; it starts at 1.
     */
    private int mPeriodCannotCloseFlowDay = 1;


    private void showVaginalDialog(){
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_vaginal_checkbox_dialog);
        Window window = mDialog.getWindow();
        // A transparent background lets the layout's own shape show; the dialog sits full-width at
        // the bottom.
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

        // dataVaginal must be set before the dialog opens; values 1 to 8 tick the matching box,
        // and other values are ignored.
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
                    // The array is rebuilt from the boxes, so saved values come out ascending with
                    // no repeats, for example [6,2,2] becomes [2,6].
                    dataVaginal = new JSONArray();

                    if(checkBox1.isChecked()){dataVaginal.put(1);}
                    if(checkBox2.isChecked()){dataVaginal.put(2);}
                    if(checkBox3.isChecked()){dataVaginal.put(3);}
                    if(checkBox4.isChecked()){dataVaginal.put(4);}
                    if(checkBox5.isChecked()){dataVaginal.put(5);}
                    if(checkBox6.isChecked()){dataVaginal.put(6);}
                    if(checkBox7.isChecked()){dataVaginal.put(7);}
                    if(checkBox8.isChecked()){dataVaginal.put(8);}
                    callInitVaginalArea();

                }
                // The dialog is closed whether or not the store button was the view that was
                // clicked.
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }

            }
        });

        mDialog.show();
    }


    public void logPageEnter() {

        // Enter and leave events use the same screen name, so they can be paired as one page view.
        mTracker.logEvent(mContext,new TrackEvent(
                "enter_page",
                "calendar_detail",
                "page_view",
                "N/A",
                System.currentTimeMillis()));

    }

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

        // No log at all when every value is at its empty default; the empty defaults are 0, false,
        // "", "0" and "[]".
        if(dataPeriod != 0 || dataLove || !dataNote.equals("") || !dataMood.equals("[]") || !dataBBT.equals("0") || !dataSymptom.equals("[]") || !dataMedicine.equals("[]") || !dataDiet.equals("[]")){

            try {

                JSONArray dataJA = LHJsonTools.getJsonObjFromSDFile("dataNote");
                NoteItem mNoteItem = null;

                for(int i=0;i<dataJA.length();i++){
                    // Entries are matched by exact millisecond timestamp, so a date parsed at a
                    // different time of day finds no entry and nothing is logged.
                    if(new JSONObject(dataJA.get(i).toString()).getLong("date") == timeStamp){
                        mNoteItem = new Gson().fromJson(dataJA.getString(i), NoteItem.class);
                        break;
                    }
                }
                // A missing entry also logs nothing, so only a change from an empty stored day
                // counts.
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
        mView = inflater.inflate(R.layout.fragment_calendar_select_day, container, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logPageLeave();
        // Dismissing here keeps an open dialog from outliving the fragment's window.
        if(mDialog!=null){
            mDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume; clearing mOpenDialog afterwards makes the requested action fire
        // once.
        reAction(mOpenDialog);
        mOpenDialog="";


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewValue();
        setViewListener();
        logPageEnter();

    }

    /**
     * Preselects one pregnancy value and opens its selector through the button's own click
     * handler; any other string, including "", does nothing.
     */
    public void reAction(String action){

        switch (action){

            case "showSelectPregnancyDialog:[1]":
                dataPregnancy = new JSONArray();
                dataPregnancy.put(1);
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

    public void saveAllData(){

        wLay_Loading_Area.setVisibility(View.VISIBLE);

        try {

            // Parsing uses the shared title format, so mThisDateStr must match it; a
            // ParseException skips every save step below and only prints the trace.
            long timeStamp = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime();

            // cannot log future date
            if(timeStamp > System.currentTimeMillis()){
                return;
            }

            dataNote = wEdit_Note.getText().toString();

            // The arrays are defaulted to empty here because the calls below turn them into
            // strings, and "[]" is the empty value the change log compares against.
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


            // This must run before the store update on the next line, because it compares the new
            // values with the entry still on disk for this date.
            logWhenValueChange(mThisDateStr,dataPeriod,dataLove,dataNote,timeStamp,dataMood.toString(),dataBBT,dataSymptom.toString(),dataMedicine.toString(),dataDiet.toString());


            LHJsonTools.updateDataToDateNoteJsonByObj(timeStamp,comboDataJson(timeStamp),requireActivity());
            MyLogger.d("TESTLH",dataPeriod + "/" + dataLove+"/"+dataNote);
            // Period cleared for this day: how the cycle is changed depends on which case the
            // presenter reported before the save.
            if(dataPeriod == 0){
                if(selectDayInOneDurationOnPeriod || selectDayInOneDurationOnPeriodHadLast){
                    // Clearing the first flow day either moves the period start (mCycleFlowDay is
                    // not 1) or deletes the whole cycle entry (mCycleFlowDay is 1).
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
                        actionChangDuration("close",setCycle,"one");
                    }

                } else if(selectDayInFirstDurationOnPeriod){
                    if(inFlowDay == 1 ){
                        if(mCycleFlowDay != 1){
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
                            actionChangDuration("next",setCycle,"middle");
                        } else {
                            LHJsonTools.deleteDataToPeriodCycleJson(setCycle,getActivity());
                        }
                    } else if(inFlowDay > 1 && inFlowDay < 8){
                        actionChangDuration("close",setCycle,"middle");
                    }



                } else if(selectDayInFirstDayLimitDuration){

                    LHJsonTools.deleteDataToPeriodCycleJson(setCycle,getActivity());

                }


            } else {
                // Period set for this day: only the first flag that is true in this order is acted
                // on, so the order of these checks decides the result.
                if(selectDayInOneDurationOnFlowChange){

                    actionChangDuration("openInFlow",setCycle,"one");

                }else if(selectDayInOneDurationBeforePeriod) {

                    actionChangDuration("default", setCycle, "one");

                }else if(selectDayInOneDurationBeforePeriodHadLast){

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

                    actionAddDuration();

                }else if(selectDayBeforeOneDuration){

                    actionAddDurationBeforeFirstCycle();
                    
                } else if (selectDayInMiddleDuration){

                    // The new cycle is inserted after the one before setCycle, so setCycle is
                    // taken as the index of the cycle that follows this day.
                    actionAddDurationInMiddleCycle(setCycle-1);

                }
            }

            // Only today's selection is cached, and only its first value is read; a non-empty
            // array of another day changes nothing here.
            if(isToday && dataPregnancy != null && dataPregnancy.length()>0) {

                CacheTools.setPregnancyDateString(mContext,mThisDateStr);

                CacheTools.setPregnancyHintValue(mContext, dataPregnancy.getInt(0));

            }

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // A JSON failure is raised as a RuntimeException, while a date parse failure above is
            // only printed.
            throw new RuntimeException(e);
        }
    }

    /**
     * Each presenter callback stores the cycle index and day offset and sets one case flag that
     * saveAllData reads; mShowPeriodBtnArea marks that the period buttons apply to this day.
     */
    @Override
    public void selectDayBeforeOneDuration(int setting, int duration, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayBeforeOneDuration = true;
        mShowPeriodBtnArea = true;
        mBeforeDuration = duration;
    }

    @Override
    public void selectDayInOneDurationOnFuture(int setting, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInOneDurationOnFuture = true;
        mShowPeriodBtnArea = true;
    }

    @Override
    public void selectDayInOneDurationOnPeriod(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInOneDurationOnPeriod = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    @Override
    public void selectDayInOneDurationOnPeriodHadLast(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInOneDurationOnPeriodHadLast = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    @Override
    public void selectDayInOneDurationOnFlowChange(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInOneDurationOnFlowChange = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    @Override
    public void selectDayInOneDurationBeforePeriod(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInOneDurationBeforePeriod = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    @Override
    public void selectDayInOneDurationBeforePeriodHadLast(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInOneDurationBeforePeriodHadLast = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    @Override
    public void selectDayInFirstDurationOnPeriod(int setting, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInFirstDurationOnPeriod = true;
        mShowPeriodBtnArea = true;
    }

    @Override
    public void selectDayInFirstDurationOnFlowChange(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInFirstDurationOnFlowChange = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    @Override
    public void selectDayInFirstDurationBeforePeriod(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInFirstDurationBeforePeriod = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    @Override
    public void selectDayInMiddleDuration(int setting, int duration, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInMiddleDuration = true;
        mShowPeriodBtnArea = true;
        mMiddleDuration = duration;
    }


    @Override
    public void selectDayInMiddleDurationOnPeriod(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInMiddleDurationOnPeriod = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    @Override
    public void selectDayInMiddleDurationOnFlowChange(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInMiddleDurationOnFlowChange = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    @Override
    public void selectDayInMiddleDurationBeforePeriod(int setting, long flowDay, long inDay) {
        setCycle = setting;
        mCycleFlowDay = inDay;
        selectDayInMiddleDurationBeforePeriod = true;
        inFlowDay = flowDay;
        mShowPeriodBtnArea = true;
    }

    /**
     * The flow day is narrowed from long to int for storage.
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
