/*
 * Presents a vertical number wheel for choosing the shortest cycle length. The wheel runs from 21
 * up to the cached average cycle length and starts on the cached minimum. onViewCreated finds the
 * views, reads both cached values, builds the wheel and then wires the buttons, so setUpWheel sees
 * the wheel view and both values. The change listener converts each wheel index back into a day
 * count in selectedValue. Next stores that count and calls the host's openPeriodDurationMax, while
 * back calls closePeriodDurationRange without saving; the host must implement AccountView or
 * attaching throws.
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

public class SetPeriodDurationMinFragment extends BasicFragment {
    private View rootView;

    private ImageButton backButton;
    private Button nextButton;
    private WheelVerticalView wheelView;

    private NumericWheelAdapter wheelAdapter = null;

    private AccountView accountView;

    private int avgCycleDay;
    private int selectedValue;

    public SetPeriodDurationMinFragment() {
    }

    private void setUpWheel() {
        // The low end is fixed at 21 and the high end is the average, so index i stands for 21 + i
        // days.
        wheelAdapter = new NumericWheelAdapter(mContext, 21, avgCycleDay);

        // A cached 0 means no minimum was stored, and a minimum above the current average is
        // lowered to it. Example: average 28 with nothing cached gives 28, which is index 7.
        if (selectedValue == 0 || selectedValue > avgCycleDay) {
            selectedValue = avgCycleDay;
        }

        wheelAdapter.setTextGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        wheelAdapter.setTextColor(mContext.getResources().getColor(
                R.color.black));
        wheelView.setViewAdapter(wheelAdapter);
        // The wheel position and the adapter's highlight both use the same index, selectedValue -
        // 21.
        wheelView.setCurrentItem(selectedValue - 21);

        wheelAdapter.setSelectedIndex(selectedValue - 21);
        wheelAdapter.notifyDataChangedEvent();
        wheelView.addChangeListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue,
                                  int newValue) {
                wheelAdapter.setSelectedIndex(newValue);
                wheelAdapter.notifyDataChangedEvent();

                // Example: newValue 4 maps to 25 days.
                selectedValue = 21 + newValue;
            }
        });

        wheelView.setVisibleItems(5);
        wheelView.setCyclic(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Below API 23 the host cast is also done here; the Context overload below does it on
        // every version.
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
        backButton = rootView.findViewById(R.id.set_period_duration_min_btn_back);

        nextButton = rootView.findViewById(R.id.set_period_duration_min_btn_next);

        wheelView = rootView.findViewById(
                R.id.set_period_duration_min_wheel);
    }

    private void setViewListener() {
        nextButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
    }

    private void setViewValue() {
        avgCycleDay = CacheTools.getAvgCycleDay(mContext, 28);

        // The default of 0 is the unset marker that setUpWheel replaces with the average, and the
        // average itself falls back to 28.
        selectedValue = CacheTools.getAvgCycleDayMin(mContext, 0);

        setUpWheel();
    }

    private ViewClick clickListener = new ViewClick() {

        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.set_period_duration_min_btn_next:
                    // The minimum is saved before moving on, so it stays stored even if the next
                    // step is left through its back button.
                    CacheTools.setAvgCycleDayMin(mContext, selectedValue);
                    accountView.openPeriodDurationMax();
                    break;

                case R.id.set_period_duration_min_btn_back:
                    accountView.closePeriodDurationRange();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_set_period_duration_min, container, false);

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
