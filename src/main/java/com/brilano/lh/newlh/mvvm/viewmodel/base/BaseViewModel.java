/*
 * Subclasses add their subscriptions to mDisposables, which is cleared when the model is cleared,
 * so no result arrives after that. BaseObserver forwards each of the four RxJava callbacks
 * unchanged to its matching abstract Base method.
 */
package com.brilano.lh.newlh.mvvm.viewmodel.base;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the view models: the application, the disposables cleared with the model, and an
 * Observer whose callbacks the subclasses fill in.
 */
public class BaseViewModel extends AndroidViewModel {
    public Application mApplication;
    protected CompositeDisposable mDisposables = new CompositeDisposable();

    public BaseViewModel(Application application) {
        super(application);
        mApplication = application;
    }

    @Override
    protected void onCleared() {
        // clear disposes every subscription added so far, before the superclass cleans up.
        mDisposables.clear();
        super.onCleared();
    }

    /**
     * A non-static inner class, so each observer belongs to a view model and can use its fields.
     */
    public abstract class BaseObserver<T> implements Observer<T> {
        protected abstract void onSubscribeBase(Disposable d);

        protected abstract void onNextBase(T t);

        protected abstract void onErrorBase(Throwable e);

        protected abstract void onCompleteBase();

        @Override
        public void onSubscribe(Disposable d) {
            // The Disposable is only passed on; adding it to mDisposables is left to the subclass.
            onSubscribeBase(d);
        }

        @Override
        public void onNext(T t) {
            onNextBase(t);
        }

        @Override
        public void onError(Throwable e) {
            onErrorBase(e);
        }

        @Override
        public void onComplete() {
            onCompleteBase();
        }
    }
}
