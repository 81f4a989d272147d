/*
 * Runs the main screen: a bottom bar with four tabs (home, record, calendar, shop) plus a measure
 * button, an inner container for the tab page, and an outer container where detail pages such as
 * settings, password, pregnancy photo and result pages are stacked on top. Tab switches go through
 * bottomSelectAction, which empties the whole back stack and then adds the tab fragment. Outer
 * pages are added by getOuterFragmentView with their tag as back-stack name, so they can be popped
 * by tag. Presenters and fragments call back through the implemented view interfaces to navigate,
 * open dialogs or store cycle data, and server responses arrive through LiveData observers
 * registered in viewInit. The pregnancy photo flow keeps its working note entry in pregnancyJson
 * between the request and the observed response.
 */
package com.brilano.lh.newlh.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilano.config.api.CallAPI;
import com.brilano.config.api.DataSyncManager;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicActivity;
import com.brilano.lh.newlh.chat.AskEvelineActivity;
import com.brilano.lh.newlh.clinic.ClinicActivity;
import com.brilano.lh.newlh.clinic.fragment.ClinicListFragment;
import com.brilano.lh.newlh.clinic.fragment.HealthProfileFragment;
import com.brilano.lh.newlh.home.innerFragment.MainHomeFragment;
import com.brilano.lh.newlh.home.innerFragment.NewCalendarFragment;
import com.brilano.lh.newlh.home.innerFragment.RecordChartFragment;
import com.brilano.lh.newlh.home.innerFragment.RecordFragment;
import com.brilano.lh.newlh.home.innerFragment.singleton.CalendarStatusSingleton;
import com.brilano.lh.newlh.home.innerFragment.singleton.HomeClickPageSingleton;
import com.brilano.lh.newlh.home.outerFragment.InfoLearnMore.InfoLearnMoreFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.home.outerFragment.calendar.CalendarSelectDayFragment;
import com.brilano.lh.newlh.home.outerFragment.calendar.CapturePregnancyFragment;
import com.brilano.lh.newlh.home.outerFragment.calendar.PregnancyLearnMoreFragment;
import com.brilano.lh.newlh.home.outerFragment.calendar.ViewPregnancyFragment;
import com.brilano.lh.newlh.home.outerFragment.calendar.WriteDayNoteFragment;
import com.brilano.lh.newlh.home.outerFragment.period.NewPeriodSettingFragment;
import com.brilano.lh.newlh.home.outerFragment.promotion.PromotionFragment;
import com.brilano.lh.newlh.home.outerFragment.promotion.PromotionPageItem;
import com.brilano.lh.newlh.home.outerFragment.recordChart.RecordChartWithLineCFragment;
import com.brilano.lh.newlh.home.outerFragment.recordChart.RecordChartWithLineFFragment;
import com.brilano.lh.newlh.home.outerFragment.result.OutResultFragment;
import com.brilano.lh.newlh.home.outerFragment.setting.SettingFragment;
import com.brilano.lh.newlh.home.outerFragment.setting.account.SettingAccountFragment;
import com.brilano.lh.newlh.home.outerFragment.setting.account.changePwd.NewChangePwdOneFragment;
import com.brilano.lh.newlh.home.outerFragment.setting.account.changePwd.NewChangePwdTwoFragment;
import com.brilano.lh.newlh.home.outerFragment.setting.account.exportData.NewExportDataOneFragment;
import com.brilano.lh.newlh.home.outerFragment.setting.account.exportData.NewExportDataTwoFragment;
import com.brilano.lh.newlh.home.outerFragment.setting.personalInfo.PersonalInfoFragment;
import com.brilano.lh.newlh.home.outerFragment.setting.reminder.NewReminderSettingFragment;
import com.brilano.lh.newlh.item.CalendarCycleItem;
import com.brilano.lh.newlh.item.server.ServerDataViewModel;
import com.brilano.lh.newlh.item.server.ServerDataViewModelFactory;
import com.brilano.lh.newlh.item.server.medicalOrder.DoctorOrderRespond;
import com.brilano.lh.newlh.item.server.service.ServiceInfoRespond;
import com.brilano.lh.newlh.item.server.user_data.ConfigImgRespond;
import com.brilano.lh.newlh.item.server.zone.ZoneSupportUrlRespond;
import com.brilano.lh.newlh.kernel.board.CheckBoard;
import com.brilano.lh.newlh.kernel.finger.FingerDetectActivity;
import com.brilano.lh.newlh.kernel.measure.MeasureActivity;
import com.brilano.lh.newlh.kernel.measure.item.ResultItem;
import com.brilano.lh.newlh.lh_service.LhServiceActivity;
import com.brilano.lh.newlh.mvp.presenter.calendar.CalendarInnerBridge;
import com.brilano.lh.newlh.mvp.presenter.calendar.InitCalendarListItem;
import com.brilano.lh.newlh.mvp.presenter.calendar.InnerCalendarPresenter;
import com.brilano.lh.newlh.mvp.presenter.checkOrUpload.MainCheckOrUploadBridge;
import com.brilano.lh.newlh.mvp.presenter.checkOrUpload.MainCheckOrUploadPresenter;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.clinic.ClinicViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.clinic.ClinicViewModelFactory;
import com.brilano.lh.newlh.registerOrLogin.first.fragment.SetPeriodLastDateFragment;
import com.brilano.lh.newlh.registerOrLogin.login.fragement.NewForgetPwdFragment;
import com.brilano.lh.newlh.registerOrLogin.login.fragement.NewResetPwdFragment;
import com.brilano.lh.newlh.registerOrLogin.login.fragement.NewVerifyCodeFragment;
import com.brilano.lh.newlh.registerOrLogin.register.NewRegisterActivity;
import com.brilano.lh.newlh.registerOrLogin.register.fragment.NewTermsAndPrivacyFragment;
import com.brilano.lh.newlh.welcome.WelcomeActivity;
import com.brilano.lh.newlh.welcome.fragment.BuyInfoFragment;
import com.brilano.lh.service.UploadLogService;
import com.brilano.util.AuthUtils;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;
import com.brilano.util.UIHandler;
import com.brilano.util.ViewClick;

import model.CalendarDataModel;
import camera.CheckCameraTools;
import app.forget.viewmodel.ForgetRightViewModel;
import app.forget.viewmodel.ForgetRightViewModelFactory;
import repository.ClinicRepository;
import app.lh.server.ServerApiModel;
import smartcycle.SmartCyclePresenter;
import tracking.TrackEvent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements five view interfaces so presenters and fragments can reach navigation, dialogs and
 * storage through this one activity. Several callbacks wrap their work in runOnUiThread so their
 * callers need not be on the main thread.
 */
public class HomeActivity extends BasicActivity implements HomeView, SettingOuterView, SmartCycleView, CalendarInnerBridge.View, MainCheckOrUploadBridge.View {
    // 狀態、資料物件
    private CheckCameraTools checkCameraTools;
    /**
     * Created in viewInit only when the cached email passes isValidText, so it can be null. Every
     * use checks for null, and when it is null the delete-account dialog logs out locally instead
     * of calling the server.
     */
    private ForgetRightViewModel mForgettingRightViewModel;
    /**
     * Built in viewInit, so setViewValue, which calls checkAllUpdateApiStatus on it, has to run
     * after viewInit; renewDataAndUploadCheck calls the same check again.
     */
    private MainCheckOrUploadPresenter mUpdateAppCheckPresenter;
    /**
     * Holds the last selected tab id and the calendar-loading flag, and is read by the tab click
     * listener, the logging methods, onBackPressed and refreshInnerFragment. It is only assigned
     * in setViewValue, so no tab click or resume work may run before onCreate has finished.
     */
    private HomeClickPageSingleton mLastPageCacheSingleton;
    /**
     * Handles period-cycle sync, the general sync and the statement check inside
     * renewDataAndUploadCheck.
     */
    private DataSyncManager updateAndCheckTools;
    /**
     * Updates and refreshes smart-cycle data from the periodCycle, report and dataNote JSON, and
     * supplies the cycle report list and predicted cycle length used to build the calendar item.
     */
    private SmartCyclePresenter mSmartCyclePresenter;
    /**
     * Receives the assembled calendar item in loadCalendarPage; this activity is its view, so its
     * results come back through onShowCalendar.
     */
    private InnerCalendarPresenter mCalendarShowPresenter;
    /**
     * Activity-scoped view model whose LiveData carries the zone URL, doctor order, service info
     * and the three pregnancy-image responses observed in subscriptViewModel.
     */
    private ServerDataViewModel mServerDataViewModel;
    private CallAPI apiFunction = new CallAPI();
    /**
     * Shared by the delete-account, camera-position, rate-app and time-zone dialogs; opening any
     * of them replaces the reference, and handleDeleteAccLoading and the delete dialog's buttons
     * act on whichever dialog it holds at that moment.
     */
    private Dialog mDialog;
    private final String TAG = getClass().getSimpleName();
    /**
     * Written by the forget, reset and verify jump methods from their isForgetPwd argument.
     */
    private boolean mIsForgetPwdPage = false;

    /**
     * Static handle to the live instance, set in viewInit and cleared in onDestroy only while it
     * still points at this instance.
     */
    public static Activity HOME_ACTIVITY;
    /**
     * Used as the page of every press_btn tracking event here; TAB_PAGE_VIEW is the third field of
     * leave_page events and the BTN_ constants name the pressed tab.
     */
    public final static String PAGE_NAME = "main";
    public final String TAB_PAGE_VIEW = "page_view";
    private final String BTN_TAB_HOME = "tab_home";
    private final String BTN_TAB_RECORD = "tab_record";
    private final String BTN_TAB_MEASURE = "tab_measure";
    private final String BTN_TAB_CALENDAR = "tab_calendar";
    private final String BTN_TAB_SHOP = "tab_shop";

    // View
    private ImageView wImg_Home, wImg_Record, wImg_Calendar, wImg_shop, wImg_Shop_Hint, wImg_Btn_Measure_Start;
    private FrameLayout wLay_Btn_Home, wLay_Btn_Record, wLay_Btn_Calendar, wLay_Btn_Shop, wLay_Loading_Area, wLay_Fake_Calendar_Title_Bar, wLay_Fake_Calednar_Week_Bar;
    private RelativeLayout wLay_Measure_Hint_Area;
    private Button wBtn_Measure_Hint_Got_It;

