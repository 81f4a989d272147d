/*
 * Runs the onboarding cycle-length step. A wheel picker, seeded from the cached average cycle,
 * lets the user choose a value held in avgCycleDay. Next saves that value and, when online, sends
 * the account email through CallAPI. The reply comes back on a UIHandler that stores tokens, marks
 * the user as logged in, updates the cycle through SmartCyclePresenter, may add a note for the
 * date passed in the arguments, and opens the welcome screen. The SmartCycleView callbacks at the
 * end persist cycle changes reported through them, while Back pops this step and the unstable link
 * saves the value and opens another screen.
 */
package com.brilano.lh.newlh.registerOrLogin.first.fragment;

import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import account.AccountView;

import com.brilano.config.api.CallAPI;
import com.brilano.custom.scrollwheelwidget.WheelVerticalView;
import com.brilano.custom.scrollwheelwidget.wheelwidget.AbstractWheel;
import com.brilano.custom.scrollwheelwidget.wheelwidget.OnWheelChangedListener;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;
import com.brilano.util.UIHandler;
import com.brilano.util.ViewClick;

import model.CalendarDataModel;

import wheeladapter.NumericWheelAdapter;

import tracking.TrackEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import smartcycle.SmartCyclePresenter;

public class SetPeriodDurationFragment extends BasicFragment implements SmartCycleView {

    private View rootView;
    private Button nextButton;
    private FrameLayout backLayout;
    private WheelVerticalView wheel;
    private AccountView callback;
    private RelativeLayout loadingLayout;

    private NumericWheelAdapter wheelAdapter = null;
    private CallAPI api = new CallAPI();
    private String accountEmail = "";
    /**
     * Read from the GET_SET_LAST_DATE_KEY argument. A value of 0, which getLong returns when the
     * key is absent, means no note is added after login.
     */
    private long lastDate = 0;
    private int avgCycleDay;
    private SmartCyclePresenter presenter;
    private TextView unstableButton;
    /**
     * Loading removes the button's press-shadow animator and shows the overlay; ending it restores
     * the animator. The overlay is made INVISIBLE rather than GONE, so it keeps its place in the
     * layout.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            nextButton.setStateListAnimator(null);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            nextButton.setStateListAnimator(AnimatorInflater.loadStateListAnimator(mContext, R.drawable.custom_button_click_shadow));
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // As in the Context overload, the arguments are read during attach. getArguments() must
        // return a bundle, or this throws a NullPointerException that the ClassCastException
        // handler does not catch.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                lastDate = getArguments().getLong("GET_SET_LAST_DATE_KEY");
                callback = (AccountView) activity;
            } catch (ClassCastException castException) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            lastDate = getArguments().getLong("GET_SET_LAST_DATE_KEY");
            callback = (AccountView) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    private final String nextButtonTag = "btn_next";
    private final String previousButtonTag = "btn_previous";

    public void logPageEnter() {
        mTracker.logEvent(
            mContext,
            new TrackEvent(
                "enter_page",
                "onboarding_5_length",
                "page_view",
                "N/A",
                System.currentTimeMillis()
            )
        );
    }

    public void logPageLeave() {
        mTracker.logEvent(
            mContext,
            new TrackEvent(
                "leave_page",
                "onboarding_5_length",
                "page_view",
                "N/A",
                System.currentTimeMillis()
            )
        );
    }

    private void logNextPress() {
        mTracker.logEvent(
            mContext,
            new TrackEvent(
                "press_btn",
                "onboarding_5_length",
                nextButtonTag,
                "N/A",
                System.currentTimeMillis()
            )
        );
    }

    public void logPreviousPress() {
        mTracker.logEvent(
            mContext,
            new TrackEvent(
                "press_btn",
                "onboarding_5_length",
                previousButtonTag,
                "N/A",
                System.currentTimeMillis()
            )
        );
    }

    private final String pickerTag = "picker_period_length";
    private boolean scrolled = false;

    // logs only the first scroll of the picker
    private void logScroll() {
        // The flag belongs to this instance, so each created fragment logs at most one scroll
        // event.
        if (!scrolled) {
            scrolled = true;
            mTracker.logEvent(
                mContext,
                new TrackEvent(
                    "did_scroll",
                    "onboarding_5_length",
                    pickerTag,
                    "N/A",
                    System.currentTimeMillis()
                )
            );
        }
    }

    /**
     * Shows the loading overlay and starts the request. The overlay stays up until handleResponse
     * runs past its early return.
     */
    private void submitData() {
        setLoadingVisible(true);
        api.sendMailVerification(mContext, handler, accountEmail, "", "LH_token");
    }

