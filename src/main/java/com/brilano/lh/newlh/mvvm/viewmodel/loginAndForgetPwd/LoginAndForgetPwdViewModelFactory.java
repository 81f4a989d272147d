/*
 * Supplies ViewModelProvider with a LoginAndForgetPwdViewModel built from the Application,
 * scheduler provider and Apis stored at construction.
 */
package com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.newlh.mvvm.model.Apis;

import scheduler.SchedulerProvider;

public class LoginAndForgetPwdViewModelFactory implements ViewModelProvider.Factory {

    private Application application;
    private SchedulerProvider rxProvider;
    private Apis apis;

    public LoginAndForgetPwdViewModelFactory(Application application, SchedulerProvider rxProvider,Apis apis){
        this.application = application;
        this.rxProvider = rxProvider;
        this.apis = apis;
    }
    /**
     * The requested modelClass is ignored, so this factory must only be used to obtain
     * LoginAndForgetPwdViewModel; each call builds a fresh instance.
     */
    @Override
    public  ViewModel create(Class modelClass) {
        return new LoginAndForgetPwdViewModel(application,rxProvider,this.apis);
    }
}
