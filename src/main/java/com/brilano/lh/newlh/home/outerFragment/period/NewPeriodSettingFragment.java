/*
 * Lets the user set their average period length, average cycle length and longest and shortest
 * cycle, stored through CacheTools. Once the view exists, the four values are read from the cache
 * and shown as day counts. Tapping a row opens a bottom wheel dialog whose range and starting
 * position depend on that row. Scrolling writes only a pending value; the dialog's store button
 * copies it into the saved field, writes it to the cache, flags user info for update and refreshes
 * the row text. A longest or shortest cycle of zero counts as unset and shows as empty text.
 */
package com.brilano.lh.newlh.home.outerFragment.period;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilano.custom.scrollwheelwidget.WheelVerticalView;
import com.brilano.custom.scrollwheelwidget.wheelwidget.AbstractWheel;
import com.brilano.custom.scrollwheelwidget.wheelwidget.OnWheelChangedListener;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import wheeladapter.NumericWheelAdapter;

public class NewPeriodSettingFragment extends BasicFragment {
    //region VARIABLE
    //open wheel type
    private int mOpenWheelType;

    /**
     * Each setting has a saved value and an mTemp value that the wheel writes while scrolling;
     * mDurationMax and mDurationMin use zero for unset.
     */
    private int mFlowDay, mTempFlowDay, mDuration, mTempDuration,
            mDurationMax, mTempDurationMax, mDurationMin, mTempDurationMin;

    private FrameLayout wLay_Btn_Back, wLay_Btn_Flow_Day_Area,
            wLay_Btn_Cycle_Duration_Area, wLay_Btn_Max_Cycle_Duration_Area,
            wLay_Btn_Min_Cycle_Duration_Area;

    private TextView wTxt_Show_Flow_Day, wTxt_Show_Cycle_Duration,
            wTxt_Show_Max_Cycle_Duration, wTxt_Show_Min_Cycle_Duration;

    /**
     * The dialog most recently opened; each row tap replaces it with a new Dialog, and onDestroy
     * dismisses whichever one is held.
     */
    private Dialog mDialog;

    private View mView;

    /**
     * The host cast to SettingOuterView in onAttach, so any host of this fragment must implement
     * that interface.
     */
    private SettingOuterView mCallbackOuter;
    //endregion


