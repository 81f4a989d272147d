/*
 * Builds the home screen and refreshes its cards. When the view is created it looks up the card
 * views and makes a HomeHintPresenter and a SmartCyclePresenter over one shared CalendarDataModel.
 * It then fills every card from cached settings and from the periodCycle, dataNote and report JSON
 * files, attaches one shared click listener, and logs a page-enter event. Both presenters receive
 * this fragment as their view, and the SmartCycleView and MainHomeView methods it implements drive
 * the period and fertility countdown rings, the after-peak hint card and the measurement dialogs.
 * Card state lives in fields: mIsResultShow from the result card decides whether the countdown and
 * measure areas appear, and the counts stored by setPeriodArea and setFertilityArea decide card
 * order and what clicks log. Taps go through the host activity, which must implement both HomeView
 * and SettingOuterView, to other pages, dialogs, browser links or a share sheet.
 */
package com.brilano.lh.newlh.home.innerFragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilano.custom.CircularProgressBar;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.HomeView;
import com.brilano.lh.newlh.home.innerFragment.singleton.CalendarStatusSingleton;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.home.outerFragment.promotion.PromotionPageItem;
import com.brilano.lh.newlh.item.CalendarCycleItem;
import com.brilano.lh.newlh.item.server.medicalOrder.DoctorOrderItem;
import com.brilano.lh.newlh.item.server.medicalOrder.DoctorOrderType;
import com.brilano.lh.newlh.mvp.presenter.checkOrUpload.PromotionUrlItem;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cycle.HomeHintPresenter;

import hint.HintCatalog;

import model.CalendarDataModel;

import tracking.TrackEvent;

import smartcycle.SmartCyclePresenter;

/**
 * mContext, mTracker and mBasicLogicPresenter are used throughout but not declared here, so they
 * come from BasicFragment. This class supplies the view side for both presenters built in
 * initView.
 */
public class MainHomeFragment extends BasicFragment implements SmartCycleView, MainHomeView {
    /**
     * PAGE_NAME is the page field of every tracking event sent here except the promotion click.
     * That event passes the literal "np_promotion", which matches PAGE_NAME_PROMOTION.
     */
    public static final String PAGE_NAME = "home";
    public static final String PAGE_NAME_PROMOTION = "np_promotion";
    private final String TAG = getClass().getSimpleName();
    /**
     * Both host callbacks stay null until onAttach casts the host activity or context. Every click
     * path and dialog button that calls them assumes the fragment has been attached.
     */
    private HomeView mCallbackInnerPage = null;
    private SettingOuterView mCallbackOuterPage = null;
    private View mView = null;
    /**
     * Set true when a share starts and cleared by mShareFinishRunner 1500 ms after the chooser is
     * launched. While it is true, further taps on the share button do nothing.
     */
    private boolean mShareRunning = false;
    /**
     * mHasLogin and mPersonalInfoUndone are overwritten in setViewValue from cached user info. The
     * click handler and setHintCardShowWithType must agree on them, so both read these same fields
     * rather than the cache.
     */
    private boolean mHasLogin = false;
    private boolean mPersonalInfoUndone = true;
    /**
     * True when setResultCardStatus found a result type of 1 to 3. setFertilityArea then keeps
     * both fertility areas hidden, and setPeriodOrFertilityAreaPosition skips reordering.
     */
    private boolean mIsResultShow = false;

    //Presenter ===========================================================================================================================================
    private SmartCyclePresenter mSmartCyclePresenter = null;
    /**
     * Created in initView together with mSmartCyclePresenter. Both are given the same
     * CalendarDataModel instance and this fragment as their view.
     */
    private HomeHintPresenter mMainPresenter = null;
    //Promotion
    private PromotionPageItem mPromotionPageItem = null;

    //Dialog ==============================================================================================================================================
    private Dialog mDialog = null;

    //View ================================================================================================================================================
    private ScrollView wScrollView = null;
    private CircularProgressBar wProgress_Period, wProgress_Fertility;
    private TextView wTxt_Next_Period_Day, wTxt_Next_Fertility_Day, wTxt_Result_Title, wTxt_Result_Content, wTxt_Register_Or_Personal_Title,
            wTxt_Register_Or_Personal_Content, wTxt_Show_Edit_Today_Date, wTxx_Show_Edit_Today_Content, wTxt_Next_Period_Hint_Content, wTxt_Next_Period_Hint_Title,
            wTxt_Next_Fertility_Hint_Content, wTxt_Hint_After_Peak_Card_Title, wTxt_Hint_After_Peak_Card_Content;
    //Promotion
    private TextView wTxt_Promotion_Title, wTxt_Promotion_Contain;
    private Button wBtn_Today_Start_Measure, wBtn_Period_Is_Coming, wBtn_Result_Share, wBtn_Info_Learn_More;
    private FrameLayout wLay_Btn_Setting;
    private ImageView wImg_Result_Icon, wImg_Register_Or_Personal_Icon, wImg_Edit_Today_Icon, wImg_Setting_Hint_Circle;
    private LinearLayout wLay_Result_Card_Area, wLay_Register_Or_Personal_Area, wLay_Edit_Today_Area, wLay_List_Main_Area,
            wLay_Btn_Shop_promotion_Link, wLay_Btn_Open_Clinic_Page, wLay_Btn_Doctor_Order_Area, wLay_Btn_Ask_Eveline_Page, wLay_Btn_Blog_Area,
            wLay_Btn_Service_Plus_Page, wLay_Btn_Fertility_Support_Area;

    //Promotion
    private LottieAnimationView mLottieView;

    /**
     * A spacer that setViewValue detaches and re-adds as the last child of wLay_List_Main_Area, so
     * it stays below every card, including the blog card added just before it.
     */
    private View wView_Bottom_Padding;

    private FrameLayout wLay_Next_Fertility_Area, wLay_Next_Period_Area, wLay_Today_Measure_Area, wLay_Period_Coming_Area;
    private RelativeLayout wLay_Info_Card_Area, wLay_Btn_Pregnancy_Hint_Area;

    private Button wBtn_Pregnancy_Learn_More;
    private TextView wTxt_Pregnancy_Hint_Title, wTxt_Pregnancy_Hint_Content;
    // TextView
    private TextView wTxt_Service_Plus_Title, wTxt_Service_Plus_Content,
            wTxt_Fertility_Support_Title,wTxt_Fertility_Support_Content;

    /**
     * The max and current values from the most recent setPeriodArea or setFertilityArea call.
     * Reordering compares them as ratios, and countdown taps pass the current value on and log it.
     */
    private int mMaxPeriodCount = 0, mPeriodCount = 0, mMaxFertilityCount = 0, mFertilityCount = 0;
    /**
     * Either 1 or 2. showPromotionCard picks 2 inside the last 24 hours before the promotion ends
     * and 1 otherwise; a tap on the shop card passes it to openPromotionUrlCard.
     */
    private int mPromotionTarget = 1;

    /**
     * These tag strings are the element names placed in TrackEvent objects, one per tappable card
     * or button, so the events logged here can be told apart.
     */
    public final String VIEW_TAG = "page_view";
    public final String BTN_SETTING_TAG = "btn_settings";
    public final String CARD_REGISTRATION = "card_registration";
    public final String CARD_FILL_INFO = "card_fill_info";
    public final String CARD_DAILY = "card_daily";
    public final String CARD_HEALTH_HINT = "card_health_hint";
    public final String CARD_RESULT_SHARE_SHARE = "card_result_share";
    public final String CARD_PERIOD = "card_period";
    public final String CARD_OVULATION = "card_ovulation";
    public final String CARD_COUNTDOWN_PERIOD = "card_countdown_period";
    public final String CARD_COUNTDOWN_OVULATION = "card_countdown_ovulation";
    public final String CARD_CLINIC = "card_clinic";

    public final String TAG_PROMOTION_CARD = "promotion_card";
    /**
     * Holds the result type (0 to 3) that setResultCardStatus last read. logCardResultShareClick
     * maps 1, 2 and 3 to low, high and peak, and sends N/A for anything else.
     */
    private int mLogResultShareValue = 0;

    /**
     * Zero-based day indexes, each set to the current day count minus one. They are logged with
     * period and ovulation card taps, and setViewValue adds 1 back to mOvulationTh for
     * showNoMeasureHint.
     */
    private int mPeriodTh = 0;
    private int mOvulationTh = 0;

