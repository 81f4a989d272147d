/*
 * Collects a verification code typed one character per box across six boxes and checks it against
 * the code held in the shared ForgetPwdSession singleton. When the code matches, it hides the
 * keyboard and asks the host AccountView to show the set-password screen. After three wrong checks
 * it shows a time-out hint instead. The shared text watcher moves focus forward through
 * setActiveCodeBox, and handleKeyEvent moves it back on delete, so usually only the box being
 * filled is enabled. Resend requests go through the view model at most once per two minutes; the
 * observed reply either stores a new code and resets the tries or shows a hint.
 */
package com.brilano.lh.newlh.registerOrLogin.register.fragment;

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

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModelFactory;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import account.AccountView;
import account.ForgetPwdSession;

import repository.ClinicRepository;

public class NewRegisterVerifyCodeFragment extends BasicFragment {

    private View rootView;
    /**
     * Set in onAttach by casting the host context; used for showSetPwdFragment on a match and
     * callToast after a resend.
     */
    private AccountView accountView;

    private FrameLayout backLayout;
    private TextView sendMsgText;
    private TextView errorMsgText;
    private TextView tryAgainText;

    private EditText codeEditOne;
    private EditText codeEditTwo;
    private EditText codeEditThree;
    private EditText codeEditFour;
    private EditText codeEditFive;
    private EditText codeEditSix;

    private RelativeLayout loadingLayout;
    private LinearLayout headerLayout;

    /**
     * Singleton session that supplies the email shown in the message and the expected code read at
     * verification time; the resend observer replaces the code.
     */
    private ForgetPwdSession codeManager;

    /**
     * Stays 0 until setViewValue sets it to 3. Case 7 of setActiveCodeBox reads it before
     * comparing any code.
     */
    private int remainingTries = 0;
    /**
     * Epoch milliseconds of the last accepted resend tap. Starting at 0 means the first tap always
     * passes the two-minute check.
     */
    private long lastSendTime = 0;

