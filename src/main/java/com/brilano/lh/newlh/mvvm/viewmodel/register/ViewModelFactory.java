/*
 * Lets ViewModelProvider build a RegisterViewModel with a scheduler provider and Apis, constructor
 * arguments that the stock factories do not supply.
 */
package com.brilano.lh.newlh.mvvm.viewmodel.register;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.newlh.mvvm.model.Apis;

import scheduler.SchedulerProvider;

public class ViewModelFactory implements ViewModelProvider.Factory {
    private Application application;
    private SchedulerProvider rxProvider;
    private Apis apiAction;

    public ViewModelFactory(Application application, SchedulerProvider rxProvider, Apis apis) {
        this.application = application;
        this.rxProvider = rxProvider;
        this.apiAction = apis;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Builds a new RegisterViewModel from the stored dependencies on every call and casts it
        // to the requested type; modelClass is never consulted.
        return (T) new RegisterViewModel(application,rxProvider,apiAction);
    }
}
