/*
 * Shows the user's record chart in a WebView through WebChartUtil, with header buttons that open
 * the record list, the full chart page, a hint dialog with LH and BBT toggles, a share sheet with
 * a chart screenshot, and a jump to today. onViewCreated runs initView, setViewListener and
 * setViewValue in that order. setViewValue builds the WebChartUtil, whose load() hook calls
 * loadChartData, and starts the view model loading. ChartStatusSingleton holds the demo flag, the
 * LH and BBT display flags and the focus dates, so they outlive this fragment instance. After each
 * load or swipe, delayed Handler work pushes saved state into the chart and copies the chart's
 * focus dates back.
 */
package com.brilano.lh.newlh.home.innerFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.HomeView;
import com.brilano.lh.newlh.home.innerFragment.singleton.ChartStatusSingleton;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.mvvm.viewmodel.record.RecordChartViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.record.RecordChartViewModelFactory;
import com.brilano.util.CacheTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.OnSwipeTouchListener;
import com.brilano.util.ViewClick;
import com.brilano.util.WebChartUtil;
import hint.HintCatalog;
import repository.ClinicRepository;

import java.io.File;
import java.util.Date;

public class RecordChartFragment extends BasicFragment {

    /**
     * Root view from onCreateView; initView looks up every child view from it.
     */
    private View mView;
    private WebView wWebView_Chart;
    private View lHomeChartLayTitleArea;
    private View wHomeChartTitle;
    private View wHomeChartImgBtnRecord;
    private View wHomeChartImgBtnSearch;
    private View wHomeChartImgBtnInfo;
    private View wHomeChartImgBtnToday;
    private View wHomeChartImgBtnShare;
    private TextView wHomeChartTxtShowToday;
    //model
    private RecordChartViewModel mRecordChartViewModel;
    //event
    private HomeView mCallbackInner;
    private SettingOuterView mCallbackOuterPage;
    //tool
    private Dialog mDialog;
    private WebChartUtil mWebChartUtil;
    /**
     * Time in milliseconds of the last title click. Two clicks less than 2000 ms apart toggle demo
     * mode; clicks at 10000 and 11500 toggle it because 10000 + 2000 > 11500.
     */
    private long mDemoPressed;
    //object
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler();

    private Runnable reloadDateStringRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the work once onDetach has run, because these posts can still fire 100 ms
            // after a load or swipe.
            if(isViewDetach)
                return;
            // update current date string
            if(!isAdded())
                return;
            // Observers are tied to the view lifecycle, so each focus date the chart reports is
            // copied into the singleton until the view is destroyed.
            mWebChartUtil.getFocusPortraitLastDate().observe(getViewLifecycleOwner(),
                    s -> ChartStatusSingleton.getInstance().setPortraitLastDate((String) s));
            mWebChartUtil.getFocusLandscapeFirstDate().observe(getViewLifecycleOwner(),
                    s -> ChartStatusSingleton.getInstance().setLandscapeFirstDate((String) s));

