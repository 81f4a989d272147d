/*
 * Callbacks through which the chat adapter notifies the screen holding it.
 */
package com.brilano.lh.newlh.chat.adapter;

public interface MessageChatImpl {
  void loading();
  void unloading();
  void error(String error);
  void moveLast();
}
