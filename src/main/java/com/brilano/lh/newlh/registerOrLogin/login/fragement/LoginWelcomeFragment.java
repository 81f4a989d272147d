/*
 * Shows the last screen of the login flow. When its finish button is tapped, it clears the cached
 * home page path through HomeClickPageSingleton and asks the host's AccountView to open the home
 * screen. The host is cast to AccountView during attach. The layout is inflated in onCreateView,
 * and onViewCreated then looks up the button before attaching its listener.
 */
package com.brilano.lh.newlh.registerOrLogin.login.fragement;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import account.AccountView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.innerFragment.singleton.HomeClickPageSingleton;
import com.brilano.util.ViewClick;

public class LoginWelcomeFragment extends BasicFragment {
    private View rootView;

    private Button doneButton;

    private AccountView accountView;


    private ViewClick clickListener=new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            // This listener is only attached to the finish button, so any other id falls through
            // and does nothing.
            int viewId=v.getId();
            switch (viewId){
                case R.id.login_welcome_done_btn_finish:
                    HomeClickPageSingleton.getInstance().clearCache(); //清除上一个账号留下来的路径
                    accountView.goToHome();
                    break;
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below Android M this Activity overload makes the cast. The Context overload below
        // repeats it, so accountView is set on every version, and a host without AccountView fails
        // at attach with a ClassCastException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                accountView = (AccountView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            accountView=(AccountView)context;

        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement AccountView");

        }
    }

    private void initView(){
        doneButton=rootView.findViewById(R.id.login_welcome_done_btn_finish);
    }

    private void setViewListener(){
        doneButton.setOnClickListener(clickListener);
    }


    private void setViewValue(){

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.fragment_login_welcome, container,false);
        return rootView;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before setViewListener, otherwise doneButton is still null when the
        // listener is attached.
        initView();
        setViewValue();
        setViewListener();
    }


}
