/*
 * Supplies ViewModelProvider with ForgetRightViewModel instances built from the stored
 * Application, SchedulerProvider and Apis.
 */
package app.forget.viewmodel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.newlh.mvvm.model.Apis;

import scheduler.SchedulerProvider;

public class ForgetRightViewModelFactory implements ViewModelProvider.Factory {
    private Application application;
    private SchedulerProvider schedulers;
    private Apis apis;

    public ForgetRightViewModelFactory(Application application, SchedulerProvider schedulers, Apis apis) {
        this.application = application;
        this.schedulers = schedulers;
        this.apis = apis;
    }

    /**
     * modelClass is never checked, so every request gets a new ForgetRightViewModel whatever class
     * is asked for.
     */
    @Override
    public ViewModel create(Class modelClass) {
        return new ForgetRightViewModel(application, schedulers, apis);
    }
}
