/*
 * Runs the second step of a password change: the user types a new password, which is sent with the
 * cached account email through LoginAndForgetPwdViewModel. onViewCreated calls initView (widgets,
 * view model, LiveData subscriptions), then setViewValue, then setViewListener. A text watcher
 * keeps mIsCanSend true only while the field has text, and the Next click checks it before
 * onResetPassword. The status comes back through handleResetPasswordStatus: success notifies the
 * SettingOuterView host and removes both change-password pages from the back stack, and the listed
 * error codes show a message.
 */
package com.brilano.lh.newlh.home.outerFragment.setting.account.changePwd;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModelFactory;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;
import repository.ClinicRepository;

/**
 * 帳戶設定-新修改密碼-輸入新密碼Fragment
 */
public class NewChangePwdTwoFragment extends BasicFragment {
    /**
     * Host callback set in onAttach; it is used only on the success path of
     * handleResetPasswordStatus.
     */
    private SettingOuterView mCallbackOuter;

    private View mView;

    /**
     * Created in initView and scoped to this fragment by ViewModelProvider(this, factory).
     */
    private LoginAndForgetPwdViewModel mLoginAndForgetPwdViewModel;

    private FrameLayout wLay_Btn_Back;
    private Button wBtn_Next;
    private EditText wEdit_Password;
    private RelativeLayout wLay_Loading_Area;
    private TextView wTxt_Error_Msg;
    /**
     * Gate for the Next click, written by afterTextChanged. It starts false, so an untouched empty
     * field cannot send.
     */
    private boolean mIsCanSend = false;


