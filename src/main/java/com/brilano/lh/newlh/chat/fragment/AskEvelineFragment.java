/*
 * Runs the chat conversation. A typed message is added to the list at once and sent through
 * ChatViewModel, whose response and quota LiveData feed handleChatResponse and handleChatQuota.
 * chatCount and chatLimit start at 0 and 5, are replaced by the server quota fetched at setup, and
 * each counted reply moves the count toward the limit. The fragment hands itself to
 * ChatMessageAdapter as its MessageChatImpl, so loading, unloading, error and moveLast toggle the
 * input and scroll the list.
 */
package com.brilano.lh.newlh.chat.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.chat.AskEvelineCallbackView;
import com.brilano.lh.newlh.chat.adapter.MessageChatImpl;
import com.brilano.lh.newlh.item.ChatGPTResponseItem;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.chat.ChatQuotaItem;
import com.brilano.util.CacheTools;
import com.brilano.util.ViewClick;

import chatadapter.ChatMessageAdapter;

import app.chat.viewmodel.ChatViewModel;
import app.chat.viewmodel.ChatViewModelFactory;
import repository.ClinicRepository;

public class AskEvelineFragment extends BasicFragment implements MessageChatImpl {
  private final String tag = getClass().getSimpleName();
  private AskEvelineCallbackView callbackView;
  private View rootView;

  private FrameLayout backButtonLayout;
  private RecyclerView chatRecycler;
  private EditText messageEdit;
  private ImageButton sendButton;

  private int chatCount = 0;
  private int chatLimit = 5;

  private ChatMessageAdapter adapter;
  private ChatViewModel viewModel;

  private ViewClick clickListener = new ViewClick() {
    @Override
    protected void CustomOnClick(View v) {
      switch (v.getId()) {
        case R.id.home_ask_eveline_lay_btn_back:
          getActivity().finish();
          break;
        case R.id.button_gchat_send:
          // Empty input is ignored. The text is shown before the request goes out, and the field
          // is cleared last because both calls read its text. A missing token or time zone is sent
          // as an empty string.
          if (messageEdit.getText().length() > 0) {
            adapter.addSentMessage(messageEdit.getText().toString());
            viewModel.sendChat(messageEdit.getText().toString(), CacheTools.getAccessToken(mContext, ""), CacheTools.getDeviceTimeZoneString(mContext, ""));
            messageEdit.setText("");
          }
          break;
      }
    }
  };

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Below API 23 the cast also happens here, and onAttach(Context) repeats it on every level. A
    // host that lacks AskEvelineCallbackView fails at attach time.
    if (Build.VERSION.SDK_INT < 23) {
      try {
        this.callbackView = (AskEvelineCallbackView) activity;
      } catch (ClassCastException e) {
        throw new ClassCastException(activity.toString() + " must implement AccountView");
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      this.callbackView = (AskEvelineCallbackView) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement AccountView");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_ask_eveline, container, false);
    return rootView;
  }

  private void initView() {
    backButtonLayout = rootView.findViewById(R.id.home_ask_eveline_lay_btn_back);
    chatRecycler = rootView.findViewById(R.id.recycler_gchat);
    sendButton = rootView.findViewById(R.id.button_gchat_send);
    messageEdit = rootView.findViewById(R.id.edit_gchat_message);
  }

  private void setViewListener() {
    backButtonLayout.setOnClickListener(clickListener);
    sendButton.setOnClickListener(clickListener);
  }

  private void setViewValue() {
    adapter = new ChatMessageAdapter(mContext, this);
    chatRecycler.setLayoutManager(new LinearLayoutManager(mContext));
    chatRecycler.setAdapter(adapter);

    ChatViewModelFactory factory = new ChatViewModelFactory(getActivity().getApplication(), new ClinicRepository(), new Apis(mContext));
    // Scoped to the activity, so the provider returns the same ChatViewModel when the fragment's
    // view is recreated and uses the factory only the first time. The observers follow the view
    // lifecycle and are removed when the view is destroyed.
    ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity(), factory);
    viewModel = viewModelProvider.get(ChatViewModel.class);
    viewModel.getResponseLiveData().observe(getViewLifecycleOwner(), res -> {
      handleChatResponse(res);
    });
    viewModel.getQuotaLiveData().observe(getViewLifecycleOwner(), res -> {
      handleChatQuota(res);
    });
    // Fetches the quota when the screen opens; the result arrives in handleChatQuota.
    viewModel.checkChatLimit(CacheTools.getAccessToken(mContext, ""), CacheTools.getDeviceTimeZoneString(mContext, ""));
    moveLast();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // initView must run first because the next two calls use the fields it fills. Listeners come
    // last, so no send click arrives before the adapter and view model exist.
    initView();
    setViewValue();
    setViewListener();
  }

  @Override
  public void loading() {
    setInputDisabled(true);
    moveLast();
  }

  @Override
  public void unloading() {
    setInputDisabled(false);
  }

  @Override
  public void error(String error) {
    // Input stays disabled until unloading turns it back on.
    setInputDisabled(true);
  }

  @Override
  public void moveLast() {
    chatRecycler.scrollToPosition(adapter.getItemCount() - 1);
  }

  /**
   * A null response is ignored. Status -1 shows the reply without counting it, and 0 counts it.
   * Any other status shows a toast, drops the reply and gives the input back.
   */
  private void handleChatResponse(ChatGPTResponseItem res) {
    if (res != null) {
      switch (res.getStatus()) {
        case -1:
          // shown without counting towards the limit
          break;
        case 0:
          chatCount++;
          break;
        default:
          callbackView.onCallToast(getString(R.string.server_fail_hint), false);
          unloading();
          return;
      }
    } else {
      return;
    }

    // Reached only for statuses -1 and 0. With limit 5 and count 4, a status 0 reply raises the
    // count to 5, so 5 >= 5 shows the limit notice right after the reply.
    adapter.addReplyMessage(res.getEchoString());
    if (chatCount >= chatLimit) {
      adapter.showLimitReached();
    }
  }

  private void handleChatQuota(ChatQuotaItem res) {
    if (res != null) {
      if (res.getStatus() != 0) {
        callbackView.onCallToast(getString(R.string.server_fail_hint), false);
      } else {
        // The server quota overrides the local count and limit. When the quota is full, a list
        // holding exactly one item gets the limit notice, and a longer conversation is locked by
        // disabling input through error.
        chatCount = res.getChat_cnt();
        chatLimit = res.getChat_limit();
        if (res.isFull()) {
          if (adapter.getItemCount() == 1) {
            adapter.showLimitReached();
          } else {
            error("Error_002");
          }
        }
      }
    }
  }

  private void setInputDisabled(boolean disable) {
    // The send icon changes together with the enabled state of both controls, so look and state
    // stay in step.
    sendButton.setImageResource(disable ? R.drawable.btn_send_mail_disable : R.drawable.btn_send_mail_enable);
    sendButton.setEnabled(!disable);
    messageEdit.setEnabled(!disable);
  }
}
