/*
 * Builds the reminder settings screen, which holds three reminders: two-day period, actual period
 * and analysis. Each has a switch that shows or hides its time row and saves an on/off flag
 * through CacheTools. Tapping a row opens a time-picker dialog that edits a millisecond-of-day
 * value in a field, and the value is written to the cache only when OK is pressed. When the change
 * leaves all three flags off, a survey dialog records the user's answer in a JSON array in the
 * cache. On Android 12 and later a permission switch mirrors AuthUtils.detectAlertReminder, and
 * touching it opens the related settings; the reminder list is rebuilt every time the screen
 * pauses.
 */
package com.brilano.lh.newlh.home.outerFragment.setting.reminder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.util.AuthUtils;
import com.brilano.util.CacheTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;
import com.brilano.util.ViewClick;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host must implement SettingOuterView, or attaching throws a ClassCastException.
 */
public class NewReminderSettingFragment extends BasicFragment {
    /*--- TEMP VALUE ---*/
    private final String TWO_DAY_PERIOD = "per";
    /**
     * These keys, together with TWO_DAY_PERIOD, are final fields set from literals, which makes
     * them constant expressions; that is what lets the switches below use them as case labels.
     */
    private final String ACTUAL_PERIOD = "act";
    private final String ANA_REPEAT = "repeat";
    /**
     * Working copies of each reminder time, in milliseconds after midnight; for example 36000000
     * is 10 h, which is 10:00. The picker overwrites them, and they are saved only on OK.
     */
    private long mTwoPerTime;
    private long mActualPerTime;
    private long mAnaTime;
    /**
     * Set by openTimePickerDialog before the dialog is shown, and read on OK to choose which
     * working copy is saved and which row is redrawn.
     */
    private String mLastClickType;
    /*--- Global variable View ---*/
    private View mView;
    /**
     * Shared by the survey dialog and the time-picker dialog, so only the most recently created
     * one is held here and dismissed in onDestroy.
     */
    private Dialog mDialog;
    /*--- View ---*/
    private FrameLayout wLay_Btn_Back;
    private FrameLayout wLay_Analysis_Area;
    private FrameLayout wLay_Two_Day_Area;
    private FrameLayout wLay_Actual_Area;
    /**
     * Shown only when the permission check in onResume returns false.
     */
    private View wLay_Reminder_Area;
    private SwitchCompat wSwitch_Permission;
    private SwitchCompat wSwitch_Analysis;
    private SwitchCompat wSwitch_Two_Day_Period;
    private SwitchCompat wSwitch_Actual_Period;
    private TextView wTxt_Ana_Repeat;
    private TextView wTxt_Two_Day_Period;
    private TextView wTxt_Actual_Period;
    /*--- Callback ---*/
    private SettingOuterView mCallbackOuter;
    /*--- Listener ---*/
    private ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            // The back area pops this fragment off the parent back stack, and each time row opens
            // the picker with its own key.
            switch (v.getId()) {
                /* 返回上一層 */
                case R.id.home_setting_reminder_setting_lay_btn_back:
                    getParentFragmentManager().popBackStack();
                    break;
                /* 分析時間 */
                case R.id.home_setting_reminder_setting_lay_analysis_time_area:
                    openTimePickerDialog(ANA_REPEAT);
                    break;
                /* 兩日週期 */
                case R.id.home_setting_reminder_setting_lay_two_day_per_time_area:
                    openTimePickerDialog(TWO_DAY_PERIOD);
                    break;
                /* 實際週期 */
                case R.id.home_setting_reminder_setting_lay_actual_period_area:
                    openTimePickerDialog(ACTUAL_PERIOD);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shows or hides the row that matches the switch and saves the new flag; the all-off check
     * below runs after every change, whichever switch fired.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.home_setting_reminder_setting_switch_analysis:
                    if (b)
                        wLay_Analysis_Area.setVisibility(View.VISIBLE);
                    else
                        wLay_Analysis_Area.setVisibility(View.GONE);
                    CacheTools.setReminderSettingAnalOpen(getActivity(), b);
                    break;
                case R.id.home_setting_reminder_setting_switch_two_day_per:
                    if (b)
                        wLay_Two_Day_Area.setVisibility(View.VISIBLE);
                    else
                        wLay_Two_Day_Area.setVisibility(View.GONE);
                    CacheTools.setReminderDurTwoDayOpen(getActivity(), b);
                    break;
                case R.id.home_setting_reminder_setting_switch_actual_period:
                    if (b)
                        wLay_Actual_Area.setVisibility(View.VISIBLE);
                    else
                        wLay_Actual_Area.setVisibility(View.GONE);
                    CacheTools.setReminderDurActualOpen(getActivity(), b);
                    break;
            }

