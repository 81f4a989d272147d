/*
 * Shows the user's stored test records grouped by period cycle and lets the host activity, cast to
 * MeasureView on attach, open a result page or the register page. onViewCreated runs initView,
 * then setViewValue, then setViewListener; the adapter built in initView must exist before
 * loadRecords fills it and before its click listener is set. loadRecords reads the "periodCycle"
 * and "report" JSON files, fills recordItems with one TestItem per period that has records, and
 * binds it to the RecyclerView. Taps on records go through a 500 ms guard before reaching
 * MeasureView.
 */
package com.brilano.lh.newlh.kernel.measure.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.adapter.ItemClickListener;
import com.brilano.lh.newlh.home.adapter.test.TestInnerItem;
import com.brilano.lh.newlh.home.adapter.test.TestItem;
import com.brilano.lh.newlh.home.adapter.test.TestRecordAdapter;
import com.brilano.lh.newlh.item.CalendarCycleItem;
import com.brilano.lh.newlh.item.ReportItem;
import com.brilano.lh.newlh.kernel.measure.MeasureView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.ViewClick;

import java.util.ArrayList;
import java.util.List;

public class KernelShowRecordFragment extends BasicFragment {

    private View rootView;

    private FrameLayout backButtonLayout;
    private RecyclerView recordRecyclerView;
    private FrameLayout noRegisterArea;
    private Button goToRegisterButton;

    private TestRecordAdapter recordAdapter;
    /**
     * Holds one TestItem per matched period, added in the order the periods are walked, from the
     * end of the period list backwards; cleared on each load.
     */
    private ArrayList recordItems = new ArrayList();

    private MeasureView measureView;



    /**
     * Time of the last accepted record tap; Math.abs below also lets a tap through if the clock
     * has moved backwards.
     */
    private long lastClickTime=0;
    private ItemClickListener itemClickListener=new ItemClickListener() {
        @Override
        public void onItemClick(View view) {

            // Ignore clicks that follow the previous one within 500 ms
            if (Math.abs(System.currentTimeMillis()-lastClickTime)<500){
                return;
            }
            lastClickTime=System.currentTimeMillis();
            // The tag is read as "status,createTime,percent": e.g. "2,12345,0.35" gives status 2,
            // time 12345L and ratio 0.35f; a tag with fewer than three parts throws.
            String text=view.getTag().toString();
            String[] strArry=text.split(",");
            measureView.openOutResultPage(Integer.valueOf(strArry[0]),Long.valueOf(strArry[1]),Float.valueOf(strArry[2]));
        }
    };

    private ViewClick viewClickListener=new ViewClick() {
        @Override
        protected void CustomOnClick(View p1) {
            switch (p1.getId()) {
                case R.id.kernel_show_record_btn_go_to_register:
                    measureView.openRegisterPage();
                    break;
                case R.id.kernel_show_record_lay_btn_back:
                    // Back pops the parent manager's back stack, returning to whatever fragment
                    // was under this one.
                    getParentFragmentManager().popBackStack();
                    break;
            }
        }
    };

    private void loadRecords() {
        try {
            //读取时间表
            String periodStr = LHJsonTools.getJsonObjFromSDFile("periodCycle").toString();
            Gson gson = new Gson();
            List<CalendarCycleItem> periodList = gson.fromJson(periodStr, new TypeToken<List<CalendarCycleItem>>() {
            }.getType());
            // Cleared before the report file is parsed, so a failure below leaves the list empty
            // but the adapter is not re-bound.
            recordItems.clear();

            //读取纪录
            final String recordStr = LHJsonTools.getJsonObjFromSDFile("report").toString();
            List<ReportItem> recordBeans = gson.fromJson(recordStr, new TypeToken<List<ReportItem>>() {
            }.getType());
            // Outer loop walks periods from the last index down; the loop condition stops before
            // index 0.
            for (int i = periodList.size() - 1; i > 0; i--) {
                CalendarCycleItem periodBean = periodList.get(i);
                long startPeriod = periodBean.getPerStartDay();
                long endPeriod = periodBean.getPerEndDay();
                ArrayList<TestInnerItem> tmpTestInnerItems = new ArrayList<TestInnerItem>();
                boolean find = false;
                // Records are walked backwards so remove(j) only shifts entries already visited;
                // each record is removed once matched, so it lands in at most one period.
                for (int j = recordBeans.size() - 1; j >= 0; j--) {
                    ReportItem recordData = recordBeans.get(j);
                    long createTime = recordData.getCreateTime();
                    int status = recordData.getModifyStatus();
                    // getgRatio is parsed as a float for every record, even ones that match no
                    // period, so one unparsable ratio aborts the whole load.
                    float bleedingPercent = Float.valueOf(recordData.getgRatio());
                    // Bounds are inclusive: with a period from 100 to 200, records at 100, 150 and
                    // 200 match, 250 does not unless this is the last-indexed period.
                    if (createTime >= startPeriod && createTime <= endPeriod) {
                        tmpTestInnerItems.add(new TestInnerItem(status, createTime, bleedingPercent));
                        find = true;
                        recordBeans.remove(j);
                    } else if (i == periodList.size() - 1) {
                        // Records after the latest period belong to it as well
                        if (createTime > endPeriod) {
                            tmpTestInnerItems.add(new TestInnerItem(status, createTime, bleedingPercent));
                            find = true;
                            recordBeans.remove(j);
                        }
                    }


                }
                // Periods with no matching record produce no list entry.
                if (find) {
                    TestItem tmpTestItem = new TestItem(startPeriod, tmpTestInnerItems);
                    recordItems.add(tmpTestItem);
                }
            }

            recordAdapter.setData(recordItems);
            recordRecyclerView.setAdapter(recordAdapter);
            recordRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recordRecyclerView.setItemAnimator(new DefaultItemAnimator());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateRegisterAreaVisibility() {
        boolean isNew=mBasicLogicPresenter.isValidText(CacheTools.getUserInfoEmail(mContext,""));
        // The prompt is hidden when isValidText returns true for the cached email.
        if (isNew){
            // INVISIBLE keeps the prompt's layout space while hiding it.
            noRegisterArea.setVisibility(View.INVISIBLE);
        }else{
            noRegisterArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (Build.VERSION.SDK_INT < 23) {
            try {
                measureView = (MeasureView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement AccountView");
            }
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // measureView is required by both click listeners, so a host that is not a MeasureView
            // fails here at attach time rather than on a later tap.
            measureView = (MeasureView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AccountView");
        }
    }

    private void initView() {
        backButtonLayout = (FrameLayout) rootView.findViewById(R.id.kernel_show_record_lay_btn_back);
        recordRecyclerView = (RecyclerView) rootView.findViewById(R.id.kernel_show_record_recycle_view);
        noRegisterArea = (FrameLayout) rootView.findViewById(R.id.kernel_show_record_lay_no_register_area);
        goToRegisterButton = (Button) rootView.findViewById(R.id.kernel_show_record_btn_go_to_register);

        // The adapter is created here with the fragment's context, before setViewValue and
        // setViewListener use it.
        recordAdapter = new TestRecordAdapter(mContext);
    }

    private void setViewListener() {
        backButtonLayout.setOnClickListener(viewClickListener);
        goToRegisterButton.setOnClickListener(viewClickListener);
        recordAdapter.setClickListener(itemClickListener);
    }

    private void setViewValue() {
        loadRecords();
        updateRegisterAreaVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_kernel_show_record, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // setViewValue needs the views and adapter from initView, so this order must stay.
        setViewValue();
        setViewListener();

    }
}
