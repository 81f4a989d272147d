/*
 * Shows the title and text of one hint, chosen from stored cycle data, on a screen the user leaves
 * with a back button. After the view is made, initView creates the widgets and a HomeHintPresenter
 * bound to this fragment. setViewValue then hands the latest period entry, the report list and
 * cached hint settings to the presenter, and setViewListener wires the back button.
 * showHintAfterPeakInfo fills the texts from HintCatalog arrays, and if reading the data fails it
 * is called with index 0 instead. The other MainHomeView callbacks do nothing here.
 */
package com.brilano.lh.newlh.home.outerFragment.InfoLearnMore;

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
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.ViewClick;

import app.cycle.HomeHintPresenter;
import hint.HintCatalog;
import model.CalendarDataModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoLearnMoreFragment extends BasicFragment implements MainHomeView {
    public static String KEY_NOTE_BUNDLE = "key_note";
    private View mView;
    private FrameLayout wLay_Btn_Back;
    private TextView wTxt_Info_Title;
    private TextView wTxt_Info_Content;
    private SettingOuterView mCallbackOuter;
    private HomeHintPresenter mMainPresenter;
    /**
     * Acts only below API 23. In both attach methods, a host that does not implement
     * SettingOuterView makes the cast fail, and a new ClassCastException naming the host is
     * thrown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            try {
                mCallbackOuter = (SettingOuterView) activity;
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
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AccountView");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home_info_learn_more, container, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView must run first, because setViewValue and setViewListener use the
        // widgets and presenter it assigns.
        initView();
        setViewValue();
        setViewListener();
    }


    private void initView() {
        mMainPresenter=new HomeHintPresenter(new CalendarDataModel(mContext),this);
        wLay_Btn_Back = (FrameLayout) mView.findViewById(R.id.home_info_learn_more_lay_btn_back);
        wTxt_Info_Title =(TextView) mView.findViewById(R.id.home_info_learn_more_txt_title);
        wTxt_Info_Content =(TextView) mView.findViewById(R.id.home_info_learn_more_txt_content);

    }

    private void setViewListener() {
        wLay_Btn_Back.setOnClickListener(mNormalClickListener);
    }


    private void setViewValue() {
        try {
            // Takes the last element of the periodCycle array, which is read from file twice. With
            // 5 entries that is index 4, while an empty array asks for index -1, which throws and
            // lands in the catch below.
            JSONObject period = new JSONObject(LHJsonTools.getJsonObjFromSDFile("periodCycle").get(LHJsonTools.getJsonObjFromSDFile("periodCycle").length() - 1).toString());
            JSONArray lastReport = LHJsonTools.getJsonObjFromSDFile("report");
            // Cached defaults apply when nothing is stored: card position 0, status 1, and an
            // empty hint array "[]" that ensureHintOrder receives before the call.
            mMainPresenter.showHintAfterPeak(period, lastReport,
                    System.currentTimeMillis(),
                    CacheTools.getHintAfterPeakCardPosition(mContext, 0),
                    CacheTools.getHintAfterPeakStatus(mContext, 1),
                        mMainPresenter.ensureHintOrder(mContext, new JSONArray(CacheTools.getHintAfterPeakArray(mContext, "[]"))));
        } catch (Exception e) {
            // Any failure in reading or parsing falls back to the first hint, index 0, as a
            // non-carousel call.
            showHintAfterPeakInfo(mContext, false, 0);

        }
    }

    @Override
    public void showHintAfterPeakInfo(Context context, boolean isCarousel, int index) {
        // A non-carousel call first pops the back stack down through the entry tagged
        // Home_Info_Learn_More_Fragment_Tag; the texts are then set either way.
        if (!isCarousel) {
            getParentFragmentManager().popBackStack("Home_Info_Learn_More_Fragment_Tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // index selects the same position in both HintCatalog arrays, so it must be within their
        // bounds or an ArrayIndexOutOfBoundsException follows.
        wTxt_Info_Title.setText(HintCatalog.getHintTitles(context)[index]);
        wTxt_Info_Content.setText(HintCatalog.getHintContents(context)[index]);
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
     * Created along with the fragment, so it exists before setViewListener attaches it. Only the
     * back button id is handled, which pops this screen's tagged entry and everything above it.
     */
    private ViewClick mNormalClickListener = new ViewClick() {

        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                case R.id.home_info_learn_more_lay_btn_back:
                    getParentFragmentManager().popBackStack("Home_Info_Learn_More_Fragment_Tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
            }
        }
    };

}