            /* 所有提醒都關閉時，詢問原因 */
            if (!CacheTools.getReminderDurTwoDayOpen(mContext, true)
                    && !CacheTools.getReminderDurActualOpen(mContext, true)
                    && !CacheTools.getReminderSettingAnalOpen(mContext, true)) {
                // Each flag is read back with default true, so a flag never written counts as on;
                // the survey therefore opens only when the stored flags for all three reminders
                // are off after this change.
                openSurveyDialog();
            }
        }
    };
    /**
     * On OK, saves the picked offset for mLastClickType and redraws that row by adding the offset
     * to LHUtils.sGetDayLongForDayLong of the current time. For example, picking 10:30 saves
     * 37800000.
     */
    private ViewClick mDialogClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.custom_reminder_setting_timepicker_ok:
                    switch (mLastClickType) {
                        case TWO_DAY_PERIOD:
                            CacheTools.setSettingDurPeriodTime(getActivity(), mTwoPerTime);
                            wTxt_Two_Day_Period.setText(
                                    LHUtils.sGetDefaultTime(getActivity(),
                                            new Date(mTwoPerTime + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))));
                            break;
                        case ACTUAL_PERIOD:
                            CacheTools.setSettingDurActualTime(getActivity(), mActualPerTime);
                            wTxt_Actual_Period.setText(
                                    LHUtils.sGetDefaultTime(getActivity(),
                                            new Date(mActualPerTime + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))));
                            break;
                        case ANA_REPEAT:
                            CacheTools.setSettingDurAnalRepeatTime(getActivity(), mAnaTime);
                            wTxt_Ana_Repeat.setText(
                                    LHUtils.sGetDefaultTime(getActivity(),
                                            new Date(mAnaTime + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))));
                            break;
                    }
                    /* 儲存後繼續往下關閉對話框 */
                case R.id.custom_reminder_setting_timepicker_cancel:
                    mDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * This older overload casts only below API 23; onAttach(Context) does the same cast with the
     * same error.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            try {
                mCallbackOuter = (SettingOuterView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );
        try {
            mCallbackOuter = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; mView is kept so initView can look up the
        // children.
        mView = inflater.inflate(R.layout.fragment_setting_reminder_setting, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState );

        // initView must run first because it fills the fields the next two calls use. setViewValue
        // sets the switches before setViewListener attaches the listeners, so the initial
        // setChecked calls neither rewrite the cache nor open the survey.
        initView();

        setViewValue();

        setViewListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses whichever dialog mDialog last referenced, if any.
        if (mDialog != null)
            mDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Runs on every pause; any exception is logged and swallowed so the pause itself goes
            // on.
            LHTools.reCreateReminderList(getActivity());
        } catch (Exception e) {
            MyLogger.e("TESTLH","Create Reminder list fail!");
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only on API 31+ while the fragment is attached; below API 31 the permission switch is
        // hidden and the reminder area is left as it is.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && isAdded()){
            boolean i = AuthUtils.detectAlertReminder(mContext);
            wSwitch_Permission.setVisibility(View.VISIBLE);
            // The permission switch has only a touch listener, so this setChecked call triggers
            // nothing.
            wSwitch_Permission.setChecked( i);
            if(!i){
                wLay_Reminder_Area.setVisibility(View.VISIBLE);
            }else wLay_Reminder_Area.setVisibility(View.GONE);
        } else {
            wSwitch_Permission.setVisibility(View.GONE);
        }
    }

    private void initView(){
        wLay_Btn_Back = mView.findViewById( R.id.home_setting_reminder_setting_lay_btn_back );
        wLay_Reminder_Area = mView.findViewById(R.id.home_setting_reminder_setting_lay_area );

        wLay_Analysis_Area = mView.findViewById( R.id.home_setting_reminder_setting_lay_analysis_time_area );
        wLay_Two_Day_Area = mView.findViewById( R.id.home_setting_reminder_setting_lay_two_day_per_time_area );
        wLay_Actual_Area = mView.findViewById( R.id.home_setting_reminder_setting_lay_actual_period_area );

        wSwitch_Permission = mView.findViewById(R.id.home_setting_reminder_setting_switch_permission );
        wSwitch_Analysis = mView.findViewById( R.id.home_setting_reminder_setting_switch_analysis );
        wSwitch_Two_Day_Period = mView.findViewById( R.id.home_setting_reminder_setting_switch_two_day_per );
        wSwitch_Actual_Period = mView.findViewById( R.id.home_setting_reminder_setting_switch_actual_period );

        wTxt_Ana_Repeat = mView.findViewById( R.id.home_setting_reminder_setting_txt_show_analysis_time );
        wTxt_Two_Day_Period = mView.findViewById( R.id.home_setting_reminder_setting_txt_show_two_day_per_time );
        wTxt_Actual_Period = mView.findViewById( R.id.home_setting_reminder_setting_txt_show_actual_period_area );
    }

    private void openSurveyDialog() {
        // Shown centred, full width and wrap height, on a transparent window background, using the
        // PauseDialog style.
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_reminder_survey_dialog);

        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button mPregnant = mDialog.findViewById(R.id.custom_dialog_reminder_survey_pregnant);
        TextView mBreak = mDialog.findViewById(R.id.custom_dialog_reminder_survey_take_a_break);

        // Each answer closes the survey, records its code (1 or 2) through setShareArrayStore,
        // then shows the matching response text.
        mPregnant.setOnClickListener( (v)->{
            if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
            setShareArrayStore(1);
            openConfirmDialog(getString( R.string.setting_reminder_pregnant_response ));
        });

        mBreak.setOnClickListener( (v)->{
            if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
            setShareArrayStore(2);
            openConfirmDialog(getString( R.string.setting_reminder_break_response ));
        });

        mDialog.show();
    }

    private void openTimePickerDialog(String type){
        mLastClickType = type;

        /* 從已儲存的設定重新讀取，不沿用未確認的值 */
        mTwoPerTime = CacheTools.getSettingDurPeriodTime(getActivity(), 36000000L);
        mActualPerTime = CacheTools.getSettingDurActualTime(getActivity(), 36000000L);
        mAnaTime = CacheTools.getSettingDurAnalRepeatTime(getActivity(), 36000000L);

        // A new dialog is built each time and replaces the mDialog reference.
        mDialog = new Dialog(getActivity());
        mDialog.setContentView( R.layout.custom_reminder_setting_timepicker_dialog );

        TextView mCancel = mDialog.findViewById(R.id.custom_reminder_setting_timepicker_cancel);
        Button mConfirm = mDialog.findViewById(R.id.custom_reminder_setting_timepicker_ok);
        TimePicker mTimePicker = mDialog.findViewById( R.id.custom_reminder_setting_time_picker );

        // The three keys passed by the click listener always match a case below, which replaces
        // this empty array before it is parsed.
        String[] mCurrentTime = new String[2];

        switch (type) {
            case TWO_DAY_PERIOD:
                // Element 0 is parsed as the hour and element 1 as the minute, so the formatted
                // text must start with those two fields separated by ':'.
                mCurrentTime = LHUtils.mReminderFormatTimeTurn.format(new Date(mTwoPerTime + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))).split(":");
                break;
            case ACTUAL_PERIOD:
                mCurrentTime = LHUtils.mReminderFormatTimeTurn.format(new Date(mActualPerTime + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))).split(":");
                break;
            case ANA_REPEAT:
                mCurrentTime = LHUtils.mReminderFormatTimeTurn.format(new Date(mAnaTime + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))).split(":");
                break;
            default:
                break;
        }

        mTimePicker.setCurrentHour(Integer.valueOf(mCurrentTime[0]));
        mTimePicker.setCurrentMinute(Integer.valueOf(mCurrentTime[1]));
        // Updates only the field for this dialog's type. The largest value, 23:59, is 86340000,
        // which fits in an int; 07:15 gives 25200000 + 900000 = 26100000. Cancel leaves the cache
        // untouched, and the next open reloads from it.
        mTimePicker.setOnTimeChangedListener(( view, hourOfDay, minute ) -> {
            switch (type) {
                case TWO_DAY_PERIOD:
                    mTwoPerTime = (hourOfDay * 3600000) + (minute * 60000);
                    break;
                case ACTUAL_PERIOD:
                    mActualPerTime = (hourOfDay * 3600000) + (minute * 60000);
                    break;
                case ANA_REPEAT:
                    mAnaTime = (hourOfDay * 3600000) + (minute * 60000);
                    break;
                default:
            }
        });

        mCancel.setOnClickListener( mDialogClickListener );
        mConfirm.setOnClickListener( mDialogClickListener );

        mDialog.show();
    }

    /**
     * 設置分享暫存，
     * 1. 代表使用者回覆懷孕
     * 2. 代表使用者回覆暫時休息。
     * @param mFlag 回覆類型
     */
    private void setShareArrayStore(int mFlag) {
        // Appends one record to the cached array, shareTime in seconds. Because the record is
        // added with toString(), the array holds JSON strings, not nested objects.
        try {
            JSONArray mTagetShare = new JSONArray(CacheTools.getShareArrayContentOne(mContext, "[]"));

            JSONObject mStatusObject = new JSONObject();
            mStatusObject.put("shareStatus", "1");
            mStatusObject.put("shareInfo", String.valueOf(mFlag));
            mStatusObject.put("shareTime", System.currentTimeMillis() / 1000);

            mTagetShare.put(mStatusObject.toString());
            CacheTools.setShareArrayContentOne(mContext, mTagetShare.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // If the cached text does not parse, or anything else here fails, the whole cached
            // array is reset to empty, and this answer is not stored.
            CacheTools.setShareArrayContentOne(mContext, "[]");
        }
    }

    private void setViewListener(){
        wLay_Btn_Back.setOnClickListener( mNormalClickListener );
        wLay_Analysis_Area.setOnClickListener( mNormalClickListener );
        wLay_Two_Day_Area.setOnClickListener( mNormalClickListener );
        wLay_Actual_Area.setOnClickListener( mNormalClickListener );

        // The touch listener returns true for every event, so the permission switch never toggles
        // itself; its state comes only from onResume. Settings open at most once per 500 ms. A tap
        // whose down and up events arrive 120 ms apart opens them once, and Math.abs also blocks
        // touches when the clock has moved backwards by less than 500 ms.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            wSwitch_Permission.setOnTouchListener( new View.OnTouchListener() {
                private long mFastClickReturn = 0;
                private long limitCount = 500;

                @Override
                public boolean onTouch( View view, MotionEvent event ) {
                    if ((Math.abs( System.currentTimeMillis() - mFastClickReturn) < limitCount)) {
                        return true;
                    }
                    mFastClickReturn = System.currentTimeMillis( );
                    AuthUtils.goSettingAlarmAlert(mContext);
                    return true;
                }
            } );
        }
        // These listeners are attached only after setViewValue has set the initial switch states.
        wSwitch_Two_Day_Period.setOnCheckedChangeListener( mOnCheckChangeListener );
        wSwitch_Actual_Period.setOnCheckedChangeListener( mOnCheckChangeListener );
        wSwitch_Analysis.setOnCheckedChangeListener( mOnCheckChangeListener );
    }

    private void setViewValue(){
        // Each flag defaults to true, so on first use all three switches start on and all rows are
        // shown.
        if (CacheTools.getReminderDurTwoDayOpen(getActivity(), true)) {
            wSwitch_Two_Day_Period.setChecked(true);
            wLay_Two_Day_Area.setVisibility(View.VISIBLE);
        } else {
            wSwitch_Two_Day_Period.setChecked(false);
            wLay_Two_Day_Area.setVisibility(View.GONE);
        }

        if (CacheTools.getReminderDurActualOpen(getActivity(), true)) {
            wSwitch_Actual_Period.setChecked(true);
            wLay_Actual_Area.setVisibility(View.VISIBLE);
        } else {
            wSwitch_Actual_Period.setChecked(false);
            wLay_Actual_Area.setVisibility(View.GONE);
        }

        if (CacheTools.getReminderSettingAnalOpen(getActivity(), true)) {
            wSwitch_Analysis.setChecked(true);
            wLay_Analysis_Area.setVisibility(View.VISIBLE);
        } else {
            wSwitch_Analysis.setChecked(false);
            wLay_Analysis_Area.setVisibility(View.GONE);
        }

        /* 預設 10:00 */
        mTwoPerTime = CacheTools.getSettingDurPeriodTime(getActivity(), 36000000L);
        mActualPerTime = CacheTools.getSettingDurActualTime(getActivity(), 36000000L);
        mAnaTime = CacheTools.getSettingDurAnalRepeatTime(getActivity(), 36000000L);

        // Each row's text is built the same way as after OK, from the offset plus the current
        // day's base value.
        wTxt_Two_Day_Period.setText(
                LHUtils.sGetDefaultTime(getActivity(),
                        new Date(mTwoPerTime + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))));
        wTxt_Actual_Period.setText(
                LHUtils.sGetDefaultTime(getActivity(),
                        new Date(mActualPerTime + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))));
        wTxt_Ana_Repeat.setText(
                LHUtils.sGetDefaultTime(getActivity(),
                        new Date(mAnaTime + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))));
    }
}