    private LoginAndForgetPwdViewModel viewModel;

    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                case R.id.new_register_verify_code_lay_btn_back:
                    getParentFragmentManager().popBackStack("New_Register_Verify_Code_Fragment_Tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;

                case R.id.new_register_verify_code_txt_btn_try_again:
                    // A new code may be requested at most once every two minutes
                    if(System.currentTimeMillis() - lastSendTime > 120000L) {
                        // Recorded before any reply arrives, so a failed request still blocks
                        // resending. Example: a tap at t=0 and another at t=90000 shows the wait
                        // hint, while a tap at t=120001 sends again.
                        lastSendTime = System.currentTimeMillis();
                        // Shown at once; the loading-status observer sets it back to invisible
                        // when the status is false or null.
                        loadingLayout.setVisibility(View.VISIBLE);
                        viewModel.onSendVerifyCode(codeManager.getEmail(), Apis.mail_verification_mode.registration, LHUtils.getLangCode());
                    }
                    else {
                        showErrorHint(true, getString(R.string.wait_two_min_hint));
                    }
                    break;
            }
        }
    };

    private TextWatcher codeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // One watcher serves all six boxes, so it ignores which box changed and recomputes the
            // next box from the longest filled run starting at box one. Example: boxes one to
            // three filled gives 4, and all six gives 7, which starts verification.
            int activeIdx = 1;
            if (!codeEditOne.getText().toString().equals("") && !codeEditTwo.getText().toString().equals("") && !codeEditSix.getText().toString().equals("")
            && !codeEditThree.getText().toString().equals("") && !codeEditFour.getText().toString().equals("") && !codeEditFive.getText().toString().equals("")) {
                activeIdx = 7;
            }
            else if (!codeEditOne.getText().toString().equals("") && !codeEditTwo.getText().toString().equals("") && !codeEditThree.getText().toString().equals("")
            && !codeEditFour.getText().toString().equals("") && !codeEditFive.getText().toString().equals("")) {
                activeIdx = 6;
            }
            else if (!codeEditOne.getText().toString().equals("") && !codeEditTwo.getText().toString().equals("") &&
            !codeEditThree.getText().toString().equals("") && !codeEditFour.getText().toString().equals("")) {
                activeIdx = 5;
            }
            else if (!codeEditOne.getText().toString().equals("") && !codeEditTwo.getText().toString().equals("") &&
                    !codeEditThree.getText().toString().equals("")) {
                activeIdx = 4;
            }
            else if (!codeEditOne.getText().toString().equals("") && !codeEditTwo.getText().toString().equals("")) {
                activeIdx = 3;
            }
            else if (!codeEditOne.getText().toString().equals("")) {
                // Typing into box one hides the hint left by a failed check or a resend error.
                showErrorHint(false, "");
                activeIdx = 2;
            }
            else {
                // Box one is empty, so focus stays put. This keeps the chain of setText calls in
                // clearCodes from moving focus while it clears.
                return;
            }

            setActiveCodeBox(activeIdx);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Delete steps back by one box. The last enabled box decides the step: the box before it is
     * cleared and activated, and the current box is disabled. If only box one is enabled, nothing
     * happens.
     */
    public void handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {

            // Handle backspace

            if (codeEditSix.isEnabled()) {
                codeEditFive.setText("");
                setActiveCodeBox(5);
                // setActiveCodeBox only disables the box before the one it activates, so the box
                // being left must be disabled here by hand.
                codeEditSix.setEnabled(false);
            }
            else if (codeEditFive.isEnabled()) {
                codeEditFour.setText("");
                setActiveCodeBox(4);
                codeEditFive.setEnabled(false);
            }
            else if (codeEditFour.isEnabled()) {
                codeEditThree.setText("");
                setActiveCodeBox(3);
                codeEditFour.setEnabled(false);
            }
            else if (codeEditThree.isEnabled()) {
                codeEditTwo.setText("");
                setActiveCodeBox(2);
                codeEditThree.setEnabled(false);
            }
            else if (codeEditTwo.isEnabled()) {
                codeEditOne.setText("");
                setActiveCodeBox(1);
                codeEditTwo.setEnabled(false);
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Handle back function
            getParentFragmentManager().popBackStack("New_Register_Verify_Code_Fragment_Tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Box one is cleared first, so the watcher returns early for every later clear. Box one is
     * then activated directly.
     */
    public void clearCodes() {
        codeEditOne.setText("");
        codeEditTwo.setText("");
        codeEditThree.setText("");
        codeEditFour.setText("");
        codeEditFive.setText("");
        codeEditSix.setText("");

        setActiveCodeBox(1);
    }

    /**
     * Values 1 to 6 enable and focus that box and disable the one before it. A value of 7 means
     * all boxes are filled and runs the check. Any other value does nothing.
     */
    public void setActiveCodeBox(int idx) {
        switch (idx) {
            case 7:
                // Box six is locked so nothing more can be typed while the entry is checked and
                // reset.
                codeEditSix.clearFocus();
                codeEditSix.setEnabled(false);

                int hintResourceId;

                // Once the tries are used up, no comparison is made, so even the right code is
                // refused until a resend succeeds.
                if(remainingTries <= 0){
                    hintResourceId = R.string.code_time_out_hint;
                } else {
                    String fullCode = codeEditOne.getText().toString() + codeEditTwo.getText().toString()
                            + codeEditThree.getText().toString() + codeEditFour.getText().toString()
                            + codeEditFive.getText().toString() + codeEditSix.getText().toString();

                    // The six boxes are joined in order, for example "1","2","3","4","5","6" gives
                    // "123456", and compared with the stored code.
                    if(codeManager.getCode().equals(fullCode)){
                        LHTools.LHHidingKeyBoard(mContext);
                        accountView.showSetPwdFragment();
                        return;
                    } else {
                        // Starting from 3, three wrong entries bring the count to 0, and the
                        // fourth full entry shows the time-out hint.
                        remainingTries--;
                        hintResourceId = R.string.code_error_hint;
                    }
                }
                showErrorHint(true,getString(hintResourceId));
                // The hint set above stays visible after the clear because emptying box one makes
                // the watcher return before it could hide the hint.
                clearCodes();
                break;

            case 6:
                codeEditSix.setEnabled(true);
                codeEditSix.requestFocus();
                codeEditFive.setEnabled(false);
                break;

            case 5:
                codeEditFive.setEnabled(true);
                codeEditFive.requestFocus();
                codeEditFour.setEnabled(false);
                break;

            case 4:
                codeEditFour.setEnabled(true);
                codeEditFour.requestFocus();
                codeEditThree.setEnabled(false);
                break;

            case 3:
                codeEditThree.setEnabled(true);
                codeEditThree.requestFocus();
                codeEditTwo.setEnabled(false);
                break;

            case 2:
                codeEditTwo.setEnabled(true);
                codeEditTwo.requestFocus();
                codeEditOne.setEnabled(false);
                break;

            // Box one is where entry starts on first display and after every clear, so the soft
            // keyboard is also requested here.
            case 1:
                codeEditOne.setEnabled(true);
                codeEditOne.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(codeEditOne, InputMethodManager.SHOW_IMPLICIT);
                break;

            default:
                break;
        }
    }

    /**
     * Below API 23 this overload does the same AccountView cast as the Context overload below.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            try {
                accountView = (AccountView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }

        }
    }

    /**
     * Fails at once with a message naming the host if the host does not implement AccountView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            accountView = (AccountView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_register_verify_code, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        LHTools.LHHidingKeyBoard(mContext);
        super.onDestroy();
    }

    /**
     * initView must run first because setViewValue and setViewListener use the fields it assigns.
     * Listeners are attached last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewValue();
        setViewListener();
    }

    private void initView() {
        backLayout = rootView.findViewById(R.id.new_register_verify_code_lay_btn_back);
        sendMsgText = rootView.findViewById(R.id.new_register_verify_code_txt_send_msg);
        errorMsgText = rootView.findViewById(R.id.new_register_verify_code_txt_error_msg);
        tryAgainText = rootView.findViewById(R.id.new_register_verify_code_txt_btn_try_again);

        codeEditOne = rootView.findViewById(R.id.new_register_verify_code_edit_code_one);
        codeEditTwo = rootView.findViewById(R.id.new_register_verify_code_edit_code_two);
        codeEditThree = rootView.findViewById(R.id.new_register_verify_code_edit_code_three);
        codeEditFour = rootView.findViewById(R.id.new_register_verify_code_edit_code_four);
        codeEditFive = rootView.findViewById(R.id.new_register_verify_code_edit_code_five);
        codeEditSix = rootView.findViewById(R.id.new_register_verify_code_edit_code_six);

        loadingLayout = rootView.findViewById(R.id.new_register_verify_code_loading_progress);
        headerLayout = rootView.findViewById(R.id.new_register_verify_code_header);

        // The email and code are read from this singleton, so they must already be set before this
        // view is created.
        codeManager = ForgetPwdSession.getInstance();

        LoginAndForgetPwdViewModelFactory factory =
                new LoginAndForgetPwdViewModelFactory(this.getActivity().getApplication(), new ClinicRepository(), new Apis(mContext));

        viewModel = new ViewModelProvider(this, factory).get(LoginAndForgetPwdViewModel.class);

        // Observers bind to getViewLifecycleOwner, which is valid here because initView runs from
        // onViewCreated.
        subscriptViewModel();
    }

    private void setViewListener() {
        backLayout.setOnClickListener(clickListener);
        tryAgainText.setOnClickListener(clickListener);

        codeEditOne.addTextChangedListener(codeTextWatcher);
        codeEditTwo.addTextChangedListener(codeTextWatcher);
        codeEditThree.addTextChangedListener(codeTextWatcher);
        codeEditFour.addTextChangedListener(codeTextWatcher);
        codeEditFive.addTextChangedListener(codeTextWatcher);
        codeEditSix.addTextChangedListener(codeTextWatcher);
    }

    private void setViewValue() {
        // The email is wrapped in underline and bold tags and rendered as HTML.
        String sendMsgTxt = mContext.getString(R.string.vcode_send_code) + " <u><b>" + codeManager.getEmail() + "</b></u>";
        String tryAgainTxt = "<u>" + getString(R.string.vcode_resend_btn) + "</u>";

        setTextViewFromHtml(sendMsgText, sendMsgTxt);
        setTextViewFromHtml(tryAgainText, tryAgainTxt);

        setActiveCodeBox(1);
        // Each code gets three checks; a successful resend resets the count to the same value.
        remainingTries = 3;
    }

    /**
     * Hiding uses GONE, so the empty error line takes no layout space.
     */
    private void showErrorHint(boolean isShow, String s) {
        if(isShow) {
            errorMsgText.setText(s);
            errorMsgText.setVisibility(View.VISIBLE);
        } else {
            errorMsgText.setText("");
            errorMsgText.setVisibility(View.GONE);
        }
    }

    private void subscriptViewModel(){
        viewModel.getDataLoadingStatus().observe(getViewLifecycleOwner(), aBoolean -> {
            // A null status is treated as false. INVISIBLE keeps the loading layout's space in the
            // layout.
            if (aBoolean != null && aBoolean) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        });

        viewModel.getSendCodeItem().observe(getViewLifecycleOwner(),
                apiResponse -> {
                    if (apiResponse != null) {
                        int responseCode = apiResponse.getCode();
                        int hintResourceId;

                        switch (responseCode) {
                            // Response codes that ask the user to wait before resending
                            case -5:
                            case -3:
                            case -1:
                                hintResourceId = R.string.wait_two_min_hint;
                                break;

                            // Success stores the returned data as the new expected code, resets
                            // the tries, shows a toast with the email and hides the hint. The
                            // return skips the shared error display below.
                            case 0:
                                codeManager.setCode(apiResponse.getData());
                                remainingTries = 3;

                                String resendHintStr = this.getString(R.string.vcode_resend_hint) +
                                        " " + codeManager.getEmail();

                                accountView.callToast(resendHintStr, true);

                                showErrorHint(false,"");

                                return;

                            // Any code not listed above, including other negative values, shows
                            // the server-failure hint.
                            default:
                                hintResourceId = R.string.server_fail_hint;
                                break;
                        }
                        showErrorHint(true,getString(hintResourceId));
                    }
                });
    }
}
