/*
 * Shows a full-screen chart in a WebView and connects its on-screen controls to a WebChartUtil
 * wrapper. onViewCreated finds the views, attaches listeners, then creates the wrapper and the
 * view model. The wrapper's load callback gives the chart either test data or the view model's
 * JSON, and 100 ms later restores display flags and focus dates from ChartStatusSingleton. Three
 * toggle switches pick the chart type, a radio group picks the alignment, and five cycle toggles
 * follow status strings read back from the wrapper. All delayed work runs on one Handler, which
 * onDestroy clears.
 */
package com.brilano.lh.newlh.home.outerFragment.recordChart;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.innerFragment.singleton.ChartStatusSingleton;
import com.brilano.lh.newlh.mvvm.viewmodel.record.RecordChartViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.record.RecordChartViewModelFactory;
import com.brilano.util.LHTools;
import com.brilano.util.OnSwipeTouchListener;
import com.brilano.util.ViewClick;
import com.brilano.util.WebChartUtil;

import hint.HintCatalog;
import repository.ClinicRepository;

import java.io.File;

/**
 * Full-screen chart page; the layout is inflated in onCreateView and every widget field is filled
 * in later by initView.
 */
public class NewRecordChartFragment extends BasicFragment {
    private Dialog mDialog;
    private View mView;
    private WebView webView;
    private WebChartUtil mWebChartUtil;
    private RecordChartViewModel mRecordChartViewModel;
    /**
     * Every delayed step goes through this one Handler: the post-load status restore, date reload,
     * alignment refresh and share-button reset. That lets onDestroy cancel all of them with a
     * single removeCallbacksAndMessages(null).
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler();

    private View wHomeChartImgBtnClose;
    private View wHomeChartImgBtnInfo;
    private View wHomeChartImgBtnShare;
    private ToggleButton wChartSwitchLeft;
    private ToggleButton wChartSwitchCenter;
    private ToggleButton wChartSwitchRight;
    private RadioGroup wHomeChartAlignment;
    private RadioButton wHomeChartAlignmentFirst;
    private RadioButton wHomeChartAlignmentPeak;
    private ImageView wHomeChartBottomAreaArrow;
    private View wHomeChartBottomArea;
    /**
     * Five cycle toggles, indexed 0 to 4. Each has a row view (the Btn field) whose click flips
     * the toggle, and a title view that is faded when the cycle is not available.
     */
    private ToggleButton wHomeChartCD0;
    private ToggleButton wHomeChartCD1;
    private ToggleButton wHomeChartCD2;
    private ToggleButton wHomeChartCD3;
    private ToggleButton wHomeChartCD4;
    private View wHomeChartCD0Btn;
    private View wHomeChartCD1Btn;
    private View wHomeChartCD2Btn;
    private View wHomeChartCD3Btn;
    private View wHomeChartCD4Btn;
    private View wHomeChartCD0Title;
    private View wHomeChartCD1Title;
    private View wHomeChartCD2Title;
    private View wHomeChartCD3Title;
    private View wHomeChartCD4Title;

    /**
     * Adds or clears FLAG_FULLSCREEN on the host activity's window. It uses getActivity(), so it
     * may only run while the fragment is attached: it is called in onCreateView and onDestroy.
     */
    private void hideStatusBar(boolean hide) {
        if (hide) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The status bar is hidden before inflation, and onDestroy shows it again.
        hideStatusBar(true);
        mView = inflater.inflate(R.layout.fragment_home_record_chart_full_screen, container, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        // Drops every pending runnable on mHandler, so none of the delayed steps can touch views
        // or the chart after the fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        if (mWebChartUtil != null) {
            mWebChartUtil.clearWebViewResource();
        }
        // Undoes the full-screen flag set in onCreateView, so the activity gets its status bar
        // back.
        hideStatusBar(false);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. initView fills the fields that the other two use. setViewValue also
        // checks CD0 and the first-day alignment after the listeners are attached, so those
        // listeners need mWebChartUtil to exist by then.
        initView();
        setViewListener();
        setViewValue();
    }