    private void setupWheel() {
        // Index 0 is 21 days, so index and days differ by 21 throughout. A cached 28 opens the
        // wheel at index 7, and a scroll to index 9 sets avgCycleDay to 30.
        wheelAdapter = new NumericWheelAdapter(mContext, 21, 90);
        wheelAdapter.setTextSize(17);
        wheelAdapter.setTextColor(mContext.getResources().getColor(R.color.black));
        wheel.setViewAdapter(wheelAdapter);
        wheel.setCurrentItem(avgCycleDay - 21);
        wheelAdapter.setSelectedIndex(avgCycleDay - 21);
        wheelAdapter.notifyDataChangedEvent();
        wheel.addChangeListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The selected index is pushed to the adapter and redrawn, so the highlighted row
                // follows the wheel.
                wheelAdapter.setSelectedIndex(newValue);
                wheelAdapter.notifyDataChangedEvent();
                avgCycleDay = 21 + newValue;
                logScroll();
            }
        });
        wheel.setVisibleItems(5);
        wheel.setCyclic(false);
    }

    private void initView() {
        backLayout = rootView.findViewById(R.id.set_period_duration_lay_btn_back);
        nextButton = rootView.findViewById(R.id.set_period_duration_btn_next);
        unstableButton = rootView.findViewById(R.id.set_period_duration_txt_btn_unstable);
        loadingLayout = rootView.findViewById(R.id.set_period_duration_loading_progress);
        wheel = rootView.findViewById(R.id.set_period_duration_wheel);
        presenter = new SmartCyclePresenter(new CalendarDataModel(mContext), this);
    }

    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.set_period_duration_lay_btn_back:
                    logPreviousPress();
                    // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the entry with that name and
                    // everything above it are popped.
                    getParentFragmentManager().popBackStack("First_Use_Period_Duration_Fragment_Tag", 1);
                    break;
                case R.id.set_period_duration_btn_next:
                    // The chosen length is cached before the network check, so it is kept even
                    // when no request is sent.
                    CacheTools.setAvgCycleDay(mContext, avgCycleDay);
                    logNextPress();
                    if (LHUtils.networkConnectCheck(mContext)) {
                        submitData();
                    } else {
                        callback.callToast(getString(R.string.network_error_hint), true);
                    }
                    break;
                case R.id.set_period_duration_txt_btn_unstable:
                    // Saved here as well, because this path skips the request.
                    CacheTools.setAvgCycleDay(mContext, avgCycleDay);
                    callback.openPeriodDurationMin();
                    break;
                default:
                    break;
            }
        }
    };

    private void setViewListener() {
        nextButton.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        unstableButton.setOnClickListener(clickListener);
    }

    private void setViewValue() {
        // Must run before setupWheel, which positions the wheel from avgCycleDay. The account
        // email read here is the one submitData sends.
        avgCycleDay = CacheTools.getAvgCycleDay(mContext, 28);
        accountEmail = LHUtils.getTempAccount(mContext);
        setupWheel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_set_period_duration, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewValue();
        setViewListener();
        logPageEnter();
    }

    private UIHandler handler = new UIHandler(this) {

        protected void handleResponse(SetPeriodDurationFragment fragment, Message msg) {
            // Returns before any view or callback is touched, which leaves the loading overlay as
            // it was.
            if (isUnsafe()) {
                return;
            }

            setLoadingVisible(false);

            // Any non-zero what is treated as a failed call: the overlay is hidden, a toast is
            // shown, and the user stays on this step.
            if (msg.what != 0) {
                callback.callToast(getString(R.string.server_fail_hint), true);
            } else {
                try {
                    // A missing key or bad JSON only prints a trace; login continues, and any
                    // token after the failing lookup is not stored.
                    JSONObject msgJson = new JSONObject(msg.obj.toString());
                    // -- 儲存token --
                    CacheTools.setAccessToken(mContext, msgJson.get("accessToken").toString());
                    CacheTools.setRefreshToken(mContext, msgJson.get("refresh_token").toString());
                    // -- 儲存token --
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                CacheTools.setUserInfoEmail(mContext, accountEmail);

                // -- 把登入狀態註記為true --
                CacheTools.setUserBasicLoginStatus(mContext, true);
                // -- 把登入狀態註記為true --
                try {
                    // Recomputes the cycle for today from the cached last cycle day, the average
                    // period and cycle values, and the stored report and note arrays.
                    presenter.updateCycle(
                        LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()),
                        CacheTools.getCycleLastDay(mContext, LHUtils.sGetDayLongForDayLong(System.currentTimeMillis())),
                        CacheTools.getAvgPeriodDay(mContext, 5),
                        CacheTools.getAvgCycleDay(mContext, 28),
                        LHJsonTools.getJsonObjFromSDFile("report"),
                        LHJsonTools.getJsonObjFromSDFile("dataNote")
                    );
                    if (lastDate != 0) {
                        // add a data note for the last date passed in the arguments
                        JSONArray jsonArrayBox = new JSONArray();
                        LHJsonTools.addDataToDateNoteJson(2, false, "", lastDate, jsonArrayBox.toString(), "0", jsonArrayBox.toString(), jsonArrayBox.toString(), jsonArrayBox.toString(), jsonArrayBox.toString(), jsonArrayBox.toString(), jsonArrayBox.toString(), jsonArrayBox.toString(), jsonArrayBox.toString(), jsonArrayBox.toString(), "", "", mContext);
                    }

                } catch (Exception e) {
                    // A failure in the cycle update or the note write is only printed; the user is
                    // still taken to the welcome screen.
                    e.printStackTrace();
                }

                // Logged just before navigation, so the leave event marks a successful end to this
                // step.
                logPageLeave();
                callback.openFirstUseWelcome();
            }

        }

        @Override
        protected void handleMessage(Object o, Message msg) {
            handleResponse((SetPeriodDurationFragment) o, msg);
        }
    };

    @Override
    public void addNewCycle(long nextDate, long nextCount, long nextAvgPeriod, long nextAvgCycle, int finalPeriodLength, int finalFertilityLength, boolean fView, boolean hView) {
        // Appends the new cycle to the stored cycle JSON and moves the cached last cycle day to
        // nextDate. A true hView also sets the high-add hint flag, which nothing here clears.
        LHJsonTools.addDataToPeriodCycleJson(nextDate, nextCount, nextAvgPeriod, nextAvgCycle, finalPeriodLength, finalFertilityLength, mContext, fView);
        CacheTools.setCycleLastDay(mContext, nextDate);
        if (hView) {
            CacheTools.setHighAddCycleHintBoolean(mContext, true);
        }
    }

    @Override
    public void changeNowCycle(long day, long lastDay, long avgPeriodDay, long avgCycleDay, int periodLength, int fertilityLength, int number, boolean showToast) {
        // Passes each argument on unchanged, with mContext inserted before number and showToast.
        LHJsonTools.updateDataToPeriodCycleJson(day, lastDay, avgPeriodDay, avgCycleDay, periodLength, fertilityLength, mContext, number, showToast);
    }
}
