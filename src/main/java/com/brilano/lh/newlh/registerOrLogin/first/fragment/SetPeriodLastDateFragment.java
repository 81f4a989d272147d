/*
 * Lets the user pick the first day of the last period from a wheel of the 91 days ending today,
 * either during first use or from settings, as chosen by the from_first_use argument. onAttach
 * reads that argument and casts the host to AccountView or SettingOuterView. onViewCreated fills
 * the parallel date arrays, builds the wheel, restyles the button for settings and logs a page
 * view. Next always caches the chosen day. On first use it then passes the day to
 * openPeriodDuration; from settings it asks SmartCyclePresenter to recompute cycles, makes sure
 * dataNote has an entry for that day, rebuilds reminders, refreshes the calendar and pops back.
 */
package com.brilano.lh.newlh.registerOrLogin.first.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import account.AccountView;

import com.brilano.custom.scrollwheelwidget.WheelVerticalView;
import com.brilano.custom.scrollwheelwidget.wheelwidget.AbstractWheel;
import com.brilano.custom.scrollwheelwidget.wheelwidget.OnWheelChangedListener;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import model.CalendarDataModel;
import wheeladapter.ArrayWheelAdapter;
import tracking.TrackEvent;
import smartcycle.SmartCyclePresenter;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetPeriodLastDateFragment extends BasicFragment implements SmartCycleView {
    // log
    private final String btnNextLabel = "btn_next";
    /**
     * These two labels fill the label field of the today-button and first-scroll tracking events.
     */
    private final String btnTodayLabel = "btn_today";
    private final String pickerLastPeriodLabel = "picker_last_period";

    /**
     * Flips to true on the first wheel change and then stays true for the life of this fragment
     * instance.
     */
    private boolean hasScrolled = false;

    private View rootView;

    private Button nextButton;
    private TextView todayButton;
    private WheelVerticalView wheelView;

    private ArrayWheelAdapter wheelAdapter = null;

    private AccountView accountView;
    private SettingOuterView settingOuterView;

    private SmartCyclePresenter smartCyclePresenter;

    /**
     * Starts at the last index, today, to match the wheel's initial position; if the wheel is
     * never moved, next saves today.
     */
    private int selectedIndex = 90;
    /**
     * dateLabels and dateValues are parallel: index 0 is 90 days before today and index 90 is
     * today, and the wheel index is used directly as the array index.
     */
    private String[] dateLabels = new String[91];
    private long[] dateValues = new long[91];
    /**
     * Overwritten in onAttach from the from_first_use argument; it decides which host interface is
     * used and how the next button behaves.
     */
    private boolean fromFirstUse = true;



    public SetPeriodLastDateFragment() {
    }

    /**
     * Fills both arrays in one pass, and each dateValues entry is the day value that the label at
     * the same index describes. Example: i = 0 is 90 days back, i = 89 is yesterday and i = 90 is
     * today.
     */
    private void fillDateRange() {
        // Steps by calendar days in the device time zone, starting 90 days before today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(LHUtils.sGetDayLongForDayLong(
                System.currentTimeMillis()));
        calendar.add(Calendar.DAY_OF_MONTH, -90);
        long time = calendar.getTimeInMillis();
        for (int i = 0; i < dateLabels.length; i++) {
            dateValues[i] = time;
            // The final entry is labelled with the common_today string instead of a formatted
            // date.
            if (i == dateLabels.length - 1) {
                dateLabels[i] = mContext
                        .getString(R.string.common_today);
            } else {
                Date date = new Date(time);
                // Other labels join the default date text with the output of the
                // mHomeMainHomeWeekShow formatter for the same date.
                dateLabels[i] = LHUtils.sGetDefaultDate(
                        mContext, date)
                        + LHUtils.mHomeMainHomeWeekShow
                        .format(date);
            }

            // Uses calendar-day steps, so each entry stays on the start of its day.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            time = calendar.getTimeInMillis();
        }
    }

    /**
     * Unlike the numeric wheels, no offset is applied: the wheel index, the adapter index and
     * selectedIndex are the same number.
     */
    private void setUpWheel() {
        wheelAdapter = new ArrayWheelAdapter(mContext, dateLabels);

        wheelAdapter.setTextGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        wheelAdapter.setTextColor(mContext.getResources().getColor(
                R.color.black));
        wheelView.setViewAdapter(wheelAdapter);
        // Always opens on today; the cached last day is not used to preselect a position.
        wheelView.setCurrentItem(dateLabels.length - 1);

        wheelAdapter.setSelectedIndex(dateLabels.length - 1);
        wheelAdapter.notifyDataChangedEvent();

        wheelView.addChangeListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue,
                                  int newValue) {
                wheelAdapter.setSelectedIndex(newValue);
                wheelAdapter.notifyDataChangedEvent();

                selectedIndex = newValue;

                // Only the first change leads to a tracking event; see logScrolled.
                logScrolled();
            }
        });

        wheelView.setVisibleItems(5);
        wheelView.setCyclic(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < 23) {
            try {
                // Only one of accountView and settingOuterView is assigned and the other stays
                // null, so every later use of either is guarded by fromFirstUse.
                fromFirstUse = getArguments().getBoolean(
                        "from_first_use");
                if (fromFirstUse)
                    accountView = (AccountView) activity;
                else
                    settingOuterView = (SettingOuterView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            fromFirstUse = getArguments().getBoolean(
                    "from_first_use");
            if (fromFirstUse)
                accountView = (AccountView) context;
            else
                settingOuterView = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AccountView");
        }
    }

    private void initView() {
        nextButton = rootView.findViewById(R.id.set_period_date_btn_next);
        todayButton = rootView.findViewById(R.id.set_period_date_txt_btn_today);
        wheelView = rootView.findViewById(R.id.set_period_date_wheel);

        // This fragment is passed as the presenter's SmartCycleView, whose callbacks addNewCycle
        // and changeNowCycle are implemented below.
        smartCyclePresenter = new SmartCyclePresenter(new CalendarDataModel(mContext), this);
    }

    private void setViewListener() {
        nextButton.setOnClickListener(clickListener);
        todayButton.setOnClickListener(clickListener);
    }

    private void setViewValue() {
        fillDateRange();

        setUpWheel();

        // In settings the button becomes a plain confirm button: its text is replaced, its
        // compound drawables are removed and its padding is zeroed.
        if (!fromFirstUse) {
            nextButton.setText(getString(R.string.common_btn_confirm));
            nextButton.setCompoundDrawables(null, null, null, null);
            nextButton.setPadding(0, 0, 0, 0);
        }
    }

    private ViewClick clickListener = new ViewClick() {

        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.set_period_date_btn_next:
                    // Saved before branching so both paths see the chosen day. The settings path
                    // reads it straight back for updateCycle.
                    CacheTools.setCycleLastDay(mContext, dateValues[selectedIndex]);
                    if (fromFirstUse)
                        accountView.openPeriodDuration(dateValues[selectedIndex]);
                    else {
                        try {
                            // updateCycle receives today's day value, the last day just cached
                            // above, the average period length defaulting to 5, the average cycle
                            // length defaulting to 28, and the report and dataNote JSON read from
                            // storage.
                            smartCyclePresenter.updateCycle(LHUtils.sGetDayLongForDayLong(
                                    System.currentTimeMillis()), CacheTools.getCycleLastDay(
                                    mContext, LHUtils.sGetDayLongForDayLong(
                                            System.currentTimeMillis())),
                                    CacheTools.getAvgPeriodDay(mContext, 5),
                                    CacheTools.getAvgCycleDay(mContext, 28),
                                    LHJsonTools.getJsonObjFromSDFile("report"),
                                    LHJsonTools.getJsonObjFromSDFile("dataNote"));

                            // add a note for the selected day unless one already exists
                            boolean needTail = true;
                            JSONObject dateView;
                            JSONArray data = LHJsonTools.getJsonObjFromSDFile("dataNote");
                            // Walks dataNote from the end and stops at the first older date, which
                            // relies on entries sorted by ascending date.
                            for (int i = data.length() - 1; i >= 0; i--) {
                                dateView = data.getJSONObject(i);
                                // On a match the existing entry is re-saved through
                                // updateDataToDateNoteJson with all of its own field values and
                                // the same leading 2 that the add call below passes, and no new
                                // entry is added.
                                if (dateValues[selectedIndex] == dateView.getLong("date")) {
                                    needTail = false;
                                    LHJsonTools.updateDataToDateNoteJson(
                                            2,
                                            dateView.getBoolean("intercourse"),
                                            dateView.getString("note"),
                                            dateView.getLong("date"),
                                            dateView.getString("mood"),
                                            dateView.getString("bbt"),
                                            dateView.getString("symptom"),
                                            dateView.getString("medicine"),
                                            dateView.getString("diet"),
                                            dateView.getString("blood_clot"),
                                            dateView.getString("blood_color"),
                                            dateView.getString("ovu_symptoms"),
                                            dateView.getString("cervical_mucus"),
                                            dateView.getString("vaginal"),
                                            dateView.getString("pregnancy"),
                                            dateView.getString("bbt_source"),
                                            dateView.getString("pregnancy_img"),
                                            mContext);
                                    break;
                                }
                                // Example: with entries dated on days 10, 20 and 30 and day 25
                                // selected, 30 neither matches nor is older, 20 is older, so the
                                // loop stops and needTail stays true.
                                if (dateView.getLong("date") < dateValues[selectedIndex]) {
                                    break;
                                }
                            }

                            // A new entry takes the same argument order as the update above:
                            // intercourse false, an empty note, the selected day, empty JSON
                            // arrays for the list fields, "0" in the bbt position and empty
                            // strings for the last two.
                            if (needTail)
                                LHJsonTools.addDataToDateNoteJson(2,
                                        false, "", dateValues[selectedIndex],
                                        new JSONArray().toString(), "0",
                                        new JSONArray().toString(),
                                        new JSONArray().toString(),
                                        new JSONArray().toString(),
                                        new JSONArray().toString(),
                                        new JSONArray().toString(),
                                        new JSONArray().toString(),
                                        new JSONArray().toString(),
                                        new JSONArray().toString(),
                                        new JSONArray().toString(),
                                        "",
                                        "",
                                        mContext);
                            // Reminders are rebuilt after the cycle and note data have changed.
                            LHTools.reCreateReminderList(mContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        settingOuterView.innerCalendarRefreshAction();
                        // POP_BACK_STACK_INCLUSIVE removes the tagged entry along with every entry
                        // above it.
                        getParentFragmentManager().popBackStack(
                                "First_Use_Period_Date_Fragment_Tag",
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    break;

                case R.id.set_period_date_txt_btn_today:
                    logTodayClick();

                    // Resets the wheel, selectedIndex and the adapter highlight to the last index,
                    // today, keeping all three in step.
                    wheelView.setCurrentItem(dateLabels.length - 1);
                    selectedIndex = dateLabels.length - 1;
                    if (wheelAdapter != null) {
                        wheelAdapter
                                .setSelectedIndex(dateLabels.length - 1);
                        wheelAdapter.notifyDataChangedEvent();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Public, but within this class it is called only from onViewCreated, once per view creation.
     */
    public void logPageEnter() {
        mTracker.logEvent(mContext, new TrackEvent(
                "enter_page", "onboarding_4_firstDay",
                "page_view",
                "N/A",
                System.currentTimeMillis()));
    }

    private void logTodayClick() {
        mTracker.logEvent(mContext, new TrackEvent(
                "press_btn", "onboarding_4_firstDay",
                btnTodayLabel,
                "N/A",
                System.currentTimeMillis()));
    }

    /**
     * Once hasScrolled is set, later calls return without logging, so repeated wheel changes
     * produce a single did_scroll event.
     */
    private void logScrolled() {
        if (!hasScrolled) {
            hasScrolled = true;

            mTracker.logEvent(mContext, new TrackEvent(
                    "did_scroll", "onboarding_4_firstDay",
                    pickerLastPeriodLabel,
                    "N/A",
                    System.currentTimeMillis()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_set_period_date, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: initView creates the views and the presenter, setViewValue needs the
        // wheel and the context-based labels, and listeners are attached last.
        initView();
        setViewValue();
        setViewListener();

        logPageEnter();
    }

    /**
     * Appends a period-cycle record and caches lastCycleDay as the last cycle day, which
     * overwrites whatever the next button cached; showHint additionally sets the add-cycle hint
     * flag.
     */
    @Override
    public void addNewCycle(long lastCycleDay, long lastPeriodDay, long cycleEnd,
                            long periodEnd, int avgCycleDay, int avgPeriodDay, boolean needSync, boolean showHint) {
        LHJsonTools.addDataToPeriodCycleJson(lastCycleDay, lastPeriodDay,
                cycleEnd, periodEnd, avgCycleDay, avgPeriodDay,
                mContext, needSync);

        CacheTools.setCycleLastDay(mContext, lastCycleDay);
        if (showHint)
            CacheTools.setHighAddCycleHintBoolean(mContext, true);
    }

    /**
     * Updates the period-cycle record identified by nowId; unlike addNewCycle, it writes nothing
     * to the cache.
     */
    @Override
    public void changeNowCycle(long lastCycleDay, long lastPeriodDay, long cycleEnd,
                               long periodEnd, int avgCycleDay, int avgPeriodDay, int nowId, boolean needSync) {
        LHJsonTools.updateDataToPeriodCycleJson(lastCycleDay, lastPeriodDay,
                cycleEnd, periodEnd, avgCycleDay, avgPeriodDay,
                mContext, nowId, needSync);
    }
}