    public NewPeriodSettingFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 this Activity overload does the same cast as the Context overload.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                mCallbackOuter = (SettingOuterView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement SettingOuterView fails here with a ClassCastException
        // whose message includes the host's toString.
        try {
            mCallbackOuter = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    //region [初始]
    //region 宣告View
    private void initView() {
        // Uses mView from onCreateView, so this lookup only works after the layout has been
        // inflated.
        wLay_Btn_Back = (FrameLayout) mView.findViewById(R.id.home_setting_period_setting_lay_btn_back);

        wTxt_Show_Cycle_Duration = (TextView) mView.findViewById(R.id.home_setting_period_setting_txt_show_cycle);
        wTxt_Show_Max_Cycle_Duration = (TextView) mView.findViewById(R.id.home_setting_period_setting_txt_show_max_cycle);
        wTxt_Show_Min_Cycle_Duration = (TextView) mView.findViewById(R.id.home_setting_period_setting_txt_show_min_cycle);
        wTxt_Show_Flow_Day = (TextView) mView.findViewById(R.id.home_setting_period_setting_txt_show_flow);

        wLay_Btn_Cycle_Duration_Area = (FrameLayout) mView.findViewById(R.id.home_setting_period_setting_lay_cycle_area);
        wLay_Btn_Max_Cycle_Duration_Area = (FrameLayout) mView.findViewById(R.id.home_setting_period_setting_lay_max_cycle_area);
        wLay_Btn_Min_Cycle_Duration_Area = (FrameLayout) mView.findViewById(R.id.home_setting_period_setting_lay_min_cycle_area);
        wLay_Btn_Flow_Day_Area = (FrameLayout) mView.findViewById(R.id.home_setting_period_setting_lay_flow_area);
    }
    //endregion

    //region 監聽View事件
    private void setViewListener() {
        // All five rows share one listener, which tells them apart by view id.
        wLay_Btn_Back.setOnClickListener(mNormalClickListener);
        wLay_Btn_Cycle_Duration_Area.setOnClickListener(mNormalClickListener);
        wLay_Btn_Max_Cycle_Duration_Area.setOnClickListener(mNormalClickListener);
        wLay_Btn_Min_Cycle_Duration_Area.setOnClickListener(mNormalClickListener);
        wLay_Btn_Flow_Day_Area.setOnClickListener(mNormalClickListener);

    }
    //endregion

    //region 給予View初始化值
    private void setViewValue() {
        //START由Cache取得mFlowDay
        mFlowDay = CacheTools.getAvgPeriodDay(mContext, 5);
        //END
        //START由Cache取得mDuration
        mDuration = CacheTools.getAvgCycleDay(mContext, 28);
        //END
        //START由Cache取得mDurationMax
        mDurationMax = CacheTools.getAvgCycleDayMax(mContext, 0);
        //END
        //START由Cache取得mDurationMin
        mDurationMin = CacheTools.getAvgCycleDayMin(mContext, 0);
        //END

        wTxt_Show_Flow_Day.setText(LHUtils.getArabicNumber(mFlowDay) + " " + getString(R.string.common_days));
        wTxt_Show_Cycle_Duration.setText(LHUtils.getArabicNumber(mDuration) + " " + getString(R.string.common_days));

        // Zero means no longest cycle is set, so the row is blank instead of showing "0 days"; the
        // shortest-cycle row below follows the same rule.
        if (mDurationMax == 0) {
            wTxt_Show_Max_Cycle_Duration.setText("");
        } else {
            wTxt_Show_Max_Cycle_Duration.setText(LHUtils.getArabicNumber(mDurationMax) + " " + getString(R.string.common_days));
        }

        if (mDurationMin == 0) {
            wTxt_Show_Min_Cycle_Duration.setText("");
        } else {
            wTxt_Show_Min_Cycle_Duration.setText(LHUtils.getArabicNumber(mDurationMin) + " " + getString(R.string.common_days));
        }
    }
    //endregion
    //endregion


    //region wheel listener

    //openWheelDialog
    private void showWheelDialog(int wheelOpenType) {
        NumericWheelAdapter nwa;
        AbstractWheel wImage_Selection_Wheel_Wheel_View;
        View wImage_Selection_Wheel_Btn_Upload;
        TextView wTxt_Wheel_Title;
        int selectIndex;
        String title;
        OnWheelChangedListener listener;
        // Records the row id so the shared store listener commits the right value; a new Dialog is
        // built on every call.
        mOpenWheelType = wheelOpenType;
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_period_all_wheel_dialog);
        Window dialogWindow = mDialog.getWindow();
        // A transparent background, bottom gravity and full width make the dialog sit as a strip
        // along the bottom of the screen.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        wImage_Selection_Wheel_Wheel_View = (WheelVerticalView) mDialog.findViewById(R.id.custom_set_period_all_wheel_view);
        wImage_Selection_Wheel_Btn_Upload = (Button) mDialog.findViewById(R.id.custom_set_period_all_btn_store);
        wTxt_Wheel_Title = (TextView) mDialog.findViewById(R.id.custom_set_period_all_txt_title);

        // Each branch picks a title and adapter range, finds the wheel index of the current value,
        // presets the pending value so storing without scrolling keeps what is shown, and builds a
        // listener that maps the index back to days.
        if (wheelOpenType == R.id.home_setting_period_setting_lay_cycle_area) {
            //週期布局
            title = getResources().getString(R.string.setting_average_period_duration);
            // The range is 21 to 90 days, so the index is the value minus 21: an average of 28
            // opens at index 7, and index 7 maps back to 28.
            nwa = new NumericWheelAdapter(mContext, 21, 90, "%d");
            selectIndex = mDuration - 21;
            mTempDuration = mDuration;
            listener = new OnWheelChangedListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                    nwa.setSelectedIndex(newValue);
                    nwa.notifyDataChangedEvent();
                    // A scroll updates the pending value, preset to the average on open; the store
                    // button commits whatever was last written.
                    mTempDuration = newValue + 21;
                }
            };
        } else if (wheelOpenType == R.id.home_setting_period_setting_lay_max_cycle_area) {
            //經期最長
            title = getResources().getString(R.string.setting_max_period_duration);
            // The range starts at the current average so the longest cycle cannot be picked below
            // it: with an average of 28 and a longest of 35 the wheel opens at index 7, and
            // scrolling to index 3 sets 31.
            nwa = new NumericWheelAdapter(mContext, mDuration, 90, "%d");
            // With no longest cycle set, the wheel opens at index 0, which is the average itself.
            if (mDurationMax == 0) {
                mTempDurationMax = mDuration;
                selectIndex = mTempDurationMax - mDuration;
            } else {
                mTempDurationMax = mDurationMax;
                selectIndex = mDurationMax - mDuration;
            }
            listener = new OnWheelChangedListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                    nwa.setSelectedIndex(newValue);
                    nwa.notifyDataChangedEvent();
                    mTempDurationMax = newValue + mDuration;
                }
            };
        } else if (wheelOpenType == R.id.home_setting_period_setting_lay_min_cycle_area) {
            //經期最短
            title = getResources().getString(R.string.setting_min_period_duration);
            // The range ends at the current average so the shortest cycle cannot exceed it; with
            // none set, the wheel opens on the average, the last item, for example index 7 of 21
            // to 28.
            nwa = new NumericWheelAdapter(mContext, 21, mDuration, "%d");
            if (mDurationMin == 0) {
                mTempDurationMin = mDuration;
                selectIndex = mTempDurationMin - 21;
            } else {
                mTempDurationMin = mDurationMin;
                selectIndex = mDurationMin - 21;
            }
            listener = new OnWheelChangedListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                    nwa.setSelectedIndex(newValue);
                    nwa.notifyDataChangedEvent();
                    mTempDurationMin = newValue + 21;
                }
            };
        } else {
            //經期長短
            title = getResources().getString(R.string.setting_average_period_length);
            // Period length runs from 1 to 7 days, so a stored 5 opens at index 4.
            nwa = new NumericWheelAdapter(mContext, 1, 7, "%d");
            selectIndex = mFlowDay - 1;
            mTempFlowDay = mFlowDay;
            listener = new OnWheelChangedListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                    nwa.setSelectedIndex(newValue);
                    nwa.notifyDataChangedEvent();
                    mTempFlowDay = newValue + 1;
                }
            };
        }
        // The listener is attached before setCurrentItem, so if the wheel reports its initial
        // positioning as a change, the listener just rewrites the value already preset.
        wImage_Selection_Wheel_Wheel_View.addChangeListener(listener);
        wTxt_Wheel_Title.setText(title);
        nwa.setTextSize(17);
        nwa.setTextColor(mContext.getResources().getColor(R.color.black));
        wImage_Selection_Wheel_Wheel_View.setViewAdapter(nwa);
        // setCurrentItem scrolls the wheel, while setSelectedIndex plus notifyDataChangedEvent
        // highlight that item in the adapter, the same pair each listener runs on every scroll.
        wImage_Selection_Wheel_Wheel_View.setCurrentItem(selectIndex);
        nwa.setSelectedIndex(selectIndex);
        nwa.notifyDataChangedEvent();
        wImage_Selection_Wheel_Wheel_View.setVisibleItems(5);
        // Non-cyclic, so scrolling stops at the first and last item instead of wrapping, for
        // example from 90 back to 21.
        wImage_Selection_Wheel_Wheel_View.setCyclic(false);
        wImage_Selection_Wheel_Btn_Upload.setOnClickListener(mDialogClickListener);
        mDialog.show();
    }


    private ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            // The clicked row's id is passed unchanged as the wheel type; showWheelDialog treats
            // any id other than the three cycle rows as period length.
            switch (v.getId()) {
                case R.id.home_setting_period_setting_lay_btn_back:
                    // Back removes this fragment by popping the parent fragment manager's back
                    // stack.
                    getParentFragmentManager().popBackStack();
                    break;
                case R.id.home_setting_period_setting_lay_flow_area:
                    showWheelDialog(R.id.home_setting_period_setting_lay_flow_area);
                    break;
                case R.id.home_setting_period_setting_lay_cycle_area:
                    showWheelDialog(R.id.home_setting_period_setting_lay_cycle_area);
                    break;
                case R.id.home_setting_period_setting_lay_max_cycle_area:
                    showWheelDialog(R.id.home_setting_period_setting_lay_max_cycle_area);
                    break;
                case R.id.home_setting_period_setting_lay_min_cycle_area:
                    showWheelDialog(R.id.home_setting_period_setting_lay_min_cycle_area);
                    break;

            }
        }
    };
    //DialogClick
    private ViewClick mDialogClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            // The update flag is set on every store, even when the chosen value equals the saved
            // one.
            mDialog.dismiss();
            CacheTools.setUserInfoNeedToUpdate(mContext, true);
            switch (mOpenWheelType) {
                case R.id.home_setting_period_setting_lay_flow_area:
                    mFlowDay = mTempFlowDay;
                    CacheTools.setAvgPeriodDay(mContext, mFlowDay);
                    // A period of one day takes the singular label, and any other count the
                    // plural.
                    if (mFlowDay == 1) {
                        wTxt_Show_Flow_Day.setText(LHUtils.getArabicNumber(mFlowDay) + " " + getString(R.string.common_day));
                    } else {
                        wTxt_Show_Flow_Day.setText(LHUtils.getArabicNumber(mFlowDay) + " " + getString(R.string.common_days));
                    }
                    break;
                case R.id.home_setting_period_setting_lay_cycle_area:
                    mDuration = mTempDuration;
                    //經期週期平均 大於 最大 設定最大
                    if (CacheTools.getAvgCycleDay(mContext, mDuration) != mDuration) {
                        // Pulls a set longest cycle up to the new average: with a longest of 30,
                        // choosing an average of 32 makes the longest 32. The shortest is lowered
                        // the same way below, so an average of 24 against a shortest of 25 makes
                        // the shortest 24.
                        if (mDuration >= mDurationMax && mDurationMax != 0) {
                            mDurationMax = mDuration;
                            CacheTools.setAvgCycleDayMax(mContext, mDurationMax);
                            wTxt_Show_Max_Cycle_Duration.setText(LHUtils.getArabicNumber(mDurationMax) + " " + getString(R.string.common_days));
                        }
                        //經期週期平均 小於 最小 設定最小
                        if (mDuration <= mDurationMin && mDurationMin != 0) {
                            mDurationMin = mDuration;
                            CacheTools.setAvgCycleDayMin(mContext, mDurationMin);
                            wTxt_Show_Min_Cycle_Duration.setText(LHUtils.getArabicNumber(mDurationMin) + " " + getString(R.string.common_days));
                        }
                    }

                    // The average is saved only after the comparison above; saving it first would
                    // make that check always see equal values and skip the adjustments.
                    CacheTools.setAvgCycleDay(mContext, mDuration);
                    wTxt_Show_Cycle_Duration.setText(LHUtils.getArabicNumber(mDuration) + " " + getString(R.string.common_days));
                    break;
                case R.id.home_setting_period_setting_lay_max_cycle_area:
                    // A pending value of zero leaves the saved longest cycle unchanged, and if
                    // that is still zero the row stays blank.
                    if (mTempDurationMax != 0) {
                        mDurationMax = mTempDurationMax;
                    }
                    CacheTools.setAvgCycleDayMax(mContext, mDurationMax);
                    if (mDurationMax == 0) {
                        wTxt_Show_Max_Cycle_Duration.setText("");
                    } else {
                        wTxt_Show_Max_Cycle_Duration.setText(LHUtils.getArabicNumber(mDurationMax) + " " + getString(R.string.common_days));
                    }
                    break;
                case R.id.home_setting_period_setting_lay_min_cycle_area:
                    // As with the longest cycle, zero keeps the previous shortest cycle, and a
                    // zero result blanks the row.
                    if (mTempDurationMin != 0) {
                        mDurationMin = mTempDurationMin;
                    }
                    CacheTools.setAvgCycleDayMin(mContext, mDurationMin);
                    if (mDurationMin == 0) {
                        wTxt_Show_Min_Cycle_Duration.setText("");
                    } else {
                        wTxt_Show_Min_Cycle_Duration.setText(LHUtils.getArabicNumber(mDurationMin) + " " + getString(R.string.common_days));
                    }
                    break;


            }
        }
    };
    //endregion

    //region [生命週期]
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Keeps the inflated layout for the lookups in initView; attachToRoot is false because the
        // fragment manager adds the view to the container itself.
        mView = inflater.inflate(R.layout.fragment_setting_period_setting,
                container,
                false);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mDialog stays null until a row is first tapped, so the check avoids dismissing when no
        // dialog was ever opened.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: views must be looked up before values are shown, and values are
        // loaded before listeners, so a tapped row opens its wheel on the cached values.
        initView();

        setViewValue();

        setViewListener();
    }
    //endregion
}