    // ----------------      find view by id        ---------------- \\
    private void initView() {
        webView = mView.findViewById(R.id.webview);
        wHomeChartImgBtnClose = mView.findViewById(R.id.home_chart_img_btn_close);
        wHomeChartImgBtnInfo = mView.findViewById(R.id.home_chart_img_btn_info);
        wHomeChartImgBtnShare = mView.findViewById(R.id.home_chart_img_btn_share);
        wChartSwitchLeft = mView.findViewById(R.id.chart_switch_left);
        wChartSwitchCenter = mView.findViewById(R.id.chart_switch_center);
        wChartSwitchRight = mView.findViewById(R.id.chart_switch_right);
        wHomeChartAlignment = mView.findViewById(R.id.home_chart_alignment);
        wHomeChartAlignmentFirst = mView.findViewById(R.id.home_chart_alignment_first);
        wHomeChartAlignmentPeak = mView.findViewById(R.id.home_chart_alignment_peak);
        wHomeChartBottomAreaArrow = mView.findViewById(R.id.home_chart_bottom_area_arrow);
        wHomeChartBottomArea = mView.findViewById(R.id.home_chart_bottom_area);
        wHomeChartCD0 = mView.findViewById(R.id.home_chart_cd0);
        wHomeChartCD1 = mView.findViewById(R.id.home_chart_cd1);
        wHomeChartCD2 = mView.findViewById(R.id.home_chart_cd2);
        wHomeChartCD3 = mView.findViewById(R.id.home_chart_cd3);
        wHomeChartCD4 = mView.findViewById(R.id.home_chart_cd4);
        wHomeChartCD0Btn = mView.findViewById(R.id.home_chart_cd0_btn);
        wHomeChartCD1Btn = mView.findViewById(R.id.home_chart_cd1_btn);
        wHomeChartCD2Btn = mView.findViewById(R.id.home_chart_cd2_btn);
        wHomeChartCD3Btn = mView.findViewById(R.id.home_chart_cd3_btn);
        wHomeChartCD4Btn = mView.findViewById(R.id.home_chart_cd4_btn);
        wHomeChartCD0Title = mView.findViewById(R.id.home_chart_cd0_title);
        wHomeChartCD1Title = mView.findViewById(R.id.home_chart_cd1_title);
        wHomeChartCD2Title = mView.findViewById(R.id.home_chart_cd2_title);
        wHomeChartCD3Title = mView.findViewById(R.id.home_chart_cd3_title);
        wHomeChartCD4Title = mView.findViewById(R.id.home_chart_cd4_title);
    }

    /**
     * Maps a status string onto the cycle toggles. Index 0 is skipped, and indexes 1 to 5 drive
     * CD0 to CD4. Only '1' enables; any other character disables and fades the title to 0.2 alpha.
     * For example, "011010" enables CD0, CD1 and CD3 and disables CD2 and CD4. A shorter string
     * leaves the remaining toggles as they were, characters past index 5 are ignored, and null
     * changes nothing.
     */
    private void applyCycleEnabled(String result) {
        if (result == null) {
            return;
        }
        for (int i = 0; i < result.length(); i++) {
            boolean enable = (result.charAt(i) == '1');
            switch (i) {
                case 1:
                    wHomeChartCD0.setEnabled(enable);
                    wHomeChartCD0Title.setAlpha(enable ? 1.0f : 0.2f);
                    break;
                case 2:
                    wHomeChartCD1.setEnabled(enable);
                    wHomeChartCD1Title.setAlpha(enable ? 1.0f : 0.2f);
                    break;
                case 3:
                    wHomeChartCD2.setEnabled(enable);
                    wHomeChartCD2Title.setAlpha(enable ? 1.0f : 0.2f);
                    break;
                case 4:
                    wHomeChartCD3.setEnabled(enable);
                    wHomeChartCD3Title.setAlpha(enable ? 1.0f : 0.2f);
                    break;
                case 5:
                    wHomeChartCD4.setEnabled(enable);
                    wHomeChartCD4Title.setAlpha(enable ? 1.0f : 0.2f);
                    break;
            }
        }
    }

    /**
     * Same index mapping as applyCycleEnabled: index 0 is ignored and 1 to 5 set CD0 to CD4
     * checked only on '1'. A setChecked that changes state fires mCheckBoxChange, which in turn
     * selects or deselects that cycle in the chart.
     */
    private void applyCycleSelected(String result) {
        if (result == null) {
            return;
        }
        for (int i = 0; i < result.length(); i++) {
            boolean checked = (result.charAt(i) == '1');
            switch (i) {
                case 1:
                    wHomeChartCD0.setChecked(checked);
                    break;
                case 2:
                    wHomeChartCD1.setChecked(checked);
                    break;
                case 3:
                    wHomeChartCD2.setChecked(checked);
                    break;
                case 4:
                    wHomeChartCD3.setChecked(checked);
                    break;
                case 5:
                    wHomeChartCD4.setChecked(checked);
                    break;
            }
        }
    }

