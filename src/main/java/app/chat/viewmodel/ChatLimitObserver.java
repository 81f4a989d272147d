/*
 * Turns the reply to a chat-limit request into a ChatQuotaItem on the view model's quota LiveData
 * and clears the loading flag when the stream completes or fails. onNextBase maps the response
 * status: status 0 decodes the result and reads the used count and the limit, while -1, any other
 * status or a null response gives a flagged item with zero counts. A thrown error publishes a -90
 * item instead. The ChatViewModel passed in is the only state it touches.
 */
package app.chat.viewmodel;

import com.brilano.lh.newlh.item.api.BaseResponse;
import com.brilano.lh.newlh.mvvm.viewmodel.base.BaseViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.chat.ChatQuotaItem;
import com.brilano.util.MyLogger;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

class ChatLimitObserver extends BaseViewModel.BaseObserver<BaseResponse>
{
    final ChatViewModel viewModel;

    ChatLimitObserver(ChatViewModel viewModel)
    {
        // BaseObserver is an inner class of BaseViewModel
        viewModel.super();
        this.viewModel = viewModel;
    }

    @Override
    protected void onSubscribeBase(Disposable d)
    {

    }

    @Override
    protected void onNextBase(BaseResponse value)
    {
        ChatQuotaItem originItem;

        if ( value != null )
        {
            switch ( value.getStatus() )
            {
                case -1:
                    originItem = new ChatQuotaItem(-1, true, 0, 0);
                    break;

                case 0:
                    String resultString = viewModel.getApis().decodeResult( value.getResult(),
                            viewModel.mApplication );
                    // Both start at 0, so if the decoded text is not JSON or lacks "result",
                    // "chat_cnt" or "chat_limit", the item still goes out as 0 of 0; the exception
                    // is only printed.
                    int cnt = 0;
                    int limit = 0;
                    try
                    {
                        JSONObject obj = new JSONObject(resultString);
                        cnt = obj.getJSONObject("result").getInt("chat_cnt");
                        limit = obj.getJSONObject("result").getInt("chat_limit");
                    } catch ( JSONException e )
                    {
                        e.printStackTrace();
                    }
                    originItem = new ChatQuotaItem(0, false, cnt, limit);
                    break;

                default:
                    // Any status other than -1 or 0 becomes -99 with the flag set, the same as a
                    // null response.
                    originItem = new ChatQuotaItem(-99,
                            true,
                            0,
                            0);
                    break;
            }
        } else {
            originItem = new ChatQuotaItem(-99,
                    true,
                    0,
                    0);
        }

        // setValue must run on the main thread; ChatViewModel routes results there with
        // observeOn(schedulers.ui()).
        viewModel.getQuotaData().setValue(originItem);
    }

    @Override
    protected void onErrorBase(Throwable e)
    {
        e.printStackTrace();

        MyLogger.d(viewModel.getTag(), e.toString() );
        // -90 sets a thrown error apart from the -99 used for unexpected statuses.
        viewModel.getQuotaData().setValue( new ChatQuotaItem(-90,
                true,
                0,
                0) );
        viewModel.getLoadingLiveData().setValue(false);
    }

    @Override
    protected void onCompleteBase()
    {
        viewModel.getLoadingLiveData().setValue(false);
    }
}
