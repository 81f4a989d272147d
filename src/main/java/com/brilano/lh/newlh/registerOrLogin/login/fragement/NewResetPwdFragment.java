/*
 * Lets the user set a new password after a forgot-password step and then routes them on, depending
 * on whether they arrived from the login flow or from system settings. The send button is enabled
 * by any non-empty input; tapping it passes the email from the shared ForgetPwdSession and the
 * typed password to the view model. Results come back through LiveData observers. From login, a
 * reset success starts a login, and a login success starts a user-info fetch that ends in an
 * AccountView callback. From settings, success shows a toast through SettingOuterView and pops the
 * back stack or moves to the export page.
 */
package com.brilano.lh.newlh.registerOrLogin.login.fragement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import account.AccountView;
import account.ForgetPwdSession;
import repository.ClinicRepository;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModelFactory;
import com.brilano.util.CacheTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

public class NewResetPwdFragment extends BasicFragment {
    private View rootView;

    //fragment傳值相關
    private ForgetPwdSession accountManager; //帳號資料保存器
    /**
     * Read from the "FromLogin" argument in onAttach; it also decides which host callback,
     * accountCallback or settingView, gets assigned.
     */
    private boolean fromLogin = false; //從哪個頁面進入的，預設false代表從系統設定頁進入
    /**
     * Read from "ForgetType"; getInt gives 0 when the key is absent, and then neither settings
     * branch below matches.
     */
    private int forgetType = 0; //從系統設定進入時：1為修改密碼，2為資料匯出

    //按鈕
    private Button sendButton;
    private FrameLayout cancelLayout; //取消(叉叉)

    //欄位
    private EditText passwordEdit; //密碼

    private RelativeLayout loadingLayout;
    private TextView errorText;

    private LinearLayout headerLayout;

    //標記是否可以送出
    private boolean canSubmit = false;

    //view模型
    private LoginAndForgetPwdViewModel viewModel;

    //確認放棄對話窗
    private Dialog giveUpDialog;

    //call back
    private AccountView accountCallback;
    private SettingOuterView settingView;

