/*
 * Settings screen that loads the user's birth year, height, weight and TTC value from CacheTools,
 * shows them with a derived BMI, and lets each one be edited in a wheel dialog at the bottom of
 * the screen. onViewCreated binds the views, loads the cached values and wires the row clicks.
 * Each row opens a dialog kept in the shared mDialog field. The dialog's wheel listeners write
 * pending values into fields, and its store button clamps and caches the value, refreshes the
 * labels, flags the user info as changed and logs a tracking event. Height and weight are always
 * kept in cm and kg; the cm/ft-in and kg/lb switches only change how the wheels and labels present
 * them. The mTemp* fields and isLoading* flags are shared by the height and weight dialogs and are
 * reset on dismiss, so they assume a single open dialog.
 */
package com.brilano.lh.newlh.home.outerFragment.setting.personalInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brilano.custom.scrollwheelwidget.WheelVerticalView;
import com.brilano.custom.scrollwheelwidget.wheelwidget.AbstractWheel;
import com.brilano.custom.scrollwheelwidget.wheelwidget.OnWheelChangedListener;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import hint.HintCatalog;
import model.CalendarDataModel;
import app.cycle.UnitConverter;
import tracking.TrackEvent;
import wheeladapter.ArrayWheelAdapter;
import wheeladapter.NumericWheelAdapter;

/**
 * The host must implement SettingOuterView: both onAttach overloads cast to it and throw
 * ClassCastException otherwise. mContext and mTracker are not declared here and come from
 * BasicFragment.
 */
public class PersonalInfoFragment extends BasicFragment {
    /**
     * Used as the value key of the enter_page and leave_page tracking events.
     */
    public final String VIEW_TAG = "page_view";
    public static final String PAGE_NAME = "settings_userinfo";
    /**
     * Value keys of the value_changed events, telling which setting the user stored.
     */
    private final String VALUE_BIRTH = "userinfo_birth_year";
    private final String VALUE_HEIGHT = "userinfo_height";
    private final String VALUE_WEIGHT = "userinfo_weight";
    private final String VALUE_TTC = "userinfo_ttc";

    private View mView;

    private SettingOuterView mCallbackOuter;

    private FrameLayout wLay_Btn_Back;
    private FrameLayout wLay_Btn_TTC_Area;
    private FrameLayout wLay_Btn_Height;
    private FrameLayout wLay_Btn_Weight;
    private FrameLayout wLay_Btn_Birth_Year_Area;

    private TextView wTxt_Show_TTC;
    private TextView wTxt_Show_BMI;
    private TextView wTxt_Show_Weight;
    private TextView wTxt_Show_Height;
    private TextView wTxt_Show_Birth_Year;

    private Dialog mDialog;

    /**
     * Committed height and weight, always in cm and kg whatever unit is displayed; 0 means not
     * set, which blanks the label and hides the BMI.
     */
    private float mKGValue;
    private float mCMValue;
    /**
     * Wheel-facing TTC value; 14 stands for wheel item 0 and is also used when nothing is cached.
     */
    private int mTTC;
    private float mBMI;
    /**
     * Birth year currently selected, shown on the wheel as an offset from
     * HintCatalog.MIN_BIRTH_YEAR.
     */
    private int mBirthYear;

    /**
     * Pending wheel values in cm and kg. A value of 0 means the wheels have produced nothing yet,
     * so the store button keeps the committed value.
     */
    private float mTempCMValue = 0;
    private float mTempKGValue = 0;
    /**
     * Display units for height and weight; they change in memory when the user toggles the switch,
     * but are written to the cache only by the store buttons.
     */
    private boolean mIsCM = true;
    private boolean mIsKG = true;
    /**
     * Split wheel readings: whole cm or kg plus tenths in metric mode, feet plus inches in ft-in
     * mode, and whole plus decimal pounds in lb mode.
     */
    private int mTempLeftCMValue = 0;
    private int mTempRightCMValue = 0;
    private int mTempLeftKGValue = 0;
    private int mTempRightKGValue = 0;

    // Data Accessing Layer
    private UnitConverter mDataPresenter;

