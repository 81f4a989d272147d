/*
 * Sends a forget-right commit request for an id through Apis and publishes the outcome to
 * observers through two LiveData streams. forgetRight runs the call on the io scheduler and
 * delivers callbacks on the ui scheduler. Subscribing registers the disposable and switches the
 * loading stream to true; an error, completion or non-zero response switches it back to false. The
 * result stream carries the response status, or -4 when the call errors. The loading boolean is
 * separate state that only its setter changes.
 */
package app.forget.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brilano.lh.newlh.item.api.BaseResponse;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.base.BaseViewModel;
import com.brilano.util.MyLogger;

import io.reactivex.disposables.Disposable;

import scheduler.SchedulerProvider;

public class ForgetRightViewModel extends BaseViewModel {
    private String tag = this.getClass().getSimpleName();

    private Apis apis;
    private SchedulerProvider schedulers;

    /**
     * Raw-typed; it receives Integer values, either the response status or -4 from onErrorBase.
     */
    private MutableLiveData result = new MutableLiveData();
    private MutableLiveData dataLoadingStatus = new MutableLiveData();

    /**
     * Kept apart from dataLoadingStatus, since forgetRight neither reads nor writes it.
     */
    private boolean loading;

    public ForgetRightViewModel(Application application, SchedulerProvider schedulers, Apis apis) {
        super(application);
        this.apis = apis;
        this.schedulers = schedulers;
    }

    // Tracks the subscription and marks loading as started
    private void addDisposable(Disposable d) {
        mDisposables.add(d);
        dataLoadingStatus.setValue(Boolean.TRUE);
    }

    public LiveData getResult() {
        return result;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public LiveData getDataLoadingStatus() {
        return dataLoadingStatus;
    }

    public void forgetRight(String id) {
        apis.onApiForgettingRightCommitAction(mApplication, id)
                .subscribeOn(schedulers.io())
                .doOnSubscribe(disposable -> addDisposable(disposable))
                .observeOn(schedulers.ui())
                .subscribe(new BaseObserver<BaseResponse>() {
                    @Override
                    protected void onSubscribeBase(Disposable d) {

                    }

                    @Override
                    protected void onNextBase(BaseResponse response) {
                        MyLogger.d(tag, "Status:" + response.getStatus());
                        // A zero status leaves loading true here, and it clears only when
                        // onCompleteBase runs. So a status of 1 hides the indicator at once, while
                        // a status of 0 waits for completion.
                        if (response.getStatus() != 0) {
                            dataLoadingStatus.setValue(Boolean.FALSE);
                        }
                        result.setValue(response.getStatus());
                    }

                    @Override
                    protected void onErrorBase(Throwable e) {
                        MyLogger.d(tag, e.toString());
                        dataLoadingStatus.setValue(Boolean.FALSE);
                        result.setValue(-4);
                    }

                    @Override
                    protected void onCompleteBase() {
                        dataLoadingStatus.setValue(Boolean.FALSE);
                    }
                });
    }
}
