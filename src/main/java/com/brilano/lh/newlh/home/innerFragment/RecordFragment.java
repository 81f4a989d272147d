/*
 * Shows a record list with two tabs, test results and BBT entries, that share one RecyclerView and
 * switch adapters. onViewCreated runs initView, which binds the views, builds both adapters and
 * the RecordListViewModel and subscribes to it, then setViewValue loads the starting tab,
 * setViewListener wires the clicks and logPageEnter logs the visit. A tab switch sets mPageInBBT
 * and reads stored JSON files into the view model; its data and loading LiveData then set the
 * adapter and swap the list for the tab's empty-state layout. A row tap opens a result page
 * through the host on the test tab, or offers a delete dialog on the BBT tab that clears the entry
 * and reloads.
 */
package com.brilano.lh.newlh.home.innerFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.HomeView;
import com.brilano.lh.newlh.home.adapter.ItemClickListener;
import com.brilano.lh.newlh.home.adapter.bbt.BBTRecordAdapter;
import com.brilano.lh.newlh.home.adapter.test.TestRecordAdapter;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.item.CalendarCycleItem;
import com.brilano.lh.newlh.item.NoteItem;
import com.brilano.lh.newlh.item.ReportItem;
import com.brilano.lh.newlh.mvvm.viewmodel.record.RecordListViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.record.RecordListViewModelFactory;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import tracking.TrackEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import repository.ClinicRepository;

public class RecordFragment extends BasicFragment {
    //========================= View ==============================
    private View mView;
    private ImageView wImg_Btn_Chart;
    private TextView wTxt_Btn_Tab_Test, wTxt_Btn_Tab_BBT;
    private RelativeLayout wLay_No_BBT_Area, wLay_No_Test_Area;
    private RecyclerView wRecycleView;
    private FrameLayout wLay_No_Register_Area;
    private Button wBtn_Go_To_Register;
    private Dialog mDialog;

    //========================= UI Data ===========================
    private TestRecordAdapter mTestAdapter;
    private BBTRecordAdapter mBBTAdapter;
    /**
     * False means the test tab is shown, so the fragment starts there; it also picks which branch
     * the shared row listener takes.
     */
    private boolean mPageInBBT = false;

