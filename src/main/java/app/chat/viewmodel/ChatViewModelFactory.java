/*
 * Gives ViewModelProvider a way to build ChatViewModel with the application, scheduler provider
 * and Apis set when the factory is created, since the view model has no no-argument constructor.
 */
package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.newlh.mvvm.model.Apis;

import scheduler.SchedulerProvider;

public class ChatViewModelFactory implements ViewModelProvider.Factory {
    private Application application;
    private SchedulerProvider schedulers;
    private Apis apis;

    public ChatViewModelFactory(Application application, SchedulerProvider schedulers, Apis APIs) {
        this.application = application;
        this.schedulers = schedulers;
        this.apis = APIs;
    }
    /**
     * modelClass is ignored and a ChatViewModel is returned for any request, so obtain only
     * ChatViewModel through this factory or the caller's cast fails.
     */
    @Override
    public ViewModel create(Class modelClass) {
        return new ChatViewModel(application, schedulers, this.apis);
    }
}
