/*
 * Shows the account settings screen and adapts which actions appear to the cached login identity.
 * onViewCreated runs initView, setViewValue and setViewListener in that order. They bind the
 * widgets, then set texts, visibility and (for an email account) the view model observers, then
 * attach click listeners. Navigation and toasts go to the host activity through the
 * SettingOuterView callback captured in onAttach. Logout and delete confirmation share the one
 * mDialog field. Deleting an email account first requests a verification code for the email stored
 * in ForgetPwdSession, and a success result moves the host to the code-verification page.
 */
package com.brilano.lh.newlh.home.outerFragment.setting.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import account.ForgetPwdSession;
import repository.ClinicRepository;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModelFactory;
import com.brilano.lh.newlh.welcome.WelcomeActivity;
import com.brilano.util.CacheTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;
import com.brilano.util.ViewClick;

import java.util.Date;

public class SettingAccountFragment extends BasicFragment {
    /**
     * Tag for MyLogger output, taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    /**
     * Host activity cast in onAttach; every page jump, toast and the finish of the home page goes
     * through it.
     */
    private SettingOuterView mCallbackOuter;
    /**
     * Holds whichever dialog was built last, logout or delete-check; the click handlers and
     * onDestroy dismiss only this instance.
     */
    private Dialog mDialog;
    private View mView;

    private FrameLayout wLay_Btn_Back, wLay_Btn_DeleteAcc, wLay_Btn_Logout,
            wLay_Btn_Terms, wLay_Btn_Privacy, wLay_Btn_Change_Pwd, wLay_Btn_Export_Data, wLay_Btn_Account_Area;
    private TextView wTxt_Show_Account, wTxt_Show_Export_Code;
    private View wView_Account_Gray_Line;
    private ImageView wImg_Show_Phone_Account;
    private RelativeLayout wLay_Loading_Area;

