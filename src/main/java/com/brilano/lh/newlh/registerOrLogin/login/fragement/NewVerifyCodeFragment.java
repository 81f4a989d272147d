/*
 * Shows six single-character boxes for an emailed verification code and checks the typed code
 * against the one held by the ForgetPwdSession singleton. Only one box is enabled at a time. Each
 * filled box moves input to the next, and the delete key moves it back. Six filled boxes trigger
 * the check. A match routes to the host through AccountView when the "FromLogin" argument is true,
 * or otherwise through SettingOuterView according to "ForgetType". The resend link asks the view
 * model for a new code, and the observed reply replaces the stored code and restores the attempt
 * count.
 */
package com.brilano.lh.newlh.registerOrLogin.login.fragement;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import account.AccountView;
import account.ForgetPwdSession;

import com.brilano.config.api.CallAPI;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModelFactory;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import repository.ClinicRepository;

public class NewVerifyCodeFragment extends BasicFragment {
    private View rootView;
    private FrameLayout backButton;
    private EditText codeOne, codeTwo, codeThree, codeFour, codeFive, codeSix;
    private TextView sendMsgText, errorHintText, tryAgainText;
    private LinearLayout headerLayout;
    private RelativeLayout loadingLayout;

    private CallAPI callApi = new CallAPI();
    private LoginAndForgetPwdViewModel viewModel;
    private AccountView verifyCallback;
    private SettingOuterView settingView;
    private ForgetPwdSession verifyCodeManager;
    /**
     * Attempts left before a complete entry is refused as timed out; setViewValue sets it to 3 and
     * each successful resend resets it to 3.
     */
    private int resendCount = 0;
    /**
     * Time in milliseconds of the last resend request; starting at 0 lets the first resend tap
     * through at once.
     */
    private long lastSendTime = 0;
    /**
     * Read from the "FromLogin" argument in onAttach; it picks which host interface gets callbacks
     * and whether the header is repainted.
     */
    private boolean fromLogin = false;
    /**
     * Read from "ForgetType"; when absent it stays 0, the Bundle default, so a match on the
     * settings path does nothing.
     */
    private int forgetType = 0;

