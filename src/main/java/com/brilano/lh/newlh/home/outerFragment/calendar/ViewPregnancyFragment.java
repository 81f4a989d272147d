/*
 * Shows a stored pregnancy image at full screen width and lets the user delete it. The host
 * supplies a file key and an image path through the arguments, and it must implement
 * SettingOuterView; both are read in onAttach. Once the view exists, onViewCreated finds the
 * widgets, decodes and scales the image, then wires one shared click listener. The back control
 * and the delete confirmation both report to the host with the same file key, so the host decides
 * what to show next. The MainHomeView callbacks are accepted here but do nothing.
 */
package com.brilano.lh.newlh.home.outerFragment.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.innerFragment.MainHomeView;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.util.ViewClick;

import java.io.File;

public class ViewPregnancyFragment extends BasicFragment implements MainHomeView {

    /********************************* 資料宣告 *********************************/
    public static String MAIN_KEY = "PregnancyImageFileKey";
    /**
     * Argument key for the image file path; MAIN_KEY above is the key for the long file key.
     */
    public static String PATH_KEY = "PregnancyImagePathKey";

    /**
     * Identifies this image to the host and is passed unchanged to both host callbacks;
     * Bundle.getLong leaves it 0 when the argument is absent.
     */
    private long mFileKey = 0;
    private SettingOuterView mCallbackOuter;
    private View mView;
    private String imagePath;
    private File file;

