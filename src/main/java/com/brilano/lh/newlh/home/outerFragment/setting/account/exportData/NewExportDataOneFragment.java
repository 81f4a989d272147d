/*
 * Takes the user's password as the first step of a data-export flow, re-checks the login through
 * ExportDataViewModel, and on success asks the host activity to open step two. onAttach casts the
 * host to SettingOuterView. onViewCreated finds the widgets, builds the view model, subscribes to
 * its loading and login-status LiveData, then focuses the password field and shows the keyboard.
 * The Next button sends only after the text watcher has seen at least one character and the
 * network check passes. The status integer that comes back decides between navigating on and
 * showing an inline error.
 */
package com.brilano.lh.newlh.home.outerFragment.setting.account.exportData;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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

public class NewExportDataOneFragment extends BasicFragment {
    private View mView;
    private SettingOuterView mCallbackOuter;
    private ExportDataViewModel mExportDataViewModel;

    //widget
    private FrameLayout wLay_Btn_Back;
    private RelativeLayout wLay_Loading_Area;
    private EditText wEdit_Password;
    private TextView wTxt_Error_Msg;
    private TextView wTxt_Btn_Forget_Pwd;
    private Button wBtn_Next;

    //flag
    private boolean mIsCanSend = false;


    /**
     * Only below API 23 does this overload cast the host; on newer platforms it leaves the
     * assignment to onAttach(Context). A host that does not implement SettingOuterView fails with
     * a ClassCastException whose message names AccountView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // API 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                this.mCallbackOuter = (SettingOuterView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Casting at attach time fails fast, so later calls through mCallbackOuter can assume the
        // host is a SettingOuterView.
        try {
            this.mCallbackOuter = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_new_export_data_one, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first, because setViewValue and setViewListener use the widget fields
        // it assigns.
        initView();
        setViewValue();
        setViewListener();
    }

    private void initView() {

        // 初始化 (Widget)
        wLay_Btn_Back = mView.findViewById(R.id.new_export_data_one_lay_btn_back);
        wBtn_Next = mView.findViewById(R.id.new_export_data_one_btn_next);
        wEdit_Password = mView.findViewById(R.id.new_export_data_one_edit_password);
        wLay_Loading_Area = mView.findViewById(R.id. new_export_data_one_loading_progress);
        wTxt_Error_Msg = mView.findViewById(R.id.new_export_data_one_txt_error_msg);
        wTxt_Btn_Forget_Pwd = mView.findViewById(R.id.new_export_data_one_btn_forget_pwd);

        //開始運行 ViewModel
        ExportDataViewModelFactory exportDataViewModelFactory = new ExportDataViewModelFactory(getActivity().getApplication(), new ClinicRepository(), new Apis(mContext));
        // The provider is scoped to this fragment, so the view model outlives configuration
        // changes of this fragment but is a different instance from the one step two builds.
        mExportDataViewModel = new ViewModelProvider(this, exportDataViewModelFactory).get(ExportDataViewModel.class);
        subscriptViewModel();
    }

    private void subscriptViewModel(){
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are registered again on each onViewCreated.
        mExportDataViewModel.getDataLoading().observe(getViewLifecycleOwner(), this::updateLoading);
        mExportDataViewModel.getCheckLoginStatus().observe(getViewLifecycleOwner(), this::handleLoginStatus);
    }

    /**
     * Both null and false hide the overlay; INVISIBLE keeps its layout space.
     */
    private void updateLoading(Boolean LoadEvent) {
        if (LoadEvent != null && LoadEvent) {
            wLay_Loading_Area.setVisibility(View.VISIBLE);
        } else {
            wLay_Loading_Area.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Status 0 opens step two, -1 shows the account-or-password hint, and any other value shows
     * the server-fail hint; a null status is treated as an API failure.
     */
    private void handleLoginStatus(Integer status) {
        if (status != null) {
            int wMsgId = 0;

            switch (status) {
                case 0:
                    mCallbackOuter.jumpToExportDataPageTwo();
                    break; //login cc success

                // Falls through into default on purpose. For -1, wMsgId is already set and default
                // keeps it; for, say, status 5, wMsgId is still 0 and default substitutes
                // server_fail_hint.
                case -1:
                    wMsgId = R.string.account_or_passwd_error_hint;
                default:
                    if (wMsgId == 0) {
                        wMsgId = R.string.server_fail_hint;
                    }

                    showErrorHint(true, getString(wMsgId));
                    break;
            }
        } else {
            showApiError();
        }
    }

    private void setViewListener() {
        wLay_Btn_Back.setOnClickListener(mNormalClickListener);
        wBtn_Next.setOnClickListener(mNormalClickListener);
        wTxt_Btn_Forget_Pwd.setOnClickListener(mNormalClickListener);
        wEdit_Password.addTextChangedListener(mTextWatcher);
    }

    private void setViewValue() {
        wEdit_Password.requestFocus();
        LHTools.LHShowKeyBoard(mContext);
    }

    /**
     * Besides showing the server-fail text, this path also hides the loading overlay itself.
     */
    private void showApiError() {
        wLay_Loading_Area.setVisibility(View.INVISIBLE);
        showErrorHint(true, getString(R.string.server_fail_hint));
    }

    /**
     * With false the text is cleared and the view set to GONE, so it takes no layout space.
     */
    private void showErrorHint(boolean isShowError, String errorTxt) {
        if (isShowError) {
            wTxt_Error_Msg.setText(errorTxt);
            wTxt_Error_Msg.setVisibility(View.VISIBLE);
        } else {
            wTxt_Error_Msg.setText("");
            wTxt_Error_Msg.setVisibility(View.GONE);
        }
    }

    private ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {

            switch (v.getId()) {
                case R.id.new_export_data_one_lay_btn_back:
                    // Pops only the top back-stack entry, returning to the screen before this one.
                    getParentFragmentManager().popBackStack();
                    break;

                case R.id.new_export_data_one_btn_next:
                    // mIsCanSend is kept by mTextWatcher, so a tap with an empty password does
                    // nothing.
                    if (mIsCanSend) {
                        if (LHUtils.networkConnectCheck(mContext)) {
                            // Sends the cached email (default ""), the typed password and the
                            // literal "LH_token"; the answer arrives through getCheckLoginStatus
                            // and handleLoginStatus.
                            mExportDataViewModel.onCheckLoginAgain(CacheTools.getUserInfoEmail(getActivity(), ""), wEdit_Password.getText().toString(), "LH_token");
                        } else {
                            showErrorHint(true, getString(R.string.network_error_hint));
                        }
                    }
                    break;

                case R.id.new_export_data_one_btn_forget_pwd:
                    mCallbackOuter.jumpToForgetPwdPage(false);
                    break;

            }
        }
    };

    //edit text 輸入監聽
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Every edit re-evaluates the field: one or more characters enables sending with the
            // blue background, and an empty field reverts to the light background. Any edit also
            // hides a shown error message.
            if (wEdit_Password.getText().length() >= 1) {
                wBtn_Next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_long_main_blue_btn));
                mIsCanSend = true;

            } else {
                wBtn_Next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_long_main_light_btn));
                mIsCanSend = false;
            }
            showErrorHint(false, "");
        }
    };

}
