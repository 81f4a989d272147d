/*
 * Shows a fixed title and text for one of three pregnancy result levels, chosen by the level
 * argument the fragment is created with, and closes itself with a back button. The level is read
 * in onAttach. After the view is created, initView finds the widgets and builds a
 * HomeHintPresenter, setViewValue picks the string pair, and setViewListener wires the back
 * button. Every MainHomeView callback is empty here.
 */
package com.brilano.lh.newlh.home.outerFragment.calendar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.innerFragment.MainHomeView;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.util.ViewClick;

import app.cycle.HomeHintPresenter;
import model.CalendarDataModel;

public class PregnancyLearnMoreFragment extends BasicFragment implements MainHomeView {
    /**
     * Bundle key under which the caller stores the level int.
     */
    public static String KEY_NOTE_BUNDLE = "level";
    private View mView;
    private FrameLayout wLay_Btn_Back;
    private TextView wTxt_Info_Title;
    private TextView wTxt_Info_Content;
    private SettingOuterView mCallbackOuter;
    private HomeHintPresenter mMainPresenter;

    /**
     * Stays 0 until onAttach reads the argument, and 0 matches no case in setViewValue.
     */
    int level = 0;
    /**
     * Runs its body only below API 23, repeating the cast and argument read of the Context
     * variant.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            try {
                mCallbackOuter = (SettingOuterView) activity;
                level = getArguments().getInt(KEY_NOTE_BUNDLE);
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbackOuter = (SettingOuterView) context;
            // Arguments must be set before attaching, because only ClassCastException is caught: a
            // null Bundle throws NullPointerException here, while a missing key gives getInt's
            // default of 0.
            level = getArguments().getInt(KEY_NOTE_BUNDLE);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AccountView");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home_pregnancy_learn_more, container, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView has to run before setViewValue and setViewListener, which use the widgets it
        // assigns.
        initView();
        setViewValue();
        setViewListener();
    }


    private void initView() {
        // The presenter gets this fragment as its view, so any MainHomeView call it makes reaches
        // the empty methods below.
        mMainPresenter = new HomeHintPresenter(new CalendarDataModel(mContext), this);
        wLay_Btn_Back = (FrameLayout) mView.findViewById(R.id.home_pregnancy_learn_more_lay_btn_back);
        wTxt_Info_Title = (TextView) mView.findViewById(R.id.home_pregnancy_learn_more_txt_title);
        wTxt_Info_Content = (TextView) mView.findViewById(R.id.home_pregnancy_learn_more_txt_content);

    }

    private void setViewListener() {
        wLay_Btn_Back.setOnClickListener(mNormalClickListener);
    }


    private void setViewValue() {
        // Maps level to a string pair, for example level 2 shows title_2 and content_2. Any other
        // value, including the default 0, leaves the layout's own texts in place.
        switch (level) {
            case 1:
                wTxt_Info_Title.setText(R.string.hint_pregnant_result_title_1);
                wTxt_Info_Content.setText(R.string.hint_pregnant_result_content_1);
                break;
            case 2:
                wTxt_Info_Title.setText(R.string.hint_pregnant_result_title_2);
                wTxt_Info_Content.setText(R.string.hint_pregnant_result_content_2);
                break;
            case 3:
                wTxt_Info_Title.setText(R.string.hint_pregnant_result_title_3);
                wTxt_Info_Content.setText(R.string.hint_pregnant_result_content_3);
                break;
        }


    }

    @Override
    public void showHintAfterPeakInfo(Context context, boolean isCarousel, int index) {

    }

    @Override
    public void showMeasureCountByRegionDialog() {

    }

    @Override
    public void showNoMeasureHintDialog() {

    }

    @Override
    public void setNetPeriodDay(int periodCycleMax, int dayNow) {

    }

    @Override
    public void setNowIsPeriodDay(int day, int extraWidthPercent) {

    }

    @Override
    public void setPeriodDayInPrediction(int day) {

    }


    @Override
    public void setNextFertilityDay(int day, int extraWidthPercent) {

    }

    @Override
    public void setNextFertilityDayInFuture(int day, int extraWidthPercent) {

    }

    @Override
    public void setFertilityDay(int day) {

    }


    @Override
    public void setNextFertilityDayInPrediction(int day, int extraWidthPercent) {

    }

    @Override
    public void setFertilityDayInPrediction(int day) {

    }

    /**
     * Built along with the fragment, so it is ready when setViewListener attaches it. The back
     * button pops the entry tagged Home_Pregnancy_Learn_More_Fragment_Tag and everything above it.
     */
    private ViewClick mNormalClickListener = new ViewClick() {

        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                case R.id.home_pregnancy_learn_more_lay_btn_back:
                    getParentFragmentManager().popBackStack("Home_Pregnancy_Learn_More_Fragment_Tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
            }
        }
    };

}