    private FrameLayout wLay_Btn_Back;
    private ImageView wImg_Pregnancy;
    private ImageButton wImg_Btn_Del;
    private RelativeLayout wLay_Delete_hint_Area, wLay_Loading_Area;
    private TextView w_Btn_Del_Commit, w_Btn_Del_Cancel;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 this overload reads the arguments and casts the host; from 23 on, the
        // Context overload below does the same reads and cast.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                mFileKey = getArguments().getLong(MAIN_KEY);
                imagePath = getArguments().getString(PATH_KEY);
                // A host that does not implement SettingOuterView makes this cast throw, and the
                // catch rethrows it with the host's description in the message.
                mCallbackOuter = (SettingOuterView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mFileKey = getArguments().getLong(MAIN_KEY);
            imagePath = getArguments().getString(PATH_KEY);
            mCallbackOuter = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    private void initView() {
        wLay_Btn_Back = mView.findViewById(R.id.home_pregnancy_lay_btn_back);
        wImg_Pregnancy = mView.findViewById(R.id.home_pregnancy_image);
        wLay_Delete_hint_Area = mView.findViewById(R.id.custom_lay_delete_img_hint);
        wImg_Btn_Del = mView.findViewById(R.id.custom_delete_img_btn);
        wLay_Loading_Area = mView.findViewById(R.id.home_pregnancy_image_loading_area);
        w_Btn_Del_Commit = mView.findViewById(R.id.custom_btn_delete_img_commit);
        w_Btn_Del_Cancel = mView.findViewById(R.id.custom_btn_delete_img_cancel);
    }

    private void setViewListener() {
        wLay_Btn_Back.setOnClickListener(mNormalClickListener);
        wImg_Btn_Del.setOnClickListener(mNormalClickListener);
        w_Btn_Del_Commit.setOnClickListener(mNormalClickListener);
        w_Btn_Del_Cancel.setOnClickListener(mNormalClickListener);
    }

    private void setViewValue() {
        // The delete prompt starts hidden, and the loading area shows until a bitmap has been set.
        wLay_Delete_hint_Area.setVisibility(View.GONE);
        wLay_Loading_Area.setVisibility(View.VISIBLE);
        // Kept in a field so that the delete confirmation removes the same file that was shown.
        file = new File(imagePath);
        if (file.exists()) {
            final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            // This is the screen pixel width, e.g. 1080 px.
            float width_px = getActivity().getResources().getDisplayMetrics().widthPixels;

            // A landscape image is scaled so its height becomes width_px, keeping the ratio. It is
            // then turned 90 degrees to stand upright, e.g. 4000x3000 with width_px 1080 scales to
            // 1440x1080 and shows as 1080x1440.
            if (bitmap.getHeight() < bitmap.getWidth()) {
                float width = width_px * bitmap.getWidth() / bitmap.getHeight();
                // Bitmap縮放
                Bitmap resizeImg = Bitmap.createScaledBitmap(bitmap, (int) width, (int) width_px, true);
                // The decoded original is recycled to free its pixels, so only resizeImg is used
                // after this point.
                bitmap.recycle();

                // Bitmap旋轉
                Matrix mtx = new Matrix();
                // Rotates 90 degrees about the centre of the scaled image; createBitmap below
                // applies this to the whole image, so the result is width_px wide and width tall.
                mtx.setRotate(90, width / 2, width_px / 2);
                // 以Matrix將圖片旋轉
                resizeImg = Bitmap.createBitmap(resizeImg, 0, 0, resizeImg.getWidth(), resizeImg.getHeight(), mtx, true);
                // A scaled image is set as the view background, not as its image source.
                wImg_Pregnancy.setBackground(new BitmapDrawable(getResources(), resizeImg));
            } else {
                int newWidth = (int) width_px;
                // A portrait or square image keeps its ratio at width width_px, e.g. 3000x4000
                // with width_px 1080 becomes 1080x1440.
                int newHeight = (int) (bitmap.getHeight() * width_px / bitmap.getWidth());
                // When the screen width already equals the bitmap width, newHeight equals the
                // bitmap height (e.g. 1080x1920 stays 1080x1920), so the decoded bitmap is shown
                // unscaled as the image source.
                if (newWidth == bitmap.getWidth()) {
                    wImg_Pregnancy.setImageBitmap(bitmap);
                } else {
                    Bitmap resizeImg = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    bitmap.recycle();
                    wImg_Pregnancy.setBackground(new BitmapDrawable(getResources(), resizeImg));
                }
            }
            // Reached only when the file exists; for a missing file the loading area stays visible
            // and no image is set.
            wLay_Loading_Area.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home_pregnancy, container, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The widgets must be looked up first, because setViewValue and setViewListener use the
        // fields that initView fills.
        initView();

        setViewValue();

        setViewListener();
    }


    /***************************** Button Click事件 *****************************/
    private ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            // Dispatches on the view id, since all four controls share this one listener.
            switch (v.getId()) {
                case R.id.home_pregnancy_lay_btn_back:
                    // Back closes the viewer through the host, passing the file key with false as
                    // the second argument.
                    mCallbackOuter.closeViewPregnancyImg(mFileKey, false);
                    break;
                case R.id.custom_delete_img_btn:
                    // Delete only reveals the confirm/cancel prompt; nothing is removed until the
                    // user commits.
                    wLay_Delete_hint_Area.setVisibility(View.VISIBLE);
                    break;
                case R.id.custom_btn_delete_img_commit:
                    // Commit removes the image file, shows the loading area again and asks the
                    // host to reset the image for mFileKey.
                    file.delete();
                    wLay_Loading_Area.setVisibility(View.VISIBLE);
                    mCallbackOuter.resetViewPregnancyImg(mFileKey);
                    break;
                case R.id.custom_btn_delete_img_cancel:
                    // Cancel hides the prompt and leaves the file untouched.
                    wLay_Delete_hint_Area.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * This screen ignores the MainHomeView calendar and dialog callbacks; each of these
     * implementations is empty.
     */
    @Override
    public void setNowIsPeriodDay(int year, int month) {
        //Nothing
    }

    @Override
    public void setNextFertilityDay(int year, int month) {
        //Nothing
    }

    @Override
    public void setPeriodDayInPrediction(int year) {
        //Nothing
    }

    @Override
    public void setFertilityDay(int year) {
        //Nothing
    }

    @Override
    public void setNextFertilityDayInFuture(int year, int month) {
        //Nothing
    }

    @Override
    public void setNextFertilityDayInPrediction(int year, int month) {
        //Nothing
    }

    @Override
    public void setFertilityDayInPrediction(int year) {
        //Nothing
    }

    @Override
    public void setNetPeriodDay(int year, int month) {
        //Nothing
    }

    @Override
    public void showMeasureCountByRegionDialog() {
        //Nothing
    }

    @Override
    public void showNoMeasureHintDialog() {
        //Nothing
    }

    @Override
    public void showHintAfterPeakInfo(Context lhActivity, boolean near, int day) {
        //Nothing
    }
}
