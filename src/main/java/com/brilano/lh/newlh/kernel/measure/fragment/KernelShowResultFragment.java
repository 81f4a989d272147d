/*
 * Shows the outcome of one measurement, read from the ResultItem passed in through newInstance, as
 * a low, high or peak screen, and fills a share card with the same texts and icon. The card is
 * rendered to an image file when sharing. Done and history presses go to the hosting activity,
 * which is cast to MeasureView on attach. A SmartCyclePresenter built in initView is driven from
 * onStart, and this fragment, as its SmartCycleView, stores cycle data in addNewCycle and
 * changeNowCycle. For a high result from a user with a stored email, an alarm reminder dialog is
 * offered once. Page enter and leave events and each button press are sent to mTracker under the
 * page name measurement_8_result.
 */
package com.brilano.lh.newlh.kernel.measure.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.innerFragment.singleton.HomeClickPageSingleton;
import com.brilano.lh.newlh.kernel.measure.MeasureView;
import com.brilano.lh.newlh.kernel.measure.item.ResultItem;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import hint.HintCatalog;
import model.CalendarDataModel;
import tracking.TrackEvent;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import smartcycle.SmartCyclePresenter;

public class KernelShowResultFragment extends BasicFragment implements SmartCycleView {

    /**
     * Set in onAttach; receives the leave-flow and open-record actions from the done and history
     * buttons.
     */
    private MeasureView measureView;
    /**
     * Created in initView, so it is only usable from onViewCreated on; onStart relies on that
     * lifecycle order.
     */
    private SmartCyclePresenter presenter;

    // Item object
    private ResultItem resultItem;

    // Sys object
    private View rootView;
    /**
     * Holds only the high alarm dialog, so onDestroy can dismiss it; the how-is-fertility dialog
     * is a separate local and is not tracked here.
     */
    private Dialog dialog;

    // View Component
    private ImageButton doneButton;
    private LinearLayout historyLayout;
    private LinearLayout shareLayout;
    private TextView resultTimeText;
    private TextView resultTitleText;
    private TextView resultContentText;
    private TextView howIsFerText;
    private ImageView resultIconView;
    private View resultBackgroundView;
    private LinearLayout shareCardArea;
    private ImageView shareCardIcon;
    private TextView shareCardTitle;
    private TextView shareCardContent;
    private TextView shareCardTime;

    // Sys tool
    private boolean shareInProgress = false;
    /**
     * Set only after the high alarm dialog has really been shown, so a later run of
     * showAlertRunnable will not open it a second time.
     */
    private boolean alertShown = false;
    /**
     * Guards scheduling of showAlertRunnable; it is reset at the end of the runnable's run.
     */
    private boolean postingAlert = false;

    // Button Name
    private final String recordButtonName = "btn_record";
    /**
     * The recordButtonName, nextButtonName, shareButtonName and hintButtonName values go into the
     * third field of each press TrackEvent.
     */
    private final String nextButtonName = "btn_next";
    private final String shareButtonName = "btn_share";
    private final String hintButtonName = "btn_hint";

    // track variable
    private int resultLevel = 0;

