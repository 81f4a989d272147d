/*
 * Runs the first step of a password change: the user retypes the current password,
 * ExportDataViewModel checks it, and the flow moves on only if it matches. onViewCreated runs
 * three steps in order. initView finds the widgets, builds the view model and subscribes to its
 * loading and login-check LiveData; setViewValue focuses the field and opens the keyboard;
 * setViewListener attaches the click and text listeners. The text watcher sets mIsCanSend, and the
 * Next click reads it before calling onCheckLoginAgain. The result comes back through
 * handleCheckLoginStatus, which asks the SettingOuterView host to open step two or shows an error.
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

/**
 * 帳戶設定-新修改密碼-輸入舊密碼Fragment
 */
public class NewChangePwdOneFragment extends BasicFragment {
    //若要返回或跳轉控制權交給Outer來控制
    private SettingOuterView mCallbackOuter;

    /**
     * Root view inflated in onCreateView; initView looks up every widget inside it, so initView
     * must run after onCreateView has returned this view.
     */
    private View mView;

    /**
     * Built in initView and scoped to this fragment through ViewModelProvider(this, factory), so a
     * recreated view reuses the same instance while the fragment lives.
     */
    private ExportDataViewModel mExportDataViewModel;

    //控制返回鈕
    private FrameLayout wLay_Btn_Back;
    //下一步按鈕
    private Button wBtn_Next;
    //舊密碼EditText
    private EditText wEdit_Password;
    //忘記密碼TextView
    private TextView wTxt_Btn_Forget_Pwd;
    //顯示讀取的物件
    private RelativeLayout wLay_Loading_Area;
    //錯誤訊息TextView
    private TextView wTxt_Error_Msg;
    //判斷是否可以點擊下一步的按鈕
    private boolean mIsCanSend = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 only this overload assigns the host. Both overloads cast the same object
        // and rethrow ClassCastException with a message if the host does not implement
        // SettingOuterView.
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
            //Fragment被加到SettingOuterView時要做什麼動作
            mCallbackOuter = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }


    //取得所有物件，創建ExportDataViewModel
    private void initView() {
        wLay_Btn_Back = mView.findViewById(R.id.new_change_pwd_one_lay_btn_back);
        wBtn_Next = mView.findViewById(R.id.new_change_pwd_one_btn_next);
        wEdit_Password = mView.findViewById(R.id.new_change_pwd_one_edit_password);
        wLay_Loading_Area = mView.findViewById(R.id.new_change_pwd_one_loading_progress);
        wTxt_Error_Msg = mView.findViewById(R.id.new_change_pwd_one_txt_error_msg);
        wTxt_Btn_Forget_Pwd = mView.findViewById(R.id.new_change_pwd_one_btn_forget_pwd);

        // Needs getActivity() to be non-null, which holds here because initView is only reached
        // from onViewCreated while the fragment is attached.
        ExportDataViewModelFactory factory = new ExportDataViewModelFactory(getActivity().getApplication(), new ClinicRepository(), new Apis(mContext));
        mExportDataViewModel = new ViewModelProvider(this, factory).get(ExportDataViewModel.class);

        // Subscribing relies on getViewLifecycleOwner, which exists only once the view does, hence
        // the call from onViewCreated. The observers stop with the view and are added again for
        // each new view.
        subscriptViewModel();
    }


    //控制讀取畫面
    private void updateLoading(Boolean isLoading) {
        // A null value counts as not loading. INVISIBLE hides the spinner but keeps its space in
        // the layout.
        if (isLoading != null && isLoading) {
            wLay_Loading_Area.setVisibility(View.VISIBLE);
        } else {
            wLay_Loading_Area.setVisibility(View.INVISIBLE);
        }
    }


    //如果密碼正確，跳轉變更密碼第二頁，否則顯示錯誤訊息
    private void handleCheckLoginStatus(Integer result) {
        if (result != null) {
            // Default text for any code not handled below.
            int error_msg_id = R.string.server_fail_hint;

            switch (result) {
                // No break here: -1 swaps in the wrong-password text and falls into default. So -1
                // shows that text, while any other nonzero code, e.g. 5, shows the server-failure
                // text.
                case -1: //密碼錯誤
                    error_msg_id = R.string.account_or_passwd_error_hint;

                default:
                    showErrorHint(true, getString(error_msg_id));
                    break;

                // Only 0 hands control to the host to open step two.
                case 0: //確認成功
                    mCallbackOuter.jumpToChangePwdTwo();
                    break;
            }
        } else {
            // A null result is treated as a server failure; showApiError also hides the loading
            // area.
            showApiError();
        }
    }


    //設定Listener
    private void setViewListener() {
        wLay_Btn_Back.setOnClickListener(mNormalClickListener);
        wBtn_Next.setOnClickListener(mNormalClickListener);
        wTxt_Btn_Forget_Pwd.setOnClickListener(mNormalClickListener);
        wEdit_Password.addTextChangedListener(mTextWatcher);
    }


    //設定物件的初始狀態
    private void setViewValue() {
        //密碼欄位取得焦點並顯示鍵盤
        wEdit_Password.requestFocus();
        // Opens the soft keyboard right away so the user can type without tapping the field.
        LHTools.LHShowKeyBoard(mContext);
    }


    //若server或data流程一定哪邊出現問題要顯示
    private void showApiError() {
        wLay_Loading_Area.setVisibility(View.INVISIBLE);
        showErrorHint(true, getString(R.string.server_fail_hint));
    }


    //顯示或關閉錯誤訊息
    private void showErrorHint(boolean isShow, String msg) {
        if (isShow) {
            wTxt_Error_Msg.setText(msg);
            wTxt_Error_Msg.setVisibility(View.VISIBLE);
        } else {
            // Hiding clears the text and uses GONE, so the message takes no space until the next
            // error.
            wTxt_Error_Msg.setText("");
            wTxt_Error_Msg.setVisibility(View.GONE);
        }
    }


    //訂閱ViewModel
    private void subscriptViewModel() {
        mExportDataViewModel.getDataLoading().observe(getViewLifecycleOwner(), this::updateLoading);
        mExportDataViewModel.getCheckLoginStatus().observe(getViewLifecycleOwner(), this::handleCheckLoginStatus);
    }

    private ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.new_change_pwd_one_btn_forget_pwd:
                    //進忘記密碼頁面
                    mCallbackOuter.jumpToForgetPwdPage(true);
                    break;

                case R.id.new_change_pwd_one_btn_next:
                    //進入下一頁的條件會由afterTextChanged來控制
                    //用戶端會再判斷一次，不讓使用者任意點擊往下進行
                    if (mIsCanSend) {
                        //按下下一步，先檢查是否有網路
                        if (LHUtils.networkConnectCheck(mContext)) {
                            // Sends the cached account email (empty string if none is cached), the
                            // password as typed and the fixed token label. The answer arrives
                            // later in handleCheckLoginStatus, not here. With an empty field this
                            // branch is skipped and nothing is shown.
                            mExportDataViewModel.onCheckLoginAgain(CacheTools.getUserInfoEmail(getActivity(), ""), wEdit_Password.getText().toString(), "LH_token");
                        } else {
                            //沒網路跳出錯誤訊息
                            showErrorHint(true, getString(R.string.network_error_hint));
                        }
                    }
                    break;

                case R.id.new_change_pwd_one_lay_btn_back:
                    // Back pops only this page off the parent's back stack.
                    getParentFragmentManager().popBackStack();
                    break;
            }
        }
    };


    //TextWatcher，用來監控EditText的是否有改變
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
                // Any text of length 1 or more, e.g. one character, turns the button blue and
                // allows sending. Erasing back to empty restores the light style and blocks it.
                wBtn_Next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_long_main_blue_btn));
                mIsCanSend = true;
            } else {
                wBtn_Next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_long_main_light_btn));
                mIsCanSend = false;
            }
            //輸入任意字元都把錯誤訊息清空
            showErrorHint(false, "");
        }
    };


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_new_change_pwd_one, container, false);
        return mView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first because setViewValue and setViewListener use the widget fields
        // it fills.
        initView();
        setViewValue();
        setViewListener();
    }
}
