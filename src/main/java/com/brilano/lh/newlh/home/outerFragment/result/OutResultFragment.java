/*
 * Shows one measurement result, passed in as a serialized ResultItem, on a full page and on a
 * separate share card that gets the same title, text, icon and time. newInstance puts the item in
 * the arguments, onAttach reads it back, onCreateView hides the status bar and inflates the
 * layout, and onViewCreated then binds views, fills them and attaches listeners in that order. The
 * share button renders the card area to a PNG and offers it through a chooser, with mShareRunning
 * ignoring repeat taps until 1.5 s after each share starts. onDestroy closes any open explanation
 * dialog and restores the status bar.
 */
package com.brilano.lh.newlh.home.outerFragment.result;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.kernel.measure.item.ResultItem;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import hint.HintCatalog;

import java.io.File;
import java.util.Date;

public class OutResultFragment extends BasicFragment {

    /**
     * Bundle key under which newInstance stores the item and both onAttach overloads read it back.
     */
    public static final String KEY_RESULT_ITEM = "out_result_item";

    private View mView;
    /**
     * Kept as a field so that onDestroy can dismiss whichever explanation dialog showHowIsFer
     * opened last.
     */
    private Dialog mDialog;

    private FrameLayout wLay_Btn_Back;
    private ImageButton wBtn_Share;
    private TextView wTxt_Result_Time, wTxt_Result_Title, wTxt_Result_Content;
    private ImageView wImg_Result_Icon;
    private View wView_BK;

    private LinearLayout wLay_Share_Card_Area;
    private ImageView wImg_Share_Card_Icon;
    private TextView wTxt_Share_Title;
    private TextView wTxt_Share_Content;
    private TextView wTxt_Btn_How_Is_Fer;
    private TextView wTxt_Share_Result_Time;