    /**
     * Tab click handler. A tap on a tab other than the last one switches tabs unless the calendar
     * is still loading. A repeat tap, or any tap while the calendar loads, becomes a scroll action
     * on the fragment under that tab's tag, if one is attached and has the expected class.
     */
    private View.OnClickListener mSpecialHomeMainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Example: last page is home and the calendar is not loading. Tapping calendar
            // switches tabs through bottomSelectAction with logging on. Tapping home again takes
            // the else branch and scrolls the home fragment to the top.
            if (mLastPageCacheSingleton.getLastPage() != view.getId() && !mLastPageCacheSingleton.isLadingCalendar()) {
                bottomSelectAction(view.getId(), true);
            } else {
                switch (view.getId()) {
                    case R.id.home_lay_btn_calendar: {
                        // The class name is compared before the cast, so any other fragment
                        // holding this tag is left untouched.
                        Fragment mFragmentObj = getSupportFragmentManager().findFragmentByTag("Home_Calendar_Fragment_Tag");
                        if (mFragmentObj != null) {
                            if (mFragmentObj.getClass().getSimpleName().equals(NewCalendarFragment.class.getSimpleName())) {
                                ((NewCalendarFragment) mFragmentObj).scrollToDayByHomeClick();
                            }
                        }
                    }
                    break;
                    case R.id.home_lay_btn_home: {
                        // The home tag is filled by MainHomeFragment in getInnerFragmentView,
                        // including its default branch.
                        Fragment mFragmentObj = getSupportFragmentManager().findFragmentByTag("Home_Main_Home_Fragment_Tag");
                        if (mFragmentObj != null) {
                            if (mFragmentObj.getClass().getSimpleName().equals(MainHomeFragment.class.getSimpleName())) {
                                ((MainHomeFragment) mFragmentObj).ScrollToTopByHomeClick();
                            }
                        }
                    }
                    break;
                    case R.id.home_lay_btn_record: {
                        // The record tag can hold either the chart or the list fragment, because
                        // jumpToRecordListPage and jumpToRecordChartPage swap them under the same
                        // tag; each one gets its own reset action.
                        Fragment mFragmentObj = getSupportFragmentManager().findFragmentByTag("Home_Record_Fragment_Tag");
                        if (mFragmentObj != null) {
                            if (mFragmentObj.getClass().getSimpleName().equals(RecordChartFragment.class.getSimpleName())) {
                                ((RecordChartFragment) mFragmentObj).moveToToday();
                            } else if (mFragmentObj.getClass().getSimpleName().equals(RecordFragment.class.getSimpleName())) {
                                ((RecordFragment) mFragmentObj).ScrollToTopByHomeClick();
                            }
                        }
                    }
                    break;
                    case R.id.home_lay_btn_shop: {
                        // On the shop tab this tag holds the buy-info page added by
                        // getInnerFragmentView with hideBack set.
                        Fragment mFragmentObj = getSupportFragmentManager().findFragmentByTag("Welcome_Buy_Info_Fragment_Tag");
                        if (mFragmentObj != null) {
                            if (mFragmentObj.getClass().getSimpleName().equals(BuyInfoFragment.class.getSimpleName())) {
                                ((BuyInfoFragment) mFragmentObj).scrollToTop();
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Handles the measure button and the hint's got-it button; ViewClick subclasses put their
     * logic in CustomOnClick.
     */
    private ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                case R.id.home_img_btn_measure_start:
                    startMeasure(true);
                    break;
                case R.id.home_lay_measure_hint_area_btn_got_it:
                    // The flag has to be set before message 1 is sent, because onAnimationEnd only
                    // hides the hint and stores the seen flag when it is true.
                    mAnimCloseHint = true;
                    mAnimUIHandler.sendEmptyMessage(1);
                    break;
            }
        }
    };

    /**
     * Stays false while the hint fades in, so the end of the fade-in leaves the hint visible.
     */
    private boolean mAnimCloseHint = false;
    @SuppressLint("HandlerLeak")
    private UIHandler<HomeActivity> mAnimUIHandler = new UIHandler<HomeActivity>(this) {
        @Override
        protected void handleMessage(HomeActivity context, Message msg) {
            switch (msg.what) {
                case 0:
                    Animation fadeInAnim = AnimationUtils.loadAnimation(mContext, R.anim.normal_fadein);
                    fadeInAnim.setAnimationListener(sAnimListener);
                    wLay_Measure_Hint_Area.startAnimation(fadeInAnim);
                    break;
                case 1:
                    Animation fadeOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.normal_fadeout);
                    fadeOutAnim.setAnimationListener(sAnimListener);
                    wLay_Measure_Hint_Area.startAnimation(fadeOutAnim);
                    break;
            }
        }
    };
    /**
     * Shared by the fade-in and the fade-out; mAnimCloseHint tells the two apart at the end.
     */
    Animation.AnimationListener sAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Visibility is set at the start of each animation, so the fade-in is seen even if the
            // area was GONE before.
            wLay_Measure_Hint_Area.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Storing the run-measuring flag after the fade-out makes showMeasureHint skip the
            // fade-in on later resumes.
            if (mAnimCloseHint) {
                CacheTools.setRunMeasuringHint(mContext, true);
                wLay_Measure_Hint_Area.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Time of the last handled back press in milliseconds, used by the 500 ms debounce in
     * onBackPressed; 0 lets the first press through.
     */
    private long mFastBackReturn = 0;

    /**
     * Note entry currently being viewed, captured or reset. It is set by openViewPregnancyImg and
     * read by the load, upload and reset handlers and by closeViewPregnancyImg. The upload and
     * reset handlers and closeViewPregnancyImg set it back to null after reopening the select-day
     * page; while it is null, the image handlers skip their page work.
     */
    private JSONObject pregnancyJson = null;

    @Override
    public void finishHomePage() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before viewInit, whose findViewById calls need it.
        setContentView(R.layout.activity_home);
        applyEdgeToEdge();
        // viewInit builds the presenters and view models, setViewValue then uses the update
        // presenter, and setViewListener wires the views viewInit looked up, so this order is
        // required.
        viewInit();
        setViewValue();
        setViewListener();
    }

    private void viewInit() {
        // Published before anything else so code reaching HOME_ACTIVITY during setup already sees
        // this instance.
        HOME_ACTIVITY = this;

        wLay_Measure_Hint_Area = findViewById(R.id.home_lay_measure_hint_area);
        wBtn_Measure_Hint_Got_It = findViewById(R.id.home_lay_measure_hint_area_btn_got_it);
        wImg_Home = findViewById(R.id.home_img_home);
        wImg_Record = findViewById(R.id.home_img_record);
        wImg_Calendar = findViewById(R.id.home_img_calendar);
        wImg_shop = findViewById(R.id.home_img_shop);
        wImg_Shop_Hint = findViewById(R.id.home_img_shop_hint);
        wImg_Btn_Measure_Start = findViewById(R.id.home_img_btn_measure_start);
        wLay_Btn_Home = findViewById(R.id.home_lay_btn_home);
        wLay_Btn_Record = findViewById(R.id.home_lay_btn_record);
        wLay_Btn_Calendar = findViewById(R.id.home_lay_btn_calendar);
        wLay_Btn_Shop = findViewById(R.id.home_lay_btn_shop);
        wLay_Loading_Area = findViewById(R.id.home_lay_loading_area);
        wLay_Fake_Calendar_Title_Bar = findViewById(R.id.home_lay_fake_calendar_title_area);
        wLay_Fake_Calednar_Week_Bar = findViewById(R.id.home_lay_fake_calendar_week_bar_area);

        // Both presenters take this activity as their view, so their results land in the interface
        // methods below.
        mSmartCyclePresenter = new SmartCyclePresenter(new CalendarDataModel(mContext), this);
        mCalendarShowPresenter = new InnerCalendarPresenter(this);
        // The sync manager and camera tools share the single CallAPI instance held in apiFunction.
        updateAndCheckTools = new DataSyncManager(this, mContext, apiFunction, this);
        checkCameraTools = new CheckCameraTools(this, mContext, apiFunction);

        // Each factory gets the application, a new ClinicRepository and an Apis built on mContext;
        // the clinic view model is only passed on to the update presenter.
        ClinicViewModelFactory mClinicViewFactory = new ClinicViewModelFactory(getApplication(), new ClinicRepository(), new Apis(mContext));
        ServerDataViewModelFactory mServerDataViewFactory = new ServerDataViewModelFactory(getApplication(), new ClinicRepository(), new Apis(mContext));
        mServerDataViewModel = new ViewModelProvider(this, mServerDataViewFactory).get(ServerDataViewModel.class);
        mUpdateAppCheckPresenter = new MainCheckOrUploadPresenter(
                mContext, new ServerApiModel(),
                new CheckBoard(),
                this,
                new ViewModelProvider(this, mClinicViewFactory).get(ClinicViewModel.class),
                mServerDataViewModel,
                this
        );

        // The cached email decides whether the forget-right view model is created and the FCM
        // token checked; without a valid text both are skipped and mForgettingRightViewModel stays
        // null.
        String mEmailStr = CacheTools.getUserInfoEmail(mContext, "");
        if (mBasicLogicPresenter.isValidText(mEmailStr)) {
            ForgetRightViewModelFactory mForgetRightViewFactory = new ForgetRightViewModelFactory(getApplication(), new ClinicRepository(), new Apis(mContext));
            mForgettingRightViewModel = new ViewModelProvider(getViewModelStore(), mForgetRightViewFactory).get(ForgetRightViewModel.class);
            // Seeds the view model's flag with the isValidEmail result; it is read back through
            // isLoading when the delete dialog is cancelled.
            mForgettingRightViewModel.setLoading(LHUtils.isValidEmail(mEmailStr));
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                // A failed token fetch is only logged; cached token and update
                                // flag are left unchanged.
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }
                            String mToken = task.getResult();
                            // A token equal to the cached one writes nothing; a different one is
                            // cached and the user-info-need-to-update flag is set.
                            if (!mToken.equals(CacheTools.getNotificationToken(mContext, ""))) {
                                CacheTools.setNotificationToken(mContext, mToken);
                                CacheTools.setUserInfoNeedToUpdate(mContext, true);
                            }
                        }
                    });
        }
        // Registered last because subscriptViewModel checks mForgettingRightViewModel for null,
        // and that field is only assigned just above.
        subscriptViewModel();
    }

    private void setViewValue() {
        // The click listener, onResume and refreshInnerFragment rely on this field being set
        // before any user input.
        mLastPageCacheSingleton = HomeClickPageSingleton.getInstance();
        mUpdateAppCheckPresenter.checkAllUpdateApiStatus();
    }

    private void setViewListener() {
        // All four tab areas share the tab listener, while the measure button and the hint button
        // share the normal listener.
        wLay_Btn_Home.setOnClickListener(mSpecialHomeMainClickListener);
        wLay_Btn_Record.setOnClickListener(mSpecialHomeMainClickListener);
        wLay_Btn_Calendar.setOnClickListener(mSpecialHomeMainClickListener);
        wLay_Btn_Shop.setOnClickListener(mSpecialHomeMainClickListener);
        wImg_Btn_Measure_Start.setOnClickListener(mNormalClickListener);
        wBtn_Measure_Hint_Got_It.setOnClickListener(mNormalClickListener);
    }

    private void subscriptViewModel() {
        // Each LiveData is observed with this activity as lifecycle owner, and each emission is
        // cast to its response type before its handler runs.
        mServerDataViewModel.getZoneSupportUrlStr().observe(this, obj -> handleZoneSupportUrl((ZoneSupportUrlRespond) obj));
        mServerDataViewModel.getDoctorOrderStr().observe(this, obj -> handleDoctorOrder((DoctorOrderRespond) obj));
        mServerDataViewModel.getLoadConfigImgRespond().observe(this, obj -> handleLoadConfigImg((ConfigImgRespond) obj));
        mServerDataViewModel.getUploadConfigImgRespond().observe(this, obj -> handleUploadConfigImg((ConfigImgRespond) obj));
        mServerDataViewModel.getResetConfigImgRespond().observe(this, obj -> handleResetConfigImg((ConfigImgRespond) obj));
        mServerDataViewModel.getServiceCarePlusInfo().observe(this, obj -> handleServiceInfo((ServiceInfoRespond) obj));

        // Delete-account observers exist only when the view model was created in viewInit.
        if (mForgettingRightViewModel != null) {
            mForgettingRightViewModel.getDataLoadingStatus().observe(this, obj -> handleDeleteAccLoading((Boolean) obj));
            mForgettingRightViewModel.getResult().observe(this, obj -> handleDeleteAccResult((Integer) obj));
        }
    }

    private void handleZoneSupportUrl(ZoneSupportUrlRespond respond) {
        // Only status 0 is treated as success: the fetch time and echo string are cached, then the
        // home fragment, if attached, redraws seven cards from the new values. Any non-null
        // response is logged whatever its status.
        if (respond != null && respond.getStatus() == 0) {
            CacheTools.setLastCheckZoneSupportUrlLimitTime(mContext, System.currentTimeMillis());
            CacheTools.setZoneSupportUrlStr(mContext, respond.getEchoString());
            Fragment mFragmentObj = getSupportFragmentManager().findFragmentByTag("Home_Main_Home_Fragment_Tag");
            if (mFragmentObj != null) {
                // The cast relies on the home tag only being used for MainHomeFragment.
                MainHomeFragment mainHomeFragment = (MainHomeFragment) mFragmentObj;
                mainHomeFragment.showPromotionCard();
                mainHomeFragment.showClinicCard();
                mainHomeFragment.showDoctorOrderCard();
                mainHomeFragment.showAskEvelineCard();
                mainHomeFragment.showServicePlusCard();
                mainHomeFragment.showFertilitySupportCard();
                mainHomeFragment.showBlogCard();
            }
        }
        if (respond != null) {
            MyLogger.d(TAG, "Status :" + respond.getStatus() + " Str : " + respond.getEchoString());
        }
    }

    private void handleDoctorOrder(DoctorOrderRespond respond) {
        // Status 0 caches the doctor-order text and redraws only the doctor-order card on the home
        // page, if it is attached.
        if (respond != null && respond.getStatus() == 0) {
            CacheTools.setDoctorOrderContent(mContext, respond.getEchoString());
            Fragment mFragmentObj = getSupportFragmentManager().findFragmentByTag("Home_Main_Home_Fragment_Tag");
            if (mFragmentObj != null) {
                ((MainHomeFragment) mFragmentObj).showDoctorOrderCard();
            }
        }
        if (respond != null) {
            MyLogger.d(TAG, "Status :" + respond.getStatus() + " Str : " + respond.getEchoString());
        }
    }

    private void handleLoadConfigImg(ConfigImgRespond respond) {
        // Opening the view page needs a successful load and a pending pregnancyJson; the image
        // path is rebuilt from the entry's date the same way openViewPregnancyImg built the
        // download target.
        if (respond != null && respond.getStatus() == 0 && pregnancyJson != null) {
            wLay_Loading_Area.setVisibility(View.INVISIBLE);
            try {
                String folderPath = getExternalFilesDir(null).getAbsolutePath() + "/LH/image";
                // Example: a date of 123456000 ms becomes 123456 seconds, so the file read is
                // <folder>/123456.jpg.
                String imgPath = folderPath + "/" + pregnancyJson.getLong("date") / 1000 + ".jpg";
                Bundle bundle = new Bundle();
                bundle.putString(ViewPregnancyFragment.PATH_KEY, imgPath);
                bundle.putLong(ViewPregnancyFragment.MAIN_KEY, pregnancyJson.getLong("date") / 1000);
                getOuterFragmentView("Home_Pregnancy_Fragment_Tag", bundle);
            } catch (JSONException e) {
                // A JSON error here is rethrown as an unchecked exception rather than handled.
                throw new RuntimeException(e);
            }
        }
        if (respond != null) {
            // The loading overlay shown by openViewPregnancyImg is hidden for any non-null
            // response, including failures.
            wLay_Loading_Area.setVisibility(View.INVISIBLE);
            MyLogger.d(TAG, "Status :" + respond.getStatus() + " Str : " + respond.getEchoString());
        }
    }

    private void handleUploadConfigImg(ConfigImgRespond respond) {
        if (respond != null && respond.getStatus() == 0) {
            try {
                if (pregnancyJson != null) {
                    // The upload's echo string becomes the entry's pregnancy_img value, and the
                    // whole entry is written back keyed by its date.
                    pregnancyJson.put("pregnancy_img", respond.getEchoString());
                    LHJsonTools.updateDataToDateNoteJsonByObj(pregnancyJson.getLong("date"), pregnancyJson, mContext);
                    MyLogger.d(TAG, "updateDataToDateNoteJsonByObj : " + respond.getEchoString());
                    // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the capture page and
                    // every entry added after it are popped before the select-day page is added
                    // again.
                    getSupportFragmentManager().popBackStack("Take_Pregnancy_Fragment_Tag", 1);
                    Calendar instance = Calendar.getInstance();
                    instance.setTimeInMillis(pregnancyJson.getLong("date"));
                    Bundle bundle = new Bundle();
                    bundle.putInt("year", instance.get(Calendar.YEAR));
                    // Calendar.MONTH is zero-based, so 1 is added; for example MONTH 0 is passed
                    // as month 1.
                    bundle.putInt("month", instance.get(Calendar.MONTH) + 1);
                    bundle.putInt("day", instance.get(Calendar.DAY_OF_MONTH));
                    // The select-day page receives an OpenDialog command made of the fixed prefix
                    // and the entry's pregnancy value.
                    bundle.putString("OpenDialog", "showSelectPregnancyDialog:" + pregnancyJson.getString("pregnancy"));
                    jumpToCalendarSelectDayPage(bundle);
                    // Cleared so later emissions of the upload LiveData find no entry and skip
                    // this block.
                    pregnancyJson = null;
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        if (respond != null) {
            MyLogger.d(TAG, "Status :" + respond.getStatus() + " Str : " + respond.getEchoString());
        }
    }

    private void handleResetConfigImg(ConfigImgRespond respond) {
        // Unlike the upload handler, this one does not check the response status: whenever
        // pregnancyJson is set, the stored image key is emptied, the entry saved and the
        // select-day page reopened for its date.
        try {
            if (pregnancyJson != null) {
                pregnancyJson.put("pregnancy_img", "");
                LHJsonTools.updateDataToDateNoteJsonByObj(pregnancyJson.getLong("date"), pregnancyJson, mContext);
                MyLogger.d(TAG, "resetViewPregnancyImg : " + pregnancyJson.getLong("date"));
                getSupportFragmentManager().popBackStack("Take_Pregnancy_Fragment_Tag", 1);
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(pregnancyJson.getLong("date"));
                Bundle bundle = new Bundle();
                bundle.putInt("year", instance.get(Calendar.YEAR));
                bundle.putInt("month", instance.get(Calendar.MONTH) + 1);
                bundle.putInt("day", instance.get(Calendar.DAY_OF_MONTH));
                bundle.putString("OpenDialog", "showSelectPregnancyDialog:" + pregnancyJson.getString("pregnancy"));
                jumpToCalendarSelectDayPage(bundle);
                pregnancyJson = null;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        if (respond != null) {
            MyLogger.d(TAG, "Status :" + respond.getStatus() + " Str : " + respond.getEchoString());
        }
    }

    private void handleServiceInfo(ServiceInfoRespond respond) {
        // Status 0 caches the service text and redraws only the service card on the home page, if
        // it is attached.
        if (respond != null && respond.getStatus() == 0) {
            CacheTools.setServiceCarePlusContent(mContext, respond.getEchoString());
            Fragment mFragmentObj = getSupportFragmentManager().findFragmentByTag("Home_Main_Home_Fragment_Tag");
            if (mFragmentObj != null) {
                ((MainHomeFragment) mFragmentObj).showServicePlusCard();
            }
        }
        if (respond != null) {
            MyLogger.d(TAG, "Status :" + respond.getStatus() + " Str : " + respond.getEchoString());
        }
    }

    private void handleDeleteAccLoading(Boolean isLoading) {
        // Works only while mDialog is showing, and looks up the loading area from the
        // delete-account dialog layout; a null Boolean counts as not loading.
        if (mDialog != null && mDialog.isShowing()) {
            View loadingArea = mDialog.findViewById(R.id.custom_dialog_delete_acc_lay_loading_area);
            if (isLoading != null && isLoading) {
                loadingArea.setVisibility(View.VISIBLE);
            } else {
                loadingArea.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void handleDeleteAccResult(Integer resultCode) {
        // Null and -998 return without doing anything; any other non-zero code shows the
        // server-failure toast and keeps the dialog open, and 0 completes the deletion.
        if (resultCode == null || resultCode == -998) {
            return;
        }
        if (resultCode != 0) {
            callToast(getString(R.string.server_fail_hint), true);
            MyLogger.d(getTAG(), String.valueOf(resultCode));
        } else {
            // On success the same dismiss, logout, welcome-page and finish sequence runs as in the
            // dialog's local delete path.
            mDialog.dismiss();
            callToast(getString(R.string.delete_account_hint), true);
            LHTools.LHLogoutFunction(mContext);
            Intent intent = new Intent();
            intent.setClass(mContext, WelcomeActivity.class);
            startActivity(intent);
            finishHomePage();
        }
    }

    // ======================== HomeView介面 ========================
    @Override
    public void startMeasure(boolean normal) {
        // Measuring needs a stored board JSON and a non-zero stored density. If either is missing,
        // the finger-detect page opens with come_from_first_key false, while the camera-position
        // dialog passes true. Only the MeasureActivity path is logged.
        if (CacheTools.getDeviceBoardJson(mContext, "").equals("")
                || CacheTools.getDeviceDensityDPI(mContext, 0) == 0) {
            Bundle data = new Bundle();
            data.putBoolean("come_from_first_key", false);
            startActivity(new Intent()
                    .setClass(this, FingerDetectActivity.class)
                    .putExtras(data));
        } else {
            logBtnTabMeasureClick(normal);
            startActivity(new Intent()
                    .setClass(this, MeasureActivity.class));
        }
    }

    @Override
    public void addNewCycle(long newCycleDate, long finalDate, long cycleDay, long periodDay, int localNumber, int predictLocalNumber,boolean reCalculate,boolean shouldMarkHint) {
        // The cycle is appended through LHJsonTools, then newCycleDate becomes the cached last
        // cycle day that renewDataAndUploadCheck later uses as the start for updateCycle.
        LHJsonTools.addDataToPeriodCycleJson(newCycleDate, finalDate, cycleDay, periodDay, localNumber, predictLocalNumber, mContext,reCalculate);
        CacheTools.setCycleLastDay(mContext, newCycleDate);
        // The add-cycle hint flag is only set when asked for; false leaves any earlier value in
        // place.
        if(shouldMarkHint){
            CacheTools.setHighAddCycleHintBoolean(mContext,true);
        }
    }

    @Override
    public void refreshClinicSurveyLayout() {
        // Does nothing unless the settings page is attached.
        Fragment mFragmentObj = getSupportFragmentManager().findFragmentByTag("Home_Setting_Fragment_Tag");
        if (mFragmentObj != null) {
            ((SettingFragment) mFragmentObj).reloadSurveyHintArea();
        }
    }

    @Override
    public void refreshHomeShopHint() {
        setShopHintImgShow();
    }

    @Override
    public void updateShopCircleHint() {
        // Does the same work as refreshHomeShopHint, but posted through runOnUiThread so it can be
        // called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setShopHintImgShow();
            }
        });
    }

    @Override
    public void reloadPromotionCard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Redraws the promotion card only when the home page is attached.
                Fragment mFragmentObj = getSupportFragmentManager().findFragmentByTag("Home_Main_Home_Fragment_Tag");
                if (mFragmentObj != null) {
                    ((MainHomeFragment) mFragmentObj).showPromotionCard();
                }
            }
        });
    }

    @Override
    public void callToast(String toastStr, boolean showShort) {
        showToast(toastStr, showShort);
    }

    @Override
    public void onShowCalendar(InitCalendarListItem mShowCalendarItem) {
        // Everything below touches views and fragments, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A date held in CalendarStatusSingleton is used once: it becomes the selected
                // date and is then cleared, so later calendar builds start without it.
                if (CalendarStatusSingleton.getInstance().getDate() != null) {
                    mShowCalendarItem.setSelectDate(CalendarStatusSingleton.getInstance().getDate());
                    CalendarStatusSingleton.getInstance().setDate(null);
                }
                // The calendar page is only swapped in when mViewOnStart is true; the back stack
                // is emptied first so the new calendar replaces every stacked inner and outer
                // page.
                if (mViewOnStart) {
                    getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getInnerFragmentView("Home_Calendar_Fragment_Tag", mShowCalendarItem);
                }
                // Runs even when the calendar was not swapped in.
                renewDataAndUploadCheck();
            }
        });
    }

    @Override
    public void innerCalendarRefreshAction() {
        // If the calendar page is attached it is rebuilt through loadCalendarPage; otherwise the
        // last tab is reloaded through refreshInnerFragment.
        if (getSupportFragmentManager().findFragmentByTag("Home_Calendar_Fragment_Tag") != null) {
            loadCalendarPage();
        } else {
            innerFragmentRefreshAction(false);
        }
    }

    @Override
    public void closeViewPregnancyImg(long key, boolean isTakePregnancyImg) {
        // The flag picks which pregnancy page to pop; both pops are inclusive.
        if (isTakePregnancyImg) {
            getSupportFragmentManager().popBackStack("Take_Pregnancy_Fragment_Tag", 1);
        } else {
            getSupportFragmentManager().popBackStack("Home_Pregnancy_Fragment_Tag", 1);
        }
        Calendar instance = Calendar.getInstance();
        // key is in seconds, as passed by onBackPressed, so it is turned back into milliseconds
        // before reading year, month and day.
        instance.setTimeInMillis(key * 1000);
        try {
            Bundle bundle = new Bundle();

            bundle.putInt("year", instance.get(Calendar.YEAR));
            bundle.putInt("month", instance.get(Calendar.MONTH) + 1);
            bundle.putInt("day", instance.get(Calendar.DAY_OF_MONTH));
            // Reads pregnancyJson, so it has to still hold the entry stored by
            // openViewPregnancyImg.
            bundle.putString("OpenDialog", "showSelectPregnancyDialog:" + pregnancyJson.getString("pregnancy"));
            jumpToCalendarSelectDayPage(bundle);
            pregnancyJson = null;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void openViewPregnancyImg(long itemId, JSONObject itemJson, String imgKey) {
        // Kept for the asynchronous load, upload and reset responses, which read it later.
        pregnancyJson = itemJson;
        wLay_Loading_Area.setVisibility(View.VISIBLE);
        String sitwoPath = getExternalFilesDir(null).getAbsolutePath() + "/LH/image";
        File folder = new File(sitwoPath);
        // The image folder is created if needed, so both the download and the capture page have
        // somewhere to write.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Milliseconds become seconds for the file name and page key; for example 123456000 gives
        // 123456.jpg.
        itemId = itemId / 1000;
        String imgPath = sitwoPath + "/" + itemId + ".jpg";
        Bundle bundle;
        String tag = "";
        // The select-day tag is popped before either pregnancy page is added.
        getSupportFragmentManager().popBackStack("Home_Calendar_Select_Day_Fragment_Tag", 1);
        // An empty key means no stored image, so the capture page opens directly; otherwise the
        // local file is shown if present, or downloaded first.
        if (imgKey.isEmpty()) {
            bundle = new Bundle();
            bundle.putString(ViewPregnancyFragment.PATH_KEY, imgPath);
            bundle.putLong(CapturePregnancyFragment.MAIN_KEY, itemId);
            wLay_Loading_Area.setVisibility(View.INVISIBLE);
            tag = "Take_Pregnancy_Fragment_Tag";
        } else {
            File img = new File(imgPath);
            // When the file is absent the method returns after starting the download, with the
            // loading overlay still visible; handleLoadConfigImg opens the view page once the
            // response arrives.
            if (!img.exists()) {
                mServerDataViewModel.clearLoadConfigImgRespond();
                mServerDataViewModel.loadConfigImg(imgKey, imgPath);
                return;
            }
            bundle = new Bundle();
            bundle.putString(ViewPregnancyFragment.PATH_KEY, imgPath);
            bundle.putLong(ViewPregnancyFragment.MAIN_KEY, itemId);
            wLay_Loading_Area.setVisibility(View.INVISIBLE);
            tag = "Home_Pregnancy_Fragment_Tag";
        }
        getOuterFragmentView(tag, bundle);
    }

    @Override
    public void uploadViewPregnancyImg(long itemId, String imgPath) {
        // Each image request is preceded by its clear call, the same clear-then-request order used
        // for load and reset; the upload goes under the pregnancy_img key with the entry id.
        mServerDataViewModel.clearUploadConfigImgRespond();
        mServerDataViewModel.uploadConfigImg("pregnancy_img", itemId, imgPath);
    }

    @Override
    public void resetViewPregnancyImg(long itemId) {
        // Resets the pregnancy_img value on the server side; handleResetConfigImg then empties it
        // locally.
        mServerDataViewModel.clearResetConfigImgRespond();
        mServerDataViewModel.resetConfigImg("pregnancy_img", itemId);
    }

    @Override
    public void changeNowCycle(long newCycleDate, long newCycleEnd, long newPeriodEnd, long mOldLastCycleBean,
                               int newCycleDay, int newPeriodDay, int nowCycleSystemDay, boolean shouldMarkHint) {
        // All values go straight to LHJsonTools together with shouldMarkHint.
        LHJsonTools.updateDataToPeriodCycleJson(newCycleDate, newCycleEnd, newPeriodEnd, mOldLastCycleBean,
                newCycleDay, newPeriodDay, mContext, nowCycleSystemDay, shouldMarkHint);
    }

    @Override
    public void openFixPeriodLastDatePage() {
        // Opened from renewDataAndUploadCheck and loadCalendarPage when periodCycle has exactly
        // one entry, and onBackPressed keeps the user on this page.
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_first_use", false);
        getOuterFragmentView("First_Use_Period_Date_Fragment_Tag", bundle);
    }

    @Override
    public void exportDataFinish(boolean isSuccess, String exportCode) {
        if (isSuccess) {
            String dialogTitle;
            try {
                // The format string receives the cached email and the export code; if formatting
                // throws, the unformatted string is shown instead.
                dialogTitle = String.format(
                        getString(R.string.setting_exported_csv),
                        CacheTools.getUserInfoEmail(mContext, ""),
                        exportCode);
            } catch (Exception e) {
                dialogTitle = getString(R.string.setting_exported_csv);
            }
            // Export code and time are cached before the toast so the account page can show them.
            CacheTools.setLastExportCode(mContext, exportCode);
            CacheTools.setLastExportTime(mContext, System.currentTimeMillis());
            showToast(dialogTitle, true);
            // The export code area is only updated when the account page is attached.
            Fragment mFragmentObj = getSupportFragmentManager().findFragmentByTag("Home_Setting_Account_Fragment_Tag");
            if (mFragmentObj != null) {
                ((SettingAccountFragment) mFragmentObj).showExportCodeArea(exportCode);
            }
        } else {
            // On failure exportCode carries the message text shown to the user.
            showToast(exportCode, true);
        }
    }

    @Override
    public void changePasswordFinish(String message) {
        showToast(message, true);
    }

    private void logBtnTabRecordClick(boolean isAction) {
        // Only user taps, where isAction is true, are logged. This runs before bottomSelectAction
        // stores the new id, so getLastPage still returns the previous tab, whose name becomes the
        // page of the leave_page event.
        if (!isAction) return;
        if (mLastPageCacheSingleton.getLastPage() == R.id.home_lay_btn_record &&
                getLastPageName(mLastPageCacheSingleton.getLastPage()).equals("")) {
            mTracker.logEvent(mContext,
                    new TrackEvent("press_btn", PAGE_NAME,
                            BTN_TAB_RECORD, "N/A",
                            System.currentTimeMillis()));
        } else {
            mTracker.logEvent(mContext,
                    new TrackEvent("press_btn", PAGE_NAME,
                            BTN_TAB_RECORD, "N/A",
                            System.currentTimeMillis()),
                    new TrackEvent("leave_page",
                            getLastPageName(mLastPageCacheSingleton.getLastPage()),
                            TAB_PAGE_VIEW, "N/A",
                            System.currentTimeMillis()));
        }
    }

    private void logBtnTabCalendarClick(boolean isAction) {
        // Same pattern as the record log, with the calendar button name.
        if (!isAction) return;
        if (mLastPageCacheSingleton.getLastPage() == R.id.home_lay_btn_calendar &&
                getLastPageName(mLastPageCacheSingleton.getLastPage()).equals("")) {
            mTracker.logEvent(mContext,
                    new TrackEvent("press_btn", PAGE_NAME,
                            BTN_TAB_CALENDAR, "N/A",
                            System.currentTimeMillis()));
        } else {
            mTracker.logEvent(mContext,
                    new TrackEvent("press_btn", PAGE_NAME,
                            BTN_TAB_CALENDAR, "N/A",
                            System.currentTimeMillis()),
                    new TrackEvent("leave_page",
                            getLastPageName(mLastPageCacheSingleton.getLastPage()),
                            TAB_PAGE_VIEW, "N/A",
                            System.currentTimeMillis()));
        }
    }

    private void logBtnTabMeasureClick(boolean isAction) {
        if (!isAction) return;
        // The tracker is told to skip the leave log before MeasureActivity starts, and only a
        // press_btn event is logged, with no leave_page pair.
        mTracker.setSkipLeaveLog(true);
        mTracker.logEvent(mContext,
                new TrackEvent("press_btn", PAGE_NAME,
                        BTN_TAB_MEASURE, "N/A",
                        System.currentTimeMillis()));
    }

    private void logBtnTabHomeClick(boolean isAction) {
        // Same pattern as the record log, with the home button name.
        if (!isAction) return;
        if (mLastPageCacheSingleton.getLastPage() == R.id.home_lay_btn_home &&
                getLastPageName(mLastPageCacheSingleton.getLastPage()).equals("")) {
            mTracker.logEvent(mContext,
                    new TrackEvent("press_btn", PAGE_NAME,
                            BTN_TAB_HOME, "N/A",
                            System.currentTimeMillis()));
        } else {
            mTracker.logEvent(mContext,
                    new TrackEvent("press_btn", PAGE_NAME,
                            BTN_TAB_HOME, "N/A",
                            System.currentTimeMillis()),
                    new TrackEvent("leave_page",
                            getLastPageName(mLastPageCacheSingleton.getLastPage()),
                            TAB_PAGE_VIEW, "N/A",
                            System.currentTimeMillis()));
        }
    }

    private void logBtnTabShopClick(boolean isAction) {
        // Same pattern as the record log, with the shop button name.
        if (!isAction) return;
        if (mLastPageCacheSingleton.getLastPage() == R.id.home_lay_btn_shop &&
                getLastPageName(mLastPageCacheSingleton.getLastPage()).equals("")) {
            mTracker.logEvent(mContext,
                    new TrackEvent("press_btn", PAGE_NAME,
                            BTN_TAB_SHOP, "N/A",
                            System.currentTimeMillis()));
        } else {
            mTracker.logEvent(mContext,
                    new TrackEvent("press_btn", PAGE_NAME,
                            BTN_TAB_SHOP, "N/A",
                            System.currentTimeMillis()),
                    new TrackEvent("leave_page",
                            getLastPageName(mLastPageCacheSingleton.getLastPage()),
                            TAB_PAGE_VIEW, "N/A",
                            System.currentTimeMillis()));
        }
    }

    @Override
    public boolean isLogin() {
        String mEmailStr = CacheTools.getUserInfoEmail(mContext, "");
        // Login is judged only by whether the cached email passes isValidText.
        return mBasicLogicPresenter.isValidText(mEmailStr);
    }

    @Override
    public void setStatusBarColor(boolean darkStatusIcon) {
        setStatusBar(darkStatusIcon);
    }

    // ======================== SettingOuterView介面 ========================
    @Override
    public void jumpToMainHomePage() {
        // Programmatic tab switches pass false, so they are not logged as tab presses.
        bottomSelectAction(R.id.home_lay_btn_home, false);
    }

    @Override
    public void jumpToCalendarPage() {
        bottomSelectAction(R.id.home_lay_btn_calendar, false);
    }

    @Override
    public void jumpToRecordPage() {
        bottomSelectAction(R.id.home_lay_btn_record, false);
    }

    @Override
    public void jumpToSettingAccountPage() {
        // No bundle is passed; getOuterFragmentView does not set arguments for this tag anyway.
        getOuterFragmentView("Home_Setting_Account_Fragment_Tag", null);
    }

    @Override
    public void jumpToSettingPersonalInfoPage() {
        getOuterFragmentView("Home_Setting_Personal_Info_Fragment_Tag", null);
    }

    @Override
    public void jumpToSettingReminderSettingPage() {
        getOuterFragmentView("Home_Setting_Reminder_Setting_Fragment_Tag", null);
    }

    @Override
    public void jumpToSettingPeriodSettingPage() {
        getOuterFragmentView("Home_Setting_Period_Setting_Fragment_Tag", null);
    }

    @Override
    public void jumpToChangePwdOne() {
        getOuterFragmentView("Home_Setting_Account_Change_Pwd_One_Fragment_Tag", null);
    }

    @Override
    public void jumpToChangePwdTwo() {
        getOuterFragmentView("Home_Setting_Account_Change_Pwd_Two_Fragment_Tag", null);
    }

    @Override
    public void jumpToExportDataPageOne() {
        getOuterFragmentView("Home_Setting_Account_Export_Data_One_Fragment_Tag", null);
    }

    @Override
    public void jumpToSettingAccountTermsOrPrivacyPage(boolean isTerms) {
        // Terms and privacy use the same fragment class; the type flag chooses the content and the
        // tag chooses which name onBackPressed finds.
        Bundle bundle = new Bundle();
        bundle.putBoolean("type", isTerms);
        bundle.putBoolean("setting", true);
        bundle.putBoolean("register", false);
        String tempStr = "";
        if (isTerms) {
            tempStr = "New_Terms_Fragment_Tag";
        } else {
            tempStr = "New_Privacy_Fragment_Tag";
        }
        getOuterFragmentView(tempStr, bundle);
    }

    @Override
    public void jumpRegisterAccountPage() {
        startActivity(new Intent().setClass(mContext, NewRegisterActivity.class));
        // As in the measure path, the tracker skips the leave log before this activity finishes.
        mTracker.setSkipLeaveLog(true);
        finish();
    }

    @Override
    public void deleteAccCommitDialog() {
        // Stored in the shared mDialog field so handleDeleteAccLoading can find its loading area.
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_delete_acc_commit_dialog);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText inputText = (EditText) mDialog.findViewById(R.id.custom_dialog_delete_acc_commit_txt_input);
        TextView wTxt_DeleteAccCommit = (TextView) mDialog.findViewById(R.id.custom_dialog_delete_acc_commit_txt_btn);
        Button cancelButton = (Button) mDialog.findViewById(R.id.custom_dialog_delete_acc_commit_btn_cancel);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 輸入 DELETE 才可確認刪除
                if (s.length() > 0 && s.toString().equals("DELETE")) {
                    // Matching the text turns the confirm text red and enables it; any other input
                    // grays and disables it again.
                    wTxt_DeleteAccCommit.setTextColor(getResources().getColor(R.color.red));
                    wTxt_DeleteAccCommit.setEnabled(true);
                } else {
                    wTxt_DeleteAccCommit.setTextColor(getResources().getColor(R.color.lh_register_text_gray));
                    wTxt_DeleteAccCommit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ViewClick mOnClickListener = new ViewClick() {
            @Override
            protected void CustomOnClick(View view) {
                switch (view.getId()) {
                    case R.id.custom_dialog_delete_acc_commit_btn_cancel:
                        // Taps are ignored once the dialog is no longer showing.
                        if (!mDialog.isShowing()) {
                            return;
                        }
                        mDialog.dismiss();
                        // Cancelling also pops the verify-code page when the view model reports
                        // that a verify code is needed (an email account).
                        if (mForgettingRightViewModel != null && mForgettingRightViewModel.isLoading()) {
                            getSupportFragmentManager().popBackStack("New_Verify_Code_Fragment_Tag", 1);
                        }
                        break;
                    case R.id.custom_dialog_delete_acc_commit_txt_btn:
                        if (!mDialog.isShowing()) {
                            return;
                        }
                        // With the view model, deletion goes to the server with the cached access
                        // token and completes in handleDeleteAccResult; offline, only a toast is
                        // shown and the dialog stays open. The break skips the local logout below.
                        if (mForgettingRightViewModel != null) {
                            if (LHUtils.networkConnectCheck(mContext)) {
                                mForgettingRightViewModel.forgetRight(CacheTools.getAccessToken(mContext, ""));
                            } else {
                                callToast(getString(R.string.network_error_hint), true);
                            }
                            break;
                        }
                        // Reached only without the view model, that is when no valid email was
                        // cached at creation: the account is logged out locally and the welcome
                        // page opened.
                        mDialog.dismiss();
                        callToast(getString(R.string.delete_account_hint), true);
                        LHTools.LHLogoutFunction(mContext);
                        Intent intent = new Intent();
                        intent.setClass(mContext, WelcomeActivity.class);
                        startActivity(intent);
                        finishHomePage();
                        break;
                }
            }
        };
        // The confirm text starts gray and disabled until the TextWatcher above sees a match.
        wTxt_DeleteAccCommit.setTextColor(getResources().getColor(R.color.lh_register_text_gray));
        wTxt_DeleteAccCommit.setEnabled(false);
        wTxt_DeleteAccCommit.setOnClickListener(mOnClickListener);
        cancelButton.setOnClickListener(mOnClickListener);
        mDialog.show();
    }

    @Override
    public void openCalendarWriteDayNotePage(Bundle bundle) {
        getOuterFragmentView("Home_Calendar_Write_Day_Note_Fragment_Tag", bundle);
    }

    @Override
    public void openPregnancyLearnMorePage(int keyTime) {
        // The status bar is set before the learn-more page is added over the calendar.
        setStatusBar(true);
        Bundle bundle = new Bundle();
        bundle.putInt(PregnancyLearnMoreFragment.KEY_NOTE_BUNDLE, keyTime);
        getOuterFragmentView("Home_Pregnancy_Learn_More_Fragment_Tag", bundle);
    }

    @Override
    public void jumpToCalendarSelectDayPage(Bundle bundle) {
        // Also used by the pregnancy handlers to return to the chosen day after the photo pages
        // close.
        setStatusBar(true);
        getOuterFragmentView("Home_Calendar_Select_Day_Fragment_Tag", bundle);
    }

    @Override
    public void openPromotionUrlBanner(String targetUrl, int page) {
        // Nothing is recorded when offline. Otherwise page 2 sets the second banner flag and any
        // other page value sets the first, before the browser intent starts.
        if (!LHUtils.networkConnectCheck(mContext)) {
            callToast(getString(R.string.network_error_hint), true);
            return;
        }
        if (page == 2) {
            CacheTools.setPromotionBannerOpenTwo(mContext, true);
        } else {
            CacheTools.setPromotionBannerOpenOne(mContext, true);
        }

        Uri uri = Uri.parse(targetUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void openPromotionUrlCard(String targetUrl, int page) {
        // Same flow as the banner method, but it sets the card-opened flags.
        if (!LHUtils.networkConnectCheck(mContext)) {
            callToast(getString(R.string.network_error_hint), true);
            return;
        }
        if (page == 2) {
            CacheTools.setPromotionAlreadyOpenTwo(mContext, true);
        } else {
            CacheTools.setPromotionAlreadyOpen(mContext, true);
        }

        Uri uri = Uri.parse(targetUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void jumpToRecordListPage() {
        // Swaps the record tab to the list view under the same tag using replace without a
        // back-stack entry, so back does not return to the chart; getInnerFragmentView's tag check
        // then keeps whichever view is shown.
        RecordFragment recordFragment = new RecordFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.home_fragment_inner_page_container, recordFragment, "Home_Record_Fragment_Tag")
                .commit();
    }

    @Override
    public void jumpToRecordChartPage() {
        RecordChartFragment recordChartFragment = new RecordChartFragment();
        // Mirror of the list swap, putting the chart view under the record tag.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.home_fragment_inner_page_container, recordChartFragment, "Home_Record_Fragment_Tag")
                .commit();
    }

    @Override
    public void openRecordChartPage() {
        getOuterFragmentView("report_fragment_chart", null);
    }

    @Override
    public void openRecordChartFullPage() {
        Bundle bundle = new Bundle();
        // The extras bundle is empty; the full chart opens as its own activity.
        startActivity(new Intent().setClass(mContext, NewChartActivity.class).putExtras(bundle));
    }

    @Override
    public void openOutResultPage(int result, long resultTime, float resultValue) {
        // The result page slides in from the right over the outer container; its back-stack name
        // matches its tag so onBackPressed can pop it.
        OutResultFragment outResultFragment = OutResultFragment.newInstance(new ResultItem(result, resultTime, true, resultValue));
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.fragment_anim_slide_right_in, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_right_out)
                .add(R.id.home_fragment_outer_page_container, outResultFragment, "Home_Out_Result_Fragment_Tag")
                .addToBackStack("Home_Out_Result_Fragment_Tag")
                .commit();
    }

    @Override
    public void jumpToForgetPwdPage(boolean isForgetPwd) {
        mIsForgetPwdPage = isForgetPwd;
        Bundle bundle = new Bundle();
        bundle.putBoolean("FromLogin", false);
        // ForgetType is 1 when isForgetPwd is true and 2 otherwise; jumpToVerifyCodeForgettingPage
        // uses 3.
        bundle.putInt("ForgetType", isForgetPwd ? 1 : 2);
        getOuterFragmentView("New_Forget_Pwd_Fragment_Tag", bundle);

    }

    @Override
    public void jumpToResetPwdPage(boolean isForgetPwd) {
        mIsForgetPwdPage = isForgetPwd;
        Bundle bundle = new Bundle();
        bundle.putBoolean("FromLogin", false);
        bundle.putInt("ForgetType", isForgetPwd ? 1 : 2);
        getOuterFragmentView("New_Reset_Pwd_Fragment_Tag", bundle);
    }

    @Override
    public void jumpToVerifyCodePage(boolean isForgetPwd) {
        mIsForgetPwdPage = isForgetPwd;
        Bundle bundle = new Bundle();
        bundle.putBoolean("FromLogin", false);
        bundle.putInt("ForgetType", isForgetPwd ? 1 : 2);
        getOuterFragmentView("New_Verify_Code_Fragment_Tag", bundle);
    }

    @Override
    public void jumpToVerifyCodeForgettingPage() {
        // Returns if the verify page is already attached, so repeated calls do not stack copies.
        if (getSupportFragmentManager().findFragmentByTag("New_Verify_Code_Fragment_Tag") != null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("FromLogin", false);
        bundle.putInt("ForgetType", 3);
        getOuterFragmentView("New_Verify_Code_Fragment_Tag", bundle);
    }

    @Override
    public void jumpToShopPage() {
        bottomSelectAction(R.id.home_lay_btn_shop, false);
    }

    @Override
    public void openBuyInfoPage(boolean fromSetting) {
        Bundle bundle = new Bundle();
        // fromSetting is passed through to the page as given.
        bundle.putBoolean("fromSetting", fromSetting);
        getOuterFragmentView("Welcome_Buy_Info_Fragment_Tag", bundle);
    }

    @Override
    public void openHintAfterPeakLearnMorePage() {
        // The status bar is set before the learn-more page is added, as for the pregnancy
        // learn-more page.
        setStatusBar(true);
        getOuterFragmentView("Home_Info_Learn_More_Fragment_Tag", null);
    }

    @Override
    public void openUpdateAPPDialog(int appLevel) {
        // Built on the UI thread; appLevel 2 means a forced update and 1 a suggested one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog updateDialog = new Dialog(mContext, R.style.PauseDialog);
                updateDialog.setContentView(R.layout.custom_update_app_remind_dialog);
                Objects.requireNonNull(updateDialog.getWindow())
                        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                updateDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                updateDialog.setCancelable(false);
                TextView updateContentTextView = (TextView) updateDialog.findViewById(R.id.custom_update_app_remind_txt_update_content);
                // Level 2 shows the forced-update text; every other level shows the
                // suggested-update text.
                if (appLevel == 2) {
                    updateContentTextView.setText(getString(R.string.system_force_update_content));
                } else {
                    updateContentTextView.setText(getString(R.string.system_need_update_content));
                }
                TextView cancelButton = (TextView) updateDialog.findViewById(R.id.custom_update_app_remind_txt_cancel);
                Button updateButton = (Button) updateDialog.findViewById(R.id.custom_update_app_remind_btn_update);
                View.OnClickListener mOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.custom_update_app_remind_txt_cancel:
                                updateDialog.dismiss();
                                // Cancel on level 2 finishes the activity; on other levels it
                                // stores that the dialog was opened.
                                if (appLevel == 2) {
                                    // 強制要求更新，當前版本已無法使用
                                    finish();
                                } else {
                                    // 建議更新
                                    CacheTools.setAppUpdateDialogAlreadyOpen(mContext, true);
                                }
                                break;
                            case R.id.custom_update_app_remind_btn_update:
                                // The update button dismisses only for level 1; on level 2 or any
                                // other value the dialog stays up after the store opens.
                                if (appLevel == 1) {
                                    updateDialog.dismiss();
                                }
                                LHTools.jumpToStore(mContext, HomeActivity.this);
                                break;
                        }
                    }
                };
                cancelButton.setOnClickListener(mOnClickListener);
                updateButton.setOnClickListener(mOnClickListener);
                // On level 2 the cancel button is hidden and the dialog is non-cancelable, leaving
                // the store as the only action.
                if (appLevel == 2) {
                    cancelButton.setVisibility(View.GONE);
                }
                // A dialog requested when mPageAlive is false is built but not shown.
                if (mPageAlive) {
                    updateDialog.show();
                }
            }
        });
    }

    @Override
    public void openFragmentClinicPage(Bundle bundle) {
        // The clinic list gets the caller's bundle as its arguments.
        getOuterFragmentView("CLINIC_LIST_FRA_TAG", bundle);
    }

    @Override
    public void openClinicActivity() {
        startActivity(new Intent().setClass(mContext, ClinicActivity.class));
    }

    @Override
    public void openServicePlusActivity() {
        startActivity(new Intent().setClass(mContext, LhServiceActivity.class));
    }

    @Override
    public void openLogoutDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A local Dialog that shadows the mDialog field, so the shared reference used by
                // the other dialogs is left alone.
                Dialog mDialog = new Dialog(mContext);
                mDialog.setContentView(R.layout.custom_ask_logout_dialog);
                // Non-cancelable and with only the confirm button wired, so back cannot dismiss
                // it.
                mDialog.setCancelable(false);
                TextView wText_Pause_Confirm = mDialog.findViewById(R.id.custom_ask_logout_dialog_text_confirm);
                wText_Pause_Confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.custom_ask_logout_dialog_text_confirm:
                                LHTools.LHLogoutFunction(mContext);
                                Intent intent = new Intent();
                                intent.setClass(mContext, WelcomeActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                        }
                    }
                });

                // Shown only while the page is alive, like the other dialogs.
                if (mPageAlive) {
                    mDialog.show();
                }
            }
        });
    }

    @Override
    public void openAskEvelineActivity() {
        startActivity(new Intent().setClass(mContext, AskEvelineActivity.class));
    }

    @Override
    public void openPromotionPage(PromotionPageItem pageItem, int page) {
        Bundle bundle = new Bundle();
        // The promotion item is passed serialized together with the target page number.
        bundle.putSerializable(PromotionFragment.ITEM_KEY, pageItem);
        bundle.putInt(PromotionFragment.TARGET_KEY, page);
        getOuterFragmentView("Home_Promotion_Fragment_Tag", bundle);
    }

    @Override
    public void openHealthProfilePage() {
        Bundle bundle = new Bundle();
        // fromSetting is fixed to true when the health profile is opened from here.
        bundle.putBoolean("fromSetting", true);
        getOuterFragmentView("HEALTH_PROFILE_FRA_TAG", bundle);
    }

    @Override
    public void openSettingPage() {
        getOuterFragmentView("Home_Setting_Fragment_Tag", null);
    }

    @Override
    public void jumpToExportDataPageTwo() {
        getOuterFragmentView("Home_Setting_Account_Export_Data_Two_Fragment_Tag", null);
    }

    @Override
    protected void onDestroy() {
        // Clears the static only while it still refers to this instance, so destroying an older
        // instance does not clear a newer one's handle.
        if (HOME_ACTIVITY == this) {
            HOME_ACTIVITY = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the reminder settings page is attached, the measure hint, the tab refresh and the
        // rate dialog are all skipped.
        if (getSupportFragmentManager().findFragmentByTag("Home_Setting_Reminder_Setting_Fragment_Tag") != null) {
            return;
        }
        showMeasureHint();
        Fragment mNewViewPregnancyFragment = getSupportFragmentManager().findFragmentByTag("Take_Pregnancy_Fragment_Tag");
        // refreshInnerFragment leads to bottomSelectAction, which pops the whole back stack;
        // skipping it while the capture page is attached keeps that page. On other resumes with
        // permission granted, stacked outer pages are cleared.
        if (mNewViewPregnancyFragment == null) {
            refreshInnerFragment();
        }
        // The rate dialog clears its own flag when opened, so it appears on one resume only.
        if (CacheTools.getRateAppNeedOpen(mContext, false)) {
            openRateAppDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs app entry on each start.
        logAPPEnter();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        // App leave is logged before the superclass handles the leave hint.
        logAPPLeave();
        super.onUserLeaveHint();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is forwarded; an empty result array, as on a cancelled
        // request, is ignored.
        if (grantResults.length > 0) {
            AuthUtils.onRequestPermissionsResult(mContext, requestCode, grantResults[0]);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment newVerifyCodeFragment = getSupportFragmentManager().findFragmentByTag("New_Verify_Code_Fragment_Tag");
        Fragment newResetPwdFragment = getSupportFragmentManager().findFragmentByTag("New_Reset_Pwd_Fragment_Tag");
        // The reset-password page takes precedence over the verify page. While either one is
        // attached every key goes to its handler and true is returned, so super.onKeyDown is
        // skipped.
        if (newResetPwdFragment != null) {
            ((NewResetPwdFragment) newResetPwdFragment).handleBackKey(keyCode, event);
            return true;
        } else if (newVerifyCodeFragment != null) {
            ((NewVerifyCodeFragment) newVerifyCodeFragment).handleKeyEvent(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // 防快速點擊
        if (Math.abs(System.currentTimeMillis() - mFastBackReturn) < 500) {
            return;
        }
        // Only handled presses update the timestamp. Example: presses at 1000, 1300 and 1600 ms;
        // 1300 is dropped since 300 is under 500, and 1600 is handled since 600 ms have passed
        // since 1000.
        mFastBackReturn = System.currentTimeMillis();
        // Every page tag is looked up first; the chain below then handles only the first match, in
        // a fixed order that starts with the health profile page.
        Fragment mFragmentObj = getSupportFragmentManager().findFragmentByTag("Home_Setting_Account_Fragment_Tag");
        Fragment mTermsFragmentObj = getSupportFragmentManager().findFragmentByTag("New_Terms_Fragment_Tag");
        Fragment mPrivacyFragmentObj = getSupportFragmentManager().findFragmentByTag("New_Privacy_Fragment_Tag");
        Fragment mExportDataFragmentObj = getSupportFragmentManager().findFragmentByTag("Home_Setting_Account_Export_Data_One_Fragment_Tag");
        Fragment mExportDataTwoFragmentObj = getSupportFragmentManager().findFragmentByTag("Home_Setting_Account_Export_Data_Two_Fragment_Tag");
        Fragment mChangePwdFragmentObj = getSupportFragmentManager().findFragmentByTag("Home_Setting_Account_Change_Pwd_One_Fragment_Tag");
        Fragment mChangePwdTwoFragmentObj = getSupportFragmentManager().findFragmentByTag("Home_Setting_Account_Change_Pwd_Two_Fragment_Tag");
        Fragment mForgetPwdFragmentObj = getSupportFragmentManager().findFragmentByTag("New_Forget_Pwd_Fragment_Tag");
        Fragment mVerifyCodeFragmentObj = getSupportFragmentManager().findFragmentByTag("New_Verify_Code_Fragment_Tag");
        Fragment newResetPwdFragment = getSupportFragmentManager().findFragmentByTag("New_Reset_Pwd_Fragment_Tag");
        Fragment settingReminderSettingFragment = getSupportFragmentManager().findFragmentByTag("Home_Setting_Reminder_Setting_Fragment_Tag");
        Fragment settingPeriodSettingFragment = getSupportFragmentManager().findFragmentByTag("Home_Setting_Period_Setting_Fragment_Tag");
        Fragment settingPersonalInfoFragment = getSupportFragmentManager().findFragmentByTag("Home_Setting_Personal_Info_Fragment_Tag");
        Fragment calendarSelectDayFragment = getSupportFragmentManager().findFragmentByTag("Home_Calendar_Select_Day_Fragment_Tag");
        Fragment calendarWriteDayNoteFragment = getSupportFragmentManager().findFragmentByTag("Home_Calendar_Write_Day_Note_Fragment_Tag");
        Fragment settingOutResultFragment = getSupportFragmentManager().findFragmentByTag("Home_Out_Result_Fragment_Tag");
        Fragment periodDateFragment = getSupportFragmentManager().findFragmentByTag("First_Use_Period_Date_Fragment_Tag");
        Fragment recordChartFragment = getSupportFragmentManager().findFragmentByTag("report_fragment_chart");
        Fragment welcomeBuyInfoFragment = getSupportFragmentManager().findFragmentByTag("Welcome_Buy_Info_Fragment_Tag");
        Fragment mInfoLearnMoreFragment = getSupportFragmentManager().findFragmentByTag("Home_Info_Learn_More_Fragment_Tag");
        Fragment mHomeSettingFragment = getSupportFragmentManager().findFragmentByTag("Home_Setting_Fragment_Tag");
        Fragment mClinicListOuterFragment = getSupportFragmentManager().findFragmentByTag("CLINIC_LIST_FRA_TAG");
        Fragment mHealthProfileOuterFragment = getSupportFragmentManager().findFragmentByTag("HEALTH_PROFILE_FRA_TAG");
        Fragment mPregnancyOuterFragment = getSupportFragmentManager().findFragmentByTag("Home_Pregnancy_Fragment_Tag");
        Fragment mTakePregnancyImgOuterFragment = getSupportFragmentManager().findFragmentByTag("Take_Pregnancy_Fragment_Tag");
        Fragment mViewPregnancyLearnMoreOuterFragment = getSupportFragmentManager().findFragmentByTag("Home_Pregnancy_Learn_More_Fragment_Tag");

        if (mHealthProfileOuterFragment != null) {
            HealthProfileFragment healthProfileFragment = (HealthProfileFragment) mHealthProfileOuterFragment;
            // The health profile page steps back inside its web view while it can, and is popped
            // only when there is no history left.
            if (healthProfileFragment.canWebGoBack()) {
                healthProfileFragment.goBackInWebView();
            } else {
                getSupportFragmentManager().popBackStack("HEALTH_PROFILE_FRA_TAG", 1);
            }
        } else if (mClinicListOuterFragment != null) {
            getSupportFragmentManager().popBackStack("CLINIC_LIST_FRA_TAG", 1);
        } else if (mInfoLearnMoreFragment != null) {
            getSupportFragmentManager().popBackStack("Home_Info_Learn_More_Fragment_Tag", 1);
            // The status bar is reset when the learn-more page closes, the reverse of
            // openHintAfterPeakLearnMorePage.
            setStatusBar(false);
        } else if (welcomeBuyInfoFragment != null) {
            // The buy-info tag is shared with the shop tab. If shop is the last tab, the fragment
            // is the tab itself and backPressed handles it; otherwise it is an outer page and is
            // popped.
            if (mLastPageCacheSingleton.getLastPage() != R.id.home_lay_btn_shop) {
                getSupportFragmentManager().popBackStack("Welcome_Buy_Info_Fragment_Tag", 1);
            } else {
                // 原本就在購買頁
                backPressed();
            }
        } else if (recordChartFragment != null) {
            getSupportFragmentManager().popBackStack("report_fragment_chart", 1);
        } else if (periodDateFragment != null) {
            // 停留在此頁
        } else if (settingOutResultFragment != null) {
            getSupportFragmentManager().popBackStack("Home_Out_Result_Fragment_Tag", 1);
        } else {
            // With the reset-password page present, back does nothing unless the second
            // export-data page is also present. In that case it pops the first
            // export-data tag.
            if (newResetPwdFragment != null) {
                if (mExportDataTwoFragmentObj == null) {
                    return;
                }
                getSupportFragmentManager().popBackStack("Home_Setting_Account_Export_Data_One_Fragment_Tag", 1);
            } else if (mVerifyCodeFragmentObj != null) {
                // The verify, forget and change-password pages are popped by their own tags, in
                // this order of precedence.
                getSupportFragmentManager().popBackStack("New_Verify_Code_Fragment_Tag", 1);
            } else if (mForgetPwdFragmentObj != null) {
                getSupportFragmentManager().popBackStack("New_Forget_Pwd_Fragment_Tag", 1);
            } else if (mChangePwdTwoFragmentObj != null) {
                getSupportFragmentManager().popBackStack("Home_Setting_Account_Change_Pwd_Two_Fragment_Tag", 1);
            } else if (mChangePwdFragmentObj != null) {
                getSupportFragmentManager().popBackStack("Home_Setting_Account_Change_Pwd_One_Fragment_Tag", 1);
            } else {
                // Either export page pops from the first export tag inclusively, which removes
                // both when both are stacked.
                if (mExportDataTwoFragmentObj != null || mExportDataFragmentObj != null) {
                    getSupportFragmentManager().popBackStack("Home_Setting_Account_Export_Data_One_Fragment_Tag", 1);
                } else {
                    if (mPrivacyFragmentObj != null || mTermsFragmentObj != null) {
                        // Terms and privacy use an unnamed popBackStack, which removes only the
                        // top entry.
                        getSupportFragmentManager().popBackStack();
                    } else {
                        if (mFragmentObj != null) {
                            getSupportFragmentManager().popBackStack("Home_Setting_Account_Fragment_Tag", 1);
                        } else {
                            // Leaving personal info pops both the personal-info and
                            // settings tags, then adds a fresh SettingFragment with all four
                            // animations set to do-nothing, so the settings list comes back
                            // without a visible slide.
                            if (settingPersonalInfoFragment != null) {
                                getSupportFragmentManager().popBackStack("Home_Setting_Personal_Info_Fragment_Tag", 1);
                                getSupportFragmentManager().popBackStack("Home_Setting_Fragment_Tag", 1);
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .setCustomAnimations(R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing)
                                        .add(R.id.home_fragment_outer_page_container, new SettingFragment(), "Home_Setting_Fragment_Tag")
                                        .addToBackStack("Home_Setting_Fragment_Tag")
                                        .commit();
                            } else if (settingReminderSettingFragment != null) {
                                getSupportFragmentManager().popBackStack("Home_Setting_Reminder_Setting_Fragment_Tag", 1);
                            } else if (settingPeriodSettingFragment != null) {
                                getSupportFragmentManager().popBackStack("Home_Setting_Period_Setting_Fragment_Tag", 1);
                            } else if (calendarWriteDayNoteFragment != null) {
                                WriteDayNoteFragment mCalendarWriteDayNoteFragment = (WriteDayNoteFragment) calendarWriteDayNoteFragment;
                                // The note page pops itself through its own method so it can pass
                                // its data on.
                                mCalendarWriteDayNoteFragment.popPageAndSendDataToRefresh();
                            } else if (calendarSelectDayFragment != null) {
                                CalendarSelectDayFragment mSelectDayFragment = (CalendarSelectDayFragment) calendarSelectDayFragment;
                                // Select-day data is saved before the calendar refresh so the
                                // rebuilt calendar reads it.
                                mSelectDayFragment.saveAllData();
                                innerCalendarRefreshAction();
                            } else if (mPregnancyOuterFragment != null) {
                                // Both pregnancy pages close only when a date is held in
                                // CalendarStatusSingleton; the millisecond time is divided by 1000
                                // into the seconds key closeViewPregnancyImg expects, dropping any
                                // sub-second part.
                                if (CalendarStatusSingleton.getInstance().getDate() != null) {
                                    long key = CalendarStatusSingleton.getInstance().getDate().getTime();
                                    closeViewPregnancyImg(key / 1000, false);
                                }
                            } else if (mTakePregnancyImgOuterFragment != null) {
                                if (CalendarStatusSingleton.getInstance().getDate() != null) {
                                    long key = CalendarStatusSingleton.getInstance().getDate().getTime();
                                    closeViewPregnancyImg(key / 1000, true);
                                }
                            } else if (mViewPregnancyLearnMoreOuterFragment != null) {
                                getSupportFragmentManager().popBackStack("Home_Pregnancy_Learn_More_Fragment_Tag", 1);
                            } else if (mHomeSettingFragment != null) {
                                // After settings close, the last tab is reloaded through
                                // refreshInnerFragment.
                                getSupportFragmentManager().popBackStack("Home_Setting_Fragment_Tag", 1);
                                refreshInnerFragment();
                            } else {
                                // With no outer page matched, backPressed handles the tab page
                                // itself.
                                backPressed();
                            }
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("ResourceType")
    private void bottomSelectAction(int id, boolean jumpHomePage) {
        // The shop tab needs a network connection; without one only the toast is shown and the
        // icons and last page stay as they were.
        if (id == R.id.home_lay_btn_shop && !LHUtils.networkConnectCheck(mContext)) {
            callToast(getString(R.string.network_error_hint), true);
            return;
        }
        // All four icons are reset before the chosen one is marked, so for any of the four tab ids
        // exactly one shows as selected.
        wImg_Home.setBackground(ContextCompat.getDrawable(this, R.drawable.home_bottom_icon_home_unselect));
        wImg_Record.setBackground(ContextCompat.getDrawable(this, R.drawable.home_bottom_icon_chart_unselect));
        wImg_Calendar.setBackground(ContextCompat.getDrawable(this, R.drawable.home_bottom_icon_calendar_unselect));
        wImg_shop.setBackground(ContextCompat.getDrawable(this, R.drawable.home_bottom_icon_shop_unselect));
        switch (id) {
            case R.id.home_lay_btn_home:
                wImg_Home.setBackground(ContextCompat.getDrawable(this, R.drawable.home_bottom_icon_home_select));
                // popBackStackImmediate with a null name and the inclusive flag empties the whole
                // back stack at once, removing every stacked inner and outer page before the new
                // tab fragment is added.
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getInnerFragmentView("Home_Main_Home_Fragment_Tag", null);
                // Only the home tab runs the sync and cycle checks on selection.
                renewDataAndUploadCheck();
                logBtnTabHomeClick(jumpHomePage);
                break;
            case R.id.home_lay_btn_record:
                wImg_Record.setBackground(ContextCompat.getDrawable(this, R.drawable.home_bottom_icon_chart_select));
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getInnerFragmentView("Home_Record_Fragment_Tag", null);
                logBtnTabRecordClick(jumpHomePage);
                break;
            case R.id.home_lay_btn_calendar:
                wImg_Calendar.setBackground(ContextCompat.getDrawable(this, R.drawable.home_bottom_icon_calendar_select));
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // The calendar is not added here directly; loadCalendarPage goes through the
                // presenter, which calls back onShowCalendar.
                loadCalendarPage();
                logBtnTabCalendarClick(jumpHomePage);
                break;
            case R.id.home_lay_btn_shop:
                wImg_shop.setBackground(ContextCompat.getDrawable(this, R.drawable.home_bottom_icon_shop_select));
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getInnerFragmentView("Welcome_Buy_Info_Fragment_Tag", null);
                logBtnTabShopClick(jumpHomePage);
                break;
        }
        // Stored after the log calls, which need the previous value; it is stored for any id,
        // including ids the switch ignores.
        mLastPageCacheSingleton.setLastPage(id);
    }

    private void renewDataAndUploadCheck() {
        // The time-zone check only runs for a cached, non-empty email.
        if (!CacheTools.getUserInfoEmail(mContext, "").equals(""))
            checkTimeZone();
        updateAndCheckTools.syncPeriodCycles(mContext);
        // Starts at 1 so a failed read is treated like a periodCycle array with one entry, which
        // opens the period-date page instead of running the cycle and sync steps.
        int hasData = 1;
        try {
            hasData = LHJsonTools.getJsonObjFromSDFile("periodCycle").length();
        } catch (Exception e) {

        }
        if (hasData == 1) {
            openFixPeriodLastDatePage();
        } else {
            try {
                // Today and the cached last cycle day are both day values; with no cached last
                // day, today is the start. Averages of 5 period days and 28 cycle days are used
                // when none are cached.
                long startTime = LHUtils.sGetDayLongForDayLong(System.currentTimeMillis());
                startTime = CacheTools.getCycleLastDay(mContext, startTime);
                mSmartCyclePresenter.updateCycle(LHUtils.sGetDayLongForDayLong(System.currentTimeMillis())
                        , startTime
                        , CacheTools.getAvgPeriodDay(mContext, 5)
                        , CacheTools.getAvgCycleDay(mContext, 28)
                        , LHJsonTools.getJsonObjFromSDFile("report")
                        , LHJsonTools.getJsonObjFromSDFile("dataNote"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The period cycles are synced a second time after updateCycle, so whatever the
            // cycle check wrote goes through the same sync before performSync runs.
            updateAndCheckTools.syncPeriodCycles(mContext);
            updateAndCheckTools.performSync();
            // When the device density differs from the one cached with the board data,
            // clearBoardInfo is called; startMeasure checks the stored board JSON and density
            // before measuring.
            if (LHUtils.getMobileDensityDPI(mContext)
                    != CacheTools.getDeviceDensityDPI(mContext, 0)) {
                LHUtils.clearBoardInfo(mContext);
            }
            updateAndCheckTools.checkStatement();
            try {
                mSmartCyclePresenter.refreshSmartCycle(LHJsonTools.getJsonObjFromSDFile("periodCycle")
                        , LHJsonTools.getJsonObjFromSDFile("report")
                        , LHJsonTools.getJsonObjFromSDFile("dataNote")
                        , CacheTools.getAvgCycleDay(mContext, 28));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The update check runs again after every sync pass.
            mUpdateAppCheckPresenter.checkAllUpdateApiStatus();
            // Log upload is queued only when a network connection is present.
            if (LHUtils.networkConnectCheck(mContext)) {
                UploadLogService.enqueueWork(mContext, new Intent());
            }
        }
    }

    /**
     * Maps the four tab ids to tracking page names; any other id gives an empty string.
     */
    private String getLastPageName(int id) {
        switch (id) {
            case R.id.home_lay_btn_calendar:
                return "calendar_main";
            case R.id.home_lay_btn_home:
                return "home";
            case R.id.home_lay_btn_record:
                return "record_list";
            case R.id.home_lay_btn_shop:
                return "shop_page";
            default:
                return "";
        }
    }

    private void setShopHintImgShow() {
        // The shop hint stays visible until the where-to-buy flag is set.
        wImg_Shop_Hint.setVisibility(
                CacheTools.getWhereToBuyAlreadyOpen(mContext, false) ? View.INVISIBLE : View.VISIBLE);
    }

    private void refreshInnerFragment() {
        setShopHintImgShow();
        // Without permission the tab is not reloaded, and the permission dialog opens only while
        // the page is alive; with permission the last tab is selected again without logging.
        if (!AuthUtils.checkPermission(mContext)) {
            if (mPageAlive) {
                AuthUtils.openPermissionDialog(mContext, true);
            }
        } else {
            bottomSelectAction(mLastPageCacheSingleton.getLastPage(), false);
        }
    }

    @Override
    public void innerFragmentRefreshAction(boolean isBack) {
        // true re-adds the settings page over the outer container without animation and with a
        // back-stack entry; false reloads the last tab.
        if (isBack) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing)
                    .add(R.id.home_fragment_outer_page_container, new SettingFragment(), "Home_Setting_Fragment_Tag")
                    .addToBackStack("Home_Setting_Fragment_Tag")
                    .commit();
        } else {
            refreshInnerFragment();
        }
    }

    // ======================== Fragment切換 ========================
    private void getInnerFragmentView(String pageTag, Object mCalendarData) {
        Fragment pageFragment = null;
        switch (pageTag) {
            // Inner pages are added to the inner container with no animation and with the tag as
            // back-stack name; bottomSelectAction empties the stack just before, so one inner page
            // is added per switch.
            case "Home_Main_Home_Fragment_Tag":
                setStatusBar(true);
                pageFragment = new MainHomeFragment();
                break;
            case "Home_Record_Fragment_Tag":
                setStatusBar(true);
                // If a record fragment is still attached under this tag nothing is added, so the
                // list or chart view chosen earlier is kept.
                if (getSupportFragmentManager().findFragmentByTag("Home_Record_Fragment_Tag") != null) {
                    return;
                }
                pageFragment = new RecordChartFragment();
                break;
            case "Home_Calendar_Fragment_Tag":
                setStatusBar(true);
                // mCalendarData is only used for the calendar tag, and there it has to be an
                // InitCalendarListItem.
                pageFragment = NewCalendarFragment.newInstance((InitCalendarListItem) mCalendarData);
                break;
            case "Welcome_Buy_Info_Fragment_Tag":
                setStatusBar(true);
                pageFragment = new BuyInfoFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("hideBack", true);
                pageFragment.setArguments(bundle);
                break;
            // Unknown tags fall back to the home fragment, with setStatusBar(false) instead of
            // true.
            default:
                setStatusBar(false);
                pageFragment = new MainHomeFragment();
                break;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing)
                .add(R.id.home_fragment_inner_page_container, pageFragment, pageTag)
                .addToBackStack(pageTag)
                .commit();
    }

    private void getOuterFragmentView(String pageTag, Bundle dataBundle) {
        // Maps an outer page tag to a new fragment. Only tags that carry data get setArguments, so
        // a bundle passed with another tag is dropped, and unknown tags open the account settings
        // page.
        Fragment pageFragment = null;
        switch (pageTag) {
            case "Home_Setting_Account_Fragment_Tag":
                pageFragment = new SettingAccountFragment();
                break;
            case "Home_Setting_Personal_Info_Fragment_Tag":
                pageFragment = new PersonalInfoFragment();
                break;
            case "Home_Setting_Reminder_Setting_Fragment_Tag":
                pageFragment = new NewReminderSettingFragment();
                break;
            case "Home_Setting_Period_Setting_Fragment_Tag":
                pageFragment = new NewPeriodSettingFragment();
                break;
            case "Welcome_Buy_Info_Fragment_Tag":
                pageFragment = new BuyInfoFragment();
                pageFragment.setArguments(dataBundle);
                break;
            case "Home_Calendar_Select_Day_Fragment_Tag":
                pageFragment = new CalendarSelectDayFragment();
                pageFragment.setArguments(dataBundle);
                break;
            case "Home_Calendar_Write_Day_Note_Fragment_Tag":
                pageFragment = new WriteDayNoteFragment();
                pageFragment.setArguments(dataBundle);
                break;
            case "New_Privacy_Fragment_Tag":
            case "New_Terms_Fragment_Tag":
                pageFragment = new NewTermsAndPrivacyFragment();
                pageFragment.setArguments(dataBundle);
                break;
            case "First_Use_Period_Date_Fragment_Tag":
                pageFragment = new SetPeriodLastDateFragment();
                pageFragment.setArguments(dataBundle);
                break;
            case "CLINIC_LIST_FRA_TAG":
                pageFragment = new ClinicListFragment();
                pageFragment.setArguments(dataBundle);
                break;
            case "Home_Info_Learn_More_Fragment_Tag":
                pageFragment = new InfoLearnMoreFragment();
                break;
            case "Home_Promotion_Fragment_Tag":
                pageFragment = new PromotionFragment();
                pageFragment.setArguments(dataBundle);
                break;
            case "New_Forget_Pwd_Fragment_Tag":
                pageFragment = new NewForgetPwdFragment();
                pageFragment.setArguments(dataBundle);
                break;
            case "New_Verify_Code_Fragment_Tag":
                pageFragment = new NewVerifyCodeFragment();
                pageFragment.setArguments(dataBundle);
                break;
            case "New_Reset_Pwd_Fragment_Tag":
                pageFragment = new NewResetPwdFragment();
                pageFragment.setArguments(dataBundle);
                break;
            case "Home_Setting_Fragment_Tag":
                pageFragment = new SettingFragment();
                break;
            case "Home_Setting_Account_Export_Data_One_Fragment_Tag":
                pageFragment = new NewExportDataOneFragment();
                break;
            case "Home_Setting_Account_Export_Data_Two_Fragment_Tag":
                pageFragment = new NewExportDataTwoFragment();
                break;
            case "Home_Setting_Account_Change_Pwd_One_Fragment_Tag":
                pageFragment = new NewChangePwdOneFragment();
                break;
            case "Home_Setting_Account_Change_Pwd_Two_Fragment_Tag":
                pageFragment = new NewChangePwdTwoFragment();
                break;
            case "report_fragment_chart":
                // The chart page follows the cached temperature unit, with the app default as
                // fallback: Celsius gives the C line fragment, otherwise the F one.
                boolean isTempUnitC = CacheTools.getTempUnitC(mContext,
                        LHUtils
                                .getAPPDefaultTemp());
                if (isTempUnitC) {
                    pageFragment = new RecordChartWithLineCFragment();
                } else {
                    pageFragment = new RecordChartWithLineFFragment();
                }
                break;
            case "Home_Pregnancy_Fragment_Tag":
                pageFragment = new ViewPregnancyFragment();
                pageFragment.setArguments(dataBundle);
                break;
            case "Take_Pregnancy_Fragment_Tag":
                pageFragment = new CapturePregnancyFragment();
                pageFragment.setArguments(dataBundle);
                break;
            case "HEALTH_PROFILE_FRA_TAG":
                pageFragment = new HealthProfileFragment();
                pageFragment.setArguments(dataBundle);
                break;
            case "Home_Pregnancy_Learn_More_Fragment_Tag":
                pageFragment = new PregnancyLearnMoreFragment();
                pageFragment.setArguments(dataBundle);
                break;
            default:
                pageFragment = new SettingAccountFragment();
                break;
        }
        // Five tags slide up and down and all others slide in from the right. Each page is added
        // over the outer container with its tag as back-stack name, which the popBackStack(tag, 1)
        // calls elsewhere rely on.
        if (pageTag.equals("report_fragment_chart")
                || pageTag.equals("Welcome_Buy_Info_Fragment_Tag")
                || pageTag.equals("Home_Info_Learn_More_Fragment_Tag")
                || pageTag.equals("Home_Setting_Fragment_Tag")
                || pageTag.equals("Home_Promotion_Fragment_Tag")) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.fragment_anim_slide_up, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_down)
                    .add(R.id.home_fragment_outer_page_container, pageFragment, pageTag)
                    .addToBackStack(pageTag)
                    .commit();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.fragment_anim_slide_right_in, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_right_out)
                    .add(R.id.home_fragment_outer_page_container, pageFragment, pageTag)
                    .addToBackStack(pageTag)
                    .commit();
        }
    }

    // ================= Calendar icon切換 Start =================
    private void loadCalendarPage() {
        // Shows the fake title and week bars and the loading area, and marks the calendar as
        // loading, which sends tab taps to the scroll branch until hideCalendarFakeTitleBar(true)
        // runs.
        hideCalendarFakeTitleBar(false);
        try {
            // Smart-cycle data is refreshed before the calendar item is built; a failure is only
            // printed and the build still goes ahead.
            mSmartCyclePresenter.refreshSmartCycle(LHJsonTools.getJsonObjFromSDFile("periodCycle")
                    , LHJsonTools.getJsonObjFromSDFile("report")
                    , LHJsonTools.getJsonObjFromSDFile("dataNote")
                    , CacheTools.getAvgCycleDay(mContext, 28));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A periodCycle array with exactly one entry opens the period-date page instead of
            // building the calendar.
            if (LHJsonTools.getJsonObjFromSDFile("periodCycle").length() == 1) {
                openFixPeriodLastDatePage();
            } else {
                JSONArray importArray = LHJsonTools.getJsonObjFromSDFile("periodCycle");
                // The same array is also parsed with Gson into CalendarCycleItem objects for the
                // predicted cycle length, while the raw JSONArray goes into the item and the
                // report list.
                Type listType = new TypeToken<List<CalendarCycleItem>>() {
                }.getType();
                List<CalendarCycleItem> tempArrayBean = new Gson()
                        .fromJson(LHJsonTools.getJsonObjFromSDFile("periodCycle").toString(), listType);
                // Bundles cycles, notes, reports, the cycle report list, the predicted length, the
                // average period length (default 5) and the data start date into one item for the
                // presenter.
                InitCalendarListItem tempBean = new InitCalendarListItem(
                        importArray,
                        LHJsonTools.getJsonObjFromSDFile("dataNote"),
                        LHJsonTools.getJsonObjFromSDFile("report"),
                        mSmartCyclePresenter.getCycleReportList(importArray, LHJsonTools.getJsonObjFromSDFile("report")),
                        mSmartCyclePresenter.getPredictedCycleLength(tempArrayBean, CacheTools
                                .getAvgCycleDay(mContext, 28)),
                        CacheTools.getAvgPeriodDay(mContext, 5),
                        LHUtils.getDataStartDate()
                );
                mCalendarShowPresenter.onInitCalendarAndShow(tempBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideCalendarFakeTitleBar(boolean hide) {
        // true hides the loading area and both fake bars and clears the loading flag; false shows
        // them and sets it.
        if (hide) {
            wLay_Loading_Area.setVisibility(View.INVISIBLE);
            wLay_Fake_Calendar_Title_Bar.setVisibility(View.GONE);
            wLay_Fake_Calednar_Week_Bar.setVisibility(View.GONE);
            HomeClickPageSingleton.getInstance().setLadingCalendar(false);
        } else {
            wLay_Loading_Area.setVisibility(View.VISIBLE);
            wLay_Fake_Calendar_Title_Bar.setVisibility(View.VISIBLE);
            wLay_Fake_Calednar_Week_Bar.setVisibility(View.VISIBLE);
            HomeClickPageSingleton.getInstance().setLadingCalendar(true);
        }
    }
    // ================= Calendar icon切換 End =================


    // ================= 提示與對話框 Start =================
    private void showMeasureHint() {
        // On a first visit without board data, the camera-position dialog is shown once and marked
        // shown; otherwise the measure hint fades in until the got-it button stores its flag.
        if (!CacheTools.getCameraPositionHint(mContext, false)
                && CacheTools.getDeviceBoardJson(mContext, "").equals("")) {
            CacheTools.setCameraPositionHint(mContext, true);
            openCameraPositionDialog();
        } else if (!CacheTools.getRunMeasuringHint(mContext, false)) {
            mAnimUIHandler.sendEmptyMessage(0);
        }
    }

    private void checkTimeZone() {
        // An empty stored zone is filled silently. A changed zone is stored, and the dialog opens
        // only if at least one of the three reminders is on; each one counts as on when unset.
        if (CacheTools.getDeviceTimeZoneString(mContext, "").equals("")) {
            CacheTools.setDeviceTimeZoneString(mContext, TimeZone.getDefault().getID());
        } else if (!CacheTools.getDeviceTimeZoneString(mContext, "").equals(TimeZone.getDefault().getID())) {
            CacheTools.setDeviceTimeZoneString(mContext, TimeZone.getDefault().getID());
            if (CacheTools.getReminderDurTwoDayOpen(mContext, true)
                    || CacheTools.getReminderSettingAnalOpen(mContext, true)
                    || CacheTools.getReminderDurActualOpen(mContext, true)) {
                openTimeZoneDialog();
            }
        }
    }

    private void openCameraPositionDialog() {
        // Non-cancelable and kept in the shared mDialog field.
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_setting_camera_dialog);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        Button startButton = (Button) mDialog.findViewById(R.id.custom_dialog_setting_camera_btn_start);
        TextView laterButton = (TextView) mDialog.findViewById(R.id.custom_dialog_setting_camera_txt_btn_later);
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.custom_dialog_setting_camera_btn_start:
                        // Start opens finger detection with come_from_first_key true.
                        Bundle data = new Bundle();
                        data.putBoolean("come_from_first_key", true);
                        startActivity(new Intent()
                                .setClass(mContext, FingerDetectActivity.class)
                                .putExtras(data));
                        break;
                    case R.id.custom_dialog_setting_camera_txt_btn_later:
                        // Later calls showMeasureHint again; the camera flag is already set by
                        // then, so the running hint is shown next unless it was dismissed earlier.
                        showMeasureHint();
                        break;
                }
                // Both buttons end by dismissing the dialog.
                mDialog.dismiss();
            }
        };
        startButton.setOnClickListener(mOnClickListener);
        laterButton.setOnClickListener(mOnClickListener);
        if (mPageAlive) {
            mDialog.show();
        }
    }

    private void openRateAppDialog() {
        // The need-open flag is cleared before the dialog is built, so one request shows it at
        // most once.
        CacheTools.setRateAppNeedOpen(mContext, false);
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_rate_app_dialog);
        Objects.requireNonNull(mDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.setCancelable(false);
        Button rateButton = mDialog.findViewById(R.id.custom_dialog_rate_app_btn_rate);
        TextView laterButton = mDialog.findViewById(R.id.custom_dialog_rate_app_txt_btn_later);
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.custom_dialog_rate_app_btn_rate:
                        // No break follows: rating falls through to the dismiss, the same as
                        // later.
                        LHTools.jumpToStore(mContext, HomeActivity.this);
                    case R.id.custom_dialog_rate_app_txt_btn_later:
                        mDialog.dismiss();
                        break;
                }
            }
        };
        rateButton.setOnClickListener(mOnClickListener);
        laterButton.setOnClickListener(mOnClickListener);
        if (mPageAlive) {
            mDialog.show();
        }
    }

    private void openTimeZoneDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_timezone_dialog);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        Button confirmButton = (Button) mDialog.findViewById(R.id.custom_timezone_btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.custom_timezone_btn_confirm:
                        // Confirming turns off all three reminders and then rebuilds the reminder
                        // list.
                        CacheTools.setReminderDurTwoDayOpen(mContext,false);
                        CacheTools.setReminderSettingAnalOpen(mContext,false);
                        CacheTools.setReminderDurActualOpen(mContext,false);
                        LHTools.reCreateReminderList(mContext);
                        mDialog.dismiss();
                        break;
                }
            }
        });
        // Like the other dialogs, it is shown only while the page is alive.
        if (mPageAlive) {
            mDialog.show();
        }
    }
    // ================= 提示與對話框 End =================
}
