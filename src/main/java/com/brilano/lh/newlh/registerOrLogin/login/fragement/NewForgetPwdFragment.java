/*
 * Collects an email address for a password reset, checks it with the server and, once a
 * verification code is sent, moves to the code entry page. Tapping send stores the email in the
 * shared ForgetPwdSession and calls the view model's email check. A successful check starts a
 * send-code request, and a successful response stores the code in the session and navigates. The
 * FromLogin argument decides whether navigation goes through the host's AccountView or its
 * SettingOuterView. Loading state and both results arrive as LiveData observed on the view
 * lifecycle.
 */
package com.brilano.lh.newlh.registerOrLogin.login.fragement;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import account.AccountView;
import account.ForgetPwdSession;
import repository.ClinicRepository;
import response.ApiResponse;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModelFactory;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

public class NewForgetPwdFragment extends BasicFragment{
    private View rootView;

    private EditText emailEdit;
    private Button sendButton;

    private FrameLayout backLayout;

    private LoginAndForgetPwdViewModel viewModel;
    private TextView errorText;

    private RelativeLayout loadingLayout;

    private LinearLayout headerLayout;

    private AccountView accountView;
    private SettingOuterView settingView;

    /**
     * Gates the send button. It becomes true once the field has text, or right away when the email
     * is filled in from the cache.
     */
    private  boolean  emailValid=false;

    private ForgetPwdSession session;

    private  boolean  fromLogin=false; //这里分辨从哪个页面跳过来点击忘记密码的，因为有两个

    private  int forgetType=0; // 1 or 2: selects the verify code page variant


    private ViewClick clickListener=new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            int viewId=v.getId();
            switch (viewId){
                case R.id.new_forget_pwd_btn_send:
                    // While emailValid is false the tap is ignored without any hint.
                    if(emailValid){
                        if(LHUtils.networkConnectCheck(mContext)){
                            // The email is saved in the session first because
                            // handleCheckEmailResult reads it back from there to request the code.
                            session.setEmail(emailEdit.getText().toString());
                            viewModel.onCheckEmail(emailEdit.getText().toString());
                        }else{
                            showErrorHint(true,getString(R.string.network_error_hint));
                        }
                    }
                    break;
                case R.id.new_forget_pwd_lay_btn_back:
                    getParentFragmentManager().popBackStack();
                    break;
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Below M this overload also reads the arguments and picks the host interface. The Context
        // overload repeats this on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            try {
                fromLogin=getArguments().getBoolean("FromLogin");
                forgetType=getArguments().getInt("ForgetType");
                if(fromLogin){
                    accountView = (AccountView) activity;
                }else{
                    settingView=(SettingOuterView) activity;
                }


            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {

            // The arguments bundle must be set before attach. A missing key reads as false or 0,
            // which selects the settings host and, with ForgetType 0, later navigates nowhere.
            fromLogin=getArguments().getBoolean("FromLogin");
            forgetType=getArguments().getInt("ForgetType");
            if(fromLogin){
                accountView=(AccountView)context;
            }else{
                settingView=(SettingOuterView) context;
            }


        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement AccountView");

        }
    }

    private void initView(){

        backLayout=rootView.findViewById(R.id.new_forget_pwd_lay_btn_back);
        sendButton=rootView.findViewById(R.id.new_forget_pwd_btn_send);
        emailEdit=rootView.findViewById(R.id.new_forget_pwd_edit_email);
        loadingLayout=rootView.findViewById(R.id.new_forget_pwd_loading_progress);
        headerLayout=rootView.findViewById(R.id.new_forget_pwd_header);
        errorText=rootView.findViewById(R.id.new_forget_pwd_txt_error_msg);

        // ViewModelProvider scopes the view model to this fragment, so each fragment instance gets
        // its own view model.
        LoginAndForgetPwdViewModelFactory viewModelFactory = new LoginAndForgetPwdViewModelFactory(getActivity().getApplication(),
                new ClinicRepository(), new Apis(mContext));

        viewModel = new ViewModelProvider( this, viewModelFactory).get(LoginAndForgetPwdViewModel.class);
        subscriptViewModel();
    }

