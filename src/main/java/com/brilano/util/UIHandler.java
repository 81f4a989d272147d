/*
 * A Handler base that keeps its target only through a weak reference, so queued messages do not
 * keep the target alive; once the target is collected, incoming messages are dropped. Subclasses
 * receive the live target alongside each message.
 */
package com.brilano.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class UIHandler<T> extends Handler {

    private WeakReference<T> mReference;

    @Override
    public void handleMessage(Message msg) {
        T target = mReference.get();
        if(target == null) return;
        handleMessage(target, msg);
    }

    protected UIHandler(T target) {
        mReference = new WeakReference<>(target);
    }

    protected abstract void handleMessage(T target, Message msg);

    /**
     * Messages come from obtainMessage, so they are bound to this handler.
     */
    public void sendMsg(Object msgBody, int what) {
        Message msg = this.obtainMessage();
        msg.what = what;
        msg.obj = msgBody;
        sendMessage(msg);
    }
    public void sendMsgDelay(Object msgBody, int what, long delayMillis) {
        Message msg = this.obtainMessage();
        msg.what = what;
        msg.obj = msgBody;
        sendMessageDelayed(msg, delayMillis);
    }
}
