/*
 * Shows and edits the reminder settings. Three switches turn reminders on or off and show or hide
 * their time rows, and three times of day are picked in a dialog. Each change is written to
 * CacheTools at once, either by the switch listener or by the time picker's change listener. While
 * the view is shown, the fields periodTime, actualTime and analysisRepeatTime hold the same times
 * as the cache. Each onPause rebuilds the reminder list, and onViewCreated must bind the views
 * before listeners and settings use them.
 */
package com.brilano.lh.newlh.remind;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.brilano.lh.R;
import com.brilano.util.CacheTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;

import java.util.Date;

public class ReminderSettingFragment extends Fragment {

    private RelativeLayout backButton, twoDayPeriodButton, actualPeriodButton, repeatTimeButton;
    private RelativeLayout twoDayPeriodArea, actualPeriodArea, analysisArea, emailArea;
    private SwitchCompat twoDayPeriodSwitch, actualPeriodSwitch, analysisSwitch, emailSwitch, googleCalendarSwitch;
    private TextView twoDayPeriodTimeText, actualPeriodTimeText, repeatTimeText, emailText, emailHintText, googleCalendarText, googleCalendarHintText;
    private Dialog timePickerDialog;
    /**
     * Times of day stored as millisecond offsets, hour × 3,600,000 + minute × 60,000. For display
     * they become a Date by adding LHUtils.sGetDayLongForDayLong of the current time.
     */
    private long periodTime, actualTime, analysisRepeatTime;

    public ReminderSettingFragment() {
        // Required empty public constructor
    }

