/*
 * Turns the reply to a chat message into a ChatGPTResponseItem holding a status, an error flag and
 * display text, publishes it on the view model's response LiveData, and clears the loading flag
 * when the stream completes or fails. onNextBase maps the status: 0 carries the answer text, -1
 * the server's error code, -3 a fixed localized message, and any other status or a null response a
 * generic server-failure message. A thrown error publishes -90 with a network-error message. The
 * ChatViewModel passed in is the only state it touches.
 */
package app.chat.viewmodel;

import com.brilano.lh.R;
import com.brilano.lh.newlh.item.ChatGPTResponseItem;
import com.brilano.lh.newlh.item.api.BaseResponse;
import com.brilano.lh.newlh.mvvm.viewmodel.base.BaseViewModel;
import com.brilano.util.MyLogger;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

class ChatSendObserver extends BaseViewModel.BaseObserver<BaseResponse>
{
    final ChatViewModel viewModel;

    ChatSendObserver(ChatViewModel viewModel)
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
        ChatGPTResponseItem originItem;

        if ( value != null )
        {
            switch ( value.getStatus() )
            {
                // Status -3 uses a string resource and does not decode the result.
                case -3:
                    originItem = new ChatGPTResponseItem(-3,
                                    true,
                                    viewModel.mApplication.getString(R.string.clinic_confirm_add_clinic_disexist));

                    break;

                case -1:
                    // errorString starts as the whole decoded text; if parsing fails or
                    // "error_code" is absent, getString throws and that raw text stays as the
                    // message.
                    String errorString = viewModel.getApis().decodeResult( value.getResult(),
                            viewModel.mApplication );

                    try
                    {
                        JSONObject obj = new JSONObject(errorString);
                        errorString = obj.getString("error_code");
                    } catch ( JSONException e )
                    {
                        e.printStackTrace();
                    }
                    originItem = new ChatGPTResponseItem(-1, true, errorString);
                    break;

                case 0:
                    // Likewise, if the text can't be parsed or lacks "result" or "chat_a", the
                    // whole decoded string is shown as the answer while the item still carries
                    // status 0 and no error flag.
                    String resultString = viewModel.getApis().decodeResult( value.getResult(),
                            viewModel.mApplication );
                    try
                    {
                        JSONObject obj = new JSONObject(resultString);
                        resultString = obj.getJSONObject("result").getString("chat_a");
                    } catch ( JSONException e )
                    {
                        e.printStackTrace();
                    }
                    originItem = new ChatGPTResponseItem(0, false, resultString);
                    break;

                default:
                    // Unrecognized statuses and a null response both get -99 and the
                    // server-failure string.
                    originItem = new ChatGPTResponseItem(-99,
                            true,
                            viewModel.mApplication.getString(R.string.server_fail_hint));
                    break;
            }
        } else {
            originItem = new ChatGPTResponseItem(-99,
                    true,
                    viewModel.mApplication.getString(R.string.server_fail_hint));
        }

        viewModel.getResponseData().setValue(originItem);
    }

    @Override
    protected void onErrorBase(Throwable e)
    {
        e.printStackTrace();

        MyLogger.d(viewModel.getTag(), e.toString() );
        // -90 marks an error thrown by the stream itself, set apart from the -99 used for bad
        // statuses.
        viewModel.getResponseData().setValue( new ChatGPTResponseItem(-90,
                                                                                                       true,
                                                                                                       viewModel.mApplication.getString(R.string.network_error_hint) ));
        viewModel.getLoadingLiveData().setValue(false);
    }

    @Override
    protected void onCompleteBase()
    {
        viewModel.getLoadingLiveData().setValue(false);
    }
}
