/*
 * Holds the chat screen's state as three LiveData streams (loading, quota and answer) and starts
 * the two network calls that fill them. Each call runs on the io scheduler, sets loading true when
 * subscribed, switches to the ui scheduler, and hands its events to a dedicated observer. Those
 * observers write results back through the package-private mutable getters at the bottom.
 */
package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brilano.lh.newlh.item.ChatGPTResponseItem;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.base.BaseViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.chat.ChatQuotaItem;

import io.reactivex.disposables.Disposable;

import scheduler.SchedulerProvider;

public class ChatViewModel extends BaseViewModel
{
    private String tag = getClass().getSimpleName();
    /**
     * One flag is shared by both calls; either observer sets it false on completion or error,
     * whatever the other call is doing.
     */
    private MutableLiveData<Boolean> loadingData = new MutableLiveData<>();
    private MutableLiveData<ChatQuotaItem> quotaData = new MutableLiveData<>();
    private MutableLiveData<ChatGPTResponseItem> responseData = new MutableLiveData<>();

    private Apis apis;
    private SchedulerProvider schedulers;

    public ChatViewModel(Application application, SchedulerProvider schedulers, Apis APIs) {
        super(application);

        this.schedulers = schedulers;
        this.apis = APIs;
    }

    /**
     * doOnSubscribe sits after subscribeOn, so showChatLoading runs on the calling thread;
     * setValue needs that to be the main thread, so call this from the main thread.
     */
    public void sendChat(String APIType, String question, String previousID) {
        apis.onApiAskEveline(mApplication, APIType, question, previousID)
                .subscribeOn(schedulers.io())
                .doOnSubscribe(disposable -> showChatLoading(disposable))
                .observeOn(schedulers.ui())
                .subscribe(new ChatSendObserver(this));
    }

    /**
     * Returned as LiveData so outside callers can observe but not post values.
     */
    public LiveData<ChatQuotaItem> getQuotaLiveData() {
        return quotaData;
    }

    public LiveData<ChatGPTResponseItem> getResponseLiveData()
    {
        return responseData;
    }

    /**
     * Same chain as sendChat, with the same need to be called on the main thread, but the result
     * goes to quotaData through ChatLimitObserver.
     */
    public void checkChatLimit(String APIType, String categoryID) {
        apis.onApiChatLimit(mApplication, APIType, categoryID)
                .subscribeOn(schedulers.io())
                .doOnSubscribe(disposable -> showLimitLoading(disposable))
                .observeOn(schedulers.ui())
                .subscribe(new ChatLimitObserver(this));
    }

    private void showChatLoading(Disposable disposable) {
        loadingData.setValue(true);
    }

    private void showLimitLoading(Disposable disposable) {
        loadingData.setValue(true);
    }

    /**
     * Package-private accessors let the observers in this package publish results. The getters
     * below hand out the MutableLiveData fields themselves, not the read-only LiveData views.
     */
    String getTag() {
        return tag;
    }

    MutableLiveData<Boolean> getLoadingLiveData() {
        return loadingData;
    }

    MutableLiveData<ChatQuotaItem> getQuotaData() {
        return quotaData;
    }

    MutableLiveData<ChatGPTResponseItem> getResponseData() {
        return responseData;
    }

    Apis getApis() {
        return apis;
    }
}
