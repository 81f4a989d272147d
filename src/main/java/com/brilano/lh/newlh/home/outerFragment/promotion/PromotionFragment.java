/*
 * Shows one promotion banner image, picked from a PromotionPageItem and a banner target passed in
 * the fragment arguments, and removes itself after any tap. onCreateView inflates the layout, then
 * onViewCreated binds the views, loads the image with Glide while a loading overlay is visible,
 * and attaches one shared click listener. Target 2 selects the second image, link and tracking
 * name, and every other value selects the first. Tapping the image hands the link and target to
 * the hosting SettingOuterView, while tapping back logs a close. Both paths then pop the back
 * stack entry "Home_Promotion_Fragment_Tag" inclusively.
 */
package com.brilano.lh.newlh.home.outerFragment.promotion;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.innerFragment.MainHomeView;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.util.ViewClick;

import tracking.TrackEvent;

import com.bumptech.glide.request.target.Target;

public class PromotionFragment extends BasicFragment implements MainHomeView {

    public static final String PAGE_NAME_PROMOTION = "np_promotion";
    /**
     * ITEM_KEY and TARGET_KEY are the argument keys read in setViewValue. The caller stores the
     * item as a Serializable under ITEM_KEY and the target as an int under TARGET_KEY.
     */
    public static String ITEM_KEY = "PromotionPageItemKey";
    public static String TARGET_KEY = "PromotionTargetKey";
    public final String TAG_PROMOTION_BANNER_ONE;
    public final String TAG_PROMOTION_BANNER_TWO = "promotion_banner_2";
    private FrameLayout wLay_Btn_Back;
    private ImageView wImg_Btn_Promotion;
    private FrameLayout wLay_Loading_Area;
    private SettingOuterView mCallbackOuter;
    private PromotionPageItem mPromotionPageItem = null;
    /**
     * Stays 1 until setViewValue runs. After that it holds whatever int the arguments carry, and
     * getInt yields 0 when TARGET_KEY is absent, which every target-2 check treats like banner 1.
     */
    private int mBannerTarget = 1;
    private View mView;
    /**
     * One listener serves both buttons. The back-stack pop at the end runs on every click, so
     * opening a banner link also dismisses this fragment.
     */
    private final ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            if (v.getId() == R.id.home_promotion_img_btn_promotion) {
                // This runs even when no item was passed, in which case getBannerUrlFromTarget
                // hands over the empty string.
                mCallbackOuter.openPromotionUrlBanner(getBannerUrlFromTarget(mBannerTarget), mBannerTarget);
                if (mPromotionPageItem != null)
                    logBannerClick(mPromotionPageItem, mBannerTarget);
            } else if (v.getId() == R.id.home_promotion_btn_back) {
                if (mPromotionPageItem != null)
                    logBannerClose(mPromotionPageItem, mBannerTarget);
            }
            getParentFragmentManager().popBackStack("Home_Promotion_Fragment_Tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    };

    public PromotionFragment() {
        TAG_PROMOTION_BANNER_ONE = "promotion_banner_1";
    }

    /**
     * Casts the host to SettingOuterView only below API 23. The Context overload below performs
     * the same cast on every API level, and a host that does not implement the interface gets a
     * ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                mCallbackOuter = (SettingOuterView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement AccountView");
            }
        }
    }

    /**
     * The host must implement SettingOuterView, otherwise attaching fails with a
     * ClassCastException whose message includes the host's toString.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            mCallbackOuter = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AccountView");
        }
    }

    /**
     * Returns "" when no item is set. Otherwise it returns pr_image2 for target 2 and pr_image for
     * any other target, so a target of 1 or 0 gives pr_image.
     */
    private String getBannerImageUrlFromTarget(int target) {
        String targetUrl = "";
        if (mPromotionPageItem != null)
            targetUrl = (target == 2) ? mPromotionPageItem.getPr_image2() : mPromotionPageItem.getPr_image();
        return targetUrl;
    }

    /**
     * Uses the same selection as the image lookup, but over the link fields: target 2 gives
     * pr_url_banner2 and anything else gives pr_url_banner1.
     */
    private String getBannerUrlFromTarget(int target) {
        String targetUrl = "";
        if (mPromotionPageItem != null)
            targetUrl = (target == 2) ? mPromotionPageItem.getPr_url_banner2() : mPromotionPageItem.getPr_url_banner1();
        return targetUrl;
    }

    /**
     * Must run before setViewValue and setViewListener, because both use these fields. The lookups
     * rely on mView, which onCreateView sets.
     */
    private void initView() {
        wLay_Btn_Back = mView.findViewById(R.id.home_promotion_btn_back);
        wImg_Btn_Promotion = mView.findViewById(R.id.home_promotion_img_btn_promotion);
        wLay_Loading_Area = mView.findViewById(R.id.home_promotion_lay_loading);
    }

    /**
     * All three log methods follow one pattern. The banner name follows the same target-2 rule,
     * and the event carries the page name, the item's pr_id and the current time in milliseconds.
     */
    private void logBannerClick(PromotionPageItem promotionPageItem, int target) {
        String bannerName = (target == 2) ? TAG_PROMOTION_BANNER_TWO : TAG_PROMOTION_BANNER_ONE;
        mTracker.logEvent(mContext, new TrackEvent("click", PAGE_NAME_PROMOTION, bannerName, promotionPageItem.getPr_id(), System.currentTimeMillis()));
    }

    private void logBannerClose(PromotionPageItem promotionPageItem, int target) {
        String bannerName = (target == 2) ? TAG_PROMOTION_BANNER_TWO : TAG_PROMOTION_BANNER_ONE;
        mTracker.logEvent(mContext, new TrackEvent("close", PAGE_NAME_PROMOTION, bannerName, promotionPageItem.getPr_id(), System.currentTimeMillis()));
    }

    private void logBannerShow(PromotionPageItem promotionPageItem, int target) {
        String bannerName = (target == 2) ? TAG_PROMOTION_BANNER_TWO : TAG_PROMOTION_BANNER_ONE;
        mTracker.logEvent(mContext, new TrackEvent("show", PAGE_NAME_PROMOTION, bannerName, promotionPageItem.getPr_id(), System.currentTimeMillis()));
    }

    private void setViewListener() {
        wLay_Btn_Back.setOnClickListener(mNormalClickListener);
        wImg_Btn_Promotion.setOnClickListener(mNormalClickListener);
    }

    /**
     * When the arguments lack an item, nothing here runs. The overlay keeps its layout state, no
     * image is loaded and mPromotionPageItem stays null.
     */
    private void setViewValue() {
        if (getArguments() != null && getArguments().getSerializable(ITEM_KEY) != null) {
            // The overlay is shown before the request starts and hidden in both listener
            // callbacks, so it goes away whether the load succeeds or fails.
            wLay_Loading_Area.setVisibility(View.VISIBLE);
            mPromotionPageItem = (PromotionPageItem) getArguments().getSerializable(ITEM_KEY);
            mBannerTarget = getArguments().getInt(TARGET_KEY);
            Glide.with(this)
                    .load(getBannerImageUrlFromTarget(mBannerTarget))
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            wLay_Loading_Area.setVisibility(View.GONE);
                            // Returning false lets Glide go on with its own failure handling for
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            wLay_Loading_Area.setVisibility(View.GONE);
                            // A show event is logged only after the image is ready, never on
                            // failure, and it is logged again if Glide delivers the resource
                            // again.
                            logBannerShow(mPromotionPageItem, mBannerTarget);
                            // Returning false lets Glide still place the drawable into the image
                            // view.
                            return false;
                        }
                    })
                    .into(wImg_Btn_Promotion);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mView so that initView can look up the child views once onViewCreated runs.
        mView = inflater.inflate(R.layout.fragment_home_promotion, container, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewValue();
        setViewListener();
    }

    /**
     * The MainHomeView callbacks from here to the end are empty, so calls on this fragment through
     * that interface change nothing.
     */
    @Override
    public void setNowIsPeriodDay(int year, int month) {

    }

    @Override
    public void setNextFertilityDay(int year, int month) {

    }

    @Override
    public void setFertilityDay(int period) {

    }

    @Override
    public void setNetPeriodDay(int year, int month) {

    }

    @Override
    public void showMeasureCountByRegionDialog() {

    }

    @Override
    public void showNoMeasureHintDialog() {

    }

    @Override
    public void setPeriodDayInPrediction(int period) {

    }

    @Override
    public void setFertilityDayInPrediction(int period) {

    }

    @Override
    public void setNextFertilityDayInFuture(int year, int month) {

    }

    @Override
    public void setNextFertilityDayInPrediction(int year, int month) {

    }

    @Override
    public void showHintAfterPeakInfo(Context context, boolean show, int growthDayState) {

    }
}