            mWebChartUtil.getFocusLandscapeLastDate().observe(getViewLifecycleOwner(),
                    s -> ChartStatusSingleton.getInstance().setLandscapeLastDate((String) s));
        }
    };
    /**
     * Cleared in onCreateView and set in onDetach; reloadDateStringRunnable reads it.
     */
    private boolean isViewDetach = false;
    private ViewClick mVerHeadClick = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            // Every header button shares this one listener, so the case is picked by view id.
            switch (v.getId()) {
                case R.id.home_chart_title:
                    //double click to test
                    if(mDemoPressed+2000>System.currentTimeMillis())
                    {
                        // Flips demo mode in the singleton and reloads, so loadChartData switches
                        // between test data and the view model JSON.
                        ChartStatusSingleton.getInstance().setmPageInDEMO(!ChartStatusSingleton.getInstance().ismPageInDEMO());
                        loadChartData();
                    }
                    // Written on every click, so a third quick click starts a new pair instead of
                    // toggling again.
                    mDemoPressed = System.currentTimeMillis();
                    break;
                case R.id.home_chart_img_btn_record:
                    mCallbackInner.jumpToRecordListPage();
                    break;
                case R.id.home_chart_img_btn_search:
                    mCallbackOuterPage.openRecordChartFullPage();
                    break;
                case R.id.home_chart_img_btn_info:
                    openChartHintDialog();
                    break;
                case R.id.home_chart_img_btn_share:
                    // Guards against repeated taps; shareImage clears the flag and shows the
                    // button again 1500 ms after it starts the chooser.
                    if(!mShareRunning) {
                        mShareRunning = true;
                        wHomeChartImgBtnShare.setVisibility(View.INVISIBLE);
                        shareImage(LHTools.storeImageFromView(wWebView_Chart, "chart.png"));
                    }
                    break;

                case R.id.home_chart_lay_btn_today:
                    moveToToday();
                    break;
            }
        }
    };
    private CompoundButton.OnCheckedChangeListener mHintCheckEvent = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The hint dialog's two checkboxes share this listener. Each one writes its flag to
            // the singleton, then applies the stored value to the chart.
            switch (buttonView.getId()){
                case R.id.hint_bbt_check:
                    ChartStatusSingleton.getInstance().setmPageInBBT(isChecked);
                    mWebChartUtil.setDisplayBBT(ChartStatusSingleton.getInstance().ismPageInBBT());
                    break;
                case R.id.hint_lh_check:
                    ChartStatusSingleton.getInstance().setmPageInLH(isChecked);
                    mWebChartUtil.setDisplayLH(ChartStatusSingleton.getInstance().ismPageInLH());
                    break;
            }
        }
    };
    /**
     * True from the share tap until the delayed reset in shareImage.
     */
    private boolean mShareRunning = false;

    public RecordChartFragment() {

    }

    //region - Override Method
    /*
    Override:Fragment LifeCycle<OnAttach>

    Below API 23 the host callbacks are bound here.
     */
    @Override
    public void onAttach(Activity activity) {
        // Binds the callbacks only below API 23; onAttach(Context) binds them on every level.
        super.onAttach(activity);
        if (android.os.Build.VERSION.SDK_INT < 23) {
            try {
                mCallbackInner = (HomeView) activity;
                mCallbackOuterPage = (SettingOuterView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    /*
      Override:Fragment LifeCycle<OnAttach>

      Binds the host callbacks from the attached context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both HomeView and SettingOuterView. If either cast fails,
        // attaching throws a ClassCastException.
        try {
            mCallbackInner = (HomeView) context;
            mCallbackOuterPage = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView =  inflater.inflate(R.layout.fragment_home_record_chart, container, false);
        // Reset so a re-created view runs delayed work again after an earlier detach.
        isViewDetach = false;
        return mView;
    }

    @Override
    public void onDetach() {
        isViewDetach = true;
        // mWebChartUtil is null if the view was never created, since setViewValue makes it.
        if(mWebChartUtil!=null)
            mWebChartUtil.clearWebViewResource();
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the listeners and setViewValue use the views that initView looks up.
        initView();
        setViewListener();
        setViewValue();
    }
    //endregion

    //region - Init

    private void initView() {
        wWebView_Chart = (WebView) mView.findViewById(R.id.chart_webview);
        lHomeChartLayTitleArea = mView.findViewById(R.id.home_chart_lay_title_area);
        wHomeChartTitle = mView.findViewById(R.id.home_chart_title);
        wHomeChartImgBtnRecord= mView.findViewById(R.id.home_chart_img_btn_record);
        wHomeChartImgBtnSearch= mView.findViewById(R.id.home_chart_img_btn_search);
        wHomeChartImgBtnInfo= mView.findViewById(R.id.home_chart_img_btn_info);
        wHomeChartImgBtnToday= mView.findViewById(R.id.home_chart_lay_btn_today);
        wHomeChartImgBtnShare= mView.findViewById(R.id.home_chart_img_btn_share);
        wHomeChartTxtShowToday = (TextView) mView.findViewById(R.id.home_chart_txt_show_today);
    }

    private void loadChartData() {
        // Demo mode shows WebChartUtil's test data instead of the view model JSON.
        if(ChartStatusSingleton.getInstance().ismPageInDEMO())
        {
            mWebChartUtil.loadTestData();
        }else {
            mWebChartUtil.loadData(mRecordChartViewModel.getJson());
        }


        // Waits 100 ms after the load before applying display flags and focus dates to the chart.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebChartUtil.setDisplayLH(ChartStatusSingleton.getInstance().ismPageInLH());
                mWebChartUtil.setDisplayBBT(ChartStatusSingleton.getInstance().ismPageInBBT());
                // Records when this load finished in the shared singleton.
                ChartStatusSingleton.getInstance().setmDataLoadTime(System.currentTimeMillis());
                // Restores the saved range only when both landscape dates are non-empty. The
                // portrait last date is restored with them, and then the chart switches to
                // portrait.
                if(!ChartStatusSingleton.getInstance().getLandscapeFirstDate().equals("")&&!ChartStatusSingleton.getInstance().getLandscapeLastDate().equals(""))
                {
                    mWebChartUtil.setFocusLandscapeFirstDate(ChartStatusSingleton.getInstance().getLandscapeFirstDate());
                    mWebChartUtil.setFocusLandscapeLastDate(ChartStatusSingleton.getInstance().getLandscapeLastDate());
                    mWebChartUtil.setFocusPortraitLastDate(ChartStatusSingleton.getInstance().getPortraitLastDate());
                    mWebChartUtil.changeChartTypeToPortrait();
                }
                // Schedules a second 100 ms step that copies the chart's focus dates back into the
                // singleton.
                reloadDateString();
            }
        },100);
    }
    private void openChartHintDialog() {
        // A new Dialog is built on every open, and the field is replaced each time.
        mDialog = new Dialog(getContext());
        mDialog.setContentView(R.layout.custom_chart_hint_v_dialog);
        View LHCloseIcon = mDialog.findViewById(R.id.custom_chart_hint_close);
        CheckBox LH = mDialog.findViewById(R.id.hint_lh_check);
        CheckBox BBT = mDialog.findViewById(R.id.hint_bbt_check);
        // The boxes are checked before the listener is attached, so this starting state does not
        // trigger mHintCheckEvent.
        LH.setChecked(ChartStatusSingleton.getInstance().ismPageInLH());
        BBT.setChecked(ChartStatusSingleton.getInstance().ismPageInBBT());
        LH.setOnCheckedChangeListener(mHintCheckEvent);
        BBT.setOnCheckedChangeListener(mHintCheckEvent);
        LHCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }
    private void reloadDateString() {
        // The same Runnable instance is posted each time, 100 ms after a swipe or load.
        mHandler.postDelayed(reloadDateStringRunnable,100);
    }
    //endregion

    private void setViewListener() {
        //demo model for client
        String email = CacheTools.getUserInfoEmail(mContext,"");
        // The title listener, and so the double-click demo toggle, is attached only when the
        // cached user email contains this domain.
        if(email.contains("@vendor.example"))
        {
            wHomeChartTitle.setOnClickListener(mVerHeadClick);
        }

        wHomeChartImgBtnRecord.setOnClickListener(mVerHeadClick);
        wHomeChartImgBtnSearch.setOnClickListener(mVerHeadClick);
        wHomeChartImgBtnInfo.setOnClickListener(mVerHeadClick);
        wHomeChartImgBtnToday.setOnClickListener(mVerHeadClick);
        wHomeChartImgBtnShare.setOnClickListener(mVerHeadClick);

        // The swipe handlers use mWebChartUtil, which setViewValue assigns right after this method
        // in onViewCreated. Swiping left moves to the next period, swiping right to the previous
        // one, and each swipe then refreshes the saved dates.
        wWebView_Chart.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                mWebChartUtil.moveToNextPeriod();
                reloadDateString();
            }
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                mWebChartUtil.moveToPreviousPeriod();
                reloadDateString();
            }
        });
    }
    private void setViewValue() {
        //portrait only
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // If the formatted day parses as an Integer, it goes through LHUtils.getArabicNumber.
        // Otherwise the catch shows the raw string.
        String today = LHUtils.mCalendarTitleTimeToDay.format(new Date(System.currentTimeMillis()));
        try {
            wHomeChartTxtShowToday.setText(LHUtils.getArabicNumber(Integer.valueOf(today)));
        }catch (Exception e){
            wHomeChartTxtShowToday.setText(today);
        }
        // The anonymous subclass routes WebChartUtil's load() callback into loadChartData, so the
        // chart asks the fragment for data.
        mWebChartUtil = new WebChartUtil(wWebView_Chart) {
            @Override
            public void load() {
                loadChartData();
            }
        };
        RecordChartViewModelFactory factory = new RecordChartViewModelFactory(getActivity().getApplication(), new ClinicRepository());
        // Scoped to this fragment, so the same RecordChartViewModel is returned while the fragment
        // is alive.
        mRecordChartViewModel = new ViewModelProvider(this, factory).get(RecordChartViewModel.class);
        subscriptViewModel();
    }

    private void shareImage(File file) {
        // The authority must match the FileProvider declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(mContext,
                "com.brilano.lh.provider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        // The share text fills the string resource with HintCatalog.shareContentValue.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.common_text_share_content),HintCatalog.shareContentValue));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            // If no app can handle the chooser, the exception is caught and nothing is shown.
            startActivity(Intent.createChooser(intent, "Share Screenshot"));
        } catch (ActivityNotFoundException e) {
        }
        // The button comes back and the guard clears 1500 ms later, whether or not the chooser
        // opened.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wHomeChartImgBtnShare.setVisibility(View.VISIBLE);
                mShareRunning = false;
            }
        }, 1500);
    }

    private void subscriptViewModel() {
        // Only starts the view model's load; loadChartData reads its result through getJson().
        mRecordChartViewModel.loadData();
    }

    public void moveToToday() {
        // Also called by the today button through mVerHeadClick.
        mWebChartUtil.moveToToday();
    }

}
