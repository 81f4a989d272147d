/*
 * Shown instead of the chat when no valid cached email is found. Its back button closes the whole
 * Ask Eveline page, and its register button opens registration. Both actions go through the host's
 * AskEvelineCallbackView, cast in onAttach, so a host that does not implement it makes attaching
 * throw.
 */
package com.brilano.lh.newlh.chat.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.chat.AskEvelineCallbackView;
import com.brilano.util.ViewClick;

public class AskEvelineNeedToRegisterFragment extends BasicFragment{
  private AskEvelineCallbackView callbackView;
  private View rootView;

  private FrameLayout backButton;
  private Button registerButton;

  private ViewClick clickListener = new ViewClick() {
    @Override
    protected void CustomOnClick(View v) {
      // Other view ids are ignored. Both handled clicks depend on callbackView having been set
      // during attach.
      switch (v.getId()) {
        case R.id.chat_frg_need_to_register_lay_btn_back:
          callbackView.closeAskEvelinePage();
          break;
        case R.id.chat_frg_need_to_register_lay_btn_register:
          callbackView.openRegisterActivity();
          break;
        default:
          break;
      }
    }
  };

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // This overload casts only below API 23, while the Context overload casts on every level.
    if (Build.VERSION.SDK_INT < 23) {
      try {
        this.callbackView = (AskEvelineCallbackView) activity;
      } catch (ClassCastException e) {
        throw new ClassCastException(activity.toString() + " must implement ClinicCallbackView");
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      this.callbackView = (AskEvelineCallbackView) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement ClinicCallbackView");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_ask_eveline_need_to_register, container, false);
    return rootView;
  }

  private void initView() {
    backButton = rootView.findViewById(R.id.chat_frg_need_to_register_lay_btn_back);
    registerButton = rootView.findViewById(R.id.chat_frg_need_to_register_lay_btn_register);
  }

  private void setViewListener() {
    backButton.setOnClickListener(clickListener);
    registerButton.setOnClickListener(clickListener);
  }

  private void setViewValue() {

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views are found first and listeners attached last; setViewValue has nothing to set here.
    initView();
    setViewValue();
    setViewListener();
  }
}