    private void loadSettings() {
        // Each switch is read with true as the default argument, and its time area is visible
        // exactly when the switch is checked.
        if (CacheTools.getReminderDurTwoDayOpen(getActivity(), true)) {
            twoDayPeriodSwitch.setChecked(true);
            twoDayPeriodArea.setVisibility(View.VISIBLE);
        } else {
            twoDayPeriodSwitch.setChecked(false);
            twoDayPeriodArea.setVisibility(View.GONE);
        }
        if (CacheTools.getReminderDurActualOpen(getActivity(), true)) {
            actualPeriodSwitch.setChecked(true);
            actualPeriodArea.setVisibility(View.VISIBLE);
        } else {
            actualPeriodSwitch.setChecked(false);
            actualPeriodArea.setVisibility(View.GONE);
        }
        if (CacheTools.getReminderSettingAnalOpen(getActivity(), true)) {
            analysisSwitch.setChecked(true);
            analysisArea.setVisibility(View.VISIBLE);
        } else {
            analysisSwitch.setChecked(false);
            analysisArea.setVisibility(View.GONE);
        }
        // The default 1000 × 60 × 60 × 10 = 36,000,000 ms is a 10 hour offset, used for any time
        // not yet saved.
        periodTime = CacheTools.getSettingDurPeriodTime(getActivity(), 1000 * 60 * 60 * 10);
        actualTime = CacheTools.getSettingDurActualTime(getActivity(), 1000 * 60 * 60 * 10);
        analysisRepeatTime = CacheTools.getSettingDurAnalRepeatTime(getActivity(), 1000 * 60 * 60 * 10);

        // Labels show each offset through the same day-base addition the picker dialog uses,
        // formatted by sGetDefaultTime.
        twoDayPeriodTimeText.setText(LHUtils.sGetDefaultTime(getActivity(), new Date(periodTime + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))));
        actualPeriodTimeText.setText(LHUtils.sGetDefaultTime(getActivity(), new Date(actualTime + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))));
        repeatTimeText.setText(LHUtils.sGetDefaultTime(getActivity(), new Date(analysisRepeatTime + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))));
    }

    private void initView() {
        // Needs getView() to be non-null, so this runs only after onCreateView has returned the
        // inflated layout.
        backButton = getView().findViewById(R.id.reminder_setting_layout_btn_back);
        twoDayPeriodButton = getView().findViewById(R.id.reminder_setting_lay_btn_two_day_per);
        actualPeriodButton = getView().findViewById(R.id.reminder_setting_lay_btn_actual_per);
        repeatTimeButton = getView().findViewById(R.id.reminder_setting_lay_btn_time);
        twoDayPeriodArea = getView().findViewById(R.id.reminder_lay_two_day_area);
        actualPeriodArea = getView().findViewById(R.id.reminder_lay_actual_period_area);
        analysisArea = getView().findViewById(R.id.reminder_lay_analysis_area);
        emailArea = getView().findViewById(R.id.reminder_lay_email_area);
        twoDayPeriodSwitch = getView().findViewById(R.id.reminder_setting_switch_two_day_period);
        actualPeriodSwitch = getView().findViewById(R.id.reminder_setting_switch_actual_period);
        analysisSwitch = getView().findViewById(R.id.reminder_setting_switch_analysis);
        emailSwitch = getView().findViewById(R.id.reminder_setting_switch_email);
        googleCalendarSwitch = getView().findViewById(R.id.reminder_setting_switch_google_calendar);
        emailText = getView().findViewById(R.id.reminder_setting_email_text);
        emailHintText = getView().findViewById(R.id.reminder_setting_email_hint_text);
        googleCalendarText = getView().findViewById(R.id.reminder_setting_google_calendar_text);
        googleCalendarHintText = getView().findViewById(R.id.reminder_setting_google_calendar_text_hint);
        twoDayPeriodTimeText = getView().findViewById(R.id.reminder_setting_text_two_day_per_time);
        actualPeriodTimeText = getView().findViewById(R.id.reminder_setting_text_actual_per_time);
        repeatTimeText = getView().findViewById(R.id.reminder_setting_text_repeat_time);
    }

    /**
     * One shared click listener and one shared checked-change listener dispatch on the view ID.
     * The email and calendar switches have no case in checkedChangeListener, so toggling them does
     * nothing there.
     */
    private void setViewListener() {
        backButton.setOnClickListener(clickListener);
        twoDayPeriodButton.setOnClickListener(clickListener);
        actualPeriodButton.setOnClickListener(clickListener);
        repeatTimeButton.setOnClickListener(clickListener);
        twoDayPeriodSwitch.setOnCheckedChangeListener(checkedChangeListener);
        actualPeriodSwitch.setOnCheckedChangeListener(checkedChangeListener);
        analysisSwitch.setOnCheckedChangeListener(checkedChangeListener);
        emailSwitch.setOnCheckedChangeListener(checkedChangeListener);
        googleCalendarSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container; child views are looked up later, in
        // onViewCreated.
        View v = inflater.inflate(R.layout.fragment_reminder_setting, container, false);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Rebuilds reminders from the cached settings each time the screen pauses, so edits
            // made here take effect with no separate save step. A failure is logged and the pause
            // continues.
            LHTools.reCreateReminderList(getActivity());
        } catch (Exception e) {
            MyLogger.e("TESTLH", "Create Reminder list fail!");
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is created on demand and stays null until the first time picker opens.
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the listener setup and loadSettings both use the fields that initView
        // assigns. Listeners are attached before loadSettings, so a setChecked that changes a
        // switch's state calls checkedChangeListener. That listener then sets the same visibility
        // and writes the same value back to CacheTools.
        initView();
        setViewListener();
        loadSettings();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Row taps open the picker with a type key ("per", "act" or "repeat"), which
            // openTimePickerDialog and its change listener both switch on.
            switch (view.getId()) {
                case R.id.reminder_setting_layout_btn_back: {
                    getParentFragmentManager().popBackStack();
                    LHTools.LHHidingKeyBoard(getActivity());
                    break;
                }
                case R.id.reminder_setting_lay_btn_two_day_per: {
                    openTimePickerFor(ReminderSettingFragment.this, "per");
                    break;
                }
                case R.id.reminder_setting_lay_btn_actual_per: {
                    openTimePickerFor(ReminderSettingFragment.this, "act");
                    break;
                }
                case R.id.reminder_setting_lay_btn_time: {
                    openTimePickerFor(ReminderSettingFragment.this, "repeat");
                    break;
                }
                // OK and both cancel IDs only dismiss the dialog. The picker has already saved
                // every change, so cancelling does not restore the earlier time.
                case R.id.custom_reminder_setting_timepicker_ok: {
                    getTimePickerDialog(ReminderSettingFragment.this).dismiss();
                    break;
                }
                case R.id.custom_reminder_setting_timepicker_cancel: {
                    getTimePickerDialog(ReminderSettingFragment.this).dismiss();
                    break;
                }
                case R.id.custom_reminder_setting_time_cancel: {
                    getTimePickerDialog(ReminderSettingFragment.this).dismiss();
                    break;
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each case shows or hides the matching time area, then saves the new on or off state.
            switch (buttonView.getId()) {
                case R.id.reminder_setting_switch_actual_period: {
                    View v = getActualPeriodArea(ReminderSettingFragment.this);
                    if (isChecked)
                        v.setVisibility(View.VISIBLE);
                    else
                        v.setVisibility(View.GONE);
                    CacheTools.setReminderDurActualOpen(getActivity(), isChecked);
                    break;
                }
                case R.id.reminder_setting_switch_analysis: {
                    View v = getAnalysisArea(ReminderSettingFragment.this);
                    if (isChecked)
                        v.setVisibility(View.VISIBLE);
                    else
                        v.setVisibility(View.GONE);
                    CacheTools.setReminderSettingAnalOpen(getActivity(), isChecked);
                    break;
                }
                case R.id.reminder_setting_switch_two_day_period: {
                    View v = getTwoDayPeriodArea(ReminderSettingFragment.this);
                    if (isChecked)
                        v.setVisibility(View.VISIBLE);
                    else
                        v.setVisibility(View.GONE);
                    CacheTools.setReminderDurTwoDayOpen(getActivity(), isChecked);
                    break;
                }
            }
        }
    };

    /**
     * Builds a new dialog on each call and stores it in timePickerDialog, which the OK and cancel
     * handlers and onDestroyView dismiss. The picker starts at the saved time: the offset is
     * formatted with mReminderFormatTimeTurn and split on ":", and the first two parts are read as
     * hour and minute. The type must be one of the three keys used below.
     */
    private void openTimePickerDialog(String type) {
        timePickerDialog = new Dialog(getActivity());
        timePickerDialog.setContentView(R.layout.custom_reminder_setting_timepicker_dialog);
        TextView cancelText, okText;
        cancelText = timePickerDialog.findViewById(R.id.custom_reminder_setting_timepicker_cancel);
        okText = timePickerDialog.findViewById(R.id.custom_reminder_setting_timepicker_ok);
        TimePicker mTimePicker;
        mTimePicker = timePickerDialog.findViewById(R.id.custom_reminder_setting_time_picker);
        String[] time = new String[2];
        switch (type) {
            case "per": {
                time = LHUtils.mReminderFormatTimeTurn.format(new Date(periodTime + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))).split(":");
                break;
            }
            case "act": {
                time = LHUtils.mReminderFormatTimeTurn.format(new Date(actualTime + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))).split(":");
                break;
            }
            case "repeat": {
                time = LHUtils.mReminderFormatTimeTurn.format(new Date(analysisRepeatTime + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))).split(":");
                break;
            }
        }

        mTimePicker.setCurrentHour(Integer.valueOf(time[0]));
        mTimePicker.setCurrentMinute(Integer.valueOf(time[1]));

        // Every change in the picker is saved at once. The field, the cache and the label are
        // updated in that order, so the label reads the value just stored.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                switch (type) {
                    case "per": {
                        // For example, 7:30 gives 7 × 3,600,000 + 30 × 60,000 = 27,000,000 ms. The
                        // largest value, 23:59, is 86,340,000 and fits in int arithmetic.
                        setPeriodTime(ReminderSettingFragment.this, (hourOfDay * 60 * 60 * 1000) + (minute * 60 * 1000));
                        CacheTools.setSettingDurPeriodTime(getActivity(), getPeriodTime(ReminderSettingFragment.this));
                        getTwoDayPeriodTimeText(ReminderSettingFragment.this).setText(LHUtils.sGetDefaultTime(getActivity(), new Date(getPeriodTime(ReminderSettingFragment.this) + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))));
                        break;
                    }
                    case "act": {
                        setActualTime(ReminderSettingFragment.this, (hourOfDay * 60 * 60 * 1000) + (minute * 60 * 1000));
                        CacheTools.setSettingDurActualTime(getActivity(), getActualTime(ReminderSettingFragment.this));
                        getActualPeriodTimeText(ReminderSettingFragment.this).setText(LHUtils.sGetDefaultTime(getActivity(), new Date(getActualTime(ReminderSettingFragment.this) + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))));
                        break;
                    }
                    case "repeat": {
                        setAnalysisRepeatTime(ReminderSettingFragment.this, (hourOfDay * 60 * 60 * 1000) + (minute * 60 * 1000));
                        CacheTools.setSettingDurAnalRepeatTime(getActivity(), getAnalysisRepeatTime(ReminderSettingFragment.this));
                        getRepeatTimeText(ReminderSettingFragment.this).setText(LHUtils.sGetDefaultTime(getActivity(), new Date(getAnalysisRepeatTime(ReminderSettingFragment.this) + LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()))));
                        break;
                    }
                }
            }
        });
        // OK and cancel reuse clickListener, whose cases for these IDs dismiss the dialog.
        cancelText.setOnClickListener(clickListener);
        okText.setOnClickListener(clickListener);
        timePickerDialog.show();
    }

    /**
     * These static helpers read or write one field of the given fragment, and the anonymous
     * listeners above go through them.
     */
    static void openTimePickerFor(ReminderSettingFragment reminderSettingFragment, String s) {
        reminderSettingFragment.openTimePickerDialog(s);
    }

    static void setPeriodTime(ReminderSettingFragment reminderSettingFragment, long p) {
        reminderSettingFragment.periodTime = p;
    }

    static void setActualTime(ReminderSettingFragment reminderSettingFragment, long a) {
        reminderSettingFragment.actualTime = a;
    }

    static TextView getTwoDayPeriodTimeText(ReminderSettingFragment reminderSettingFragment) {
        return reminderSettingFragment.twoDayPeriodTimeText;
    }

    static TextView getRepeatTimeText(ReminderSettingFragment reminderSettingFragment) {
        return reminderSettingFragment.repeatTimeText;
    }

    static TextView getActualPeriodTimeText(ReminderSettingFragment reminderSettingFragment) {
        return reminderSettingFragment.actualPeriodTimeText;
    }

    static RelativeLayout getTwoDayPeriodArea(ReminderSettingFragment reminderSettingFragment) {
        return reminderSettingFragment.twoDayPeriodArea;
    }

    static RelativeLayout getAnalysisArea(ReminderSettingFragment reminderSettingFragment) {
        return reminderSettingFragment.analysisArea;
    }

    static RelativeLayout getActualPeriodArea(ReminderSettingFragment reminderSettingFragment) {
        return reminderSettingFragment.actualPeriodArea;
    }

    static void setAnalysisRepeatTime(ReminderSettingFragment reminderSettingFragment, long r) {
        reminderSettingFragment.analysisRepeatTime = r;
    }

    static long getPeriodTime(ReminderSettingFragment reminderSettingFragment) {
        return reminderSettingFragment.periodTime;
    }

    static long getActualTime(ReminderSettingFragment reminderSettingFragment) {
        return reminderSettingFragment.actualTime;
    }

    static long getAnalysisRepeatTime(ReminderSettingFragment reminderSettingFragment) {
        return reminderSettingFragment.analysisRepeatTime;
    }

    /**
     * Returns the most recently created dialog, which is the one the OK and cancel handlers
     * dismiss.
     */
    static Dialog getTimePickerDialog(ReminderSettingFragment reminderSettingFragment) {
        return reminderSettingFragment.timePickerDialog;
    }
}