    // 點擊監聽
    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            // Popping with flag 1 (inclusive) removes the back stack entry named by the tag as
            // well as everything above it.
            switch (v.getId()) {
                case R.id.new_verify_code_lay_btn_back:
                    getParentFragmentManager().popBackStack("New_Verify_Code_Fragment_Tag", 1);
                    break;
                case R.id.new_verify_code_txt_btn_try_again:
                    if (LHUtils.networkConnectCheck(mContext)) {
                        // 120000 ms is two minutes. The time is stored before the request is sent,
                        // so a request that fails still starts the wait.
                        if (System.currentTimeMillis() - lastSendTime > 120000) {
                            lastSendTime = System.currentTimeMillis();
                            // Only ForgetType 3 uses the forgetting_rights mode; every other type,
                            // including the login path, asks for a reset_pw code.
                            if (forgetType == 3) {
                                viewModel.onSendVerifyCode(verifyCodeManager.getEmail(), Apis.mail_verification_mode.forgetting_rights, LHUtils.getLangCode());
                            } else {
                                viewModel.onSendVerifyCode(verifyCodeManager.getEmail(), Apis.mail_verification_mode.reset_pw, LHUtils.getLangCode());
                            }
                        } else {
                            showErrorHint(true, getString(R.string.wait_two_min_hint));
                        }
                    } else {
                        showErrorHint(true, getString(R.string.network_error_hint));
                    }
                    break;
            }
        }
    }; // End of View Listener

    // 驗證碼輸入監聽
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Finds the longest filled prefix of boxes and moves to the box after it. For example,
            // boxes one to three filled gives step 4, and all six filled gives step 7, which runs
            // the check. Because only one box is enabled at a time, filled boxes form a prefix.
            if (!codeOne.getText().toString().equals("") && !codeTwo.getText().toString().equals("") &&
                    !codeThree.getText().toString().equals("") && !codeFour.getText().toString().equals("") &&
                    !codeFive.getText().toString().equals("") && !codeSix.getText().toString().equals(""))
                setInputStep(7);
            else if (!codeOne.getText().toString().equals("") && !codeTwo.getText().toString().equals("") &&
                    !codeThree.getText().toString().equals("") && !codeFour.getText().toString().equals("") &&
                    !codeFive.getText().toString().equals(""))
                setInputStep(6);
            else if (!codeOne.getText().toString().equals("") && !codeTwo.getText().toString().equals("") &&
                    !codeThree.getText().toString().equals("") && !codeFour.getText().toString().equals(""))
                setInputStep(5);
            else if (!codeOne.getText().toString().equals("") && !codeTwo.getText().toString().equals("") &&
                    !codeThree.getText().toString().equals(""))
                setInputStep(4);
            else if (!codeOne.getText().toString().equals("") && !codeTwo.getText().toString().equals(""))
                setInputStep(3);
            else if (!codeOne.getText().toString().equals("")) {
                // Typing the first digit again after a wrong or expired code hides the old error
                // message.
                showErrorHint(false, "");
                setInputStep(2);
            } else
                return;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }; // End of Edit Text Change Listener

    // 判斷案鍵監聽進行退格判斷
    public void handleKeyEvent(int keyCode, KeyEvent event) {
        // The enabled box is the empty one waiting for input, so delete clears the box before it
        // and steps back. For example, with box four enabled, box three is cleared, step 3
        // re-enables it, and box four is disabled. With only box one enabled, nothing changes.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (codeSix.isEnabled()) {
                codeFive.setText("");
                setInputStep(5);
                codeSix.setEnabled(false);
            } else if (codeFive.isEnabled()) {
                codeFour.setText("");
                setInputStep(4);
                codeFive.setEnabled(false);
            } else if (codeFour.isEnabled()) {
                codeThree.setText("");
                setInputStep(3);
                codeFour.setEnabled(false);
            } else if (codeThree.isEnabled()) {
                codeTwo.setText("");
                setInputStep(2);
                codeThree.setEnabled(false);
            } else if (codeTwo.isEnabled()) {
                codeOne.setText("");
                setInputStep(1);
                codeTwo.setEnabled(false);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves the whole verification screen, the same as the back button.
            getParentFragmentManager().popBackStack("New_Verify_Code_Fragment_Tag", 1);
        }
    }

    // 清空驗證碼
    public void clearCodes() {
        // Each setText fires codeWatcher; with box one empty the watcher returns early, so only
        // the final setInputStep(1) moves focus.
        codeOne.setText("");
        codeTwo.setText("");
        codeThree.setText("");
        codeFour.setText("");
        codeFive.setText("");
        codeSix.setText("");
        setInputStep(1);
    }

    // 設定輸入進度
    public void setInputStep(int step) {
        // Each step enables and focuses its box and disables the previous one. This keeps one
        // editable box and makes a typed digit land in the next position.
        switch (step) {
            case 1:
                codeOne.setEnabled(true);
                codeOne.requestFocus();
                // Only the first step opens the soft keyboard; later steps keep it open by moving
                // focus between boxes.
                final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(codeOne, InputMethodManager.SHOW_IMPLICIT);
                break;
            case 2:
                codeTwo.setEnabled(true);
                codeTwo.requestFocus();
                codeOne.setEnabled(false);
                break;
            case 3:
                codeThree.setEnabled(true);
                codeThree.requestFocus();
                codeTwo.setEnabled(false);
                break;
            case 4:
                codeFour.setEnabled(true);
                codeFour.requestFocus();
                codeThree.setEnabled(false);
                break;
            case 5:
                codeFive.setEnabled(true);
                codeFive.requestFocus();
                codeFour.setEnabled(false);
                break;
            case 6:
                codeSix.setEnabled(true);
                codeSix.requestFocus();
                codeFive.setEnabled(false);
                break;
            case 7:
                // Disabling the last box stops more typing while the entered code is checked.
                codeSix.clearFocus();
                codeSix.setEnabled(false);

                // With three attempts, three wrong entries bring the count from 3 to 0. The fourth
                // complete entry is then refused here without comparing, until a resend resets the
                // count.
                if (resendCount <= 0) {
                    showErrorHint(true, getString(R.string.code_time_out_hint));
                    clearCodes();
                } else {
                    // The stored code is compared with the six box texts joined in order, so a
                    // reply code of another length never matches.
                    if (verifyCodeManager.getCode().equals(codeOne.getText().toString() + codeTwo.getText().toString() + codeThree.getText().toString()
                            + codeFour.getText().toString() + codeFive.getText().toString() + codeSix.getText().toString())) {

                        LHTools.LHHidingKeyBoard(mContext);

                        // On the settings path, ForgetType 1 and 2 open the reset page with true
                        // and false, and 3 opens the account deletion confirmation.
                        if (fromLogin) {
                            verifyCallback.showResetPwdPage();
                        } else {
                            if (forgetType == 1) {
                                settingView.jumpToResetPwdPage(true);
                            } else if (forgetType == 2) {
                                settingView.jumpToResetPwdPage(false);
                            } else if (forgetType == 3) {
                                settingView.deleteAccCommitDialog();
                            }
                        }
                    } else {
                        resendCount--;
                        showErrorHint(true, getString(R.string.code_error_hint));
                        clearCodes();
                    }
                }

                break;
            default:
                break;
        }
    }

    // 接取父Activity
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 onward the body is skipped, because onAttach(Context) reads the arguments
        // and casts the host there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                fromLogin = getArguments().getBoolean("FromLogin");
                forgetType = getArguments().getInt("ForgetType");

                // The host must implement the interface for its path; a failed cast is rethrown
                // with a message.
                if (fromLogin)
                    verifyCallback = (AccountView) activity;
                else
                    settingView = (SettingOuterView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    // 接取父Activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            fromLogin = getArguments().getBoolean("FromLogin");
            forgetType = getArguments().getInt("ForgetType");

            // Arguments are read here, before the view exists, so the later steps in onViewCreated
            // can rely on fromLogin and forgetType.
            if (fromLogin) {
                verifyCallback = (AccountView) context;
            } else
                settingView = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    // 對元件初始化
    private void initView() {
        backButton = rootView.findViewById(R.id.new_verify_code_lay_btn_back);
        sendMsgText = rootView.findViewById(R.id.new_verify_code_txt_send_msg);
        errorHintText = rootView.findViewById(R.id.new_verify_code_txt_error_msg);
        tryAgainText = rootView.findViewById(R.id.new_verify_code_txt_btn_try_again);

        codeOne = rootView.findViewById(R.id.new_verify_code_edit_code_one);
        codeTwo = rootView.findViewById(R.id.new_verify_code_edit_code_two);
        codeThree = rootView.findViewById(R.id.new_verify_code_edit_code_three);
        codeFour = rootView.findViewById(R.id.new_verify_code_edit_code_four);
        codeFive = rootView.findViewById(R.id.new_verify_code_edit_code_five);
        codeSix = rootView.findViewById(R.id.new_verify_code_edit_code_six);

        loadingLayout = rootView.findViewById(R.id.new_verify_code_loading_progress);
        headerLayout = rootView.findViewById(R.id.new_verify_code_header);

        // The session singleton supplies the email and the expected code, and it is shared with
        // the screens that sent the first code.
        verifyCodeManager = ForgetPwdSession.getInstance();

        LoginAndForgetPwdViewModelFactory factory = new LoginAndForgetPwdViewModelFactory(
                getActivity().getApplication(), new ClinicRepository(), new Apis(mContext));
        // Scoping to this fragment keeps one view model per fragment instance.
        viewModel = new ViewModelProvider(this, factory).get(LoginAndForgetPwdViewModel.class);

        // Observers use getViewLifecycleOwner, which only works once the view exists; initView is
        // called from onViewCreated.
        subscriptViewModel();
    }

    // 設定監聽
    private void setViewListener() {
        backButton.setOnClickListener(clickListener);
        tryAgainText.setOnClickListener(clickListener);
        codeOne.addTextChangedListener(codeWatcher);
        codeTwo.addTextChangedListener(codeWatcher);
        codeThree.addTextChangedListener(codeWatcher);
        codeFour.addTextChangedListener(codeWatcher);
        codeFive.addTextChangedListener(codeWatcher);
        codeSix.addTextChangedListener(codeWatcher);
    }

    // 設定初始數值
    private void setViewValue() {
        // The email is wrapped in underline and bold tags, and the string is rendered as HTML.
        String displayText = mContext.getString(R.string.vcode_send_code) + " <u><b>" + verifyCodeManager.getEmail() + "</b></u>";
        String tryText = "<u>" + getString(R.string.vcode_resend_btn) + "</u>";
        setTextViewFromHtml(sendMsgText, displayText);
        setTextViewFromHtml(tryAgainText, tryText);

        // The first box is focused and the keyboard opened before any watcher is attached, and
        // three attempts are granted.
        setInputStep(1);
        resendCount = 3;
        // Only the settings path paints the header white.
        if (!fromLogin)
            headerLayout.setBackgroundColor(mContext.getResources().getColor(R.color.White));
    }

    // 顯示api fail訊息
    private void showApiError() {
        loadingLayout.setVisibility(View.INVISIBLE);
        showErrorHint(true, getString(R.string.server_fail_hint));
    }

    // 顯示錯誤訊息
    private void showErrorHint(boolean show, String hint) {
        if (show) {
            errorHintText.setText(hint);
            errorHintText.setVisibility(View.VISIBLE);
        } else {
            errorHintText.setText("");
            errorHintText.setVisibility(View.GONE);
        }
    }

    // 註冊ViewModel監聽
    private void subscriptViewModel() {
        viewModel.getDataLoadingStatus().observe(getViewLifecycleOwner(), loading -> {
            // A null loading value counts as not loading, so the overlay is hidden.
            if (loading != null && loading)
                loadingLayout.setVisibility(View.VISIBLE);
            else
                loadingLayout.setVisibility(View.INVISIBLE);
        });

        viewModel.getSendCodeItem().observe(getViewLifecycleOwner(), sendVerifyCodeItem -> {
            if (sendVerifyCodeItem != null) {
                // Code 0 means a new code was sent: it replaces the stored one and attempts return
                // to 3. Codes -1, -3 and -5 show the two-minute wait hint. Any other code shows
                // the server failure hint, and a null item also hides the loading overlay.
                switch (sendVerifyCodeItem.getCode()) {
                    case 0:
                        verifyCodeManager.setCode(sendVerifyCodeItem.getData());
                        resendCount = 3;
                        showErrorHint(false, "");
                        if (fromLogin)
                            verifyCallback.callToast(getString(R.string.vcode_resend_hint) + " " + verifyCodeManager.getEmail(), true);
                        else
                            settingView.callToast(getString(R.string.vcode_resend_hint) + " " + verifyCodeManager.getEmail(), true);

                        break;
                    case -1:
                    case -3:
                    case -5:
                        showErrorHint(true, getString(R.string.wait_two_min_hint));
                        break;
                    default:
                        showErrorHint(true, getString(R.string.server_fail_hint));
                        break;
                }
            } else
                showApiError();
        });
    }

    // 建立view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment manager attaches the view itself, so it is not added to the container here.
        rootView = inflater.inflate(R.layout.fragment_new_verify_code, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first, because setViewValue and setViewListener use the views and the
        // session it sets up.
        initView();
        setViewValue();
        setViewListener();
    }

}
