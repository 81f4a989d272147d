/*
 * Supplies ViewModelProvider with a RecordChartViewModel built from the stored Application and
 * scheduler provider.
 */
package com.brilano.lh.newlh.mvvm.viewmodel.record;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import scheduler.SchedulerProvider;

public class RecordChartViewModelFactory implements ViewModelProvider.Factory {

    private Application application;
    private SchedulerProvider rxProvider;

    public RecordChartViewModelFactory(Application application, SchedulerProvider rxProvider){
        this.application = application;
        this.rxProvider = rxProvider;
    }

    /**
     * modelClass is not checked; every call returns a new RecordChartViewModel sharing the same
     * Application and scheduler provider.
     */
    @Override
    public  ViewModel create(Class modelClass) {
        return new RecordChartViewModel(application,rxProvider);
    }
}
