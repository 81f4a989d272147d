/*
 * Callbacks the chat fragments use to drive their hosting activity.
 */
package com.brilano.lh.newlh.chat;

public interface AskEvelineCallbackView {
  void onCallToast(String message, boolean isLong);

  void openRegisterActivity();

  void closeAskEvelinePage();

  void onLoading(boolean isLoading);
}