    private  void updateLoadingState(Boolean isLoading){
        // A null value counts as not loading. INVISIBLE keeps the overlay's space in the layout.
        if(isLoading!=null&&isLoading){
            loadingLayout.setVisibility(View.VISIBLE);
        }else{
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void subscriptViewModel(){

        // These observers are bound to the view lifecycle, so this must run after onCreateView,
        // which is why initView is only called from onViewCreated.
        viewModel.getDataLoadingStatus().observe(getViewLifecycleOwner(), this::updateLoadingState);

        viewModel.getCheckEmailStatus().observe(getViewLifecycleOwner(), this::handleCheckEmailResult);


        viewModel.getSendCodeItem().observe(getViewLifecycleOwner(), this::handleSendCodeResponse);
    }

    private void setViewListener(){
        backLayout.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);

        emailEdit.addTextChangedListener(textWatcher);
    }

    private void setViewValue(){
        session=ForgetPwdSession.getInstance();

        session.reset(); //--> 初始化值

        emailEdit.requestFocus();

        if(!fromLogin){ //代表这是Lh app内的忘记密码

            // Here the email comes from the cache and can't be edited, so emailValid is set
            // directly. The text watcher is only added later in setViewListener, so it never sees
            // this setText.
            String userEmail= CacheTools.getUserInfoEmail(mContext,"");
            emailEdit.setText(userEmail);
            emailEdit.setFocusable(false);
            emailEdit.setEnabled(false);
            emailEdit.setTextColor(mContext.getResources().getColor(R.color.lh_new_main_middle_gray));
            headerLayout.setBackgroundColor(mContext.getResources().getColor(R.color.White));
            sendButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_long_main_blue_btn));
            emailValid=true;
        }
    }

    private  void  handleCheckEmailResult(Integer apiStatus){
        if(apiStatus!=null){
            int statusCode=apiStatus;
            String errorMessage=getString(R.string.server_fail_hint);
            // For example, -998 shows the format hint and -1 the not-exist hint, while any other
            // non-zero code keeps the server failure hint.
            switch (statusCode){
                case -998:  errorMessage=getString(R.string.email_format_error_hint);break;
                // Status 0 means the address passed. The code request is chained here in
                // reset-password mode, using the email stored in the session and the current
                // language, and the method returns so no hint shows.
                case 0: viewModel.onSendVerifyCode(session.getEmail(), Apis.mail_verification_mode.reset_pw,LHUtils.getLangCode());return; //发送认证码的指令,
                case -1:  errorMessage=getString(R.string.email_not_exist_hint);break;
            }
            showErrorHint(true,errorMessage);

        }else{
            showApiError();
        }

    }

    private  void handleSendCodeResponse(ApiResponse response){

        if(response!=null){
            int status=response.getCode();
            String errorMessage=getString(R.string.server_fail_hint);

            // Codes -1, -3 and -5 all map to the wait-two-minutes hint. Every other non-zero code
            // gets the server failure hint, and for 0 the message goes unused.
            switch (status){
                case 0: break;
                case -1:  errorMessage=getString(R.string.wait_two_min_hint); break;
                case -3:  errorMessage=getString(R.string.wait_two_min_hint);break;
                case -5: errorMessage=getString(R.string.wait_two_min_hint);break;
                default:errorMessage=getString(R.string.server_fail_hint);break;

            }
            // On success the response data is stored as the session code before navigation, and
            // the early return skips the error hint.
            if(status==0){
                session.setCode(response.getData());
                if(fromLogin){
                    if(accountView!=null)
                    accountView.showVerifyCodePage();
                }else{
                    // A ForgetType other than 1 or 2 stores the code but navigates nowhere.
                    if(forgetType==1){
                        settingView.jumpToVerifyCodePage(true);
                    }else if(forgetType==2){
                        settingView.jumpToVerifyCodePage(false);
                    }

                }

                return;
            }
            showErrorHint(true,errorMessage);

        }else{
            showApiError();
        }

    }


    /**
     * Used when an observed status or response is null. It hides the loading overlay as well as
     * showing the server failure hint.
     */
    private  void showApiError(){
        loadingLayout.setVisibility(View.INVISIBLE);
        showErrorHint(true,getString(R.string.server_fail_hint));
    }

    private void  showErrorHint(boolean hasError,String message){
        if(hasError){
            errorText.setText(message);
            errorText.setVisibility(View.VISIBLE);
        }else{
            errorText.setText("");
            // Clearing uses GONE, so the hidden hint takes no space.
            errorText.setVisibility(View.GONE);
        }
    }

    private  TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text counts as valid here. Format errors come back from the server as
            // -998 in handleCheckEmailResult.
            if(emailEdit.getText().length()>=1){
                sendButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_long_main_blue_btn));
                emailValid=true;

            }else {
                sendButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_long_main_light_btn));
                emailValid=false;

            }
            // Each edit clears any error hint left from the last attempt.
            showErrorHint(false,"");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.fragment_new_forget_pwd, container,false);
        return rootView;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and observers come first, then the session reset and prefill, then the listeners,
        // so the prefill's setText never reaches the text watcher.
        initView();
        setViewValue();
        setViewListener();
    }



}
