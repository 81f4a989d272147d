/*
 * Presents a vertical number wheel for choosing the longest cycle length. The wheel runs from the
 * cached average cycle length up to 90 and starts on the cached maximum. onViewCreated finds the
 * views, reads both cached values, builds the wheel and only then wires the buttons, since
 * setUpWheel needs the wheel view and both values. The change listener turns each wheel index back
 * into a day count in selectedValue. Next stores that count and calls the host's
 * closePeriodDurationRange, while back pops the back stack without saving; the host must implement
 * AccountView or attaching throws.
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
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import account.AccountView;

import com.brilano.custom.scrollwheelwidget.WheelVerticalView;
import com.brilano.custom.scrollwheelwidget.wheelwidget.AbstractWheel;
import com.brilano.custom.scrollwheelwidget.wheelwidget.OnWheelChangedListener;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.util.CacheTools;
import com.brilano.util.ViewClick;

import wheeladapter.NumericWheelAdapter;

public class SetPeriodDurationMaxFragment extends BasicFragment {
    private View rootView;

    private ImageButton backButton;
    private Button nextButton;
    private WheelVerticalView wheelView;

    private NumericWheelAdapter wheelAdapter = null;

    private AccountView accountView;

    /**
     * avgCycleDay is both the wheel's first value and the offset between a wheel index and a day
     * count; selectedValue holds the day count itself, never the index.
     */
    private int avgCycleDay;
    private int selectedValue;

    public SetPeriodDurationMaxFragment() {
    }

    private void setUpWheel() {
        // Index 0 shows avgCycleDay, so index i stands for avgCycleDay + i days.
        wheelAdapter = new NumericWheelAdapter(mContext, avgCycleDay, 90);

        // A cached 0 means no maximum was stored, and a maximum below the current average is
        // raised to it. Example: average 30 with a cached maximum of 28 gives 30, which is index
        // 0.
        if (selectedValue == 0 || selectedValue < avgCycleDay) {
            selectedValue = avgCycleDay;
        }

        wheelAdapter.setTextGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        wheelAdapter.setTextColor(mContext.getResources().getColor(
                R.color.black));
        wheelView.setViewAdapter(wheelAdapter);
        // The wheel position and the adapter's current index are set to the same value. The
        // listener below keeps them in step, redrawing the adapter after each change.
        wheelView.setCurrentItem(selectedValue - avgCycleDay);

        wheelAdapter.setSelectedIndex(selectedValue - avgCycleDay);
        wheelAdapter.notifyDataChangedEvent();
        // Wheel callbacks pass indices, not day counts; with an average of 28, newValue 3 maps to
        // 31 days.
        wheelView.addChangeListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue,
                                  int newValue) {
                wheelAdapter.setSelectedIndex(newValue);
                wheelAdapter.notifyDataChangedEvent();

                selectedValue = avgCycleDay + newValue;
            }
        });

        wheelView.setVisibleItems(5);
        wheelView.setCyclic(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Below API 23 the host cast is done here too; the Context overload below does it on every
        // version.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                accountView = (AccountView) activity;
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
            accountView = (AccountView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AccountView");
        }
    }

    private void initView() {
        backButton = rootView.findViewById(R.id.set_period_duration_max_btn_back);

        nextButton = rootView.findViewById(R.id.set_period_duration_max_btn_next);

        wheelView = rootView.findViewById(
                R.id.set_period_duration_max_wheel);
    }

    private void setViewListener() {
        nextButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
    }

    private void setViewValue() {
        // Falls back to 28 days when no average is cached; the maximum's default of 0 is the unset
        // marker that setUpWheel handles.
        avgCycleDay = CacheTools.getAvgCycleDay(mContext, 28);

        selectedValue = CacheTools.getAvgCycleDayMax(mContext, 0);

        setUpWheel();
    }

    private ViewClick clickListener = new ViewClick() {

        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.set_period_duration_max_btn_next:
                    // Stores the day count, not the wheel index.
                    CacheTools.setAvgCycleDayMax(mContext, selectedValue);
                    accountView.closePeriodDurationRange();
                    break;

                // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry with this tag
                // is removed as well as any entries above it.
                case R.id.set_period_duration_max_btn_back:
                    // Returns to the minimum step.
                    getParentFragmentManager().popBackStack("First_Use_Period_Duration_Max_Fragment_Tag", 1);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(
                R.layout.fragment_set_period_duration_max, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
        setViewValue();
        setViewListener();
    }
}