    // ----------------      data loading and display      ---------------- \\
    private void loadChartData() {
        // load data
        if (ChartStatusSingleton.getInstance().ismPageInDEMO()) {
            // In demo mode the chart gets built-in test data, and the view model's JSON is
            // ignored.
            mWebChartUtil.loadTestData();
        } else {
            // Reached through the wrapper's load() override created in setViewValue; the JSON
            // comes from the view model loaded in subscriptViewModel.
            mWebChartUtil.loadData(mRecordChartViewModel.getJson());
        }
        // set status
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms after the data is handed over. It reapplies the LH and BBT display
                // flags kept in the singleton, which the hint dialog's checkboxes also write.
                mWebChartUtil.setDisplayLH(ChartStatusSingleton.getInstance().ismPageInLH());
                mWebChartUtil.setDisplayBBT(ChartStatusSingleton.getInstance().ismPageInBBT());
                // 記錄資料載入的時間
                ChartStatusSingleton.getInstance().setmDataLoadTime(System.currentTimeMillis());
                // An empty string in the singleton means no stored focus date, so that focus call
                // is skipped. The landscape dates are written back by reloadDateStringRunnable,
                // which is how the focus survives a reload.
                if (!ChartStatusSingleton.getInstance().getPortraitLastDate().equals("")) {
                    mWebChartUtil.setFocusPortraitLastDate(ChartStatusSingleton.getInstance().getPortraitLastDate());
                }
                if (!ChartStatusSingleton.getInstance().getLandscapeFirstDate().equals("")) {
                    mWebChartUtil.setFocusLandscapeFirstDate(ChartStatusSingleton.getInstance().getLandscapeFirstDate());
                }
                if (!ChartStatusSingleton.getInstance().getLandscapeLastDate().equals("")) {
                    mWebChartUtil.setFocusLandscapeLastDate(ChartStatusSingleton.getInstance().getLandscapeLastDate());
                }
                // init view
                wChartSwitchLeft.performClick();
                // Reached through the left switch's click, which goes through mChartSwitchEvent.
                // After that the cycle states and date strings are read back from the chart.
                loadCycleStatus();
                reloadDateString();
            }
        }, 100);
    }

    /**
     * Reads the cycle-enabled and cycle-selected strings from the wrapper. Each observer is tied
     * to the view lifecycle owner and feeds applyCycleEnabled or applyCycleSelected. Each call
     * registers a fresh pair of observers; it is called after load, on chart-type changes and 100
     * ms after alignment changes.
     */
    private void loadCycleStatus() {
        mWebChartUtil.isCycleEnableList().observe(getViewLifecycleOwner(), result -> {
            applyCycleEnabled((String) result);
        });
        mWebChartUtil.isCycleSelectedList().observe(getViewLifecycleOwner(), result -> {
            applyCycleSelected((String) result);
        });
    }

    // ----------------      dialog        ---------------- \\
    private void openChartHintDialog() {
        // The dialog's content depends on the chart type. With the left (landscape overview)
        // switch checked it shows LH and BBT checkboxes; otherwise it uses the plain hint layout.
        // The dialog is kept in mDialog so onDestroy can dismiss it.
        mDialog = new Dialog(getContext());
        if (wChartSwitchLeft.isChecked()) {
            mDialog.setContentView(R.layout.custom_chart_hint_h2_dialog);
            CheckBox lhCheck = mDialog.findViewById(R.id.hint_lh_check);
            CheckBox bbtCheck = mDialog.findViewById(R.id.hint_bbt_check);
            // The checkboxes are set from the singleton before the listener is attached, so this
            // setup does not fire mHintCheckEvent.
            lhCheck.setChecked(ChartStatusSingleton.getInstance().ismPageInLH());
            bbtCheck.setChecked(ChartStatusSingleton.getInstance().ismPageInBBT());
            lhCheck.setOnCheckedChangeListener(mHintCheckEvent);
            bbtCheck.setOnCheckedChangeListener(mHintCheckEvent);
        } else {
            mDialog.setContentView(R.layout.custom_chart_hint_h_dialog);
        }
        mDialog.findViewById(R.id.custom_chart_hint_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    // ----------------      view event        ---------------- \\
    private void reloadDateString() {
        // Delays the date read-back by 100 ms. The same Runnable instance is posted each time, so
        // onDestroy's clear removes it too.
        mHandler.postDelayed(reloadDateStringRunnable, 100);
    }

    // sequence process flag
    private boolean mShareRunning = false;

    // ----------------      click event        ---------------- \\
    private ViewClick mButtonClickEvent = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.home_chart_img_btn_close:
                    getActivity().finish();
                    break;
                case R.id.home_chart_img_btn_info:
                    openChartHintDialog();
                    break;
                case R.id.home_chart_img_btn_share:
                    if (!mShareRunning) {
                        // 分享進行中時不可再次執行
                        mShareRunning = true;
                        wHomeChartImgBtnShare.setVisibility(View.INVISIBLE);
                        // The button is hidden just before the WebView is saved as "chart2.png",
                        // and shareImage makes it visible again later.
                        shareImage(LHTools.storeImageFromView(webView, "chart2.png"));
                    }
                    break;
                case R.id.home_chart_bottom_area_arrow:
                    // Toggles the bottom control area. The arrow turns to 180 degrees when the
                    // area is hidden and back to 0 when it is shown.
                    if (wHomeChartBottomArea.getVisibility() == View.VISIBLE) {
                        wHomeChartBottomArea.setVisibility(View.GONE);
                        wHomeChartBottomAreaArrow.animate().rotation(180).start();
                    } else {
                        wHomeChartBottomArea.setVisibility(View.VISIBLE);
                        wHomeChartBottomAreaArrow.animate().rotation(0).start();
                    }
                    break;
                case R.id.home_chart_cd0_btn:
                    // Tapping a cycle row flips its toggle. That fires mCheckBoxChange exactly as
                    // a direct tap on the toggle would.
                    wHomeChartCD0.setChecked(!wHomeChartCD0.isChecked());
                    break;
                case R.id.home_chart_cd1_btn:
                    wHomeChartCD1.setChecked(!wHomeChartCD1.isChecked());
                    break;
                case R.id.home_chart_cd2_btn:
                    wHomeChartCD2.setChecked(!wHomeChartCD2.isChecked());
                    break;
                case R.id.home_chart_cd3_btn:
                    wHomeChartCD3.setChecked(!wHomeChartCD3.isChecked());
                    break;
                case R.id.home_chart_cd4_btn:
                    wHomeChartCD4.setChecked(!wHomeChartCD4.isChecked());
                    break;
            }
        }
    };

    /**
     * Hint-dialog checkbox handler. It stores the new LH or BBT flag in the singleton first, then
     * pushes that stored value to the chart, so a later load in loadChartData reapplies the same
     * choice.
     */
    private CompoundButton.OnCheckedChangeListener mHintCheckEvent = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.hint_lh_check:
                    ChartStatusSingleton.getInstance().setmPageInLH(b);
                    mWebChartUtil.setDisplayLH(ChartStatusSingleton.getInstance().ismPageInLH());
                    break;
                case R.id.hint_bbt_check:
                    ChartStatusSingleton.getInstance().setmPageInBBT(b);
                    mWebChartUtil.setDisplayBBT(ChartStatusSingleton.getInstance().ismPageInBBT());
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mCheckBoxChange =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean enable) {
                    // Maps CD1 to CD4 to cycle numbers 1 to 4. CD0, and any other id, leaves
                    // chooseCycle at 0, so toggling CD0 selects or deselects cycle 0.
                    int chooseCycle = 0;
                    switch (compoundButton.getId()) {
                        case R.id.home_chart_cd1:
                            chooseCycle = 1;
                            break;
                        case R.id.home_chart_cd2:
                            chooseCycle = 2;
                            break;
                        case R.id.home_chart_cd3:
                            chooseCycle = 3;
                            break;
                        case R.id.home_chart_cd4:
                            chooseCycle = 4;
                            break;
                    }
                    if (enable) {
                        mWebChartUtil.selectCycle(chooseCycle);
                    } else {
                        mWebChartUtil.deselectCycle(chooseCycle);
                    }
                }
            };

    private CompoundButton.OnCheckedChangeListener mChartSwitchEvent =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only the transition to checked does anything. The setChecked(false) calls on
                    // the other two switches come back here with b false and are ignored.
                    if (b) {
                        // The chosen switch is made unclickable so it cannot be tapped off, and
                        // the other two are made clickable again. That keeps exactly one of the
                        // three in the selected state.
                        compoundButton.setClickable(false);
                        switch (compoundButton.getId()) {
                            case R.id.chart_switch_left:
                                wChartSwitchLeft.setChecked(true);
                                wChartSwitchCenter.setChecked(false);
                                wChartSwitchRight.setChecked(false);
                                wChartSwitchCenter.setClickable(true);
                                wChartSwitchRight.setClickable(true);
                                // The landscape overview hides the bottom area and its arrow, and
                                // returns before the alignment reset below, so the cycle controls
                                // are not used in this mode.
                                mWebChartUtil.changeChartTypeToLandscapeOverview();
                                wHomeChartBottomArea.setVisibility(View.GONE);
                                wHomeChartBottomAreaArrow.setVisibility(View.GONE);
                                return;
                            case R.id.chart_switch_center:
                                wHomeChartAlignmentPeak.setEnabled(true);
                                wHomeChartAlignmentPeak.setAlpha(1.0f);
                                wChartSwitchLeft.setChecked(false);
                                wChartSwitchCenter.setChecked(true);
                                wChartSwitchRight.setChecked(false);
                                wChartSwitchLeft.setClickable(true);
                                wChartSwitchRight.setClickable(true);
                                mWebChartUtil.changeChartTypeToCompareLH();
                                break;
                            case R.id.chart_switch_right:
                                // The BBT comparison disables and fades the peak option. The reset
                                // below then forces first-day alignment, so this mode never stays
                                // on peak.
                                wHomeChartAlignmentPeak.setEnabled(false);
                                wHomeChartAlignmentPeak.setAlpha(0.2f);
                                wChartSwitchLeft.setChecked(false);
                                wChartSwitchCenter.setChecked(false);
                                wChartSwitchRight.setChecked(true);
                                wChartSwitchLeft.setClickable(true);
                                wChartSwitchCenter.setClickable(true);
                                mWebChartUtil.changeChartTypeToCompareBBT();
                                break;
                            default:
                                return;
                        }
                        // Both comparison modes fall through to here. check() may fire
                        // mHomeChartAlignmentEvent, while the direct call below changes the chart
                        // even when the radio was already on first day. Then the cycle states are
                        // read again.
                        wHomeChartAlignment.check(R.id.home_chart_alignment_first);
                        mWebChartUtil.changeAlignmentToFirstDay();
                        wHomeChartBottomArea.setVisibility(View.VISIBLE);
                        wHomeChartBottomAreaArrow.setVisibility(View.GONE);
                        loadCycleStatus();
                    }
                }
            };

    /**
     * Applies the chosen alignment to the chart. The bottom-area arrow is shown only for peak-day
     * alignment, so the area can only be collapsed in that mode. The cycle state is reread 100 ms
     * later on the shared Handler.
     */
    private RadioGroup.OnCheckedChangeListener mHomeChartAlignmentEvent =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        case R.id.home_chart_alignment_first:
                            mWebChartUtil.changeAlignmentToFirstDay();
                            wHomeChartBottomAreaArrow.setVisibility(View.GONE);
                            break;
                        case R.id.home_chart_alignment_peak:
                            mWebChartUtil.changeAlignmentToPeakDay();
                            wHomeChartBottomAreaArrow.setVisibility(View.VISIBLE);
                            break;
                    }
                    // 延遲後重新讀取 cycle 狀態
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadCycleStatus();
                        }
                    }, 100);
                }
            };

    // ----------------      view code setting        ---------------- \\
    // 分享圖片
    private void shareImage(File file) {
        // The authority string must match a FileProvider declared in the app manifest; otherwise
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(mContext, "com.brilano.lh.provider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");  // 分享標題
        String hintString = HintCatalog.shareContentValue;
        // The shared text is the common_text_share_content string resource formatted with
        // HintCatalog.shareContentValue as its argument.
        String shareText = String.format(getString(R.string.common_text_share_content), hintString);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);  // 分享內文
        intent.putExtra(Intent.EXTRA_STREAM, uri);  // 這邊寫圖片位置
        // If no app can take the share intent, the exception is caught and ignored, so the reset
        // below still runs.
        try {
            //start share intent
            startActivity(Intent.createChooser(intent, "Share Screenshot"));
        } catch (ActivityNotFoundException e) {

        }
        // Makes the share button visible again after 1500 ms and clears mShareRunning, whether or
        // not the chooser opened.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wHomeChartImgBtnShare.setVisibility(View.VISIBLE);
                mShareRunning = false;
            }
        }, 1500);
    }

    // ----------------      view value setting        ---------------- \\
    private void setViewListener() {
        // The three header buttons, the five cycle rows and the bottom-area arrow all share
        // mButtonClickEvent, which routes on the view id.
        wHomeChartImgBtnClose.setOnClickListener(mButtonClickEvent);
        wHomeChartImgBtnInfo.setOnClickListener(mButtonClickEvent);
        wHomeChartImgBtnShare.setOnClickListener(mButtonClickEvent);
        wHomeChartCD0Btn.setOnClickListener(mButtonClickEvent);
        wHomeChartCD1Btn.setOnClickListener(mButtonClickEvent);
        wHomeChartCD2Btn.setOnClickListener(mButtonClickEvent);
        wHomeChartCD3Btn.setOnClickListener(mButtonClickEvent);
        wHomeChartCD4Btn.setOnClickListener(mButtonClickEvent);
        wChartSwitchLeft.setOnCheckedChangeListener(mChartSwitchEvent);
        wChartSwitchCenter.setOnCheckedChangeListener(mChartSwitchEvent);
        wChartSwitchRight.setOnCheckedChangeListener(mChartSwitchEvent);
        wHomeChartAlignment.setOnCheckedChangeListener(mHomeChartAlignmentEvent);
        wHomeChartBottomAreaArrow.setOnClickListener(mButtonClickEvent);
        wHomeChartCD0.setOnCheckedChangeListener(mCheckBoxChange);
        wHomeChartCD1.setOnCheckedChangeListener(mCheckBoxChange);
        wHomeChartCD2.setOnCheckedChangeListener(mCheckBoxChange);
        wHomeChartCD3.setOnCheckedChangeListener(mCheckBoxChange);
        wHomeChartCD4.setOnCheckedChangeListener(mCheckBoxChange);

        // 左右滑動切換到下一個或上一個週期
        webView.setOnTouchListener(new OnSwipeTouchListener(mContext) {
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
        // The wrapper is created before anything below triggers a listener. Its load() override is
        // the only path into loadChartData.
        mWebChartUtil = new WebChartUtil(webView) {
            @Override
            public void load() {
                loadChartData();
            }
        };
        // 勾選第一個週期並對齊第一天
        wHomeChartCD0.setChecked(true);
        wHomeChartAlignment.check(R.id.home_chart_alignment_first);

        // init MVVM
        RecordChartViewModelFactory recordChartViewModelFactory = new RecordChartViewModelFactory(getActivity().getApplication(),
                new ClinicRepository());
        // Scoped to this fragment, so the view model is kept across configuration changes while
        // the fragment lives. The factory supplies the Application and a new ClinicRepository.
        mRecordChartViewModel = new ViewModelProvider(this, recordChartViewModelFactory)
                .get(RecordChartViewModel.class);
        subscriptViewModel();
    }

    /**
     * Copies the chart's landscape first and last focus dates into the singleton as they are
     * reported. loadChartData reads them back on the next load to restore the same view.
     */
    private Runnable reloadDateStringRunnable = new Runnable() {
        @Override
        public void run() {
            mWebChartUtil.getFocusLandscapeFirstDate().observe(getViewLifecycleOwner(), result -> {
                ChartStatusSingleton.getInstance().setLandscapeFirstDate((String) result);
            });
            mWebChartUtil.getFocusLandscapeLastDate().observe(getViewLifecycleOwner(), result -> {
                ChartStatusSingleton.getInstance().setLandscapeLastDate((String) result);
            });
        }
    };

    // ----------------      view model        ---------------- \\
    private void subscriptViewModel() {
        // Starts the view model's data load. Its JSON is what loadChartData later passes to the
        // chart outside demo mode.
        if (mRecordChartViewModel != null) {
            mRecordChartViewModel.loadData();
        }
    }
}