    // Click Event Listener
    private ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            // Routes taps on the page rows, each of which opens its own editing dialog.
            switch (v.getId()) {
                case R.id.home_setting_personal_lay_btn_back:
                    // Pops this page first, then asks the outer settings view to refresh so it
                    // picks up any values stored here.
                    getParentFragmentManager().popBackStack();
                    mCallbackOuter.innerFragmentRefreshAction(true);
                    break;

                case R.id.home_setting_personal_lay_btn_birth_year:
                    showSetBirthYearDialog();
                    break;

                case R.id.home_setting_personal_lay_btn_ttc:
                    showSetTTCDialog();
                    break;

                case R.id.home_setting_personal_lay_height_area:
                    showSetHeightDialog();
                    break;

                case R.id.home_setting_personal_lay_weight_area:
                    showSetWeightDialog();
                    break;
            }
        }
    };

    // Dialog Listener
    private DialogInterface.OnDismissListener mDialogDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Drops pending values and reload flags so the next height or weight dialog starts
            // again from the committed values. Only those two dialogs register this listener.
            mTempCMValue = 0;
            mTempKGValue = 0;
            isLoadingOne = false;
            isLoadingTwo = false;
            isLoadingThree = false;
        }
    };

    /**
     * Handles the unit switches and store buttons of whichever dialog is in mDialog. Each store
     * branch caches the value, refreshes the labels, flags the user info as changed, dismisses and
     * then logs.
     */
    private ViewClick mDialogClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.custom_set_birth_year_btn_store:
                    // mBirthYear already holds the wheel choice. Reading it back through
                    // refreshBirthYear makes the label show exactly what the cache now holds.
                    CacheTools.setUserInfoAge(mContext, mBirthYear);
                    refreshBirthYear();

                    CacheTools.setUserInfoNeedToUpdate(mContext, true);
                    mDialog.dismiss();

                    logBirthChange();
                    break;

                case R.id.custom_set_height_lay_btn_cm_area:
                    setHeightSwitch(true, mDialog);
                    break;

                case R.id.custom_set_height_lay_btn_inch_area:
                    setHeightSwitch(false, mDialog);
                    break;

                case R.id.custom_set_height_btn_store:
                    // A zero pending value means the wheels were never moved, so the committed
                    // height stays as it is.
                    if (mTempCMValue != 0) {
                        mCMValue = mTempCMValue;
                    }
                    mTempCMValue = 0;
                    // Clamps to the cm wheel range, e.g. 300.5 becomes 300 and 49 becomes 50.
                    if (mCMValue > 300) {
                        mCMValue = 300;
                    } else if (mCMValue < 50) {
                        mCMValue = 50;
                    }
                    // The unit is cached before refreshBMI, which formats the label in mIsCM.
                    CacheTools.setCMUnitCache(mContext, mIsCM);
                    CacheTools.setUserInfoHeight(mContext, mCMValue);
                    refreshBMI();

                    CacheTools.setUserInfoNeedToUpdate(mContext, true);
                    mDialog.dismiss();

                    logHeightChange();
                    break;

                case R.id.custom_set_weight_lay_btn_kg_area:
                    setWeightSwitch(true, mDialog);
                    break;

                case R.id.custom_set_weight_lay_btn_lb_area:
                    setWeightSwitch(false, mDialog);
                    break;

                case R.id.custom_set_weight_btn_store:
                    // As with height, a zero pending weight keeps the committed kg value.
                    if (mTempKGValue != 0) {
                        mKGValue = mTempKGValue;
                    }
                    mTempCMValue = 0;
                    // Clamps to the kg wheel range, e.g. 160.4 becomes 160.
                    if (mKGValue > 160) {
                        mKGValue = 160;
                    } else if (mKGValue < 20) {
                        mKGValue = 20;
                    }
                    CacheTools.setKGUnitCache(mContext, mIsKG);
                    CacheTools.setUserInfoWeight(mContext, mKGValue);
                    refreshBMI();

                    CacheTools.setUserInfoNeedToUpdate(mContext, true);
                    mDialog.dismiss();

                    logWeightChange();
                    break;

                case R.id.custom_set_ttc_btn_store:
                    CacheTools.setUserInfoTTC(mContext, mTTC);
                    refreshTTC();

                    CacheTools.setUserInfoNeedToUpdate(mContext, true);
                    mDialog.dismiss();

                    logTTCChange();
                    break;
            }
        }
    };

    // Wheel reload state for the height and weight dialogs
    private boolean isLoadingOne = false;
    /**
     * Each flag marks which left-wheel region the right wheel was last built for, so the left
     * listeners rebuild the right wheel only when that region changes. The flags are cleared by
     * setHeightSwitch and on dismiss, so the first qualifying scroll after opening always
     * rebuilds.
     */
    private boolean isLoadingTwo = false;
    private boolean isLoadingThree = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The deprecated Activity overload casts only below API 23; the Context overload below
        // does the same cast on every version.
        if(Build.VERSION.SDK_INT < 23) {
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
        // Keeps the host as the callback that the back button uses to trigger a refresh.
        try {
            mCallbackOuter = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_setting_personal_info, container, false);

        return mView;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initView creates mDataPresenter and finds the text views that
        // setViewValue writes into, and listeners are wired only once the values are shown.
        initView();
        setViewValue();
        setViewListener();
        logPageEnter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logPageLeave();
        // mDialog holds only the most recently shown dialog; it is dismissed so it does not
        // outlive the fragment.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void initView() {
        // The converter is built once here and is used for BMI, unit conversion and number
        // formatting everywhere below.
        mDataPresenter = new UnitConverter(new CalendarDataModel(mContext));

        wLay_Btn_Back = mView.findViewById(R.id.home_setting_personal_lay_btn_back);
        wLay_Btn_Birth_Year_Area = mView.findViewById(R.id.home_setting_personal_lay_btn_birth_year);
        wLay_Btn_TTC_Area = mView.findViewById(R.id.home_setting_personal_lay_btn_ttc);
        wLay_Btn_Height = mView.findViewById(R.id.home_setting_personal_lay_height_area);
        wLay_Btn_Weight = mView.findViewById(R.id.home_setting_personal_lay_weight_area);

        wTxt_Show_Birth_Year = mView.findViewById(R.id.home_setting_personal_txt_birth_year);
        wTxt_Show_Height = mView.findViewById(R.id.home_setting_personal_txt_height);
        wTxt_Show_Weight = mView.findViewById(R.id.home_setting_personal_txt_weight);
        wTxt_Show_TTC = mView.findViewById(R.id.home_setting_personal_txt_ttc);
        wTxt_Show_BMI = mView.findViewById(R.id.home_setting_personal_txt_bmi);
    }

    private void refreshBMI() {
        // Labels are left blank for unset values rather than showing 0.
        if (mCMValue != 0) {
            wTxt_Show_Height.setText(showHeight(mIsCM));
        } else {
            wTxt_Show_Height.setText("");
        }

        if (mKGValue != 0) {
            wTxt_Show_Weight.setText(showWeight(mIsKG));
        } else {
            wTxt_Show_Weight.setText("");
        }

        // mBMI is assigned even when a value is 0; the BMI label is shown only when both height
        // and weight are set.
        mBMI = mDataPresenter.calculateBmi(mCMValue, mKGValue);
        if (mCMValue != 0 && mKGValue != 0) {
            wTxt_Show_BMI.setVisibility(View.VISIBLE);
            wTxt_Show_BMI.setText(getString(R.string.setting_personal_bmi) + " : " + mDataPresenter.formatBmi(mCMValue, mKGValue));
        } else {
            wTxt_Show_BMI.setVisibility(View.GONE);
        }
    }

    private void refreshBirthYear() {
        // 1 is the default for a missing cache entry. In that case the label stays empty and the
        // wheel starts at HintCatalog.DEFAULT_BIRTH_YEAR.
        mBirthYear = CacheTools.getUserInfoAge(mContext, 1);
        if (mBirthYear == 1) {
            wTxt_Show_Birth_Year.setText("");
            mBirthYear = HintCatalog.DEFAULT_BIRTH_YEAR;
        } else {
            wTxt_Show_Birth_Year.setText(String.valueOf(mBirthYear));
        }
    }

    private void refreshTTC() {
        // 0 means not set. The label is then blank and mTTC becomes 14 so the wheel opens at item
        // 0.
        mTTC = CacheTools.getUserInfoTTC(mContext, 0);
        if (mTTC == 0) {
            wTxt_Show_TTC.setText("");
            mTTC = 14;
        } else if (mTTC == 14) {
            // value 14 is shown by the first item
            wTxt_Show_TTC.setText(String.valueOf(HintCatalog.getTtcItems(mContext)[0]));
        } else {
            // Other values index the items directly, e.g. stored 3 shows getTtcItems(mContext)[3],
            // the same item the wheel uses.
            wTxt_Show_TTC.setText(String.valueOf(HintCatalog.getTtcItems(mContext)[mTTC]));
        }
    }

    private void setViewValue() {
        // Birth Year
        refreshBirthYear();

        // Height
        mCMValue = CacheTools.getUserInfoHeight(mContext, 0);

        // Weight
        mKGValue = CacheTools.getUserInfoWeight(mContext, 0);

        // for height & weight unit
        mIsCM = CacheTools.getCMUnitCache(mContext, LHUtils.getAPPDefaultUnit());
        mIsKG = CacheTools.getKGUnitCache(mContext, LHUtils.getAPPDefaultUnit());

        // Units must be loaded before refreshBMI, because it formats both labels in mIsCM and
        // mIsKG.
        refreshBMI();

        // TTC
        refreshTTC();
    }

    private void setViewListener() {
        wLay_Btn_Back.setOnClickListener(mNormalClickListener);

        wLay_Btn_Birth_Year_Area.setOnClickListener(mNormalClickListener);
        wLay_Btn_TTC_Area.setOnClickListener(mNormalClickListener);

        wLay_Btn_Height.setOnClickListener(mNormalClickListener);
        wLay_Btn_Weight.setOnClickListener(mNormalClickListener);
    }

    private void showSetBirthYearDialog() {
        // Clicks can arrive after the fragment is detached; the dialog needs mContext and
        // resources, so it is not built then.
        if (!isAdded()) {
            return;
        }
        // Reloads mBirthYear from the cache, so a year scrolled in an earlier dialog that was
        // closed without storing does not carry over.
        refreshBirthYear();

        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_birth_year_wheel_dialog);
        Window window = mDialog.getWindow();
        // A transparent, full-width window aligned to the bottom makes the dialog look like a
        // sheet rising from the screen edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        WheelVerticalView mCenterWheel = mDialog.findViewById(R.id.custom_set_birth_year_wheel);
        Button mBirthYearStoreBtn = mDialog.findViewById(R.id.custom_set_birth_year_btn_store);

        final NumericWheelAdapter mAdapter = new NumericWheelAdapter(mContext, HintCatalog.MIN_BIRTH_YEAR, HintCatalog.MAX_BIRTH_YEAR, "%d");
        mAdapter.setTextGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        mAdapter.setTextColor(mContext.getResources().getColor(R.color.black));

        mCenterWheel.setViewAdapter(mAdapter);
        // Wheel index equals year minus MIN_BIRTH_YEAR, e.g. MIN_BIRTH_YEAR + 30 opens at item 30.
        mCenterWheel.setCurrentItem(mBirthYear - HintCatalog.MIN_BIRTH_YEAR);
        mAdapter.setSelectedIndex(mBirthYear - HintCatalog.MIN_BIRTH_YEAR);
        mAdapter.notifyDataChangedEvent();

        mCenterWheel.addChangeListener(new OnWheelChangedListener() {
            // wheel scrolled
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Set current value
                mAdapter.setSelectedIndex(newValue);
                mAdapter.notifyDataChangedEvent();
                // Updates only the in-memory year; nothing is cached until the store button is
                // pressed.
                mBirthYear = HintCatalog.MIN_BIRTH_YEAR + newValue;
            }
        });

        mCenterWheel.setVisibleItems(5);
        mCenterWheel.setCyclic(false);
        mBirthYearStoreBtn.setOnClickListener(mDialogClickListener);

        mDialog.show();
    }

    private void showSetTTCDialog() {
        if (!isAdded()) {
            return;
        }
        // Reloads mTTC from the cache, so a value scrolled in a dialog that was closed without
        // storing is discarded.
        refreshTTC();

        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_set_ttc_wheel_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        WheelVerticalView mCenterWheel = mDialog.findViewById(R.id.custom_set_ttc_wheel);
        Button mTTCStoreBtn = mDialog.findViewById(R.id.custom_set_ttc_btn_store);

        // Uses the same item array that refreshTTC reads for the label, so wheel index and label
        // stay in step.
        final ArrayWheelAdapter mAdapter = new ArrayWheelAdapter(mContext, HintCatalog.getTtcItems(mContext));
        mAdapter.setTextGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        mAdapter.setTextColor(mContext.getResources().getColor(R.color.black));

        mCenterWheel.setViewAdapter(mAdapter);
        // TTC 14, also the unset default, opens at item 0. Otherwise the index equals the stored value.
        if (mTTC == 14) {
            mCenterWheel.setCurrentItem(0);
            mAdapter.setSelectedIndex(0);
        } else {
            mCenterWheel.setCurrentItem(mTTC);
            mAdapter.setSelectedIndex(mTTC);
        }
        mAdapter.notifyDataChangedEvent();

        mCenterWheel.addChangeListener(new OnWheelChangedListener() {
            // wheel scrolled
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Set current value
                mAdapter.setSelectedIndex(newValue);
                mAdapter.notifyDataChangedEvent();
                // the first item stands for value 14
                if (newValue == 0) {
                    mTTC = 14;
                } else {
                    mTTC = newValue;
                }
            }
        });

        mCenterWheel.setVisibleItems(5);
        mCenterWheel.setCyclic(false);
        mTTCStoreBtn.setOnClickListener(mDialogClickListener);

        mDialog.show();
    }

    private void showSetHeightDialog() {
        if (!isAdded()) {
            return;
        }

        // Only the height and weight dialogs register the dismiss listener, because only they use
        // the pending values and reload flags.
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setOnDismissListener(mDialogDismissListener);
        mDialog.setContentView(R.layout.custom_set_height_wheel_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        FrameLayout mCMArea = mDialog.findViewById(R.id.custom_set_height_lay_btn_cm_area);
        FrameLayout mINCHArea = mDialog.findViewById(R.id.custom_set_height_lay_btn_inch_area);
        Button mHeightStoreBtn = mDialog.findViewById(R.id.custom_set_height_btn_store);

        mCMArea.setOnClickListener(mDialogClickListener);
        mINCHArea.setOnClickListener(mDialogClickListener);
        mHeightStoreBtn.setOnClickListener(mDialogClickListener);

        // Builds the wheels in the unit last chosen; the switch buttons call the same method again
        // with the other unit.
        setHeightSwitch(mIsCM, mDialog);

        mDialog.show();
    }

    private void showSetWeightDialog() {
        if (!isAdded()) {
            return;
        }

        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setOnDismissListener(mDialogDismissListener);
        mDialog.setContentView(R.layout.custom_set_weight_wheel_dialog);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        FrameLayout mKGArea = mDialog.findViewById(R.id.custom_set_weight_lay_btn_kg_area);
        FrameLayout mLBArea = mDialog.findViewById(R.id.custom_set_weight_lay_btn_lb_area);
        Button mWeightStoreBtn = mDialog.findViewById(R.id.custom_set_weight_btn_store);

        mKGArea.setOnClickListener(mDialogClickListener);
        mLBArea.setOnClickListener(mDialogClickListener);
        mWeightStoreBtn.setOnClickListener(mDialogClickListener);

        setWeightSwitch(mIsKG, mDialog);

        mDialog.show();
    }

    private void setHeightSwitch(boolean isCM, final Dialog dialog) {
        // Clears the reload flags so the wheels built for the new unit start without a remembered
        // region.
        isLoadingOne = false;
        isLoadingTwo = false;
        isLoadingThree = false;

        mIsCM = isCM;
        // Updates the page label to the chosen unit at once, using the committed mCMValue rather
        // than the pending one.
        wTxt_Show_Height.setText(showHeight(mIsCM));

        FrameLayout mCMArea = dialog.findViewById(R.id.custom_set_height_lay_btn_cm_area);
        FrameLayout mINCHArea = dialog.findViewById(R.id.custom_set_height_lay_btn_inch_area);
        TextView mCMValueText = dialog.findViewById(R.id.custom_set_height_lay_txt_cm);
        TextView mINCHValueText = dialog.findViewById(R.id.custom_set_height_lay_txt_inch);
        // The wheels are looked up on mDialog rather than the dialog parameter; every caller
        // passes mDialog, so both name the same dialog.
        final WheelVerticalView mLeftWheel = mDialog.findViewById(R.id.custom_set_height_left_wheel);
        mLeftWheel.setVisibleItems(5);
        mLeftWheel.setCyclic(false);
        final WheelVerticalView mRightWheel = mDialog.findViewById(R.id.custom_set_height_right_wheel);
        mRightWheel.setVisibleItems(5);
        mRightWheel.setCyclic(false);

        if (mIsCM) {
            mCMArea.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_switch_left_blue));
            mINCHArea.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_switch_right_gray));

            mCMValueText.setTextColor(mContext.getResources().getColor(R.color.White));
            mCMValueText.setTypeface(mCMValueText.getTypeface(), Typeface.BOLD);

            mINCHValueText.setTextColor(mContext.getResources().getColor(R.color.lh_new_main_deep_gray));
            mINCHValueText.setTypeface(mINCHValueText.getTypeface(), Typeface.NORMAL);

            // A pending mTempCMValue survives the switch, so a height picked in one unit reopens
            // converted in the other.
            setWheelCMHeightData(mLeftWheel, mRightWheel);
        } else {
            mCMArea.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_switch_left_gray));
            mINCHArea.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_switch_right_blue));

            mCMValueText.setTextColor(mContext.getResources().getColor(R.color.lh_new_main_deep_gray));
            mCMValueText.setTypeface(mCMValueText.getTypeface(), Typeface.NORMAL);

            mINCHValueText.setTextColor(mContext.getResources().getColor(R.color.White));
            mINCHValueText.setTypeface(mINCHValueText.getTypeface(), Typeface.BOLD);

            setWheelFTHeightData(mLeftWheel, mRightWheel);
        }
    }

    private void setWeightSwitch(boolean isKG, final Dialog dialog) {
        mIsKG = isKG;
        wTxt_Show_Weight.setText(showWeight(mIsKG));

        FrameLayout mKGArea = mDialog.findViewById(R.id.custom_set_weight_lay_btn_kg_area);
        FrameLayout mLBArea = mDialog.findViewById(R.id.custom_set_weight_lay_btn_lb_area);
        TextView mKGValueText = dialog.findViewById(R.id.custom_set_weight_lay_txt_kg);
        TextView mLBValueText = dialog.findViewById(R.id.custom_set_weight_lay_txt_lb);
        final WheelVerticalView mLeftWheel = mDialog.findViewById(R.id.custom_set_weight_left_wheel);
        mLeftWheel.setVisibleItems(5);
        mLeftWheel.setCyclic(false);
        final WheelVerticalView mRightWheel = mDialog.findViewById(R.id.custom_set_weight_right_wheel);
        mRightWheel.setVisibleItems(5);
        mRightWheel.setCyclic(false);

        if (mIsKG) {
            mKGArea.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_switch_left_blue));
            mLBArea.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_switch_right_gray));

            mKGValueText.setTextColor(mContext.getResources().getColor(R.color.White));
            mKGValueText.setTypeface(mKGValueText.getTypeface(), Typeface.BOLD);

            mLBValueText.setTextColor(mContext.getResources().getColor(R.color.lh_new_main_deep_gray));
            mLBValueText.setTypeface(mLBValueText.getTypeface(), Typeface.NORMAL);

            setWheelKGWeightData(mLeftWheel, mRightWheel);
        } else {
            mKGArea.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_switch_left_gray));
            mLBArea.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_switch_right_blue));

            mKGValueText.setTextColor(mContext.getResources().getColor(R.color.lh_new_main_deep_gray));
            mKGValueText.setTypeface(mKGValueText.getTypeface(), Typeface.NORMAL);

            mLBValueText.setTextColor(mContext.getResources().getColor(R.color.White));
            mLBValueText.setTypeface(mLBValueText.getTypeface(), Typeface.BOLD);

            setWheelLBWeightData(mLeftWheel, mRightWheel);
        }
    }

    private void setWheelCMHeightData(final WheelVerticalView leftWheelView, final WheelVerticalView rightWheelView) {
        // Init data
        if (mCMValue == 0) {
            // With no saved height, the wheels are seeded at a pending 160 cm, so storing without
            // scrolling saves 160.
            mTempCMValue = 160;
        }
        String[] mData;
        if (mTempCMValue == 0) {
            // Rounds to one decimal and splits on the point, e.g. 172.46 gives 1725 / 10 = 172.5,
            // which becomes "172" and "5".
            mData = String.valueOf((float) Math.round(mCMValue * 10) / 10).split("\\.");
        } else {
            mData = String.valueOf((float) Math.round(mTempCMValue * 10) / 10).split("\\.");
        }
        mTempLeftCMValue = Integer.valueOf(mData[0]);
        mTempRightCMValue = Integer.valueOf(mData[1]);

        final NumericWheelAdapter mLeftAdapter = new NumericWheelAdapter(mContext, 50, 300, "%d");
        mLeftAdapter.setTextGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        mLeftAdapter.setTextColor(mContext.getResources().getColor(R.color.black));

        leftWheelView.setViewAdapter(mLeftAdapter);
        // The left wheel runs from 50 to 300, so the index is whole cm minus 50, e.g. 172 opens at
        // item 122.
        leftWheelView.setCurrentItem(mTempLeftCMValue - 50);
        mLeftAdapter.setSelectedIndex(mTempLeftCMValue - 50);
        mLeftAdapter.notifyDataChangedEvent();

        leftWheelView.addChangeListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Gated on mIsCM because the same wheel views are reused when the user switches to
                // ft-in.
                if (mIsCM) {
                    mLeftAdapter.setSelectedIndex(newValue);
                    mTempLeftCMValue = newValue + 50;
                    mLeftAdapter.notifyDataChangedEvent();
                    // Rebuilds the pending value from its two parts, e.g. left 172 and right 5
                    // give "172.5", which becomes 172.5f.
                    mTempCMValue = Float.valueOf(mTempLeftCMValue + "." + mTempRightCMValue);

                    // At 300 the right wheel offers CM_ZERO_ITEMS, below 300 it offers
                    // CM_DECIMAL_ITEMS. Moving 299 to 300 or 300 to 299 rebuilds it, while 250 to
                    // 249 returns early; mTempCMValue is already updated before that return.
                    if (mTempLeftCMValue == 300 && !isLoadingOne) {
                        isLoadingOne = true;
                        isLoadingTwo = false;
                    } else if (mTempLeftCMValue < 300 && !isLoadingTwo) {
                        isLoadingOne = false;
                        isLoadingTwo = true;
                    } else {
                        return;
                    }

                    setCMRightWheel(rightWheelView);
                }
            }
        });

        setCMRightWheel(rightWheelView);
    }

    private void setCMRightWheel(WheelVerticalView rightWheelView) {
        final ArrayWheelAdapter mRightAdapter;
        int index = 0;
        // Rebuilds the tenths wheel for the current left value. At 300 it opens at item 0,
        // otherwise at the stored tenths digit.
        if (mTempLeftCMValue == 300) {
            mRightAdapter = new ArrayWheelAdapter(mContext, HintCatalog.CM_ZERO_ITEMS);
            index = 0;
        } else {
            mRightAdapter = new ArrayWheelAdapter(mContext, HintCatalog.CM_DECIMAL_ITEMS);
            index = mTempRightCMValue;
        }
        mRightAdapter.setTextGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        mRightAdapter.setTextColor(mContext.getResources().getColor(R.color.black));

        rightWheelView.setViewAdapter(mRightAdapter);
        rightWheelView.setCurrentItem(index);
        mRightAdapter.setSelectedIndex(index);
        mRightAdapter.notifyDataChangedEvent();

        rightWheelView.addChangeListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Stores the tenths digit and rebuilds the pending value, e.g. left 172 and item 7
                // give 172.7.
                if (mIsCM) {
                    mRightAdapter.setSelectedIndex(newValue);
                    mTempRightCMValue = newValue;
                    mTempCMValue = Float.valueOf(mTempLeftCMValue + "." + mTempRightCMValue);
                    mRightAdapter.notifyDataChangedEvent();
                }
            }
        });
    }

    private void setWheelFTHeightData(final WheelVerticalView leftWheelView, final WheelVerticalView rightWheelView) {
        // Init data
        if (mCMValue == 0) {
            // As in cm mode, a missing height seeds a pending 160 cm before it is converted to
            // feet and inches.
            mTempCMValue = 160;
        }
        // Prefers the pending cm value so a choice made in cm mode carries over; otherwise it
        // converts the committed height.
        if (mTempCMValue == 0) {
            mTempLeftCMValue = mDataPresenter.toFeet(mCMValue);
            mTempRightCMValue = mDataPresenter.toInches(mCMValue);
        } else {
            mTempLeftCMValue = mDataPresenter.toFeet(mTempCMValue);
            mTempRightCMValue = mDataPresenter.toInches(mTempCMValue);
        }

        String[] items = new String[9];
        // Labels read "(i + 1) ft". The array has nine slots, and the loop fills those below
        // toFeet(300.0F).
        for (int i = 0; i < mDataPresenter.toFeet(300.0F); i++) {
            items[i] = (i + 1) + " " + getString(R.string.setting_personal_ft);
        }
        final ArrayWheelAdapter mLeftAdapter = new ArrayWheelAdapter(mContext, items);
        mLeftAdapter.setTextGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        mLeftAdapter.setTextColor(mContext.getResources().getColor(R.color.black));

        leftWheelView.setViewAdapter(mLeftAdapter);
        // The index is counted from toFeet(50.0F), the lowest selectable feet value.
        leftWheelView.setCurrentItem(mTempLeftCMValue - mDataPresenter.toFeet(50.0F));
        mLeftAdapter.setSelectedIndex(mTempLeftCMValue - mDataPresenter.toFeet(50.0F));
        mLeftAdapter.notifyDataChangedEvent();

        leftWheelView.addChangeListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (!mIsCM) {
                    // Skips the update when the wheel reports the feet value already held.
                    if (mTempLeftCMValue == (mDataPresenter.toFeet(50.0F) + newValue)) {
                        return;
                    }
                    mLeftAdapter.setSelectedIndex(newValue);
                    mTempLeftCMValue = newValue + mDataPresenter.toFeet(50.0F);
                    // Pending height is kept in cm, converted from the current feet and inches on
                    // every change.
                    mTempCMValue = mDataPresenter.feetInchToCm(mTempLeftCMValue, mTempRightCMValue);
                    mLeftAdapter.notifyDataChangedEvent();

                    // Three regions are tracked here: the highest feet value, the lowest one, and
                    // everything in between. Each needs its own inch list, so the right wheel is
                    // rebuilt only on entry to a region and not on every step.
                    if (mTempLeftCMValue == mDataPresenter.toFeet(300.0F) && !isLoadingOne) {
                        isLoadingOne = true;
                        isLoadingTwo = false;
                        isLoadingThree = false;
                    } else if (mTempLeftCMValue == mDataPresenter.toFeet(50.0F) && !isLoadingTwo) {
                        isLoadingOne = false;
                        isLoadingTwo = true;
                        isLoadingThree = false;
                    } else if (mTempLeftCMValue < mDataPresenter.toFeet(300.0F) && !isLoadingThree) {
                        isLoadingOne = false;
                        isLoadingTwo = false;
                        isLoadingThree = true;
                    } else {
                        return;
                    }

                    setINCHRightWheel(rightWheelView);
                }
            }
        });

        setINCHRightWheel(rightWheelView);
    }

    private void setINCHRightWheel(final WheelVerticalView rightWheelView) {
        final ArrayWheelAdapter mRightAdapter;
        String[] items;
        int index = 0;
        // Builds the inch wheel for the current feet value; the highest value lists 0 to 10 inches
        // and middle values list 0 to 11.
        if (mTempLeftCMValue == mDataPresenter.toFeet(300.0F)) {
            // highest feet value: 0 to 10 inches
            items = new String[11];
            index = mTempRightCMValue;
            for(int i = 0; i < items.length; i++){
                items[i] = i +" "+ getString(R.string.setting_personal_inch);
            }
            if(index==11){
                index = 10;
            }
        } else if (mTempLeftCMValue == mDataPresenter.toFeet(50.0F)) {
            // lowest feet value: 8 to 11 inches
            items = new String[4];
            // The lowest row lists 8 to 11 inches, so the index is inches minus 8. For example, 5
            // inches gives index 0 and is raised to 8 with the pending cm recomputed, while 10
            // inches gives index 2.
            index = Math.max(mTempRightCMValue - 8, 0);
            if (mTempRightCMValue < 8) {
                mTempRightCMValue = 8;
                mTempCMValue = mDataPresenter.feetInchToCm(mTempLeftCMValue, mTempRightCMValue);
            }
            for(int i = 0; i < items.length; i++){
                items[i] = (i + 8) +" "+ getString(R.string.setting_personal_inch);
            }
        } else {
            items = new String[12];
            index = mTempRightCMValue;
            for(int i = 0 ; i < items.length; i ++){
                items[i] = i +" "+ getString(R.string.setting_personal_inch);
            }
        }
        // A fresh adapter is built each time because the item count depends on the feet value.
        mRightAdapter = new ArrayWheelAdapter(mContext, items);
        mRightAdapter.setTextGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        mRightAdapter.setTextColor(mContext.getResources().getColor(R.color.black));

        rightWheelView.setViewAdapter(mRightAdapter);
        rightWheelView.setCurrentItem(index);
        mRightAdapter.setSelectedIndex(index);
        mRightAdapter.notifyDataChangedEvent();

        rightWheelView.addChangeListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (!mIsCM) {
                    // At the lowest feet value the index is shifted by 8 before comparing, e.g.
                    // index 1 means 9 inches; an unchanged value returns early.
                    if (mTempRightCMValue == (mTempLeftCMValue == mDataPresenter.toFeet(50.0F) ? newValue + 8 : newValue)) {
                        return;
                    }
                    mRightAdapter.setSelectedIndex(newValue);
                    if (mTempLeftCMValue == mDataPresenter.toFeet(50.0F)) {
                        // Turns the index back into real inches before storing, so index 2 stores
                        // 10.
                        newValue = newValue + 8;
                    }
                    mTempRightCMValue = newValue;
                    mTempCMValue = mDataPresenter.feetInchToCm(mTempLeftCMValue, mTempRightCMValue);
                    mRightAdapter.notifyDataChangedEvent();
                }
            }
        });
    }

    private void setWheelKGWeightData(final WheelVerticalView leftWheelView, final WheelVerticalView rightWheelView) {
        // Init data
        if (mKGValue == 0) {
            // With no saved weight, the wheels are seeded at a pending 50 kg.
            mTempKGValue = 50;
        }
        String[] mData;
        if (mTempKGValue == 0) {
            // Same rounding and split as for height, e.g. 63.27 kg gives 632 / 10 = 63.2, which
            // becomes "63" and "2".
            mData = String.valueOf((float) Math.round(mKGValue * 10) / 10).split("\\.");
        } else {
            mData = String.valueOf((float) Math.round(mTempKGValue * 10) / 10).split("\\.");
        }
        mTempLeftKGValue = Integer.valueOf(mData[0]);
        mTempRightKGValue = Integer.valueOf(mData[1]);

        final NumericWheelAdapter mLeftAdapter = new NumericWheelAdapter(mContext, 20, 160, "%d");
        mLeftAdapter.setTextGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        mLeftAdapter.setTextColor(mContext.getResources().getColor(R.color.black));

        leftWheelView.setViewAdapter(mLeftAdapter);
        // The kg wheel runs from 20 to 160, so the index is whole kg minus 20, e.g. 63 opens at
        // item 43.
        leftWheelView.setCurrentItem(mTempLeftKGValue - 20);
        mLeftAdapter.setSelectedIndex(mTempLeftKGValue - 20);
        mLeftAdapter.notifyDataChangedEvent();

        leftWheelView.addChangeListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Gated on mIsKG because the same wheel views are reused in lb mode.
                if (mIsKG) {
                    mLeftAdapter.setSelectedIndex(newValue);
                    mTempLeftKGValue = newValue + 20;
                    mLeftAdapter.notifyDataChangedEvent();
                    mTempKGValue = Float.valueOf(mTempLeftKGValue + "." + mTempRightKGValue);

                    // At 160 kg the right wheel offers only CM_ZERO_ITEMS, and below 160 it offers
                    // CM_DECIMAL_ITEMS; the flags limit rebuilds to crossings of that boundary.
                    if (mTempLeftKGValue == 160 && !isLoadingOne) {
                        isLoadingOne = true;
                        isLoadingTwo = false;
                    } else if (mTempLeftKGValue < 160 && !isLoadingTwo) {
                        isLoadingOne = false;
                        isLoadingTwo = true;
                    } else {
                        return;
                    }

                    setKGRightWheel(rightWheelView);
                }
            }
        });

        setKGRightWheel(rightWheelView);
    }

    private void setKGRightWheel(WheelVerticalView rightWheelView) {
        final ArrayWheelAdapter mRightAdapter;
        int index = 0;
        // Rebuilds the decimal wheel; the maximum opens at item 0, other values at the stored
        // tenths digit.
        if (mTempLeftKGValue == 160) {
            mRightAdapter = new ArrayWheelAdapter(mContext, HintCatalog.CM_ZERO_ITEMS);
            index = 0;
        } else {
            mRightAdapter = new ArrayWheelAdapter(mContext, HintCatalog.CM_DECIMAL_ITEMS);
            index = mTempRightKGValue;
        }
        mRightAdapter.setTextGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        mRightAdapter.setTextColor(mContext.getResources().getColor(R.color.black));

        rightWheelView.setViewAdapter(mRightAdapter);
        rightWheelView.setCurrentItem(index);
        mRightAdapter.setSelectedIndex(index);
        mRightAdapter.notifyDataChangedEvent();

        rightWheelView.addChangeListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (mIsKG) {
                    mRightAdapter.setSelectedIndex(newValue);
                    mTempRightKGValue = newValue;
                    mTempKGValue = Float.valueOf(mTempLeftKGValue + "." + mTempRightKGValue);
                    mRightAdapter.notifyDataChangedEvent();
                }
            }
        });
    }

    private void setWheelLBWeightData(final WheelVerticalView leftWheelView, final WheelVerticalView rightWheelView) {
        // Init data
        if (mKGValue == 0) {
            // A missing weight seeds a pending 50 kg before conversion to pounds.
            mTempKGValue = 50;
        }
        String[] mData;
        float mPoundValue;
        if (mTempKGValue == 0) {
            // Converts to pounds and splits the printed float on the point. If kgToPounds returned
            // 110.2, the left wheel would get 110 and the right wheel 2.
            mPoundValue = mDataPresenter.kgToPounds(mKGValue);
            mData = String.valueOf(mPoundValue).split("\\.");
        } else {
            mPoundValue = mDataPresenter.kgToPounds(mTempKGValue);
            mData = String.valueOf(mPoundValue).split("\\.");
        }
        mTempLeftKGValue = Integer.valueOf(mData[0]);
        mTempRightKGValue = Integer.valueOf(mData[1]);

        // The pound range runs from the floor of the pound value of 20 kg to the floor of that of
        // 160 kg, matching the kg limits.
        final NumericWheelAdapter mLeftAdapter = new NumericWheelAdapter(mContext, (int) Math.floor(mDataPresenter.kgToPounds(20.0F)), (int) Math.floor(mDataPresenter.kgToPounds(160.0F)), "%d");
        mLeftAdapter.setTextGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        mLeftAdapter.setTextColor(mContext.getResources().getColor(R.color.black));

        leftWheelView.setViewAdapter(mLeftAdapter);
        leftWheelView.setCurrentItem(mTempLeftKGValue - Math.round(mDataPresenter.kgToPounds(20.0F)));
        mLeftAdapter.setSelectedIndex(mTempLeftKGValue - Math.round(mDataPresenter.kgToPounds(20.0F)));
        mLeftAdapter.notifyDataChangedEvent();

        leftWheelView.addChangeListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (!mIsKG) {
                    mLeftAdapter.setSelectedIndex(newValue);
                    // Whole pounds are the index plus the lower bound, and the pending value is
                    // stored back in kg through poundsToKg.
                    mTempLeftKGValue = newValue + (int) Math.floor(mDataPresenter.kgToPounds(20.0F));
                    mLeftAdapter.notifyDataChangedEvent();
                    mTempKGValue = mDataPresenter.poundsToKg(Float.valueOf(mTempLeftKGValue + "." + mTempRightKGValue));

                    // Rebuilds the right wheel when the left value reaches a pound limit or
                    // returns below the upper limit, with the flags deciding whether that region
                    // was already built.
                    if (mTempLeftKGValue == (int) (Math.floor(mDataPresenter.kgToPounds(20.0F))) || mTempLeftKGValue == (int) (Math.floor(mDataPresenter.kgToPounds(160.0F))) && !isLoadingOne) {
                        isLoadingOne = true;
                        isLoadingTwo = false;
                    } else if (mTempLeftKGValue < (int) (Math.floor(mDataPresenter.kgToPounds(160.0F))) && !isLoadingTwo) {
                        isLoadingOne = false;
                        isLoadingTwo = true;
                    } else {
                        return;
                    }

                    setLBRightWheel(rightWheelView);
                }
            }
        });

        setLBRightWheel(rightWheelView);
    }

    private void setLBRightWheel(WheelVerticalView rightWheelView) {
        final ArrayWheelAdapter mRightAdapter;
        int index = 0;
        // There are three right-wheel layouts: LB_ZERO_ITEMS at the maximum, LB_MIN_ITEMS at the
        // minimum, and CM_DECIMAL_ITEMS otherwise.
        if (mTempLeftKGValue == (int) Math.floor(mDataPresenter.kgToPounds(160.0F))) {
            mRightAdapter = new ArrayWheelAdapter(mContext, HintCatalog.LB_ZERO_ITEMS);
            index = 0;
        } else if(mTempLeftKGValue == (int) Math.floor(mDataPresenter.kgToPounds(20.0F))){
            // the minimum pound value has no ".0" item, so indexes are shifted by one
            mRightAdapter = new ArrayWheelAdapter(mContext, HintCatalog.LB_MIN_ITEMS);
            // The minimum list starts one step higher, so decimal 3 opens at index 2 and decimal 0
            // falls back to index 0.
            index = (mTempRightKGValue!=0? mTempRightKGValue-1: 0);
        }else {
            mRightAdapter = new ArrayWheelAdapter(mContext, HintCatalog.CM_DECIMAL_ITEMS);
            index = mTempRightKGValue;
        }
        mRightAdapter.setTextGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        mRightAdapter.setTextColor(mContext.getResources().getColor(R.color.black));

        rightWheelView.setViewAdapter(mRightAdapter);
        rightWheelView.setCurrentItem(index);
        mRightAdapter.setSelectedIndex(index);
        mRightAdapter.notifyDataChangedEvent();

        rightWheelView.addChangeListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (!mIsKG) {
                    mRightAdapter.setSelectedIndex(newValue);
                    // Undoes the minimum-row shift, so index 2 stores decimal 3.
                    if(mTempLeftKGValue == (int) (Math.floor(mDataPresenter.kgToPounds(20.0F)))) {
                        newValue++;
                    }
                    mTempRightKGValue = newValue;
                    // Pending weight is stored in kg, converted from the chosen pounds.
                    mTempKGValue = mDataPresenter.poundsToKg(Float.valueOf(mTempLeftKGValue + "." + mTempRightKGValue));
                    mRightAdapter.notifyDataChangedEvent();
                }
            }
        });
    }

    private String showHeight(boolean isCM) {
        String mDisplayText = "";
        // An unset height yields an empty label, matching the check in refreshBMI.
        if (mCMValue == 0) {
            return mDisplayText;
        }
        if (isCM) {
            // The cm label shows one decimal; the ft-in label is derived from the same cm value by
            // the converter.
            mDisplayText = mDataPresenter.formatOneDecimal(mCMValue) + " " + getString(R.string.setting_personal_cm);
        } else {
            mDisplayText = mDataPresenter.toFeetString(mCMValue) + " " + getString(R.string.setting_personal_ft) + " "
                    + mDataPresenter.toInchesString(mCMValue) + " " + getString(R.string.setting_personal_inch);
        }
        return mDisplayText;
    }

    private String showWeight(boolean isKG) {
        String mDisplayText = "";
        // An unset weight yields an empty label. Otherwise the label is formatted in kg or
        // converted to pounds.
        if (mKGValue == 0) {
            return mDisplayText;
        }
        if (isKG) {
            mDisplayText = mDataPresenter.formatValueOneDecimal(mKGValue) + " " + getString(R.string.setting_personal_kg);
        } else {
            mDisplayText = String.valueOf(mDataPresenter.formatPounds(mKGValue)) + " " + getString(R.string.setting_personal_lb);
        }
        return mDisplayText;
    }

    /**
     * Each log method builds a TrackEvent from an event name, PAGE_NAME, a value key, "N/A" and
     * the current time, and hands it to mTracker.
     */
    private void logBirthChange(){
        TrackEvent trackEvent = new TrackEvent("value_changed", PAGE_NAME, VALUE_BIRTH, "N/A",System.currentTimeMillis());
        mTracker.logEvent(mContext, trackEvent);
    }

    private void  logHeightChange(){
        TrackEvent trackEvent = new TrackEvent("value_changed", PAGE_NAME, VALUE_HEIGHT, "N/A",System.currentTimeMillis());
        mTracker.logEvent(mContext, trackEvent);
    }

    /**
     * Called from onViewCreated; its counterpart logPageLeave runs from onDestroy.
     */
    public void logPageEnter(){
        TrackEvent trackEvent = new TrackEvent("enter_page", PAGE_NAME, VIEW_TAG, "N/A",System.currentTimeMillis());
        mTracker.logEvent(mContext, trackEvent);
    }

    private void logPageLeave(){
        TrackEvent trackEvent = new TrackEvent("leave_page", PAGE_NAME, VIEW_TAG, "N/A",System.currentTimeMillis());
        mTracker.logEvent(mContext, trackEvent);
    }

    private void logTTCChange(){
        TrackEvent trackEvent = new TrackEvent("value_changed", PAGE_NAME, VALUE_TTC, "N/A",System.currentTimeMillis());
        mTracker.logEvent(mContext, trackEvent);
    }

    private void logWeightChange(){
        TrackEvent trackEvent = new TrackEvent("value_changed", PAGE_NAME, VALUE_WEIGHT, "N/A",System.currentTimeMillis());
        mTracker.logEvent(mContext, trackEvent);
    }
}