    /**
     * Older attach path. The version guard limits this cast to API levels below 23, and the
     * Context overload below performs the same two casts.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            try {
                mCallbackInnerPage = (HomeView)activity;
                mCallbackOuterPage = (SettingOuterView)activity;
            }
            catch (ClassCastException e) {
                // The ClassCastException is rethrown with the host's description, so attaching to
                // a host that lacks either interface fails right away instead of at the first tap.
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    /**
     * The host must implement both HomeView (inner page navigation) and SettingOuterView (setting
     * and outer pages). A failure on either cast ends the attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbackInnerPage = (HomeView)context;
            mCallbackOuterPage = (SettingOuterView)context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    //ClickListener =======================================================================================================================================
    private ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            // getString, startActivity and the host callbacks all need an attached fragment, so
            // taps that arrive after detach are dropped here.
            if (!isAdded()) {
                return;
            }

            switch (v.getId()) {
                //Action
                case R.id.home_main_home_btn_today_start_measure:
                    mCallbackInnerPage.startMeasure(false);
                    logCardOvulationClick();
                    break;

                // A toast is shown first, then the calendar page opens. The period card log value
                // is mPeriodTh, taken from the last setPeriodArea call that reached the
                // period-coming branch.
                case R.id.home_main_home_btn_period_is_coming:
                    mCallbackInnerPage.callToast(getString(R.string.home_jump_record_today_period), true);
                    mCallbackInnerPage.jumpToCalendarPage();
                    logCardPeriodClick();
                    break;

                case R.id.home_main_home_btn_result_share:
                    // The flag blocks a second capture and chooser while one is still pending. It
                    // is cleared only by mShareFinishRunner, never in this branch.
                    if (!mShareRunning) {
                        mShareRunning = true;

                        // INVISIBLE rather than GONE, so the layout keeps the button's space while
                        // the card image is taken. mShareFinishRunner makes the button visible
                        // again.
                        wBtn_Result_Share.setVisibility(View.INVISIBLE);

                        final View resultCardView = wLay_Result_Card_Area;

                        // The whole result card view is rendered into a file named result.png, and
                        // that file is handed to shareImage, which wraps it in a FileProvider URI.
                        File fileToShare = LHTools.storeImageFromView(resultCardView, "result.png");
                        shareImage(fileToShare);

                        logCardResultShareClick();
                    }
                    break;

                //Register or Personal Hint
                case R.id.home_main_home_lay_register_or_personal_hint_area:
                    // These branches mirror setHintCardShowWithType. A guest goes to registration;
                    // a logged-in user with incomplete info goes to personal info; otherwise the
                    // tap does nothing.
                    if (!mHasLogin) {
                        mCallbackInnerPage.jumpRegisterAccountPage();

                        logCardRegisterClick();
                    } else if (mPersonalInfoUndone) {
                        logCardFillInfoClick();

                        mCallbackOuterPage.jumpToSettingPersonalInfoPage();
                    }
                    break;

                case R.id.home_main_home_lay_edit_today_area:
                    try {
                        // Today is first normalised to its day value, then formatted with
                        // mCalendarSettingStrToTime and split into year, month and day for the
                        // day-selection page's bundle.
                        long day_long = LHUtils.sGetDayLongForDayLong(System.currentTimeMillis());
                        String tmp_1 = LHUtils.mCalendarSettingStrToTime.format(new Date(day_long));

                        // The code assumes the formatted string has three dash-separated numeric
                        // parts in year, month, day order. Otherwise parseInt or the array index
                        // throws, the catch logs it, and no page opens.
                        String[] date = tmp_1.split("-");

                        Bundle arg = new Bundle();
                        arg.putInt("year", Integer.parseInt(date[0]));
                        arg.putInt("month", Integer.parseInt(date[1]));
                        arg.putInt("day", Integer.parseInt(date[2]));

                        mCallbackOuterPage.jumpToCalendarSelectDayPage(arg);

                        logCardDailyClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.home_main_home_btn_info_learn_more:
                    mCallbackOuterPage.openHintAfterPeakLearnMorePage();

                    logCardHealthHintClick();
                    break;

                //Calendar Page Jump
                case R.id.home_main_home_lay_next_fertility_area:
                    // The current countdown value is stored in the shared CalendarStatusSingleton
                    // before the calendar page opens, and the same value is logged. The period
                    // case below does the same with mPeriodCount.
                    CalendarStatusSingleton.getInstance().setHomeMainJumpToCalenderCountDay(mFertilityCount);

                    mCallbackInnerPage.jumpToCalendarPage();

                    logCardCountdownOvulationClick(mFertilityCount);
                    break;

                case R.id.home_main_home_lay_next_period_area:
                    CalendarStatusSingleton.getInstance().setHomeMainJumpToCalenderCountDay(mPeriodCount);

                    mCallbackInnerPage.jumpToCalendarPage();

                    logCardCountdownPeriodClick(mPeriodCount);
                    break;

                case R.id.home_main_home_lay_btn_setting:
                    mCallbackOuterPage.openSettingPage();

                    logBtnSettingClick();
                    break;
                // A tap does nothing until showPromotionCard has parsed a promotion item with a
                // non-empty URL. The URL is sent with the 1 or 2 target that showPromotionCard
                // chose.
                case R.id.home_main_home_lay_btn_shop_link:
                    //開啟商城頁面
                    if (mPromotionPageItem == null || mPromotionPageItem.getPr_url().equals("")) {
                        return;
                    }
                    logCardPromotionClick(mPromotionPageItem);
                    mCallbackOuterPage.openPromotionUrlCard(mPromotionPageItem.getPr_url(), mPromotionTarget);
                    break;

                // Opens the clinic activity and then logs the clinic card press together with a
                // leave_page event.
                case R.id.home_main_home_lay_open_clinic:
                    Bundle b = new Bundle();
                    mCallbackInnerPage.openClinicActivity();

                    logCardClinicClick();
                    break;
                // Builds a dialog listing the cached doctor-order entries. This case logs nothing.
                case R.id.home_main_home_lay_doctor_order:
                    doctorOrderDialog();
                    break;
                case R.id.home_main_home_lay_ask_eveline:
                    mCallbackInnerPage.openAskEvelineActivity();
                    break;
                // Without a connection, only a network-error toast is shown. The fertility support
                // and blog cases below use the same check.
                case R.id.home_main_home_lay_service_plus:
                    if (LHUtils.networkConnectCheck(mContext)) {
                        mCallbackInnerPage.openServicePlusActivity();
                    } else {
                        mCallbackOuterPage.callToast(getString(R.string.network_error_hint), true);
                    }
                    break;
                case R.id.home_main_home_lay_fertility_support: {
                    if (LHUtils.networkConnectCheck(mContext)) {
                        String url = LHTools.getFertilitySupportLink(mContext);
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        if (intent.resolveActivity(getContext().getPackageManager()) != null) { // 確保有瀏覽器能處理 Intent
                            startActivity(intent);
                        }
                    } else {
                        mCallbackOuterPage.callToast(getString(R.string.network_error_hint), true);
                    }
                    break;
                }
                case R.id.home_main_home_lay_btn_blog:
                    if (LHUtils.networkConnectCheck(mContext)) {
                        String url = LHTools.getBlogUrl(mContext);
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        mCallbackOuterPage.callToast(getString(R.string.network_error_hint), true);
                    }
                    break;
                case R.id.home_main_home_btn_pregnancy_learn_more:
                    // The stored pregnancy hint value (0 when unset) must be positive for the
                    // learn-more page to open. shoPregnancyHintCard treats only 1 to 3 as valid.
                    int id_ = CacheTools.getPregnancyHintValue(mContext, 0);
                    if (id_ > 0) {
                        mCallbackOuterPage.openPregnancyLearnMorePage(id_);
                    }
                    break;
            }
        }
    };

    // Dialog Function ======================================================================================================================================
    private void doctorOrderDialog() {
        // Each call builds a new dialog and replaces mDialog. The transparent background and
        // MATCH_PARENT width let the layout's own rounded card set the look.
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_doctor_order_dialog);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //Dialog 的按鈕 ===========================================================================================================================================================
        Button btn_confirm = (Button)mDialog.findViewById(R.id.custom_doctor_order_dialog_btn_confirm);

        // The lambda reads mDialog when the button is clicked, not when it is attached, so it
        // dismisses the dialog currently held in the field.
        btn_confirm.setOnClickListener(v -> mDialog.dismiss());

        TextView contentView = mDialog.findViewById(R.id.custom_doctor_order_dialog_txt_content);

        try {
            // When nothing is cached the default is an empty string. Gson returns null for that,
            // so items.size() throws, the catch logs it, and the dialog still opens with no
            // entries.
            String contentStr = CacheTools.getDoctorOrderContent(mContext, "");

            List<DoctorOrderItem> items = null;
            DoctorOrderItem item = null;

            Gson gson = new Gson();
            items = gson.fromJson(contentStr, new TypeToken<List<DoctorOrderItem>>() {}.getType());

            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                String str_ = "";

                // Types are compared case-insensitively with the enum names. For example "NOTE"
                // matches Note and gives a date line and an info line, Homework gives only a date
                // line, and any other type gives a return-date line.
                if (item.getRecommendType().toLowerCase().equals(DoctorOrderType.Note.name().toLowerCase())) {
                    str_ = getString(R.string.clinic_recommend_note_date) + ":" + item.getRecommendDate() + "\n";
                    str_ = str_ + getString(R.string.clinic_recommend_note_content) + ":" + item.getRecommendInfo() + "\n";
                } else if (item.getRecommendType().toLowerCase().equals(DoctorOrderType.Homework.name().toLowerCase())) {
                    str_ = getString(R.string.clinic_recommend_homework_date) + ":" + item.getRecommendDate() + "\n";
                } else {
                    str_ = getString(R.string.clinic_recommend_return_date) + ":" + item.getRecommendDate() + "\n";
                }

                // Text is appended, not replaced, so the entries pile up in list order under
                // whatever text the layout already holds.
                contentView.append(str_);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is shown even when parsing failed, because the catch above swallows every
        // exception.
        mDialog.show();
    }

    //Initialize function =================================================================================================================================
    private void initView() {
        // Every lookup goes through mView, so this must run after onCreateView. It also must run
        // before setViewValue and setViewListener, which use these fields.
        wScrollView = mView.findViewById(R.id.home_main_scroll_view);
        wProgress_Period = mView.findViewById(R.id.home_main_home_progressbar_period);
        wProgress_Fertility = mView.findViewById(R.id.home_main_home_progressbar_fertility);
        wTxt_Next_Period_Day = mView.findViewById(R.id.home_main_home_txt_next_period_day);
        wTxt_Next_Fertility_Day = mView.findViewById(R.id.home_main_home_txt_next_fertility_day);
        wTxt_Result_Title = mView.findViewById(R.id.home_main_home_txt_result_title);
        wTxt_Result_Content = mView.findViewById(R.id.home_main_home_txt_result_content);
        wTxt_Register_Or_Personal_Title = mView.findViewById(R.id.home_main_home_txt_register_or_personal_title);
        wTxt_Register_Or_Personal_Content = mView.findViewById(R.id.home_main_home_txt_register_or_personal_content);
        wTxt_Show_Edit_Today_Date = mView.findViewById(R.id.home_main_home_txt_show_edit_today);
        wTxx_Show_Edit_Today_Content = mView.findViewById(R.id.home_main_home_txt_show_edit_content);
        wTxt_Next_Period_Hint_Content = mView.findViewById(R.id.home_main_home_txt_next_period_hint_content);
        wTxt_Next_Period_Hint_Title = mView.findViewById(R.id.home_main_home_txt_next_period_hint_title);
        wTxt_Next_Fertility_Hint_Content = mView.findViewById(R.id.home_main_home_txt_next_ovu_hint_content);
        wTxt_Hint_After_Peak_Card_Title = mView.findViewById(R.id.home_main_home_txt_info_card_title);
        wTxt_Hint_After_Peak_Card_Content = mView.findViewById(R.id.home_main_home_txt_info_card_content);
        wBtn_Today_Start_Measure = mView.findViewById(R.id.home_main_home_btn_today_start_measure);
        wBtn_Period_Is_Coming = mView.findViewById(R.id.home_main_home_btn_period_is_coming);
        wBtn_Result_Share = mView.findViewById(R.id.home_main_home_btn_result_share);
        wBtn_Info_Learn_More = mView.findViewById(R.id.home_main_home_btn_info_learn_more);
        wImg_Result_Icon = mView.findViewById(R.id.home_main_home_img_result_icon);
        wImg_Register_Or_Personal_Icon = mView.findViewById(R.id.home_main_home_img_register_or_personal_icon);
        wImg_Edit_Today_Icon = mView.findViewById(R.id.home_main_home_img_edit_today_done_icon);
        wImg_Setting_Hint_Circle = mView.findViewById(R.id.home_main_home_img_setting_hint);
        wLay_Result_Card_Area = mView.findViewById(R.id.home_main_home_lay_result_card_area);
        wLay_Register_Or_Personal_Area = mView.findViewById(R.id.home_main_home_lay_register_or_personal_hint_area);
        wLay_Edit_Today_Area = mView.findViewById(R.id.home_main_home_lay_edit_today_area);
        wLay_List_Main_Area = mView.findViewById(R.id.home_main_home_lay_list_main_area);
        wLay_Info_Card_Area = mView.findViewById(R.id.home_main_home_lay_info_card_area);
        //Shop購買按鈕
        wLay_Btn_Shop_promotion_Link = mView.findViewById(R.id.home_main_home_lay_btn_shop_link);

        wLay_Btn_Open_Clinic_Page = mView.findViewById(R.id.home_main_home_lay_open_clinic);
        wLay_Btn_Ask_Eveline_Page = mView.findViewById(R.id.home_main_home_lay_ask_eveline);
        wLay_Btn_Doctor_Order_Area = mView.findViewById(R.id.home_main_home_lay_doctor_order);
        wLay_Btn_Blog_Area = mView.findViewById(R.id.home_main_home_lay_btn_blog);

        wLay_Next_Fertility_Area = mView.findViewById(R.id.home_main_home_lay_next_fertility_area);
        wLay_Next_Period_Area = mView.findViewById(R.id.home_main_home_lay_next_period_area);
        wLay_Today_Measure_Area = mView.findViewById(R.id.home_main_home_lay_today_measure);
        wLay_Period_Coming_Area = mView.findViewById(R.id.home_main_home_lay_period_coming);
        wLay_Btn_Setting = mView.findViewById(R.id.home_main_home_lay_btn_setting);
        //Promotion
        mLottieView = mView.findViewById(R.id.home_main_home_lottie_promotion);
        wView_Bottom_Padding = mView.findViewById(R.id.home_main_home_img_bottom_padding);

        wTxt_Promotion_Title = mView.findViewById(R.id.home_main_home_txt_promotion_title);
        wTxt_Promotion_Contain = mView.findViewById(R.id.home_main_home_txt_promotion_contain);

        wLay_Btn_Fertility_Support_Area = mView.findViewById(R.id.home_main_home_lay_fertility_support);
        wTxt_Fertility_Support_Title = mView.findViewById(R.id.home_main_home_txt_fertility_support_title);
        wTxt_Fertility_Support_Content = mView.findViewById(R.id.home_main_home_txt_fertility_support_content);
        wLay_Btn_Pregnancy_Hint_Area = mView.findViewById(R.id.home_main_home_lay_pregnancy_hint);
        wBtn_Pregnancy_Learn_More = mView.findViewById(R.id.home_main_home_btn_pregnancy_learn_more);

        wTxt_Pregnancy_Hint_Title = mView.findViewById(R.id.home_main_home_txt_pregnancy_hint_title);
        wTxt_Pregnancy_Hint_Content = mView.findViewById(R.id.home_main_home_txt_pregnancy_hint_content);

        wLay_Btn_Service_Plus_Page = mView.findViewById(R.id.home_main_home_lay_service_plus);
        wTxt_Service_Plus_Title = mView.findViewById(R.id.home_main_home_lay_service_plus_title);
        wTxt_Service_Plus_Content = mView.findViewById(R.id.home_main_home_lay_service_plus_content);

        // Both presenters share one model instance built from the fragment's context, so whatever
        // state the model keeps is common to them.
        CalendarDataModel calendarDataModel = new CalendarDataModel(mContext);
        mMainPresenter = new HomeHintPresenter(calendarDataModel, this);
        //Smart Cycle Presenter
        mSmartCyclePresenter = new SmartCyclePresenter(calendarDataModel, this);
    }

    /**
     * A non-cancelable dialog with two ways out: the shop button advances a cached counter and
     * opens the refill store link, and the enough button resets the counter and its timestamp to
     * 0.
     */
    private void measureCountBuyDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_measure_count_buy_dialog);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.setCancelable(false);

        //Dialog 的按鈕 ===========================================================================================================================================================
        Button btn_shop = (Button)mDialog.findViewById(R.id.custom_measure_count_dialog_btn_shop);
        btn_shop.setOnClickListener(view -> {
            // The counter advances only from 1 or 2, and every other value resets it to 0. For
            // example 1 becomes 2, 2 becomes 3, 3 becomes 0, and 0 stays 0.
            int num_ = CacheTools.getMeasurementNumberCount(mContext, 0);
            if (num_ > 0 && num_ <= 2) {
                num_++;
            } else {
                num_ = 0;
            }
            CacheTools.setMeasurementNumberCount(mContext, num_);
            // The current time is stored with the new count. The other button stores 0 for both
            // values instead.
            CacheTools.setLastMeasureNumCountTime(mContext, System.currentTimeMillis());
            String url = LHTools.getBuyRefillStoreLink(mContext);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            mDialog.dismiss();
        });

        TextView btn_ok = (TextView)mDialog.findViewById(R.id.custom_measure_count_dialog_txt_btn_enough);
        btn_ok.setOnClickListener(view -> {
            CacheTools.setMeasurementNumberCount(mContext, 0);
            CacheTools.setLastMeasureNumCountTime(mContext, 0);

            mDialog.dismiss();
        });
        mDialog.show();
    }

    /**
     * Non-cancelable, so the user must choose one of the two buttons. Each button dismisses this
     * dialog and opens the next one in the chain.
     */
    private void noMeasurementHintDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_no_measure_hint_dialog);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.setCancelable(false);

        //Dialog 的按鈕 ===========================================================================================================================================================
        Button btn_no_strip = (Button)mDialog.findViewById(R.id.custom_no_measure_hint_dialog_btn_no_strip);
        btn_no_strip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dismiss must come before the call, because noStripDialog reassigns mDialog;
                // swapping the two lines would dismiss the new dialog instead of this one.
                mDialog.dismiss();
                noStripDialog();
            }
        });

        TextView btn_why_test = (TextView)mDialog.findViewById(R.id.custom_no_measure_hint_dialog_btn_why_test);
        btn_why_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                whyTestDialog();
            }
        });
        mDialog.show();
    }

    /**
     * This dialog is reached from another dialog's button, so the fragment may be detached by
     * then; the guard stops a dialog from being built on a stale context.
     */
    private void noStripDialog() {
        if (!isAdded()) {
            return;
        }

        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_no_measure_hint_no_strip_dialog);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.setCancelable(false);

        //Dialog 的按鈕 ===========================================================================================================================================================
        Button btn_buy_now = (Button)mDialog.findViewById(R.id.custom_no_measure_hint_no_strip_btn_buy_now);
        btn_buy_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again at click time, because getting the store link and calling
                // startActivity both need an attached fragment.
                if (!isAdded()) {
                    return;
                }

                mDialog.dismiss();
                // The cached no-measure hint flag is set to true before the first-purchase store
                // link opens in a view intent.
                CacheTools.setNoMeasureHint(mContext, true);
                String url = LHTools.getBuyFirstStoreLink(mContext);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        mDialog.show();
    }

    /**
     * Its only button dismisses the dialog, starts a measurement through the host, and sets the
     * same no-measure hint flag that the buy-now button sets.
     */
    private void whyTestDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_no_measure_hint_why_test_dialog);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.setCancelable(false);

        //Dialog 的按鈕 ===========================================================================================================================================================
        Button btn_test = (Button)mDialog.findViewById(R.id.custom_no_measure_hint_why_test_btn_test);
        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                mCallbackInnerPage.startMeasure(false);
                CacheTools.setNoMeasureHint(mContext, true);
            }
        });
        mDialog.show();
    }

    // Log Action ==========================================================================================================================================

    private void logBtnSettingClick() {
        // Each log helper sends its events in one logEvent call, stamped with the current time.
        // Navigation taps pair a press_btn on the card's tag with a leave_page on VIEW_TAG.
        mTracker.logEvent(
                mContext,
                new TrackEvent("press_btn", PAGE_NAME, BTN_SETTING_TAG, "N/A", System.currentTimeMillis()),
                new TrackEvent("leave_page", PAGE_NAME, VIEW_TAG, "N/A", System.currentTimeMillis())
        );
    }

    private void logCardClinicClick() {
        mTracker.logEvent(
                mContext,
                new TrackEvent("press_btn", PAGE_NAME, CARD_CLINIC, "N/A", System.currentTimeMillis()),
                new TrackEvent("leave_page", PAGE_NAME, VIEW_TAG, "N/A", System.currentTimeMillis())
        );
    }

    /**
     * The value field carries the countdown day count as text. For example, a fertility countdown
     * of 5 is logged as "5" instead of N/A.
     */
    private void logCardCountdownOvulationClick(int i) {
        mTracker.logEvent(
                mContext,
                new TrackEvent("press_btn", PAGE_NAME, CARD_COUNTDOWN_OVULATION, String.valueOf(i), System.currentTimeMillis()),
                new TrackEvent("leave_page", PAGE_NAME, VIEW_TAG, "N/A", System.currentTimeMillis())
        );
    }

    private void logCardCountdownPeriodClick(int i) {
        mTracker.logEvent(
                mContext,
                new TrackEvent("press_btn", PAGE_NAME, CARD_COUNTDOWN_PERIOD, String.valueOf(i), System.currentTimeMillis()),
                new TrackEvent("leave_page", PAGE_NAME, VIEW_TAG, "N/A", System.currentTimeMillis())
        );
    }

    private void logCardDailyClick() {
        mTracker.logEvent(
                mContext,
                new TrackEvent("press_btn", PAGE_NAME, CARD_DAILY, "N/A", System.currentTimeMillis()),
                new TrackEvent("leave_page", PAGE_NAME, VIEW_TAG, "N/A", System.currentTimeMillis())
        );
    }

    private void logCardFillInfoClick() {
        mTracker.logEvent(
                mContext,
                new TrackEvent("press_btn", PAGE_NAME, CARD_FILL_INFO, "N/A", System.currentTimeMillis()),
                new TrackEvent("leave_page", PAGE_NAME, VIEW_TAG, "N/A", System.currentTimeMillis())
        );
    }

    private void logCardHealthHintClick() {
        mTracker.logEvent(
                mContext,
                new TrackEvent("press_btn", PAGE_NAME, CARD_HEALTH_HINT, "N/A", System.currentTimeMillis()),
                new TrackEvent("leave_page", PAGE_NAME, VIEW_TAG, "N/A", System.currentTimeMillis())
        );
    }

    /**
     * Logs mOvulationTh, the zero-based day that setFertilityArea stored. For example, a third
     * fertile day is logged as "2".
     */
    private void logCardOvulationClick() {
        mTracker.logEvent(
                mContext,
                new TrackEvent("press_btn", PAGE_NAME, CARD_OVULATION, String.valueOf(mOvulationTh), System.currentTimeMillis()),
                new TrackEvent("leave_page", PAGE_NAME, VIEW_TAG, "N/A", System.currentTimeMillis())
        );
    }

    private void logCardPeriodClick() {
        mTracker.logEvent(
                mContext,
                new TrackEvent("press_btn", PAGE_NAME, CARD_PERIOD, String.valueOf(mPeriodTh), System.currentTimeMillis()),
                new TrackEvent("leave_page", PAGE_NAME, VIEW_TAG, "N/A", System.currentTimeMillis())
        );
    }

    /**
     * Only a single click event is sent, using the promotion item's id as its value, with no
     * leave_page event.
     */
    private void logCardPromotionClick(PromotionPageItem ppi) {
        mTracker.logEvent(mContext, new TrackEvent("click", "np_promotion", TAG_PROMOTION_CARD, ppi.getPr_id(), System.currentTimeMillis()));
    }

    private void logCardRegisterClick() {
        // The skip flag is set before the events are logged, as registration opens in-app.
        mTracker.setSkipLeaveLog(true);
        mTracker.logEvent(
                mContext,
                new TrackEvent("press_btn", PAGE_NAME, CARD_REGISTRATION, "N/A", System.currentTimeMillis()),
                new TrackEvent("leave_page", PAGE_NAME, VIEW_TAG, "N/A", System.currentTimeMillis())
        );
    }

    /**
     * Only a press_btn event is sent, with the result label derived from mLogResultShareValue.
     */
    private void logCardResultShareClick() {
        String nowResult = "N/A";
        if (mLogResultShareValue == 1) {
            nowResult = "low";
        } else if (mLogResultShareValue == 2) {
            nowResult = "high";
        } else if (mLogResultShareValue == 3) {
            nowResult = "peak";
        }

        mTracker.logEvent(
                mContext,
                new TrackEvent("press_btn", PAGE_NAME, CARD_RESULT_SHARE_SHARE, nowResult, System.currentTimeMillis())
        );
    }

    /**
     * Public so it can be called from outside the fragment. onViewCreated calls it once after the
     * cards are filled and the listeners are attached.
     */
    public void logPageEnter() {
        mTracker.logEvent(
                mContext,
                new TrackEvent("enter_page", PAGE_NAME, VIEW_TAG, "N/A", System.currentTimeMillis())
        );
    }

    //Smart Cycle Function ================================================================================================================================
    @Override
    public void addNewCycle(long newPeriodLast, long smallNewPeriodLast, long newPeriodNext, long peak, int cycleDay, int smallPeriodTh, boolean first_cycle, boolean ovulaToShow) {

    }

    /**
     * This and addNewCycle have empty bodies, so cycle notifications change nothing on this page.
     */
    @Override
    public void changeNowCycle(long fertilityStartLong, long fertilityEndLong, long startLong, long endLong, int peak_th, int cycleCount, int cycle_th, boolean predicted_cycle) {

    }

    /**
     * Reorders the arguments into setPeriodArea(average, countdown, 0). For example, 10 days left
     * of a 28-day average shows 10 and fills the ring to 18 of 28.
     */
    @Override
    public void setNetPeriodDay(int periodCountDay, int periodAverageCount) {
        setPeriodArea(periodAverageCount, periodCountDay, 0);
    }

    /**
     * Passes the day reached within the current period as nowPD_day. For example, (3, 5) shows day
     * three's title and fills the ring to 3 of 5.
     */
    @Override
    public void setNowIsPeriodDay(int passPeriodDay, int periodAverageDay) {
        setPeriodArea(periodAverageDay, 0, passPeriodDay);
    }

    /**
     * Takes the same countdown path as the prediction and future variants below: the ring max is
     * the average, and the progress is the average minus the days left.
     */
    @Override
    public void setNextFertilityDay(int nextFDay, int fDayAverage) {
        setFertilityArea(fDayAverage, nextFDay, 0);
    }

    /**
     * Zeros for both average and countdown choose the today-measure branch of setFertilityArea
     * whenever passFertilityDay is not 0.
     */
    @Override
    public void setFertilityDay(int passFertilityDay) {
        setFertilityArea(0, 0, passFertilityDay);
    }

    @Override
    public void setNextFertilityDayInPrediction(int nextFDay, int fDayAverage) {
        setFertilityArea(fDayAverage, nextFDay, 0);
    }

    /**
     * Zeros for average and countdown show the period-coming area when nextPeriodDay is not 0, and
     * mPeriodTh becomes nextPeriodDay minus 1.
     */
    @Override
    public void setPeriodDayInPrediction(int nextPeriodDay) {
        setPeriodArea(0, 0, nextPeriodDay);
    }

    @Override
    public void setFertilityDayInPrediction(int nowFDay) {
        setFertilityArea(0, 0, nowFDay);
    }

    @Override
    public void setNextFertilityDayInFuture(int nextFDay, int fDayAverage) {
        setFertilityArea(fDayAverage, nextFDay, 0);
    }

    /**
     * This dialog and the measure-count dialog below open only while a network connection is
     * detected; offline the call does nothing.
     */
    @Override
    public void showNoMeasureHintDialog() {
        if (LHUtils.networkConnectCheck(mContext)) {
            noMeasurementHintDialog();
        }
    }

    @Override
    public void showMeasureCountByRegionDialog() {
        if (LHUtils.networkConnectCheck(mContext)) {
            measureCountBuyDialog();
        }
    }

    //Main Presenter Function =============================================================================================================================
    @Override
    public void showHintAfterPeakInfo(Context context, boolean show, int pos) {
        // pos indexes both HintCatalog arrays, so it must be valid for each of them. The title and
        // content are set even when the card is hidden.
        if (show) {
            wLay_Info_Card_Area.setVisibility(View.VISIBLE);
        } else {
            wLay_Info_Card_Area.setVisibility(View.GONE);
        }
        wTxt_Hint_After_Peak_Card_Title.setText(HintCatalog.getHintTitles(context)[pos]);
        wTxt_Hint_After_Peak_Card_Content.setText(HintCatalog.getHintContents(context)[pos]);
    }

    public void showPromotionCard() {
        //Promotion Card
        String promotionJson = CacheTools.getPromotionInfoStr(mContext, "");
        // An empty cached string skips the card entirely, and it stays GONE because setViewValue
        // hid it before calling here.
        if (!promotionJson.equals("")) {
            try {
                Gson gson = new Gson();
                PromotionUrlItem urlItem = gson.fromJson(promotionJson, PromotionUrlItem.class);
                mPromotionPageItem = urlItem.getPromotion_info();

                // The URL must contain "https" before the dates are parsed. Parse or JSON failures
                // fall to the catch and leave the card hidden.
                if (mPromotionPageItem != null && mPromotionPageItem.getPr_url().contains("https")) {
                    // No time zone is set, so the start and end strings are read in the device's
                    // default zone. Both must match the pattern exactly, or parse throws.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    long nowTime = System.currentTimeMillis();
                    Date date = format.parse(mPromotionPageItem.getPr_start());
                    long startTime = date.getTime();

                    date = format.parse(mPromotionPageItem.getPr_end());
                    long endTime = date.getTime();
                    // 3600 * 24 * 1000 is 86,400,000 ms, one day. For example, if the promotion
                    // ends at 20:00, the second window starts 24 hours earlier at 20:00 and runs
                    // until the end time.
                    long showDayTime = endTime - (3600 * 24 * 1000);                    //第二次開啟時間點

                    //判斷時間區間有沒有在promotion的時間裡面
                    if (nowTime >= startTime && nowTime <= endTime) {
                        // The card is shown only inside the inclusive window from start to end.
                        // Outside it the card keeps the GONE state set by setViewValue.
                        wLay_Btn_Shop_promotion_Link.setVisibility(View.VISIBLE);
                        wTxt_Promotion_Title.setText(getText(R.string.home_card_promotion_title));
                        wTxt_Promotion_Contain.setText(getText(R.string.home_card_promotion_subtitle));

                        boolean hasLoadLottie ; //判斷是否要播放動畫
                        // In the last day the promotion page opens with target 2, unless the
                        // cached second-banner flag is true or there is no network; otherwise the
                        // first-banner flag and target 1 apply.
                        if (nowTime >= showDayTime && nowTime <= endTime) {
                            //第二次視窗
                            boolean hasShowTwo = CacheTools.getPromotionBannerOpenTwo(mContext, false);
                            if (LHUtils.networkConnectCheck(mContext) && !hasShowTwo) {
                                //開啟促銷商城頁面
                                mCallbackOuterPage.openPromotionPage(mPromotionPageItem, 2);
                            }
                            // Stored so that a later tap on the shop card opens the URL with the
                            // same target this pass chose.
                            mPromotionTarget = 2;
                            hasLoadLottie = CacheTools.getPromotionAlreadyOpenTwo(mContext, false);
                        } else
                        {
                            //第一次視窗
                            boolean hasShowOne = CacheTools.getPromotionBannerOpenOne(mContext, false);
                            if (LHUtils.networkConnectCheck(mContext) && !hasShowOne) {
                                //開啟促銷商城頁面
                                mCallbackOuterPage.openPromotionPage(mPromotionPageItem, 1);
                            }
                            mPromotionTarget = 1;
                            hasLoadLottie = CacheTools.getPromotionAlreadyOpen(mContext, false);
                        }

                        // When the matching already-open flag is true the animation is paused;
                        // otherwise it loops forever.
                        if (hasLoadLottie){
                            mLottieView.pauseAnimation();
                        }
                        else {
                            mLottieView.setRepeatCount(ValueAnimator.INFINITE);       //動畫無限循環
                            mLottieView.playAnimation();
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or JSON failure is only logged, so a malformed cache never stops the
                // rest of setViewValue.
                e.printStackTrace();
            }
        }
    }

    public void showAskEvelineCard() {
        // setViewValue hides this card first, then this method shows it again only when LHTools
        // reports the feature as supported for the region.
        if (LHTools.checkAskEvelineIsSupport(mContext)) {   //國別
            wLay_Btn_Ask_Eveline_Page.setVisibility(View.VISIBLE);
        } else {
            wLay_Btn_Ask_Eveline_Page.setVisibility(View.GONE);
        }
    }

    public void showBlogCard() {
        // An empty blog URL hides the card. setViewValue calls this last, after the blog card has
        // been re-added to the list.
        if (LHTools.getBlogUrl(mContext).equals("")) {
            wLay_Btn_Blog_Area.setVisibility(View.GONE);
        } else {
            wLay_Btn_Blog_Area.setVisibility(View.VISIBLE);
        }
    }

    public void showClinicCard() {
        // When the clinic is unsupported, the card keeps the GONE state set in setViewValue. Once
        // the cached clicked flag is true, the background switches from the pink drawable to the
        // white one.
        if (LHTools.checkClinicIsSupport(mContext)) {
            wLay_Btn_Open_Clinic_Page.setVisibility(View.VISIBLE);
            if (CacheTools.getClinicIsClick(mContext, false)) {
                wLay_Btn_Open_Clinic_Page.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_eight_radius_white_bk));
            } else {
                wLay_Btn_Open_Clinic_Page.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_eight_radius_pink_bk));
            }
        }
    }

    /**
     * The card is shown only when at least one Note entry has non-empty info. Entries of other
     * types alone leave it hidden, because setViewValue hid it before this call.
     */
    public void showDoctorOrderCard() {
        if (LHTools.checkClinicIsSupport(mContext)) {   //國別
            try {
                String contentStr = CacheTools.getDoctorOrderContent(mContext, "");

                List<DoctorOrderItem> items = null;
                DoctorOrderItem item = null;

                Gson gson = new Gson();
                items = gson.fromJson(contentStr, new TypeToken<List<DoctorOrderItem>>() {
                }.getType());

                if (items != null && items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        item = items.get(i);

                        // The enum's toString is lower-cased here, while doctorOrderDialog
                        // compares with name(). Any non-empty Note info is enough to show the
                        // card.
                        if (item.getRecommendType().toLowerCase().equals(DoctorOrderType.Note.toString().toLowerCase()) && !item.getRecommendInfo().equals("")) {
                            wLay_Btn_Doctor_Order_Area.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                } else {
                    // With the default empty string, Gson gives null and this branch hides the
                    // card; a parse error instead falls to the catch.
                    wLay_Btn_Doctor_Order_Area.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * VN 的人才顯示
     */
    public void showFertilitySupportCard() {
        // The content line is shown only when the default locale's language code, upper-cased,
        // equals "VI". The title and card otherwise show without it.
        if (LHTools.checkRegionIsVN(mContext)) {
            wLay_Btn_Fertility_Support_Area.setVisibility(View.VISIBLE);
            String currentLocal = Locale.getDefault().getLanguage().toUpperCase();
            if (currentLocal.equals("VI")) {
                wTxt_Fertility_Support_Content.setVisibility(View.VISIBLE);
            } else {
                wTxt_Fertility_Support_Content.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the stored values 1, 2 and 3 pick a title and content. Any other value, including the
     * default 0, hides the area again right after it was shown.
     */
    public void shoPregnancyHintCard() {
        if (LHTools.checkPregnancyHintShow(mContext)) {
            wLay_Btn_Pregnancy_Hint_Area.setVisibility(View.VISIBLE);
            try {
                int id_ = CacheTools.getPregnancyHintValue(mContext, 0);
                switch (id_) {
                    case 1:
                        wTxt_Pregnancy_Hint_Title.setText(R.string.hint_pregnant_result_title_1);
                        wTxt_Pregnancy_Hint_Content.setText(R.string.hint_pregnant_result_content_1);
                        break;
                    case 2:
                        wTxt_Pregnancy_Hint_Title.setText(R.string.hint_pregnant_result_title_2);
                        wTxt_Pregnancy_Hint_Content.setText(R.string.hint_pregnant_result_content_2);
                        break;
                    case 3:
                        wTxt_Pregnancy_Hint_Title.setText(R.string.hint_pregnant_result_title_3);
                        wTxt_Pregnancy_Hint_Content.setText(R.string.hint_pregnant_result_content_3);
                        break;
                    default:
                        wLay_Btn_Pregnancy_Hint_Area.setVisibility(View.GONE);
                        break;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The card needs an as_id key. Title and subtitle come from the nested service_json object,
     * and a missing one is shown as empty text.
     */
    public void showServicePlusCard() {
        try {
            // The default "{}" parses to an object without as_id, so when nothing is cached the
            // card stays hidden.
            JSONObject nowASData = new JSONObject(CacheTools.getServiceCarePlusContent(mContext, "{}"));

            if (nowASData.has("as_id")) {
                if (nowASData.getJSONObject("service_json").has("card_title")) {
                    wTxt_Service_Plus_Title.setText(nowASData.getJSONObject("service_json").getString("card_title"));
                } else {
                    wTxt_Service_Plus_Title.setText("");
                }

                if (nowASData.getJSONObject("service_json").has("card_subtitle")) {
                    wTxt_Service_Plus_Content.setText(nowASData.getJSONObject("service_json").getString("card_subtitle"));
                } else {
                    wTxt_Service_Plus_Content.setText("");
                }
                wLay_Btn_Service_Plus_Page.setVisibility(View.VISIBLE);
            } else {
                wLay_Btn_Service_Plus_Page.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Unlike the other card methods, a JSON error here is rethrown unchecked, so it
            // escapes setViewValue and the cards after this one are not set.
            throw new RuntimeException(e);
        }
    }

    //Set Function ========================================================================================================================================
    //首頁外圍圓圈上最小的text
    private void setCircleCardData() {
        // Feeds the presenters with today's day value, the last entries of periodCycle and
        // dataNote, cached averages, and the smart-cycle prediction. Any failure is only logged.
        long dayL = LHUtils.sGetDayLongForDayLong(System.currentTimeMillis());

        try {
            JSONArray period_data = LHJsonTools.getJsonObjFromSDFile("periodCycle");
            // The last array element is taken as the current cycle. An empty array makes get(-1)
            // throw, which the catch swallows, so no hints are shown.
            JSONObject now_cycle = new JSONObject(period_data.get(period_data.length() - 1).toString());
            List<CalendarCycleItem> periodCycleItems = null;
            Gson gson = new Gson();
            periodCycleItems = gson.fromJson(period_data.toString(), new TypeToken<List<CalendarCycleItem>>() {
            }.getType());

            JSONArray note_data = LHJsonTools.getJsonObjFromSDFile("dataNote");
            JSONObject data_note = new JSONObject(note_data.get(note_data.length() - 1).toString());

            // When nothing is cached, the averages fall back to 5 days for a period and 28 days
            // for a cycle.
            int periodAvgCount = CacheTools.getAvgPeriodDay(mContext, 5);
            mMainPresenter.showPeriodHint(now_cycle, data_note, dayL, periodAvgCount);

            int cycleAvgCount = CacheTools.getAvgCycleDay(mContext, 28);
            // The whole cycle list is passed after conversion to CalendarCycleItem objects by
            // Gson, together with the average cycle length, to get the predicted length.
            int nextOvulationDay = mSmartCyclePresenter.getPredictedCycleLength(periodCycleItems, cycleAvgCount);
            JSONArray hormoneData = LHJsonTools.getJsonObjFromSDFile("periodCycle");
            JSONArray bleedingData = LHJsonTools.getJsonObjFromSDFile("report");
            // periodCycle is read a second time as the hormone data and report as the bleeding
            // data. The boolean result goes to showFertilityHint together with the predicted
            // length.
            boolean currentOvulationDay = mSmartCyclePresenter.getCycleReportList(hormoneData, bleedingData);
            mMainPresenter.showFertilityHint(now_cycle, dayL, nextOvulationDay, currentOvulationDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setEditTodayIcon() {
        boolean isUpdate;
        try {
            long day_long = LHUtils.sGetDayLongForDayLong(System.currentTimeMillis());

            //首頁卡片show時間
            Date nowDate = new Date(day_long);

            // The card's label is the localised default date for today followed by the week format
            // from mHomeMainHomeWeekShow.
            String dateStr = LHUtils.sGetDefaultDate(mContext, nowDate) + LHUtils.mHomeMainHomeWeekShow.format(nowDate);
            wTxt_Show_Edit_Today_Date.setText(dateStr);

            JSONArray note_array = LHJsonTools.getJsonObjFromSDFile("dataNote");
            isUpdate = mMainPresenter.hasDayData(note_array, day_long);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading the notes counts as no record for today, so the card shows
            // the pending icon and text rather than the done state.
            isUpdate = false;
        }

        if (isUpdate) {
            wImg_Edit_Today_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.welcome_permission_check));
            wTxx_Show_Edit_Today_Content.setText(getString(R.string.home_main_home_record_day_card_done));
        } else {
            wImg_Edit_Today_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_orange_note));
            wTxx_Show_Edit_Today_Content.setText(getString(R.string.home_main_home_record_day_card));
        }
    }

    /**
     * The max and countdown are stored even on the today-measure path, where both are 0.
     * setPeriodOrFertilityAreaPosition then skips reordering, because its check needs non-zero
     * values.
     */
    private void setFertilityArea(int nextFD_ave, int nextFD_day, int nowFD_day) {
        mMaxFertilityCount = nextFD_ave;
        mFertilityCount = nextFD_day;

        // Both areas are hidden first, so exactly one of them is shown again, and neither when a
        // result card is displayed.
        wLay_Next_Fertility_Area.setVisibility(View.GONE);
        wLay_Today_Measure_Area.setVisibility(View.GONE);

        // The today-measure branch needs both average and countdown to be 0 and a non-zero day. A
        // call with all three values 0 falls to the countdown branch and shows 0.
        if (nextFD_ave == 0 && nextFD_day == 0 && nowFD_day != 0) {
            if (mIsResultShow) {
                wLay_Today_Measure_Area.setVisibility(View.GONE);
            } else {
                wLay_Today_Measure_Area.setVisibility(View.VISIBLE);
                // mOvulationTh is updated only when the measure area becomes visible. With a
                // result showing, it keeps its earlier value.
                mOvulationTh = nowFD_day - 1;
            }

        } else {
            if (mIsResultShow) {
                wLay_Next_Fertility_Area.setVisibility(View.GONE);
            } else {
                wLay_Next_Fertility_Area.setVisibility(View.VISIBLE);
            }

            // The ring shows elapsed days. For example, average 14 with 5 days left gives progress
            // 9 of 14.
            int circleCount = nextFD_ave - nextFD_day;

            wProgress_Fertility.setProgressColor(getResources().getColor(R.color.lh_new_fertility_pink));
            wProgress_Fertility.setCircleBackgroundColor(getResources().getColor(R.color.lh_new_circle_bar_bk));
            wProgress_Fertility.setMaxProgress(nextFD_ave);
            wProgress_Fertility.setProgress(circleCount);

            wTxt_Next_Fertility_Day.setText(String.valueOf(nextFD_day));

            // The hint text formats the string resource with the days-left number, while the ring
            // and the day text are set above.
            wTxt_Next_Fertility_Hint_Content.setText(String.format(getString(R.string.first_use_welcome_fertility_content), nextFD_day));
        }
    }

    /**
     * The area is hidden first. A guest sees the register prompt; a logged-in user sees the
     * fill-info prompt only while info is incomplete.
     */
    private void setHintCardShowWithType() {
        wLay_Register_Or_Personal_Area.setVisibility(View.GONE);
        if (!mHasLogin) {
            wLay_Register_Or_Personal_Area.setVisibility(View.VISIBLE);
            wImg_Register_Or_Personal_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_black_account));
            wTxt_Register_Or_Personal_Title.setText(mContext.getString(R.string.new_normal_need_to_register_title));
            wTxt_Register_Or_Personal_Content.setText(mContext.getString(R.string.new_normal_need_to_register));
        } else {
            if (!mPersonalInfoUndone) {
                // A logged-in user with complete info leaves the area GONE, matching the click
                // handler, which then does nothing for this area.
                return;
            }
            wLay_Register_Or_Personal_Area.setVisibility(View.VISIBLE);
            wImg_Register_Or_Personal_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_black_alert));
            wTxt_Register_Or_Personal_Title.setText(getString(R.string.new_normal_need_to_fill_personal_info_title));
            wTxt_Register_Or_Personal_Content.setText(mContext.getString(R.string.new_normal_need_to_fill_personal_info));
        }
    }

    /**
     * Hides both period areas and shows exactly one of them. The period-coming area is used when
     * average and countdown are 0 and a day is given; otherwise the countdown ring is used.
     */
    private void setPeriodArea(int nextPD_ave, int nextPD_day, int nowPD_day) {
        mMaxPeriodCount = nextPD_ave;
        mPeriodCount = nextPD_day;

        wLay_Next_Period_Area.setVisibility(View.GONE);
        wLay_Period_Coming_Area.setVisibility(View.GONE);

        // For example, setPeriodArea(0, 0, 4) shows the coming area and sets mPeriodTh to 3.
        if (nextPD_ave == 0 && nextPD_day == 0 && nowPD_day != 0) {
            wLay_Period_Coming_Area.setVisibility(View.VISIBLE);

            mPeriodTh = nowPD_day - 1;
        } else {
            wLay_Next_Period_Area.setVisibility(View.VISIBLE);

            int circleCount = 0;
            int count_ = nowPD_day;

            String title_ = "";
            String content_ = "";

            // A countdown of 0 means the period has started. The ring then shows the day reached
            // in the period rather than days remaining.
            if (nextPD_day == 0) {
                switch (nowPD_day) {
                    case 2:
                        title_ = getString(R.string.calendar_st_day_two);
                        content_ = getString(R.string.calendar_st_day_encourage_2);
                        break;

                    case 3:
                        title_ = getString(R.string.calendar_st_day_three);
                        content_ = getString(R.string.calendar_st_day_encourage_3);
                        break;

                    case 4:
                        title_ = getString(R.string.calendar_st_day_four);
                        content_ = getString(R.string.calendar_st_day_encourage_4);
                        break;

                    case 5:
                        title_ = getString(R.string.calendar_st_day_five);
                        content_ = getString(R.string.calendar_st_day_encourage_5);
                        break;

                    case 6:
                        title_ = getString(R.string.calendar_st_day_six);
                        content_ = getString(R.string.calendar_st_day_encourage_6);
                        break;

                    case 7:
                        title_ = getString(R.string.calendar_st_day_seven);
                        content_ = getString(R.string.calendar_st_day_encourage_7);
                        break;

                    // The default branch covers day 1 but also 0, negative values and anything
                    // above 7, so all of these show the day-one title and encouragement.
                    default:
                        title_ = getString(R.string.calendar_st_day_one);
                        content_ = getString(R.string.calendar_st_day_encourage_1);
                        break;
                }

                // mPeriodCount is replaced with the day reached, so a tap on the countdown area
                // sends and logs that day instead of 0.
                mPeriodCount = nowPD_day;
                wTxt_Next_Period_Day.setText(String.valueOf(nowPD_day));
                wTxt_Next_Period_Hint_Title.setText(title_);
                wTxt_Next_Period_Hint_Content.setText(content_);
            } else {
                // The ring counts elapsed days. For example, average 28 with 10 days left gives
                // progress 18 of 28.
                count_ = nextPD_ave - nextPD_day;
                wTxt_Next_Period_Day.setText(String.valueOf(nextPD_day));

                wTxt_Next_Period_Hint_Title.setText(getString(R.string.first_use_welcome_period_title));
                wTxt_Next_Period_Hint_Content.setText(String.format(getString(R.string.first_use_welcome_period_content), nextPD_day));
            }

            circleCount = count_;

            wProgress_Period.setProgressColor(getResources().getColor(R.color.lh_new_period_purple));
            wProgress_Period.setCircleBackgroundColor(getResources().getColor(R.color.lh_new_circle_bar_bk));
            // On the in-period path the max is the period average. For example, day 3 of a 5-day
            // average fills the ring to 3 of 5.
            wProgress_Period.setMaxProgress(nextPD_ave);

            wProgress_Period.setProgress(circleCount);

        }
    }

    /**
     * All four counts must be non-zero and no result may be showing. Otherwise the layout's own
     * order is kept.
     */
    private void setPeriodOrFertilityAreaPosition() {
        if (mMaxFertilityCount != 0 && mFertilityCount != 0) {
            if (mMaxPeriodCount != 0 && mPeriodCount != 0 && !mIsResultShow) {
                // Float division avoids integer truncation. For example, period 3/28 is about 0.11
                // and fertility 10/14 is about 0.71, so the fertility card moves. A period max of
                // 7 or less always moves it.
                if (((float)mPeriodCount / (float)mMaxPeriodCount < (float)mFertilityCount / (float)mMaxFertilityCount) || mMaxPeriodCount <= 7) {
                    // Removing and then adding again moves the fertility area to the end of the
                    // list. setViewValue re-adds the blog card and spacer afterwards, so those
                    // stay below it.
                    wLay_List_Main_Area.removeView(wLay_Next_Fertility_Area);
                    wLay_List_Main_Area.addView(wLay_Next_Fertility_Area);
                }
            }
        }
    }

    /**
     * Returns nothing; it sets the card, mLogResultShareValue and mIsResultShow from the
     * presenter's most recent report status.
     */
    private void setResultCardStatus() {
        int result_type = 0;
        long peak_time = 0;
        String result_title = "";
        String result_content = "";

        try {
            JSONArray reportObj = LHJsonTools.getJsonObjFromSDFile("report");     //要計算的排除天數(前、後)為+-12小時
            // The window is passed in milliseconds: 12 * 3600 * 1000L is 43,200,000 ms, twelve
            // hours. The L suffix makes the product a long.
            long[] response = mMainPresenter.getRecentStatus(reportObj, System.currentTimeMillis(), 12 * 3600 * 1000L);

            result_type = (int)response[0];
            peak_time = (long)response[1];

            // On failure the type stays 0, so the card hides, the share log sends N/A, and the
            // countdown areas may show.
            mLogResultShareValue = result_type;
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (result_type) {
            case 1: //低
                result_title = getString(R.string.home_test_low_title);
                result_content = getString(R.string.home_test_low_content);

                wImg_Result_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_main_home_low_card));
                wLay_Result_Card_Area.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_home_low_card_bk));
                break;
            case 2: //高
                result_title = getString(R.string.home_test_high_title);
                result_content = getString(R.string.home_test_high_content);

                wImg_Result_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_main_home_high_card));
                wLay_Result_Card_Area.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_home_high_card_bk));
                break;
            case 3: //最高
                result_title = getString(R.string.home_test_peak_title);
                Date date = new Date(peak_time);
                String dateStr = LHUtils.sGetDefaultDate(mContext, date) + LHUtils.mHomeMainHomeWeekShow.format(date);
                result_content = String.format(getString(R.string.home_test_peak_content), dateStr);

                wImg_Result_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_main_home_peak_card));
                wLay_Result_Card_Area.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_home_peak_card_bk));
                break;
            default:
                result_title = "";
                result_content = "";
                // Only this branch changes visibility. Types 1 to 3 rely on the card already being
                // visible in the layout.
                wLay_Result_Card_Area.setVisibility(View.GONE);
                break;
        }

        wTxt_Result_Title.setText(result_title);
        wTxt_Result_Content.setText(result_content);

        // This must be set before the fertility area and card order are computed, because both
        // read it. setViewValue calls this first for that reason.
        mIsResultShow = (result_type != 0);
    }

    /**
     * The dot is shown when isInvalidInput returns true, or when it returns false and
     * isValidText returns false.
     */
    private void setSettingPersonalUndoneImgShow() {
        // When nothing is cached the defaults are 0 height, 0 weight, age 1 and TTC 0. INVISIBLE
        // keeps the dot's space in the setting button.
        boolean hasSetPersonalInfoComplete_ = mBasicLogicPresenter.isInvalidInput(CacheTools.getUserInfoHeight(mContext, 0f), CacheTools.getUserInfoWeight(mContext, 0f),
                CacheTools.getUserInfoAge(mContext, 1), CacheTools.getUserInfoTTC(mContext, 0));
        if (!hasSetPersonalInfoComplete_) { //判斷是否為有註冊的用戶
            hasSetPersonalInfoComplete_ = !mBasicLogicPresenter.isValidText(CacheTools.getUserInfoEmail(mContext, ""));
        }

        if (hasSetPersonalInfoComplete_) {
            wImg_Setting_Hint_Circle.setVisibility(View.VISIBLE);
        } else {
            wImg_Setting_Hint_Circle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every tappable view shares mNormalClickListener, which tells them apart by view id. Any view
     * added here needs a matching case in its switch.
     */
    private void setViewListener() {
        wBtn_Today_Start_Measure.setOnClickListener(mNormalClickListener);
        wBtn_Period_Is_Coming.setOnClickListener(mNormalClickListener);
        wBtn_Result_Share.setOnClickListener(mNormalClickListener);
        wLay_Register_Or_Personal_Area.setOnClickListener(mNormalClickListener);
        wLay_Edit_Today_Area.setOnClickListener(mNormalClickListener);
        wBtn_Info_Learn_More.setOnClickListener(mNormalClickListener);
        wLay_Next_Fertility_Area.setOnClickListener(mNormalClickListener);
        wLay_Next_Period_Area.setOnClickListener(mNormalClickListener);
        wLay_Btn_Setting.setOnClickListener(mNormalClickListener);
        //Promotion Shop
        wLay_Btn_Shop_promotion_Link.setOnClickListener(mNormalClickListener);
        wLay_Btn_Open_Clinic_Page.setOnClickListener(mNormalClickListener);
        wLay_Btn_Doctor_Order_Area.setOnClickListener(mNormalClickListener);
        wLay_Btn_Ask_Eveline_Page.setOnClickListener(mNormalClickListener);
        wLay_Btn_Service_Plus_Page.setOnClickListener(mNormalClickListener);
        wLay_Btn_Fertility_Support_Area.setOnClickListener(mNormalClickListener);
        wLay_Btn_Blog_Area.setOnClickListener(mNormalClickListener);
        wBtn_Pregnancy_Learn_More.setOnClickListener(mNormalClickListener);
    }

    // Main Function =======================================================================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, which is the fragment
        // contract, and it is kept in mView for initView's lookups.
        mView = inflater.inflate(R.layout.fragment_home_main_home, container, false);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: initView creates the views and presenters, setViewValue needs both,
        // and logPageEnter runs last.
        super.onViewCreated(view, savedInstanceState);

        initView();

        setViewValue();

        setViewListener();      //判斷完位置之後才讓用戶按

        logPageEnter();
    }

    private void setViewValue() {
        // The blog card and spacer are detached here and re-added after the cards in between are
        // set up, so they end up last in the list.
        wLay_List_Main_Area.removeView(wView_Bottom_Padding);
        wLay_List_Main_Area.removeView(wLay_Btn_Blog_Area);

        // Runs first so mIsResultShow is set before any later code reads it.
        setResultCardStatus();
        //Main Presenter Function ============
        try {
            //Info after peak Card Status
            JSONArray cycle_data = LHJsonTools.getJsonObjFromSDFile("periodCycle");
            JSONObject now_cycle = new JSONObject(cycle_data.get(cycle_data.length() - 1).toString());

            JSONArray report_array = LHJsonTools.getJsonObjFromSDFile("report");

            // The last periodCycle entry, the report list, the cached card position (default 0),
            // the status (default 1) and the cached hint order array (default "[]") all go to
            // showHintAfterPeak.
            mMainPresenter.showHintAfterPeak(now_cycle, report_array, System.currentTimeMillis(), CacheTools.getHintAfterPeakCardPosition(mContext, 0),
                    CacheTools.getHintAfterPeakStatus(mContext, 1), mMainPresenter.ensureHintOrder(mContext, new JSONArray(CacheTools.getHintAfterPeakArray(mContext, "[]"))));
        } catch (Exception e) {
            // Any failure while reading the files hides the after-peak card, using index 0 only
            // for the text lookup.
            showHintAfterPeakInfo(mContext, false, 0);
        }
        //Smart Cycle Presenter Function =====
        setCircleCardData();
        // Runs after setCircleCardData, so it works from the counts stored during that pass.
        setPeriodOrFertilityAreaPosition();
        //Register or Personal Hint Setting===
        mHasLogin = mBasicLogicPresenter.isValidText(CacheTools.getUserInfoEmail(mContext, ""));
        // Computed only after the period and fertility cards, and read by setHintCardShowWithType
        // on the next line and by later taps.
        mPersonalInfoUndone = mBasicLogicPresenter.isInvalidInput(CacheTools.getUserInfoHeight(mContext, 0f), CacheTools.getUserInfoWeight(mContext, 0f),
                CacheTools.getUserInfoAge(mContext, 1), CacheTools.getUserInfoTTC(mContext, 0));
        setHintCardShowWithType();
        //首頁記錄卡片設定
        setEditTodayIcon();

        //Blog
        wLay_List_Main_Area.addView(wLay_Btn_Blog_Area);

        //Add Bottom Space
        wLay_List_Main_Area.addView(wView_Bottom_Padding);

        //Setting Area 提醒紅點的顯示
        setSettingPersonalUndoneImgShow();

        //Shop Card
        wLay_Btn_Shop_promotion_Link.setVisibility(View.GONE);
        // Each optional card below is hidden first and then shown by its method only when its
        // condition holds, so a skipped or failed check leaves it hidden.
        showPromotionCard();

        //Clinic Card
        wLay_Btn_Open_Clinic_Page.setVisibility(View.GONE);
        wLay_Btn_Doctor_Order_Area.setVisibility(View.GONE);

        // The clinic and doctor-order cards share the same clinic support check.
        showClinicCard();
        showDoctorOrderCard();

        //Ask Eveline Card
        wLay_Btn_Ask_Eveline_Page.setVisibility(View.GONE);
        showAskEvelineCard();

        //Service Plus Card
        wLay_Btn_Service_Plus_Page.setVisibility(View.GONE);
        showServicePlusCard();

        //支持卡片
        wLay_Btn_Fertility_Support_Area.setVisibility(View.GONE);
        showFertilitySupportCard();

        //  懷孕提示卡片
        wLay_Btn_Pregnancy_Hint_Area.setVisibility(View.GONE);
        shoPregnancyHintCard();

        //無法下試紙的Hint show
        try {
            // Adds 1 back to the zero-based mOvulationTh. When setFertilityArea never set it, 0 +
            // 1 = 1 is passed.
            mMainPresenter.showNoMeasureHint(mContext, LHJsonTools.getJsonObjFromSDFile("report"), mOvulationTh + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //同一個國家所需呈現的測試試紙卡
        try {
            // Failures from either presenter hint call are only logged, so the blog card
            // visibility below is still set.
            mMainPresenter.showMeasureCountHint(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Blog卡片顯示
        showBlogCard();
    }

    /**
     * Runs 1500 ms after a share is launched and undoes what the share tap did: the share button
     * becomes visible and mShareRunning is cleared.
     */
    private Runnable mShareFinishRunner = new Runnable() {
        @Override
        public void run() {
            wBtn_Result_Share.setVisibility(View.VISIBLE);
            mShareRunning = false;
        }
    };

    private void shareImage(File file) {
        // FileProvider needs the authority declared for the app's provider. The file is shared as
        // a content URI in EXTRA_STREAM with an image MIME type.
        Uri uri = FileProvider.getUriForFile(mContext, "com.brilano.lh.provider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");

        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        // The share text fills the common share resource with HintCatalog.shareContentValue.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.common_text_share_content),HintCatalog.shareContentValue));
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            // When no activity can handle the chooser, the exception is swallowed, and the delayed
            // reset below still runs.
            startActivity(Intent.createChooser(intent, "Share Screenshot"));
        } catch (ActivityNotFoundException e) {
            //ignored
        }

        // The Handler is bound to the calling thread's looper, which is the UI thread here because
        // the share tap calls this method.
        Handler handler = new Handler();
        //ensure share function is usable
        handler.postDelayed(mShareFinishRunner, 1500);
    }

    // Public ===============================================================================================================================================
    public void ScrollToTopByHomeClick() {
        // The field is null until initView runs, so a home tap before the view exists does
        // nothing.
        if (wScrollView != null) {
            wScrollView.smoothScrollTo(0, 0);
        }
    }
}