    //當Fragment被加到父Activity時所執行的程式，這時的Context是指此Fragment所依附着
    //的父Activity，因為當前Acitivity已經被實現了所需的Outer Interface，
    //所以強制轉型後，可以呼叫該Outer Interface提供的所有方法。
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 only this overload assigns the host. Both overloads cast and rethrow
        // ClassCastException with a message if the host lacks SettingOuterView.
        if (Build.VERSION.SDK_INT < 23) { //6.0才用onAttach(context)，以下用戶端可以用这方法
            try {
                mCallbackOuter = (SettingOuterView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }


    //當Fragment被加到父Activity時所執行的程式，這時的Context是指此Fragment所依附着
    //的父Activity，因為當前Acitivity已經被實現了所需的Outer Interface，
    //所以強制轉型後，可以呼叫該Outer Interface提供的所有方法。
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casts the attached context to the host interface; a mismatch fails right at attach
            // time.
            mCallbackOuter = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }


    //取得所有物件，創建LoginAndForgetPwdViewModel
    private void initView() {
        wLay_Btn_Back = mView.findViewById(R.id.new_change_pwd_two_lay_btn_back);
        wBtn_Next = mView.findViewById(R.id.new_change_pwd_two_btn_next);
        wEdit_Password = mView.findViewById(R.id.new_change_pwd_two_edit_password);
        wLay_Loading_Area = mView.findViewById(R.id.new_change_pwd_two_loading_progress);
        wTxt_Error_Msg = mView.findViewById(R.id.new_change_pwd_two_txt_error_msg);

        //雖然命名有forget但change pwd也能共用
        LoginAndForgetPwdViewModelFactory factory = new LoginAndForgetPwdViewModelFactory(getActivity().getApplication(), new ClinicRepository(), new Apis(mContext));
        // The factory needs getActivity() non-null, which holds because initView is only called
        // from onViewCreated.
        mLoginAndForgetPwdViewModel = new ViewModelProvider(this, factory).get(LoginAndForgetPwdViewModel.class);

        // Must run after the view exists, since the observers are bound to getViewLifecycleOwner.
        subscriptViewModel();
    }


    //控制讀取畫面
    private void updateLoading(Boolean isLoading) {
        // Null counts as not loading; INVISIBLE keeps the spinner's layout space.
        if (isLoading != null && isLoading) {
            wLay_Loading_Area.setVisibility(View.VISIBLE);
        } else {
            wLay_Loading_Area.setVisibility(View.INVISIBLE);
        }
    }


    //修改成功則通知Outer並關閉變更密碼頁面，若出錯顯示錯誤訊息
    private void handleResetPasswordStatus(Integer status) {
        // A null status, and any code not listed below (e.g. 7), leaves the screen as it is: no
        // message and no navigation.
        if (status != null) {
            int error_msg_id = R.string.server_fail_hint;

            switch (status) {
                case -4:
                case -3:
                case -2:
                case -1:
                // Only -998 swaps in the password-limit text. Codes -4 to -1 keep the
                // server-failure text, e.g. -2 shows server_fail_hint.
                case -998:
                    if (status == -998) {
                        error_msg_id = R.string.passwd_limit_hint;
                    }
                    showErrorHint(true, getString(error_msg_id));
                    break;

                case 0:     //修改成功
                    // The host gets the success text first. The inclusive pop then removes every
                    // back-stack entry above the one named
                    // "Home_Setting_Account_Change_Pwd_One_Fragment_Tag", and that entry too, so
                    // both steps close together when step one was added under that name.
                    mCallbackOuter.changePasswordFinish(getString(R.string.setting_account_update_success));
                    //把變更密碼頁面從返回堆疊中移除
                    getParentFragmentManager().popBackStack("Home_Setting_Account_Change_Pwd_One_Fragment_Tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
            }
        }
    }


    //設定Listener
    private void setViewListener() {
        wLay_Btn_Back.setOnClickListener(mNormalClickListener);
        wBtn_Next.setOnClickListener(mNormalClickListener);
        wEdit_Password.addTextChangedListener(mTextWatcher);
    }


    //設定物件的初始狀態
    private void setViewValue() {
        //密碼欄位取得焦點
        wEdit_Password.requestFocus();
    }

    //顯示以及關閉錯誤訊息
    private void showErrorHint(boolean isShow, String msg) {
        if (isShow) {
            wTxt_Error_Msg.setText(msg);
            wTxt_Error_Msg.setVisibility(View.VISIBLE);
        } else {
            wTxt_Error_Msg.setText("");
            wTxt_Error_Msg.setVisibility(View.GONE);
        }
    }


    //訂閱ViewModel
    private void subscriptViewModel() {
        // Loading LiveData drives the spinner; reset status LiveData drives
        // handleResetPasswordStatus.
        mLoginAndForgetPwdViewModel.getDataLoadingStatus().observe(getViewLifecycleOwner(), this::updateLoading);
        mLoginAndForgetPwdViewModel.getResetPasswordStatus().observe(getViewLifecycleOwner(), this::handleResetPasswordStatus);
    }

    private ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                // With an empty field nothing happens. Otherwise, with a network, the cached email
                // (empty if none cached) and the new password are sent as typed. No length or
                // format rule is checked here; a -998 status brings back the limit message.
                case R.id.new_change_pwd_two_btn_next:
                    //用戶端會判斷，若有輸入才能按下一步
                    if (mIsCanSend) {
                        //先檢查是否有網路
                        if (LHUtils.networkConnectCheck(mContext)) {

                            //進行api修改密碼
                            mLoginAndForgetPwdViewModel.onResetPassword(CacheTools.getUserInfoEmail(getActivity(), ""), wEdit_Password.getText().toString());
                        } else {
                            // Without a network the error shows and the view model is not called.
                            showErrorHint(true, getString(R.string.network_error_hint));
                        }

                    }
                    break;

                case R.id.new_change_pwd_two_lay_btn_back:
                    // Back pops only this page, returning to step one.
                    getParentFragmentManager().popBackStack();
                    break;
            }
        }
    };


    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //若有輸入文字，按鈕變成可以點擊狀態
            if (wEdit_Password.getText().length() >= 1) {
                // Length 1 or more enables sending with the blue style; an empty field switches to
                // the light style and blocks it.
                wBtn_Next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_long_main_blue_btn));
                mIsCanSend = true;
            } else {
                wBtn_Next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_long_main_light_btn));
                mIsCanSend = false;
            }
            // Any edit clears a shown error, so a stale message never sits next to new input.
            showErrorHint(false,"");
        }
    };


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        mView = inflater.inflate(R.layout.fragment_new_change_pwd_two, container, false);
        return mView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView first, because setViewValue and setViewListener use the fields it sets.
        initView();
        setViewValue();
        setViewListener();
    }
}