    /**
     * Created only in setViewValue when the cached value is a valid email; it stays null
     * otherwise, and deleteAccDialog uses that null to pick the deletion path.
     */
    private LoginAndForgetPwdViewModel mLoginAndForgetViewModel;
    /**
     * Session object that carries the account email into the send-code request and receives the
     * returned code.
     */
    private ForgetPwdSession mForgetSingleton;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Below API M this overload also casts the host; the Context overload below does the same
        // cast, so the field is set whichever overload the platform invokes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                mCallbackOuter = (SettingOuterView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement SettingOuterView fails here at attach time, rather
            // than later at the first button click.
            mCallbackOuter = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AccountView");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_setting_account, container, false);
        // Kept in a field because initView looks up every widget from mView rather than from the
        // onViewCreated parameter.
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if no dialog was ever opened; otherwise the last dialog is dismissed so it does not
        // outlive the fragment.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setViewValue and setViewListener both use the widgets and mContext that
        // initView assigns.
        initView();
        setViewValue();
        setViewListener();
    }

    private void initView() {
        // The host activity is used as the context for resources, cache reads, view models and
        // dialogs.
        mContext = getActivity();
        wLay_Btn_Back = mView.findViewById(R.id.home_setting_lay_btn_back);
        wTxt_Show_Account = mView.findViewById(R.id.home_setting_account_show_account);
        wTxt_Show_Export_Code = mView.findViewById(R.id.home_setting_account_txt_show_export_code);
        wLay_Btn_DeleteAcc = mView.findViewById(R.id.home_setting_account_lay_btn_delete_acc);
        wLay_Btn_Logout = mView.findViewById(R.id.home_setting_account_lay_btn_logout);
        wLay_Btn_Terms = mView.findViewById(R.id.home_setting_account_lay_btn_terms);
        wLay_Btn_Privacy = mView.findViewById(R.id.home_setting_account_lay_btn_privacy);
        wLay_Btn_Change_Pwd = mView.findViewById(R.id.home_setting_account_lay_btn_change_pwd);
        wLay_Btn_Export_Data = mView.findViewById(R.id.home_setting_account_lay_btn_export_data);
        wLay_Btn_Account_Area = mView.findViewById(R.id.home_setting_lay_btn_account_show);
        wImg_Show_Phone_Account = mView.findViewById(R.id.home_setting_account_img_show_phone_account);
        wView_Account_Gray_Line = mView.findViewById(R.id.home_setting_account_view_account_gray_line);
        wLay_Loading_Area = mView.findViewById(R.id.home_setting_account_view_account_loading_area);
    }

    private void setViewValue() {
        // An empty default means nothing is cached, which leaves the unregistered defaults below
        // in place.
        String mEmail = CacheTools.getUserInfoEmail(mContext, "");

        // Defaults first: unregistered label, no gray line and only delete-account visible; the
        // branches below reveal more.
        wTxt_Show_Account.setText(mContext.getString(R.string.setting_unregistered));
        wView_Account_Gray_Line.setVisibility(View.INVISIBLE);

        wLay_Btn_Change_Pwd.setVisibility(View.GONE);
        wLay_Btn_Export_Data.setVisibility(View.GONE);
        wLay_Btn_Logout.setVisibility(View.GONE);
        wLay_Btn_DeleteAcc.setVisibility(View.VISIBLE);

        wImg_Show_Phone_Account.setVisibility(View.INVISIBLE);

        if (mBasicLogicPresenter.isValidText(mEmail)) {
            wLay_Btn_Logout.setVisibility(View.VISIBLE);
            if (LHUtils.isValidEmail(mEmail)) {
                wTxt_Show_Account.setText(mEmail);
                wView_Account_Gray_Line.setVisibility(View.VISIBLE);
                wLay_Btn_Change_Pwd.setVisibility(View.VISIBLE);
                wLay_Btn_Export_Data.setVisibility(View.VISIBLE);

                Apis apis = new Apis(mContext);
                ClinicRepository clinicRepository = new ClinicRepository();
                LoginAndForgetPwdViewModelFactory agpModelfactory =
                        new LoginAndForgetPwdViewModelFactory(
                                getActivity().getApplication(), clinicRepository, apis);
                // Scoped to the activity, so this instance is shared with other fragments of the
                // same activity and survives recreation of this fragment.
                mLoginAndForgetViewModel =
                        new ViewModelProvider(getActivity(), agpModelfactory)
                                .get(LoginAndForgetPwdViewModel.class);

                // Observed with the view lifecycle owner so the observer is dropped when the view
                // is destroyed; null or false hides the loading overlay.
                mLoginAndForgetViewModel.getDataLoadingStatus().observe(
                        getViewLifecycleOwner(), isLoading -> {
                            if (isLoading != null && isLoading)
                                wLay_Loading_Area.setVisibility(View.VISIBLE);
                            else
                                wLay_Loading_Area.setVisibility(View.INVISIBLE);
                        });

                mForgetSingleton = ForgetPwdSession.getInstance();
                // Reset is called before setEmail, so the email written here is what the
                // delete-check confirm button later reads back through getEmail.
                mForgetSingleton.reset();
                mForgetSingleton.setEmail(mEmail);

                mLoginAndForgetViewModel.getSendCodeItem().observe(getViewLifecycleOwner(),
                        sendCodeInfo -> {
                            if (sendCodeInfo != null) {
                                // Result code 0 stores the returned data as the verification code
                                // and asks the host to open the verify page. Codes -5, -3 and -1
                                // show the wait hint, and any other code shows the server-failure
                                // hint.
                                if (sendCodeInfo.getCode() == 0) {
                                    mForgetSingleton.setCode(sendCodeInfo.getData());
                                    mCallbackOuter.jumpToVerifyCodeForgettingPage();
                                } else if (sendCodeInfo.getCode() == -5 || sendCodeInfo.getCode() == -3 || sendCodeInfo.getCode() == -1) {
                                    mCallbackOuter.callToast(getString(R.string.wait_two_min_hint), false);
                                } else {
                                    mCallbackOuter.callToast(getString(R.string.server_fail_hint), false);
                                }
                                // Cleared after each handled result because the activity-scoped
                                // view model outlives this view, and a value left in place would
                                // reach the next observer and repeat the jump or toast.
                                mLoginAndForgetViewModel.clearSendCodeItem();
                            }
                        });
            } else {
                wTxt_Show_Account.setText(getString(R.string.setting_other_login_id));
                wImg_Show_Phone_Account.setVisibility(View.VISIBLE);
            }
        }

        // Both a non-empty code and a non-zero time are required; a saved code with time 0 keeps
        // the line hidden.
        String sExportCode = CacheTools.getLastExportCode(mContext, "");
        long lExportTime = CacheTools.getLastExportTime(mContext, 0);
        if (!sExportCode.equals("") && lExportTime != 0) {
            String s1;
            Date exTime = new java.util.Date(lExportTime);
            wTxt_Show_Export_Code.setVisibility(View.VISIBLE);
            // Label, then the code wrapped in underline and bold markup, then the export date,
            // time and export label in parentheses, rendered through setTextViewFromHtml.
            s1 = mContext.getString(R.string.new_setting_account_file_password) +
                    "<u><b>" + sExportCode + "</b></u>    (" +
                    LHUtils.sGetDefaultDateShort(mContext, exTime) +
                    " " + LHUtils.sGetDefaultTime(mContext, exTime) +
                    " " + mContext.getString(R.string.new_export_data_btn_export) + ")";
            setTextViewFromHtml(wTxt_Show_Export_Code, s1);
        } else {
            wTxt_Show_Export_Code.setVisibility(View.GONE);
        }
    }

    private final ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            // One listener serves every main-screen button and dispatches on the clicked view id.
            switch (v.getId()) {
                case R.id.home_setting_lay_btn_back:
                    getParentFragmentManager().popBackStack();
                    break;
                case R.id.home_setting_lay_btn_account_show:
                    // Reached only for a non-email login id, because setViewListener registers the
                    // account area only in that case; the dialog shows the cached id.
                    String s = CacheTools.getUserInfoEmail(mContext, "");
                    openConfirmDialog(getString(R.string.setting_other_login_id), s);
                    MyLogger.d(TAG, s);
                    break;
                case R.id.home_setting_account_lay_btn_delete_acc:
                    deleteAccDialog();
                    break;
                case R.id.home_setting_account_lay_btn_logout:
                    logoutDialog();
                    break;
                case R.id.home_setting_account_lay_btn_change_pwd:
                    mCallbackOuter.jumpToChangePwdOne();
                    break;
                case R.id.home_setting_account_lay_btn_export_data:
                    mCallbackOuter.jumpToExportDataPageOne();
                    break;
                case R.id.home_setting_account_lay_btn_terms:
                    // Terms and privacy pages open only with a network connection; true selects
                    // terms and false selects privacy.
                    if (LHUtils.networkConnectCheck(mContext))
                        mCallbackOuter.jumpToSettingAccountTermsOrPrivacyPage(true);
                    else
                        mCallbackOuter.callToast(getString(R.string.network_error_hint), true);
                    break;
                case R.id.home_setting_account_lay_btn_privacy:
                    if (LHUtils.networkConnectCheck(mContext))
                        mCallbackOuter.jumpToSettingAccountTermsOrPrivacyPage(false);
                    else
                        mCallbackOuter.callToast(getString(R.string.network_error_hint), true);
                    break;
            }
        }
    };

    private final ViewClick mDialogClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.custom_dialog_logout_txt_btn_logout:
                    // Logout runs first, then WelcomeActivity is started before the host finishes
                    // the home page, so the app still has an activity to show.
                    LHTools.LHLogoutFunction(mContext);
                    Intent intent = new Intent();
                    intent.setClass(mContext, WelcomeActivity.class);
                    startActivity(intent);

                    mCallbackOuter.finishHomePage();
                    break;
                case R.id.custom_dialog_logout_btn_logout_cancel:
                    // Cancel closes the dialog only; no state has changed at this point.
                    mDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Each call builds a new dialog and replaces mDialog, so only this one is dismissed later.
     */
    private void logoutDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_logout_dialog);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView btnLogout = mDialog.findViewById(R.id.custom_dialog_logout_txt_btn_logout);
        Button btnCancel = mDialog.findViewById(R.id.custom_dialog_logout_btn_logout_cancel);

        btnLogout.setOnClickListener(mDialogClickListener);
        btnCancel.setOnClickListener(mDialogClickListener);

        mDialog.show();
    }

    private final ViewClick mDeleteAccCheckDialogClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.custom_dialog_delete_acc_check_txt_btn:
                    // A tap arriving after the dialog has closed is ignored, so the code request
                    // is not sent twice.
                    if (!mDialog.isShowing())
                        return;
                    //有網路連接才允許刪除
                    if (LHUtils.networkConnectCheck(mContext)) {
                        // The dialog closes before the request. The outcome arrives asynchronously
                        // through the getSendCodeItem observer set up in setViewValue.
                        mDialog.dismiss();
                        // Sends the code to the session email in forgetting_rights mode, with the
                        // device language code.
                        mLoginAndForgetViewModel.onSendVerifyCode(
                                mForgetSingleton.getEmail(),
                                Apis.mail_verification_mode.forgetting_rights,
                                LHUtils.getLangCode());
                    } else {
                        mCallbackOuter.callToast(
                                getString(R.string.network_error_hint), true);
                    }
                    break;
                case R.id.custom_dialog_delete_acc_check_btn_cancel:
                    if (!mDialog.isShowing())
                        return;
                    mDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Confirmation step for email accounts; its listener relies on mLoginAndForgetViewModel and
     * mForgetSingleton, which exist only on the email branch.
     */
    private void deleteAccCheckDialog() {
        mDialog = new Dialog(mContext, R.style.PauseDialog);
        mDialog.setContentView(R.layout.custom_delete_acc_check_dialog);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView btnConfirm = mDialog.findViewById(R.id.custom_dialog_delete_acc_check_txt_btn);
        Button btnCancel = mDialog.findViewById(R.id.custom_dialog_delete_acc_check_btn_cancel);

        btnConfirm.setOnClickListener(mDeleteAccCheckDialogClickListener);
        btnCancel.setOnClickListener(mDeleteAccCheckDialogClickListener);

        mDialog.show();
    }

    private void deleteAccDialog() {
        // The view model exists only for email accounts. Those accounts confirm here and then
        // verify by code, while other ids go straight to the host's commit dialog.
        if (mLoginAndForgetViewModel != null) {
            deleteAccCheckDialog();
        } else {
            mCallbackOuter.deleteAccCommitDialog();
        }
    }

    private void setViewListener() {
        wLay_Btn_Back.setOnClickListener(mNormalClickListener);
        wLay_Btn_DeleteAcc.setOnClickListener(mNormalClickListener);
        wLay_Btn_Logout.setOnClickListener(mNormalClickListener);
        wLay_Btn_Terms.setOnClickListener(mNormalClickListener);
        wLay_Btn_Privacy.setOnClickListener(mNormalClickListener);
        wLay_Btn_Change_Pwd.setOnClickListener(mNormalClickListener);
        wLay_Btn_Export_Data.setOnClickListener(mNormalClickListener);

        // Reads the same cache key as setViewValue, so listener registration matches what was
        // shown.
        String readData = CacheTools.getUserInfoEmail(mContext, "");

        // The account area is clickable only for a non-empty, non-email id, the same case that
        // shows the phone icon.
        if (mBasicLogicPresenter.isValidText(readData)) {
            if (!LHUtils.isValidEmail(readData))
                wLay_Btn_Account_Area.setOnClickListener(mNormalClickListener);
        }
    }

    /**
     * Refreshes the export line from a code passed in by the caller while still taking the time
     * from the cache; it needs initView to have run, since it uses wTxt_Show_Export_Code and
     * mContext.
     */
    public void showExportCodeArea(String sExportCode) {
        long lExportTime = CacheTools.getLastExportTime(mContext, 0);
        Date exTime = new java.util.Date(lExportTime);
        // Shown without the empty-code and zero-time checks that setViewValue applies.
        wTxt_Show_Export_Code.setVisibility(View.VISIBLE);
        String s1 = mContext.getString(R.string.new_setting_account_file_password) +
                "<u><b>" + sExportCode + "</b></u>    (" +
                LHUtils.sGetDefaultDateShort(mContext, exTime) +
                " " + LHUtils.sGetDefaultTime(mContext, exTime) +
                " " + mContext.getString(R.string.new_export_data_btn_export) + ")";
        setTextViewFromHtml(wTxt_Show_Export_Code, s1);
    }
}