    //========================= Function ==========================
    private RecordListViewModel mRecordViewModel;
    /**
     * Time in milliseconds of the last row tap that was acted on; a tap within 500 ms of it in
     * either direction is ignored. For example, with 10,000 stored, a tap at 10,300 is dropped and
     * a tap at 10,600 goes through and is stored.
     */
    private long mFastBackReturn = 0;
    /**
     * One listener serves both adapters and reads the row's tag. On the BBT tab the tag is a
     * single long, passed to the delete dialog. On the test tab it is three comma-separated
     * fields, an integer, a long and a float, handed in that order to openOutResultPage.
     */
    private ItemClickListener recycleListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view) {
            if (Math.abs(System.currentTimeMillis() - mFastBackReturn) < 500) {
                return;
            }
            mFastBackReturn = System.currentTimeMillis();
            if (mPageInBBT) {
                deleteBBTDialog(Long.valueOf(view.getTag().toString()));
            } else {
                String[] tempData = view.getTag().toString().split(",");
                mCallbackOuterPage.openOutResultPage(Integer.valueOf(tempData[0]), Long.valueOf(tempData[1]), Float.valueOf(tempData[2]));

                // The first field also picks the analytics value, so "1,42,3.5" logs "low", a
                // first field of 2 logs "high" and any other number logs "peak"; a logging failure
                // is printed and does not stop the tap.
                try {
                    if (Integer.valueOf(tempData[0]) == 1) {
                        logRowRecordClick("low");
                    } else if (Integer.valueOf(tempData[0]) == 2) {
                        logRowRecordClick("high");
                    } else {
                        logRowRecordClick("peak");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Routes the chart button, the two tab labels and the register button by view id; the chart
     * and register buttons navigate through the host's HomeView, and the tabs reload the list
     * through setTab.
     */
    private ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                case R.id.home_record_img_btn_chart:
                    logChartClick();
                    mCallbackInner.jumpToRecordChartPage();
                    break;
                case R.id.home_record_txt_btn_test:
                    logTabMeasureClick();
                    setTab(false);
                    break;
                case R.id.home_record_txt_btn_bbt:
                    logTabBBTClick();
                    setTab(true);
                    break;
                case R.id.home_record_btn_go_to_register:
                    mCallbackInner.jumpRegisterAccountPage();
                    break;
                default:
                    break;
            }
        }
    };

    //========================= Parent View ======================
    private HomeView mCallbackInner;
    private SettingOuterView mCallbackOuterPage;

    /**
     * Only on SDK levels below 23, casts the host activity to both callback interfaces; if the
     * host lacks either one, a ClassCastException is rethrown with the host's name in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            try {
                mCallbackInner = (HomeView) activity;
                mCallbackOuterPage = (SettingOuterView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    /**
     * Sets the same two callbacks from the context on every SDK level, and fails the same way if
     * the host does not implement both; row taps and navigation buttons rely on them being set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbackInner = (HomeView) context;
            mCallbackOuterPage = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    //========================= Analytics ========================
    private final String ROW_RECORD = "row_record";
    private final String BTN_CHART = "btn_chart";
    private final String TAB_MEASURE_RECORDS = "tab_measure_records";
    private final String TAB_BBT_RECORDS = "tab_bbt_records";
    public static final String VIEW_TAG = "page_view";
    public static final String PAGE_NAME = "record_list";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_home_record, container, false);
        return mView;
    }

    /**
     * Dismisses a delete dialog still on screen so its window does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Order matters: initView creates the adapters and view model that setViewValue loads into and
     * setViewListener attaches the row listener to.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewValue();
        setViewListener();
        logPageEnter();
    }

    //========================= View ==============================
    private void deleteBBTDialog(long pClickDate) {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_bbt_delete_dialog);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView wTxt_Content = mDialog.findViewById(R.id.custom_dialog_bbt_delete_txt_content);
        wTxt_Content.setText(String.format(getString(R.string.record_bbt_delete_bbt_item_content), LHUtils.sGetDefaultDate(mContext, new Date(pClickDate))));
        TextView wTxtBtnDelete = mDialog.findViewById(R.id.custom_dialog_bbt_delete_txt_btn_delete);
        Button wBtnCancel = mDialog.findViewById(R.id.custom_dialog_bbt_delete_btn_cancel);
        ViewClick mDeleteListener = new ViewClick() {
            @Override
            protected void CustomOnClick(View view) {
                switch (view.getId()) {
                    case R.id.custom_dialog_bbt_delete_txt_btn_delete:
                        // The clearing call takes a list, so the single tapped date is wrapped in
                        // one.
                        ArrayList<Long> clearList = new ArrayList<>();
                        clearList.add(pClickDate);
                        LHJsonTools.clearDateNoteFromUTCByKey(clearList, "bbt", "0", mContext);
                        // Reloads the BBT tab directly, since this dialog is only opened from BBT
                        // rows, so the deleted row drops out of the list.
                        initRecycleView(true);
                        break;
                    case R.id.custom_dialog_bbt_delete_btn_cancel:
                        break;
                    default:
                        break;
                }
                mDialog.dismiss();
            }
        };
        wTxtBtnDelete.setOnClickListener(mDeleteListener);
        wBtnCancel.setOnClickListener(mDeleteListener);
        mDialog.show();
    }

    /**
     * Nothing is returned; the view model's LiveData carries the result to the observers in
     * subscriptViewModel. Both empty-state layouts are hidden first so neither one lingers from
     * the other tab.
     */
    private void initRecycleView(boolean pBBTPage) {
        //Init empty data page
        wLay_No_BBT_Area.setVisibility(View.INVISIBLE);
        wLay_No_Test_Area.setVisibility(View.INVISIBLE);

        // "periodCycle" is read for both tabs. Any read or parse failure is printed, the list is
        // hidden and the current tab's empty-state view is shown.
        try {
            Gson gson = new Gson();
            List<CalendarCycleItem> cycleList = gson.fromJson(
                    LHJsonTools.getJsonObjFromSDFile("periodCycle").toString(),
                    new TypeToken<List<CalendarCycleItem>>() {
                    }.getType());
            if (pBBTPage) {
                gson = new Gson();
                List<NoteItem> dataNoteList = gson.fromJson(LHJsonTools.getJsonObjFromSDFile("dataNote").toString(), new TypeToken<List<NoteItem>>() {
                }.getType());
                // The temperature unit comes from cache, with the app default used when none is
                // stored.
                mRecordViewModel.loadBbtData(cycleList, dataNoteList, CacheTools.getTempUnitC(mContext, LHUtils.getAPPDefaultTemp()));
            } else {
                gson = new Gson();
                List<ReportItem> reportList = gson.fromJson(LHJsonTools.getJsonObjFromSDFile("report").toString(), new TypeToken<List<ReportItem>>() {
                }.getType());
                mRecordViewModel.loadTestData(cycleList, reportList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            wRecycleView.setVisibility(View.INVISIBLE);
            (pBBTPage ? wLay_No_BBT_Area : wLay_No_Test_Area).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Views are bound before anything that uses them. The view model comes from a provider scoped
     * to this fragment with a factory that supplies the application and a repository. Subscription
     * comes last because its observers write to the views and adapters set up here.
     */
    private void initView() {
        wImg_Btn_Chart = mView.findViewById(R.id.home_record_img_btn_chart);
        wTxt_Btn_Tab_Test = mView.findViewById(R.id.home_record_txt_btn_test);
        wTxt_Btn_Tab_BBT = mView.findViewById(R.id.home_record_txt_btn_bbt);
        wLay_No_BBT_Area = mView.findViewById(R.id.home_record_lay_no_bbt_area);
        wLay_No_Test_Area = mView.findViewById(R.id.home_record_lay_no_test_area);
        wRecycleView = mView.findViewById(R.id.home_record_recycle_view);
        wLay_No_Register_Area = mView.findViewById(R.id.home_record_lay_no_register_area);
        wBtn_Go_To_Register = mView.findViewById(R.id.home_record_btn_go_to_register);
        //Init UI
        mBBTAdapter = new BBTRecordAdapter(mContext);
        mTestAdapter = new TestRecordAdapter(mContext);
        //Init function
        ClinicRepository clinicRepository = new ClinicRepository();
        RecordListViewModelFactory factory = new RecordListViewModelFactory(getActivity().getApplication(), clinicRepository);
        mRecordViewModel = new ViewModelProvider(this, factory).get(RecordListViewModel.class);
        subscriptViewModel();
    }

    /**
     * Both tab labels are reset to gray and only the chosen one is set to black, so exactly one
     * tab looks selected. The register overlay is decided after the load starts, and the test
     * loading observer can still hide it afterwards.
     */
    private void setTab(boolean pIsBBTPage) {
        mPageInBBT = pIsBBTPage;
        wTxt_Btn_Tab_Test.setTextColor(getResources().getColor(R.color.lh_new_main_middle_gray));
        wTxt_Btn_Tab_BBT.setTextColor(getResources().getColor(R.color.lh_new_main_middle_gray));
        initRecycleView(pIsBBTPage);
        if (pIsBBTPage) {
            wTxt_Btn_Tab_BBT.setTextColor(getResources().getColor(R.color.black));
        } else {
            wTxt_Btn_Tab_Test.setTextColor(getResources().getColor(R.color.black));
        }
        showNoRegisterPage(pIsBBTPage);
    }

    private void setViewListener() {
        wImg_Btn_Chart.setOnClickListener(mNormalClickListener);
        wTxt_Btn_Tab_Test.setOnClickListener(mNormalClickListener);
        wTxt_Btn_Tab_BBT.setOnClickListener(mNormalClickListener);
        wBtn_Go_To_Register.setOnClickListener(mNormalClickListener);
        mBBTAdapter.setClickListener(recycleListener);
        mTestAdapter.setClickListener(recycleListener);
    }

    /**
     * Loads the tab named by mPageInBBT, false on first creation, and makes the chart button
     * visible.
     */
    private void setViewValue() {
        setTab(mPageInBBT);
        initRecycleView(mPageInBBT);
        wImg_Btn_Chart.setVisibility(View.VISIBLE);
    }

    /**
     * The register overlay never shows on the BBT tab. On the test tab it shows unless the cached
     * email, with an empty string as default, passes isValidText.
     */
    private void showNoRegisterPage(boolean pBBTPage) {
        if (pBBTPage) {
            wLay_No_Register_Area.setVisibility(View.INVISIBLE);
            return;
        }
        boolean bIsVIP = mBasicLogicPresenter.isValidText(CacheTools.getUserInfoEmail(mContext, ""));
        wLay_No_Register_Area.setVisibility((bIsVIP) ? View.INVISIBLE : View.VISIBLE);
    }

    //========================= ViewModel =======================
    private void subscriptViewModel() {
        // Each new test list is put into the test adapter, which is then set on the shared list
        // with a fresh layout manager and animator, so the list shows whichever tab's data arrived
        // last.
        mRecordViewModel.getTestData().observe(getViewLifecycleOwner(), listItems -> {
            ArrayList homeTestItemList = (ArrayList) listItems;
            mTestAdapter.setData(homeTestItemList);
            wRecycleView.setAdapter(mTestAdapter);
            wRecycleView.setLayoutManager(new LinearLayoutManager(mContext));
            wRecycleView.setItemAnimator(new DefaultItemAnimator());
        });
        // True shows the list and hides the test empty-state layout. False shows the empty state
        // and also hides the register overlay, so the register prompt never covers an empty test
        // list.
        mRecordViewModel.getTestLoading().observe(getViewLifecycleOwner(), loadingFlag -> {
            boolean showOrHide = (boolean) loadingFlag;
            if (showOrHide) {
                wRecycleView.setVisibility(View.VISIBLE);
                wLay_No_Test_Area.setVisibility(View.INVISIBLE);
            } else {
                wRecycleView.setVisibility(View.INVISIBLE);
                wLay_No_Test_Area.setVisibility(View.VISIBLE);
                wLay_No_Register_Area.setVisibility(View.INVISIBLE);
            }
        });
        // Same as the test data observer, but fills the BBT adapter and sets it on the shared
        // list.
        mRecordViewModel.getBbtData().observe(getViewLifecycleOwner(), listItems -> {
            ArrayList homeBBTItemList = (ArrayList) listItems;
            mBBTAdapter.setData(homeBBTItemList);
            wRecycleView.setAdapter(mBBTAdapter);
            wRecycleView.setLayoutManager(new LinearLayoutManager(mContext));
            wRecycleView.setItemAnimator(new DefaultItemAnimator());
        });
        // BBT counterpart of the test loading observer; it leaves the register overlay alone
        // because showNoRegisterPage already hides it on this tab.
        mRecordViewModel.getBbtLoading().observe(getViewLifecycleOwner(), loadingFlag -> {
            boolean showOrHide = (boolean) loadingFlag;
            if (showOrHide) {
                wRecycleView.setVisibility(View.VISIBLE);
                wLay_No_BBT_Area.setVisibility(View.INVISIBLE);
            } else {
                wRecycleView.setVisibility(View.INVISIBLE);
                wLay_No_BBT_Area.setVisibility(View.VISIBLE);
            }
        });
    }

    //========================= Function ===========================
    public void ScrollToTopByHomeClick() {
        // The list field stays null until initView runs, so a call made before the view exists
        // does nothing.
        if (wRecycleView != null) {
            wRecycleView.smoothScrollToPosition(0);
        }
    }

    //========================= Analytics ========================
    public void logPageEnter() {
        // Each TrackEvent carries an action, the page name, an element name, a value ("N/A" when
        // there is none) and the current time in milliseconds.
        mTracker.logEvent(mContext, new TrackEvent("enter_page", PAGE_NAME, VIEW_TAG, "N/A", System.currentTimeMillis()));
    }

    private void logTabMeasureClick() {
        mTracker.logEvent(mContext, new TrackEvent("press_btn", PAGE_NAME, TAB_MEASURE_RECORDS, "N/A", System.currentTimeMillis()));
    }

    private void logTabBBTClick() {
        mTracker.logEvent(mContext, new TrackEvent("press_btn", PAGE_NAME, TAB_BBT_RECORDS, "N/A", System.currentTimeMillis()));
    }

    /**
     * pTitleValue is "low", "high" or "peak", as chosen by the row listener from the first tag
     * field.
     */
    private void logRowRecordClick(String pTitleValue) {
        mTracker.logEvent(mContext, new TrackEvent("press_btn", PAGE_NAME, ROW_RECORD, pTitleValue, System.currentTimeMillis()));
    }

    private void logChartClick() {
        mTracker.logEvent(mContext, new TrackEvent("press_btn", PAGE_NAME, BTN_CHART, "N/A", System.currentTimeMillis()));
    }
}