    //監聽事件
    private ViewClick onClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            // Only the send button and the cancel (X) layout are wired to this listener, in
            // setViewListener.
            switch (v.getId()) {
                case R.id.new_reset_pwd_btn_send:
                    // canSubmit is kept in step with the field by passwordWatcher, so an empty
                    // field makes a tap here do nothing.
                    if (canSubmit) {
                        // Checking the network first gives an immediate local hint instead of a
                        // server-failure message from the view model.
                        if (LHUtils.networkConnectCheck(mContext)) {
                            showErrorHint(false, "");//清除hint
                            // The email comes from the session filled earlier in the flow; the
                            // result arrives asynchronously in handleResetPasswordResult.
                            viewModel.onResetPassword(accountManager.getEmail(), passwordEdit.getText().toString());
                        } else {
                            showErrorHint(true, getString(R.string.network_error_hint));
                        }

                    }

                    break;
                case R.id.new_reset_pwd_lay_btn_cancel:
                    showGiveUpDialog(); //顯示放棄對話窗
                    break;
            }
        }
    };

    //監聽事件
    private ViewClick giveUpClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                //放棄
                case R.id.custom_dialog_reset_pwd_giveup_txt_btn_giveup:
                    // Dismissing before popping keeps the dialog from staying on screen over the
                    // next fragment.
                    giveUpDialog.dismiss();
                    if (fromLogin) {
                        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null name,
                        // the whole back stack is popped.
                        getParentFragmentManager().popBackStack(null, 1);
                    } else {
                        // The inclusive pop also removes the named entry, so the user returns to
                        // the page below the change-password or export-data step.
                        if (forgetType == 1) {
                            //回到系統設定至帳號設定頁
                            getParentFragmentManager().popBackStack("Home_Setting_Account_Change_Pwd_One_Fragment_Tag", 1);
                        } else if (forgetType == 2) {
                            //回到系統設定至資料輸出頁
                            getParentFragmentManager().popBackStack("Home_Setting_Account_Export_Data_One_Fragment_Tag", 1);
                        }
                    }
                    break;
                case R.id.custom_dialog_reset_pwd_giveup_btn_logout_continue:
                    giveUpDialog.dismiss(); //繼續輸入 dismiss dialog
                    break;
                default:
                    break;
            }
        }
    };

    //密碼監聽事件
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any length of 1 or more counts as submittable; password rules are checked by the
            // server, which reports -998 when they fail.
            if (passwordEdit.getText().length() >= 1) {
                sendButton.setBackground(ContextCompat.getDrawable(mContext,R.drawable.custom_main_long_main_blue_btn));
                canSubmit = true;
            } else {
                sendButton.setBackground(ContextCompat.getDrawable(mContext,R.drawable.custom_main_long_main_light_btn));
                canSubmit = false;
            }
            // Every edit clears the previous error so a stale message does not stay next to new
            // input.
            showErrorHint(false,""); //清除hint
        }
    };

    //顯示放棄對話窗
    private void showGiveUpDialog() {

        // Returning while a dialog is showing stops repeated taps or back presses from stacking a
        // second dialog; otherwise a fresh dialog is built each time.
        if (giveUpDialog != null) {
            if (giveUpDialog.isShowing()) {
                return;
            }
        }
        giveUpDialog = new Dialog(mContext, R.style.PauseDialog);
        giveUpDialog.setContentView(R.layout.custom_reset_pwd_giveup_dialog);

        giveUpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txt_btn_giveup = (TextView) giveUpDialog.findViewById(R.id.custom_dialog_reset_pwd_giveup_txt_btn_giveup);
        Button btn_logout_continue = (Button) giveUpDialog.findViewById(R.id.custom_dialog_reset_pwd_giveup_btn_logout_continue);

        txt_btn_giveup.setOnClickListener(giveUpClickListener);
        btn_logout_continue.setOnClickListener(giveUpClickListener);

        giveUpDialog.show();
    }

    //呼叫api錯誤
    private void showApiError() {
        loadingLayout.setVisibility(View.INVISIBLE);
        showErrorHint(true, getString(R.string.server_fail_hint));
    }

    //顯示錯誤訊息
    private void showErrorHint(boolean show, String text) {

        if (show) {
            errorText.setText(text);
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setText("");
            errorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and above this body is skipped, so the arguments are read and the host is cast
        // only in onAttach(Context).
        if (Build.VERSION.SDK_INT < 23) {
            try {
                // getArguments() must be non-null here; the fragment has to be created with a
                // Bundle holding these keys.
                fromLogin = getArguments().getBoolean("FromLogin");
                forgetType = getArguments().getInt("ForgetType");

                if (fromLogin) {
                    accountCallback = (AccountView) activity;
                } else {
                    settingView = (SettingOuterView) activity;
                }

            } catch (ClassCastException e) {
                // The cast failure is rethrown with the host named. The message mentions
                // AccountView even when the failed cast was to SettingOuterView.
                throw new ClassCastException(activity.toString()
                        + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Same work as the Activity overload, done here for every API level.
            fromLogin = getArguments().getBoolean("FromLogin");
            forgetType = getArguments().getInt("ForgetType");

            if (fromLogin) {
                accountCallback = (AccountView) context;
            }else{
                settingView = (SettingOuterView) context;
            }

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AccountView");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_reset_pwd, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(); //初始化標籤
        setViewValue(); //設置view內容

        setViewListener();
    }

    @Override
    public void onDestroyView() {
        // A dialog still showing after the view is torn down would outlive the fragment view it
        // was opened for.
        if (giveUpDialog != null && giveUpDialog.isShowing()) {
            giveUpDialog.dismiss();
        }
        super.onDestroyView();
    }

    public void handleBackKey(int keyCode, KeyEvent event) {
        // Other key codes are ignored; only back opens the give-up dialog rather than leaving at
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showGiveUpDialog(); //顯示放棄對話窗
        }
    }

    //view初始化
    private void initView() {
        // The shared session holds the email entered on earlier screens; this fragment reads it
        // and clears it only on the settings path.
        accountManager = ForgetPwdSession.getInstance();

        //按鈕
        cancelLayout = (FrameLayout) rootView.findViewById(R.id.new_reset_pwd_lay_btn_cancel);
        sendButton = (Button) rootView.findViewById(R.id.new_reset_pwd_btn_send);

        //欄位
        passwordEdit = (EditText) rootView.findViewById(R.id.new_reset_pwd_edit_password);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.new_reset_pwd_loading_progress);

        errorText = (TextView) rootView.findViewById(R.id.new_reset_pwd_txt_error_msg);

        headerLayout = (LinearLayout) rootView.findViewById(R.id.new_reset_pwd_header);
        //建立view模型
        LoginAndForgetPwdViewModelFactory factory = new LoginAndForgetPwdViewModelFactory(this.getActivity().getApplication(), new ClinicRepository(), new Apis(mContext));
        // The view model is scoped to this fragment, so it survives configuration changes of this
        // screen and its LiveData keeps the last status.
        viewModel = new ViewModelProvider(this, factory).get(LoginAndForgetPwdViewModel.class);

        //訂閱view模型
        subscriptViewModel();

    }

    //設置view內容
    private void setViewValue() {

        // The header keeps its layout background in the login flow and turns white only when
        // opened from settings.
        if (!fromLogin) {
            //從系統設定進來，將header背景設為白色
            headerLayout.setBackgroundColor(mContext.getResources().getColor(R.color.White));
        }

        //開啟鍵盤
        passwordEdit.requestFocus();
        LHTools.LHShowKeyBoard(mContext);

    }

    private void setViewListener() {
        //按鈕
        cancelLayout.setOnClickListener(onClickListener);
        sendButton.setOnClickListener(onClickListener);

        passwordEdit.addTextChangedListener(passwordWatcher);
    }


    //訂閱view模型
    private void subscriptViewModel() {
        //data loading 狀態觀察
        viewModel.getDataLoadingStatus().observe(getViewLifecycleOwner(), isLoading -> {
            setLoadingVisible(isLoading); //是否顯示loading
        });

        //重設密碼執行狀態觀察
        viewModel.getResetPasswordStatus().observe(getViewLifecycleOwner(), forgetPwdStatus -> {
            handleResetPasswordResult(forgetPwdStatus);
        });

        //監聽系統登入狀態觀察
        viewModel.getCommonLoginStatus().observe(getViewLifecycleOwner(), loginStatus -> {
            handleLoginResult(loginStatus); //處理登入執行結果
        });

        //獲取登入後的user資料
        viewModel.getGetUserInfoStatus().observe(getViewLifecycleOwner(), getUserInfoStatus -> {
            handleUserInfoResult(getUserInfoStatus); //user info執行狀況
        });
    }

    //設置是否顯示loading
    private void setLoadingVisible(Boolean isLoading) {
        // A null value is treated as not loading; INVISIBLE keeps the layout's space so the screen
        // does not shift.
        if (isLoading != null && isLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.INVISIBLE);
        }

    }


    //更改密碼執行狀態觀察
    private void handleResetPasswordResult(Integer status) {
        // A null reset status is ignored, unlike login and user-info results, where null shows the
        // API error.
        if (status == null) {
            return;
        }

        //設定錯誤訊息
        String errorMsg = "";

        // Example: status -998 skips the success branch, sets passwd_limit_hint and falls through
        // to showErrorHint(true, ...); status 5 would show server_fail_hint.
        switch (status) {
            case 0: //成功
                //如果是從登入進來，就直接登入
                if (fromLogin) {
                    // Logs in with the password just set, reusing the field's text; the session
                    // email is still needed, so the session is not cleared on this path.
                    viewModel.onLoginSystem(accountManager.getEmail(), passwordEdit.getText().toString(), "LH_token");
                } else {
                    if (forgetType == 1) { //修改登入密碼
                        settingView.callToast(getString(R.string.setting_account_update_success), true); //更新密碼成功
                        getParentFragmentManager().popBackStack("Home_Setting_Account_Change_Pwd_One_Fragment_Tag", 1);
                    } else if (forgetType == 2) { //資料匯出密碼更新
                        settingView.callToast(getString(R.string.setting_account_update_success), true); //更新密碼成功
                        settingView.jumpToExportDataPageTwo(); //跳到資料匯出第二頁
                    }
                    // Cleared only after a settings-path success, once the email is no longer
                    // needed.
                    ForgetPwdSession.getInstance().reset(); //清除資料
                }

                return;
            case -998: //密碼不符限制
                errorMsg = getString(R.string.passwd_limit_hint);
                break;
            default: //其他為伺服器失敗
                errorMsg = getString(R.string.server_fail_hint);
                break;
        }

        showErrorHint(true, errorMsg);

        return;

    }

    //登入結果
    private void handleLoginResult(Integer status) {
        // A null login status also hides the loading layout through showApiError, since the
        // request ended without a usable result.
        if (status == null) {
            showApiError();
            return;
        }

        //設定錯誤訊息
        String errorMsg = "";

        // 0 chains on to the user-info fetch, -1 means wrong account or password, and any other
        // code is treated as a server failure.
        switch (status) {
            case 0: //成功
                // The keyboard is hidden before the next request, which, on success, ends by
                // leaving this screen through the host callback.
                LHTools.LHHidingKeyBoard(mContext); //隱藏鍵盤
                //取得使用者資料
                viewModel.onGetUserInformation(accountManager.getEmail(), CacheTools.getAccessToken(mContext, ""));
                return;
            case -1: //帳號或密碼錯誤
                errorMsg = getString(R.string.account_or_passwd_error_hint);
                break;
            default: //其他為伺服器失敗
                errorMsg = getString(R.string.server_fail_hint);
                break;
        }

        showErrorHint(true, errorMsg);

        return;
    }

    //取得user info
    private void handleUserInfoResult(Integer status) {
        // In this fragment, login, and the user-info fetch that follows it, starts only on the
        // fromLogin path, which is also when accountCallback is assigned.
        if (status == null) {
            showApiError();
            return;
        }

        String errorMsg = "";

        // 0 leads to the login-done page and -998 to the welcome page; both hand control to the
        // host activity and return without an error hint.
        switch (status) {
            case 0:
                accountCallback.showLoginDonePage();
                return;
            case -998:
                accountCallback.goToWelcome();
                return;
            default: //失敗
                errorMsg = getString(R.string.server_fail_hint);
                break;
        }

        showErrorHint(true, errorMsg);
        return;
    }
}
