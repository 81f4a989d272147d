/*
 * Ends registration with a finish button that clears HomeClickPageSingleton's cache and then asks
 * the host activity to open the home screen. The host is cast to AccountView on attach, and the
 * view lookups and the click listener are set up in onViewCreated.
 */
package com.brilano.lh.newlh.registerOrLogin.register.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.innerFragment.singleton.HomeClickPageSingleton;
import com.brilano.util.ViewClick;

import account.AccountView;

/**
 * Last registration page. The host must implement AccountView, and attaching fails with a
 * ClassCastException otherwise.
 */
public class RegisterWelcomeFragment extends BasicFragment {
    /**
     * Set on attach at every API level and used by the finish button; onAttach(Activity) repeats
     * the same cast below API 23.
     */
    private AccountView accountView;
    private View rootView;

    private Button finishButton;

    private ViewClick clickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()){
                case R.id.register_welcome_done_btn_finish:
                    // The cache is cleared before goToHome is called, so the reset happens before
                    // the host navigates.
                    HomeClickPageSingleton.getInstance().clearCache();
                    accountView.goToHome();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                accountView = (AccountView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    /**
     * Casts on every API level and stores the host that the finish button calls.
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

    private void initView(){
        finishButton = rootView.findViewById(R.id.register_welcome_done_btn_finish);
    }
    private void setViewListener(){
        finishButton.setOnClickListener(clickListener);
    }
    private void setViewValue(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored so that initView can find the finish button.
        rootView = inflater.inflate(R.layout.fragment_register_welcome, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before setViewListener, otherwise finishButton would still be null
        // when the listener is attached.
        initView();
        setViewValue();
        setViewListener();
    }
}