    /**
     * On Android versions below M the activity binding and argument read happen here; from M on
     * the SDK check skips this and onAttach(Context) does the same work.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                measureView = (MeasureView) activity;
                // getArguments() is only filled when the fragment is created through newInstance,
                // which stores the item under this same key.
                resultItem = (ResultItem) getArguments().getSerializable("kernel_show_result_item");
            } catch (ClassCastException e) {
                // A host that does not implement MeasureView fails at attach time, not later on
                // the first button press.
                throw new ClassCastException(activity.toString()
                        + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            measureView = (MeasureView) context;
            resultItem = (ResultItem) getArguments().getSerializable("kernel_show_result_item");
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AccountView");
        }
    }

    /**
     * Wraps the result in a Bundle under kernel_show_result_item, the key that both onAttach
     * overloads read back.
     */
    public static KernelShowResultFragment newInstance(ResultItem resultItem){
        KernelShowResultFragment showResultFragment = new KernelShowResultFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("kernel_show_result_item", resultItem);
        showResultFragment.setArguments(arg);
        return showResultFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_kernel_show_result, container, false);
        return rootView;
    }

    /**
     * Must run before setViewValue and setViewListener, because both use the view fields that are
     * looked up here.
     */
    private void initView() {
        doneButton = (ImageButton) rootView.findViewById(R.id.kernel_show_result_imgbtn_done);
        historyLayout = (LinearLayout) rootView.findViewById(R.id.kernel_show_result_lay_btn_history);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.kernel_show_result_lay_btn_share);
        resultTimeText = (TextView) rootView.findViewById(R.id.kernel_show_result_txt_result_time);
        resultTitleText = (TextView) rootView.findViewById(R.id.kernel_show_result_txt_result_title);
        resultContentText = (TextView) rootView.findViewById(R.id.kernel_show_result_txt_result_content);
        howIsFerText = (TextView) rootView.findViewById(R.id.kernel_show_result_txt_btn_how_is_fer);
        resultIconView = (ImageView) rootView.findViewById(R.id.kernel_show_result_img_result_icon);
        resultBackgroundView = rootView.findViewById(R.id.kernel_show_result_view_bk);
        shareCardArea = (LinearLayout) rootView.findViewById(R.id.share_card_lay_area);
        shareCardIcon = (ImageView) rootView.findViewById(R.id.share_card_img_icon);
        shareCardTitle = (TextView) rootView.findViewById(R.id.share_card_txt_title);
        shareCardContent = (TextView) rootView.findViewById(R.id.share_card_txt_content);
        shareCardTime = (TextView) rootView.findViewById(R.id.share_card_txt_result_time);

        CalendarDataModel dataModel = new CalendarDataModel(mContext);
        presenter = new SmartCyclePresenter(dataModel, KernelShowResultFragment.this);
    }

    private void setViewListener() {
        doneButton.setOnClickListener(resultClickListener);
        shareLayout.setOnClickListener(resultClickListener);
        historyLayout.setOnClickListener(resultClickListener);
        howIsFerText.setOnClickListener(resultClickListener);
    }

    /**
     * Fills the result views, underlines the how-is-fertility link in white through HTML, then
     * clears the HomeClickPageSingleton cache.
     */
    private void setViewValue() {

        updateResultViews();

        String htmlStr = "<font color=#ffffff><u>" + getString(R.string.kernel_show_result_how_fertility) + "</u></font>";
        setTextViewFromHtml(howIsFerText, htmlStr);

        HomeClickPageSingleton.getInstance().clearCache();
    }

    /**
     * Result 1 maps to low, result 2 maps to high, and any other value, 0 included, shows the peak
     * texts and drawables. The same title, content, icon and time are copied onto the share card,
     * so the shared image matches the screen.
     */
    private void updateResultViews() {

        String result_title = "";
        String result_content = "";
        Drawable icon_drawable = null;
        Drawable result_bk_drawable = null;
        Drawable result_card_bk_drawable = null;

        if (resultItem.getResult() == 1) {
            result_title = mContext.getString(R.string.measure_result_low_title);
            result_content = mContext.getString(R.string.measure_result_low_content);
            icon_drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_main_home_low_card);
            result_bk_drawable = ContextCompat.getDrawable(mContext, R.drawable.custom_out_result_low_bk);
            result_card_bk_drawable = ContextCompat.getDrawable(mContext, R.drawable.custom_main_home_low_card_bk);
        } else if (resultItem.getResult() == 2) {
            result_title = mContext.getString(R.string.measure_result_high_title);
            result_content = mContext.getString(R.string.measure_result_high_content);
            icon_drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_main_home_high_card);
            result_bk_drawable = ContextCompat.getDrawable(mContext, R.drawable.custom_out_result_high_bk);
            result_card_bk_drawable = ContextCompat.getDrawable(mContext, R.drawable.custom_main_home_high_card_bk);
        } else {
            result_title = mContext.getString(R.string.measure_result_peak_title);
            result_content = mContext.getString(R.string.measure_result_peak_content);
            icon_drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_main_home_peak_card);
            result_bk_drawable = ContextCompat.getDrawable(mContext, R.drawable.custom_out_result_peak_bk);
            result_card_bk_drawable = ContextCompat.getDrawable(mContext, R.drawable.custom_main_home_peak_card_bk);
        }

        // resultLevel keeps the raw value for the share and hint track labels. For example, 3
        // gives "peak", but 0 gives "N/A" even though the peak screen is shown.
        resultLevel = resultItem.getResult();
        Date result_time = new Date(resultItem.getResultTime());
        // Joins the date and time from LHUtils with one space; the same string goes on the screen
        // and on the share card.
        String date_str = LHUtils.sGetDefaultDate(mContext, result_time) + " " + LHUtils.sGetDefaultTime(mContext, result_time);

        resultTimeText.setText(date_str);
        resultTitleText.setText(result_title);
        resultContentText.setText(result_content);
        resultIconView.setBackground(icon_drawable);
        resultBackgroundView.setBackground(result_bk_drawable);

        shareCardTitle.setText(result_title);
        shareCardContent.setText(result_content);
        shareCardIcon.setBackground(icon_drawable);
        shareCardArea.setBackground(result_card_bk_drawable);
        shareCardTime.setText(date_str);

        // A high result from a user with a stored email schedules the alarm dialog 1000 ms later;
        // postingAlert skips scheduling while the runnable is pending or running.
        if ((resultItem.getResult() == 2) && !CacheTools.getUserInfoEmail(mContext,"").equals("") && !postingAlert) {
            // check if user has fill in email, ifn't pass
            postingAlert = true;
            // The Handler is created on the calling thread, which is the UI thread during
            // onViewCreated, so the dialog opens on that thread.
            Handler h = new Handler();
            h.postDelayed(showAlertRunnable, 1000);
        }

        // Board info is cached only when the device is not marked supported, a board JSON is
        // stored, no board update info is cached yet, and a density is known. Once written, the
        // non-empty cache makes the block skip on every later result.
        if (resultItem.getResult() != 0) {
            if (!CacheTools.getDeviceSupport(mContext, false) && !CacheTools.getDeviceBoardJson(mContext, "").equals("") && CacheTools.getBoardUpdateInfoCache(mContext,"").equals("") && (CacheTools.getDeviceDensityDPI(mContext,0) != 0)) {
                try {
                    JSONObject oriBoardJSONObj = new JSONObject(CacheTools.getDeviceBoardJson(mContext, ""));
                    JSONObject boardInfoJSONObj = new JSONObject();
                    boardInfoJSONObj.put("device_name", HintCatalog.deviceName);
                    // getString throws JSONException if x or y is missing; the catch then prints
                    // it and nothing is written to the cache.
                    boardInfoJSONObj.put("board_x", oriBoardJSONObj.getString("x"));
                    boardInfoJSONObj.put("board_y", oriBoardJSONObj.getString("y"));
                    boardInfoJSONObj.put("camera_config", LHTools.getCameraInfo());
                    boardInfoJSONObj.put("device_density", CacheTools.getDeviceDensityDPI(mContext,0));
                    boardInfoJSONObj.put("device_os", LHUtils.getPlatformVer());

                    CacheTools.setBoardUpdateInfoCache(mContext, boardInfoJSONObj.toString());

                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the high alarm dialog unless it was already shown, then clears postingAlert.
     */
    private Runnable showAlertRunnable = new Runnable() {
        @Override
        public void run() {
            postingAlert = true;
            if (!alertShown) {
                showHighAlarmDialog();
            }
            postingAlert = false;
        }
    };

    private ViewClick resultClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {

                // Each case logs its track event before acting, so the event is sent even when the
                // action navigates away.
                case R.id.kernel_show_result_imgbtn_done:
                    logNextPress();
                    measureView.leaveMeasureFlow();
                    break;
                case R.id.kernel_show_result_lay_btn_history:
                    logRecordPress();
                    measureView.openRecordPage();
                    break;
                case R.id.kernel_show_result_lay_btn_share:
                    // shareInProgress drops further share taps until shareImage resets it 1500 ms
                    // later, so quick repeated taps do not store and share the card twice.
                    if (!shareInProgress) {
                        shareInProgress = true;
                        // Draws the current share card, which updateResultViews has filled, into
                        // result.png and passes the returned file to shareImage.
                        File imageFile = LHTools.storeImageFromView(shareCardArea, "result.png");
                        shareImage(imageFile);
                        logSharePress();
                    }
                    break;
                case R.id.kernel_show_result_txt_btn_how_is_fer:
                    showHowIsFer();
                    break;
                default: break;
            }
        }
    };

    /**
     * The dialog is built on every call but shown only while the fragment is attached to an
     * activity. It cannot be closed by touching outside, so the user must choose agree or cancel.
     */
    private void showHighAlarmDialog() {

        dialog = new Dialog(mContext );
        dialog.setContentView(R.layout.custom_high_alarm_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView agree_text = (TextView) dialog.findViewById(R.id.custom_high_alarm_dialog_text_agree);
        TextView cancel_text = (TextView) dialog.findViewById(R.id.custom_high_alarm_dialog_text_cancel);

        agree_text.setOnClickListener(alertClickListener);
        cancel_text.setOnClickListener(alertClickListener);

        if (getActivity() != null) {
            dialog.show();
            alertShown = true;
        }
    }

    private ViewClick alertClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                // Agree deletes any existing high alarm reminder and creates a new one, then falls
                // through to the cancel case so that both choices dismiss the dialog.
                case R.id.custom_high_alarm_dialog_text_agree:
                    LHTools.deleteHighAlarmReminder(mContext);
                    LHTools.createHighAlarmReminder(mContext);
                case R.id.custom_high_alarm_dialog_text_cancel:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shares the image through a content Uri from FileProvider under the com.brilano.lh.provider
     * authority, with a formatted share text. If no app can receive the chooser intent, the
     * exception is ignored.
     */
    private void shareImage(File file){
        Uri uri = FileProvider.getUriForFile(mContext,"com.brilano.lh.provider", file);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.common_text_share_content), HintCatalog.shareContentValue));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(Intent.createChooser(intent, "Share Screenshot"));
        } catch (ActivityNotFoundException e) {}
        // Clears shareInProgress 1500 ms later whether or not the chooser opened, so sharing
        // becomes available again after that delay.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareInProgress = false;
            }
        }, 1500);
    }

    /**
     * Shows a bottom-aligned, full-width dialog on a transparent background. It contains the
     * general fertility explanation, a blank line, and the part for the current result, using the
     * same 1, 2 or other mapping as updateResultViews. The hint press is logged even when the
     * dialog is not shown because the fragment is detached.
     */
    private void showHowIsFer() {

        final Dialog dialog = new Dialog(mContext ,R.style.PauseDialog);
        dialog.setContentView(R.layout.custom_how_is_fer_dialog);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM|Gravity.CENTER);

        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        ImageView cancelImage = (ImageView) dialog.findViewById(R.id.custom_dialog_how_is_fer_img_cancel);
        TextView contentText = (TextView) dialog.findViewById(R.id.custom_dialog_how_is_fer_text_content);

        String result_content = getString(R.string.kernel_result_fertility_explain_content) + "\n\n";

        if (resultItem.getResult() == 1) {
            result_content += getString(R.string.kernel_result_fertility_explain_content_low);
        } else if (resultItem.getResult() == 2) {
            result_content += getString(R.string.kernel_result_fertility_explain_content_high);
        } else {
            result_content += getString(R.string.kernel_result_fertility_explain_content_peak);
        }

        contentText.setText(result_content);
        cancelImage.setOnClickListener(new ViewClick() {
            @Override
            protected void CustomOnClick(View view) {
                dialog.dismiss();
            }
        });

        logHintPress();

        if (getActivity() != null) {
            dialog.show();
        }
    }

    /**
     * Clamps cycleDay to the days from the period start to the current day, counting both ends.
     * For example, if the current day value is exactly 10 days of milliseconds after
     * periodDateStart, spendDay is 10 + 1 = 11, so a cycleDay of 28 becomes 11. The cycle is then
     * stored, the period start is saved as the last cycle day, and a hint flag is set when
     * isDeleted is true.
     */
    @Override
    public void addNewCycle(long periodDateStart, long periodDateEnd, long cycleDateStart, long cycleDateEnd, int cycleDay, int periodDay, boolean jsonExist, boolean isDeleted) {
        long targetTime = LHUtils.sGetDayLongForDayLong(System.currentTimeMillis());
        long spendDay = (targetTime - periodDateStart) / 86400000L + 1;
        if (spendDay < cycleDay)
            cycleDay = (int) spendDay;
        LHJsonTools.addDataToPeriodCycleJson(periodDateStart, periodDateEnd, cycleDateStart, cycleDateEnd, cycleDay, periodDay, mContext, jsonExist);
        CacheTools.setCycleLastDay(mContext, periodDateStart);
        if (isDeleted)
            CacheTools.setHighAddCycleHintBoolean(mContext, true);
    }

    /**
     * Passes the changed cycle and result straight to LHJsonTools; nothing else is cached here.
     */
    @Override
    public void changeNowCycle(long periodDateStart, long periodDateEnd, long cycleDateStart, long cycleDateEnd, int cycleDay, int periodDay, int result, boolean jsonExist) {
        LHJsonTools.updateDataToPeriodCycleJson(periodDateStart, periodDateEnd, cycleDateStart, cycleDateEnd, cycleDay, periodDay, mContext, result, jsonExist);
    }

    // send track log
    public void logPageEnter() {

        TrackEvent page_enter_track = new TrackEvent("enter_page", "measurement_8_result", "page_view", "N/A", System.currentTimeMillis());
        mTracker.logEvent(mContext, page_enter_track);

    }

    public void logPageLeave() {

        TrackEvent page_leave_track = new TrackEvent("leave_page", "measurement_8_result", "page_view", "N/A", System.currentTimeMillis());
        mTracker.logEvent(mContext, page_leave_track);

    }

    private void logRecordPress() {

        TrackEvent next_press_track = new TrackEvent("press_btn", "measurement_8_result", recordButtonName, "N/A", System.currentTimeMillis());
        mTracker.logEvent(mContext, next_press_track);

    }

    private void logNextPress() {

        TrackEvent next_press_track = new TrackEvent("press_btn", "measurement_8_result", nextButtonName, "N/A", System.currentTimeMillis());
        mTracker.logEvent(mContext, next_press_track);

    }

    private void logHintPress() {

        String label = "N/A";
        if (resultLevel == 1) {
            label = "low";
        } else if (resultLevel == 2) {
            label = "high";
        } else if (resultLevel == 3) {
            label = "peak";
        }

        TrackEvent hint_press_track = new TrackEvent("press_btn", "measurement_8_result", hintButtonName, label, System.currentTimeMillis());
        mTracker.logEvent(mContext, hint_press_track);
    }

    private void logSharePress() {

        String label = "N/A";
        if (resultLevel == 1) {
            label = "low";
        } else if (resultLevel == 2) {
            label = "high";
        } else if (resultLevel == 3) {
            label = "peak";
        }

        TrackEvent share_press_track = new TrackEvent("press_btn", "measurement_8_result", shareButtonName, label, System.currentTimeMillis());
        mTracker.logEvent(mContext, share_press_track);
    }

    /**
     * Runs views, values, listeners and then the page-enter log in that order; values and
     * listeners need the views from initView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewValue();
        setViewListener();
        logPageEnter();
    }

    /**
     * Each presenter call has its own try, so a failure reading or updating the period cycle does
     * not skip the smart cycle refresh. The averages fall back to 5 period days and 28 cycle days
     * when nothing is cached.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            presenter.updateCycle(
                    LHJsonTools.getJsonObjFromSDFile("periodCycle"),
                    LHJsonTools.getJsonObjFromSDFile("report"),
                    CacheTools.getAvgPeriodDay(mContext, 5),
                    CacheTools.getAvgCycleDay(mContext, 28));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            presenter.refreshSmartCycle(
                    LHJsonTools.getJsonObjFromSDFile("periodCycle"),
                    LHJsonTools.getJsonObjFromSDFile("report"),
                    LHJsonTools.getJsonObjFromSDFile("dataNote"),
                    CacheTools.getAvgCycleDay(mContext, 28));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the high alarm dialog if it is still open before the page-leave event is
        // logged.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        logPageLeave();
    }
}
