/*
 * Collects the new password for the registration step and submits it with the email held by the
 * ForgetPwdSession singleton and the cached access token. Typing restyles the send button and sets
 * hasInput, and a send with an empty field does nothing. Sending first checks the network, then
 * calls RegisterViewModel. Its LiveData loading flag and result code drive the spinner, the inline
 * error text or the host's welcome screen. Cancel and back both open a give-up dialog, and the
 * host activity must implement AccountView, which receives navigation and toasts.
 */
package com.brilano.lh.newlh.registerOrLogin.register.fragment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.register.RegisterViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.register.ViewModelFactory;
import com.brilano.util.CacheTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import account.ForgetPwdSession;
import account.AccountView;

import tracking.TrackEvent;

import repository.ClinicRepository;

public class NewSetPwdFragment extends BasicFragment {

    private View rootView;
    private FrameLayout cancelLayout;
    private Button sendButton;
    private EditText passwordEdit;
    private RelativeLayout loadingLayout;
    private TextView errorMsgText;

    private RegisterViewModel registerViewModel;

    /**
     * Shared singleton; only its email is read here, so an earlier step must have set it before
     * send is pressed.
     */
    private ForgetPwdSession accountInfo;
    private AccountView accountView;
    private Dialog giveUpDialog;

    /** 密碼是否已輸入 */
    private boolean hasInput = false;

    /**
     * The guard stops repeated back presses or cancel taps from stacking a second dialog; once
     * dismissed, a fresh Dialog is built on the next call.
     */
    private void showGiveUpDialog(){
        if(giveUpDialog != null && giveUpDialog.isShowing())
            return;

        giveUpDialog = new Dialog(mContext,R.style.PauseDialog);
        giveUpDialog.setContentView(R.layout.custom_reset_pwd_giveup_dialog);
        giveUpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView giveUpText = (TextView)giveUpDialog.findViewById(R.id.custom_dialog_reset_pwd_giveup_txt_btn_giveup);
        Button continueButton = (Button) giveUpDialog.findViewById(R.id.custom_dialog_reset_pwd_giveup_btn_logout_continue);

        giveUpText.setOnClickListener(giveUpClickListener);
        continueButton.setOnClickListener(giveUpClickListener);

        giveUpDialog.show();
    }

    /**
     * Both cancel and send share this listener, so ids not matched below are ignored.
     */
    private ViewClick buttonClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.new_set_pwd_lay_btn_cancel:
                    showGiveUpDialog();
                    break;
                case R.id.new_set_pwd_btn_send:
                    // The send button is never disabled, only restyled, so this flag is what turns
                    // a tap on an empty field into a no-op.
                    if(hasInput){
                        if(LHUtils.networkConnectCheck(mContext)){
                            // The password is sent as typed, with no trimming or local length
                            // check; any limit failure comes back as result -998.
                            registerViewModel.onRegisterSystemAccount(
                                    accountInfo.getEmail(),
                                    passwordEdit.getText().toString(),
                                    CacheTools.getAccessToken(mContext,""));
                        }else{
                            showErrorHint(true, getString(R.string.network_error_hint));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Shared by the two dialog controls; the dialog field is always set by showGiveUpDialog before
     * either can be clicked.
     */
    private ViewClick giveUpClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()){
                case R.id.custom_dialog_reset_pwd_giveup_txt_btn_giveup:
                    giveUpDialog.dismiss();
                    // With a null name and flag 1 (POP_BACK_STACK_INCLUSIVE), every entry on the
                    // parent back stack is popped, not just this fragment.
                    getParentFragmentManager().popBackStack(null,1);
                    accountView.onRegisterGiveUp();
                    break;
                case R.id.custom_dialog_reset_pwd_giveup_btn_logout_continue:
                    giveUpDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Runs after every edit, including deletions, so button style and hasInput always match the
     * current field length.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(passwordEdit.getText().length() >= 1){
                sendButton.setBackground(ContextCompat.getDrawable(mContext,R.drawable.custom_main_long_main_blue_btn));
                hasInput = true;
            }else{
                sendButton.setBackground(ContextCompat.getDrawable(mContext,R.drawable.custom_main_long_main_light_btn));
                hasInput = false;
            }
            // Any edit clears a shown error, such as the network or password-limit hint, so it
            // never outlives the text that caused it.
            showErrorHint(false, "");
        }
    };