    private ResultItem resultItem;
    /**
     * Set on a share tap before the image is built, and cleared only by the delayed runnable in
     * shareImage, so taps in between do nothing.
     */
    private boolean mShareRunning = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API levels below M this overload reads the same argument again; any exception there,
        // not only a cast failure, is rethrown as ClassCastException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                resultItem = (ResultItem) getArguments().getSerializable(OutResultFragment.KEY_RESULT_ITEM);
            } catch (Exception e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a ClassCastException is translated here; without arguments, getArguments() returns
        // null and a NullPointerException escapes instead, and a missing key leaves resultItem
        // null for later calls.
        try {
            resultItem = (ResultItem) getArguments().getSerializable(OutResultFragment.KEY_RESULT_ITEM);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    /**
     * Touches the window only for items where isFromNormalRecord() is true; with true from
     * onCreateView and false from onDestroy, the fullscreen flag stays on the host activity's
     * window for this fragment's lifetime.
     */
    private void hideStatusBar(boolean isHide) {
        if (resultItem.isFromNormalRecord()) {
            if (isHide) getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void initView() {
        // mContext is set here and read by setViewValue, showHowIsFer and shareImage, so initView
        // must run before them.
        mContext = getActivity();

        wLay_Btn_Back = (FrameLayout) mView.findViewById(R.id.home_out_result_lay_btn_back);
        wBtn_Share = (ImageButton) mView.findViewById(R.id.home_out_result_imgbtn_share);
        wTxt_Result_Time = (TextView) mView.findViewById(R.id.home_out_result_txt_result_time);
        wTxt_Result_Title = (TextView) mView.findViewById(R.id.home_out_result_txt_result_title);
        wTxt_Result_Content = (TextView) mView.findViewById(R.id.home_out_result_txt_result_content);
        wTxt_Btn_How_Is_Fer = (TextView) mView.findViewById(R.id.home_out_result_txt_btn_how_is_fer);
        wImg_Result_Icon = (ImageView) mView.findViewById(R.id.home_out_result_img_result_icon);
        wView_BK = mView.findViewById(R.id.home_out_result_view_bk);

        wLay_Share_Card_Area = (LinearLayout) mView.findViewById(R.id.share_card_lay_area);
        wImg_Share_Card_Icon = (ImageView) mView.findViewById(R.id.share_card_img_icon);
        wTxt_Share_Title = (TextView) mView.findViewById(R.id.share_card_txt_title);
        wTxt_Share_Content = (TextView) mView.findViewById(R.id.share_card_txt_content);
        wTxt_Share_Result_Time = (TextView) mView.findViewById(R.id.share_card_txt_result_time);
    }

    /**
     * Create the fragment through this method, because onAttach expects the ResultItem under
     * KEY_RESULT_ITEM in the arguments.
     */
    public static OutResultFragment newInstance(ResultItem item) {
        OutResultFragment fragment = new OutResultFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_RESULT_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    private void setViewListener() {
        wLay_Btn_Back.setOnClickListener(mNormalClickListener);
        wBtn_Share.setOnClickListener(mNormalClickListener);
        wTxt_Btn_How_Is_Fer.setOnClickListener(mNormalClickListener);
    }

    private void setViewValue() {
        String result_title;
        String result_content;
        Drawable result_img_icon;
        Drawable result_page_bk;
        Drawable result_card_bk;

        // Result code 1 selects the low set and 2 the high set; every other value, for example 0
        // or 3, falls through to the peak set.
        if (resultItem.getResult() == 1) {
            result_title = mContext.getString(R.string.measure_result_low_title);
            result_content = mContext.getString(R.string.measure_result_low_content);
            result_img_icon = ContextCompat.getDrawable(mContext, R.drawable.icon_main_home_low_card);
            result_page_bk = ContextCompat.getDrawable(mContext, R.drawable.custom_out_result_low_bk);
            result_card_bk = ContextCompat.getDrawable(mContext, R.drawable.custom_main_home_low_card_bk);
        } else if (resultItem.getResult() == 2) {
            result_title = mContext.getString(R.string.measure_result_high_title);
            result_content = mContext.getString(R.string.measure_result_high_content);
            result_img_icon = ContextCompat.getDrawable(mContext, R.drawable.icon_main_home_high_card);
            result_page_bk = ContextCompat.getDrawable(mContext, R.drawable.custom_out_result_high_bk);
            result_card_bk = ContextCompat.getDrawable(mContext, R.drawable.custom_main_home_high_card_bk);
        } else {
            result_title = mContext.getString(R.string.measure_result_peak_title);
            result_content = mContext.getString(R.string.measure_result_peak_content);
            result_img_icon = ContextCompat.getDrawable(mContext, R.drawable.icon_main_home_peak_card);
            result_page_bk = ContextCompat.getDrawable(mContext, R.drawable.custom_out_result_peak_bk);
            result_card_bk = ContextCompat.getDrawable(mContext, R.drawable.custom_main_home_peak_card_bk);
        }

        // getResultTime() is taken as epoch milliseconds, and the shown time is the formatted
        // date, a space, then the formatted time.
        Date resultDate = new Date(resultItem.getResultTime());
        String result_time = LHUtils.sGetDefaultDate(mContext, resultDate) + " " + LHUtils.sGetDefaultTime(mContext, resultDate);

        wTxt_Result_Time.setText(result_time);
        wTxt_Result_Title.setText(result_title);
        wTxt_Result_Content.setText(result_content);
        wImg_Result_Icon.setBackground(result_img_icon);
        wView_BK.setBackground(result_page_bk);

        // The share card repeats the page values, so the PNG built from wLay_Share_Card_Area
        // matches the result on screen.
        wTxt_Share_Title.setText(result_title);
        wTxt_Share_Content.setText(result_content);
        wImg_Share_Card_Icon.setBackground(result_img_icon);
        wLay_Share_Card_Area.setBackground(result_card_bk);
        wTxt_Share_Result_Time.setText(result_time);

        // The font and u tags make the label white and underlined once setTextViewFromHtml renders
        // the markup.
        String borderText = "<font color=#ffffff>" +
                "<u>" + getString(R.string.kernel_show_result_how_fertility) + "</u>" +
                "</font>";
        setTextViewFromHtml(wTxt_Btn_How_Is_Fer, borderText);

    }

    private void shareImage(File file) {
        // The authority string must equal the one the FileProvider is registered with in the
        // manifest, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(mContext, "com.brilano.lh.provider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        // The body text is the shared format string with HintCatalog.shareContentValue put into
        // its placeholder.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.common_text_share_content), HintCatalog.shareContentValue));
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // When no app can take the send intent, the exception is swallowed and the share silently
        // does nothing.
        try {
            startActivity(Intent.createChooser(intent, "Share Screenshot"));
        } catch (ActivityNotFoundException e) {

        }

        // The flag is cleared 1500 ms after the chooser starts, whether or not it opened; for
        // example, a second tap 1 s after the first is ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mShareRunning = false;
            }
        }, 1500);

    }

    private void showHowIsFer() {
        // Each tap builds a new dialog and overwrites mDialog, so only the newest one is known to
        // onDestroy.
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_how_is_fer_dialog);

        Window window = mDialog.getWindow();
        // A colour value of 0 is fully transparent, so only the inflated layout's own background
        // shows, placed at the bottom at full width.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView muscleCancelBtn = (ImageView) mDialog.findViewById(R.id.custom_dialog_how_is_fer_img_cancel);
        TextView contentText = (TextView) mDialog.findViewById(R.id.custom_dialog_how_is_fer_text_content);

        // The text is the general explanation, a blank line, then the paragraph for the result,
        // using the same 1, 2, otherwise mapping as setViewValue.
        String content = getString(R.string.kernel_result_fertility_explain_content) + "\n\n";

        if (resultItem.getResult() == 1)
            content += getString(R.string.kernel_result_fertility_explain_content_low);
        else if (resultItem.getResult() == 2)
            content += getString(R.string.kernel_result_fertility_explain_content_high);
        else
            content += getString(R.string.kernel_result_fertility_explain_content_peak);

        contentText.setText(content);

        muscleCancelBtn.setOnClickListener(new ViewClick() {
            @Override
            protected void CustomOnClick(View mView) {
                mDialog.dismiss();
            }
        });

        mDialog.show();

    }

    private ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View mView) {
            // A single ViewClick instance serves all three clickable views and picks the action
            // from the clicked view's ID.
            switch (mView.getId()) {
                case R.id.home_out_result_lay_btn_back:
                    // Pops every back stack entry down to and including the one added with this
                    // name, which closes this page.
                    getParentFragmentManager().popBackStack("Home_Out_Result_Fragment_Tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                case R.id.home_out_result_imgbtn_share:
                    // The flag is raised before rendering so that a fast second tap cannot start
                    // another capture while this one runs.
                    if (!mShareRunning) {
                        mShareRunning = true;
                        // storeImageFromView draws the share card into result.png, and the
                        // returned File goes straight to FileProvider.
                        File imgPath = LHTools.storeImageFromView(wLay_Share_Card_Area, "result.png");
                        shareImage(imgPath);
                    }
                    break;
                case R.id.home_out_result_txt_btn_how_is_fer:
                    showHowIsFer();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation and reads resultItem, so onAttach must already have filled it.
        hideStatusBar(true);
        mView = inflater.inflate(R.layout.fragment_out_result, container, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        // Dismissing an open dialog before the fragment goes away stops its window from outliving
        // the activity context.
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        hideStatusBar(false);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: setViewValue and setViewListener use the view fields and mContext
        // that initView assigns.
        initView();
        setViewValue();
        setViewListener();
    }
}
