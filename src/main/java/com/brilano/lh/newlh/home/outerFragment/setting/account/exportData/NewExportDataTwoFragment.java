/*
 * Second step of the export flow: starts the export request, hands the result to the host activity
 * and closes both steps. Attach and view setup match step one, but it subscribes to loading and
 * export-status LiveData and hides the keyboard instead of showing it. Export sends the cached
 * email, access token and language code to ExportDataViewModel. The ApiResponse that comes back
 * goes to SettingOuterView.exportDataFinish, and both that path and Cancel pop the back stack up
 * to and including the entry tagged for step one.
 */
package com.brilano.lh.newlh.home.outerFragment.setting.account.exportData;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.exportData.ExportDataViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.exportData.ExportDataViewModelFactory;
import com.brilano.util.CacheTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import repository.ClinicRepository;
import response.ApiResponse;

public class NewExportDataTwoFragment extends BasicFragment {
    private View mView;
    private SettingOuterView mCallbackOuter;
    private ExportDataViewModel mExportDataViewModel;

    //widget
    private Button wBtn_Export;
    private FrameLayout wLay_Btn_Cancel;
    private RelativeLayout wLay_Loading_Area;

    /**
     * Below API 23 the host is cast here; a host that is not a SettingOuterView fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // API 23
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            try{
                this.mCallbackOuter = (SettingOuterView) activity;
            }catch (ClassCastException e){
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try{
            this.mCallbackOuter = (SettingOuterView) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_new_export_data_two, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView runs first because the other two methods use the widget fields it assigns.
        initView();
        setViewValue();
        setViewListener();
    }

    private void initView() {

        // 初始化 (Widget)
        wLay_Btn_Cancel = mView.findViewById(R.id.new_export_data_two_lay_btn_cancel);
        wBtn_Export = mView.findViewById(R.id.new_export_data_two_btn_export);
        wLay_Loading_Area = mView.findViewById(R.id.new_export_data_two_loading_progress);

        //開始運行 ViewModel
        ExportDataViewModelFactory exportDataViewModelFactory = new ExportDataViewModelFactory(getActivity().getApplication() , new ClinicRepository(), new Apis(mContext));
        // Scoped to this fragment, so this is a separate view model from step one's and holds none
        // of its state.
        mExportDataViewModel = new ViewModelProvider(this, exportDataViewModelFactory).get(ExportDataViewModel.class);
        subscriptViewModel();
    }

    private void subscriptViewModel(){
        // Observers are bound to the view lifecycle and are dropped when the view is destroyed.
        mExportDataViewModel.getDataLoading().observe(getViewLifecycleOwner(), this::updateLoading);
        mExportDataViewModel.getExportDataStatusItem().observe(getViewLifecycleOwner(), this::handleExportStatus);
    }

    private void updateLoading(Boolean LoadEvent){
        if(LoadEvent != null && LoadEvent){
            wLay_Loading_Area.setVisibility(View.VISIBLE);
        }else{
            wLay_Loading_Area.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Code 0 reports success with the response data; any other code reports failure with the
     * server-fail text. A null result calls no callback but still pops the flow.
     */
    private void handleExportStatus(ApiResponse result){
        if(result != null){
            if(result.getCode() == 0){
                mCallbackOuter.exportDataFinish(true, result.getData());
            }else{
                mCallbackOuter.exportDataFinish(false, getString(R.string.server_fail_hint));
            }
        }
        // POP_BACK_STACK_INCLUSIVE removes the entry tagged for step one and everything above it,
        // so both export screens close together.
        getParentFragmentManager().popBackStack("Home_Setting_Account_Export_Data_One_Fragment_Tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void setViewListener(){
        wLay_Btn_Cancel.setOnClickListener(mNormalClickListener);
        wBtn_Export.setOnClickListener(mNormalClickListener);
    }

    private void setViewValue(){
        // Hides the keyboard that step one opened for password entry.
        LHTools.LHHidingKeyBoard(mContext);
    }

    private ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {

            switch (v.getId()){
                case R.id.new_export_data_two_lay_btn_cancel:
                    // Cancel unwinds the flow the same way a finished export does, but without
                    // calling exportDataFinish.
                    getParentFragmentManager().popBackStack("Home_Setting_Account_Export_Data_One_Fragment_Tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;

                case R.id.new_export_data_two_btn_export:
                    // When offline, the message goes to the host as a toast, since this screen has
                    // no inline error text.
                    if(LHUtils.networkConnectCheck(mContext)){
                        // Cached email and access token both fall back to ""; the result arrives
                        // through getExportDataStatusItem and handleExportStatus.
                        mExportDataViewModel.onExportData(CacheTools.getUserInfoEmail(getActivity(), ""), CacheTools.getAccessToken(getActivity(), ""), LHUtils.getLangCode());
                    }else{
                        mCallbackOuter.callToast(getString(R.string.network_error_hint), true);
                    }
                    break;

            }
        }
    };

}
