/*
 * Supplies a ViewModelProvider with a ServerDataViewModel built from the Application,
 * SchedulerProvider and Apis passed to the constructor.
 */
package com.brilano.lh.newlh.item.server;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.newlh.mvvm.model.Apis;

import scheduler.SchedulerProvider;

public class ServerDataViewModelFactory implements ViewModelProvider.Factory {
    private Application mApplication;
    private SchedulerProvider mRxProvider;
    private Apis mApi;
    public ServerDataViewModelFactory(Application mApplication, SchedulerProvider mRxProvider, Apis mApi){
        this.mApplication = mApplication;
        this.mRxProvider = mRxProvider;
        this.mApi = mApi;
    }
    /**
     * Ignores modelClass and returns a new ServerDataViewModel on every call, passing each the
     * same three stored references.
     */
    @Override
    public ViewModel create(Class modelClass) {
        return new ServerDataViewModel(mApplication,mRxProvider,mApi);
    }
}