    private void trackRegisterComplete() {
        TrackEvent registerEvent = new TrackEvent("complete", "N/A", "registration", "N/A", System.currentTimeMillis());
        mTracker.logEvent(mContext, registerEvent);
    }

    /**
     * Only reacts to KEYCODE_BACK; the host must forward key events here, and nothing is returned,
     * so the caller decides whether the event is consumed.
     */
    public void handleBackKey(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK ){
            showGiveUpDialog();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach(Context) repeats the same cast on every API level, so this branch only adds an
        // earlier check on older levels; a host without AccountView fails with a message naming
        // it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                accountView = (AccountView) activity;
            }catch (ClassCastException e){
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            accountView = (AccountView) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    private void initView() {
        accountInfo = ForgetPwdSession.getInstance();
        cancelLayout = rootView.findViewById(R.id.new_set_pwd_lay_btn_cancel);
        sendButton = rootView.findViewById(R.id.new_set_pwd_btn_send);
        passwordEdit = rootView.findViewById(R.id.new_set_pwd_edit_password);
        loadingLayout = rootView.findViewById(R.id.new_set_pwd_loading_progress);
        errorMsgText = rootView.findViewById(R.id.new_set_pwd_txt_error_msg);


        // A new repository and Apis are built on each view creation, but ViewModelProvider returns
        // the existing RegisterViewModel for this fragment if one already exists.
        ViewModelFactory viewModelFactory = new ViewModelFactory(getActivity().getApplication(), new ClinicRepository(), new Apis(mContext));
        // Scoped to this fragment, so an in-flight registration and its LiveData survive view
        // recreation.
        registerViewModel = new ViewModelProvider(this, viewModelFactory).get(RegisterViewModel.class);
        subscriptViewModel();
    }

    /**
     * A null status counts as not loading; INVISIBLE keeps the spinner's layout space.
     */
    private void showLoading(Boolean currentStatus) {
        if (currentStatus != null && currentStatus) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * A null result is ignored. For example, 0 hides the keyboard and opens the welcome fragment,
     * -998 shows the limit hint inline, and any other code such as 500 only toasts.
     */
    private void handleRegisterResult(Integer result){
        if(result != null){
            switch (result) {
                case 0:
                    // 註冊成功
                    trackRegisterComplete();
                    LHTools.LHHidingKeyBoard(mContext);
                    accountView.showWelcomeFragment();
                    break;
                case -998:
                    // 密碼不符限制
                    showErrorHint(true, getString(R.string.passwd_limit_hint));
                    break;
                default:
                    // 其他錯誤
                    accountView.callToast(getString(R.string.server_fail_hint), true);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_new_set_pwd, container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: the listeners and keyboard focus need the views it finds, and
        // the observers need the view lifecycle owner, which exists only from this callback on.
        initView();
        setViewValue();
        setViewListener();
    }

    private void setViewListener() {
        cancelLayout.setOnClickListener(buttonClickListener);
        sendButton.setOnClickListener(buttonClickListener);
        passwordEdit.addTextChangedListener(passwordWatcher);
    }

    private void setViewValue() {
        passwordEdit.requestFocus();
        LHTools.LHShowKeyBoard(mContext);
    }

    /**
     * Hiding also empties the text and uses GONE, so the error line takes no space while hidden.
     */
    private void showErrorHint(boolean shouldShow, String errorMsg){
        if(shouldShow){
            errorMsgText.setText(errorMsg);
            errorMsgText.setVisibility(View.VISIBLE);
        }else{
            errorMsgText.setText("");
            errorMsgText.setVisibility(View.GONE);
        }
    }

    private void subscriptViewModel() {
        // Observers are tied to the view lifecycle, so they detach when the view is destroyed and
        // are re-added on each onViewCreated.
        registerViewModel.getDataLoadingStatus().observe(getViewLifecycleOwner(), loadingStatus -> {
            showLoading(loadingStatus);
        });

        // On re-subscription LiveData redelivers its latest value, so a stored result code is
        // handled again when the view is recreated.
        registerViewModel.getRegisterStatus().observe(getViewLifecycleOwner(), registerStatus -> {
            handleRegisterResult(registerStatus);
        });
    }


}
