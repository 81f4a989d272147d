/*
 * Supplies ClinicViewModel instances to the lifecycle ViewModelProvider, handing each one the
 * application, scheduler provider and API object stored at construction.
 */
package com.brilano.lh.newlh.mvvm.viewmodel.clinic;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.newlh.mvvm.model.Apis;

import scheduler.SchedulerProvider;

public class ClinicViewModelFactory implements ViewModelProvider.Factory {
    private Application application;
    private SchedulerProvider rxProvider;
    private Apis apiAction;

    public ClinicViewModelFactory(Application application, SchedulerProvider rxProvider, Apis api) {
        this.application = application;
        this.rxProvider = rxProvider;
        this.apiAction = api;
    }

    @Override
    public ViewModel create(Class modelClass) {
        return new ClinicViewModel(application, rxProvider, this.apiAction);
    }
}
