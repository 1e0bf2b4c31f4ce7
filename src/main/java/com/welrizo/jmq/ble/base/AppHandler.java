/*
 * A Handler that keeps only a weak reference to its owner and passes each message, with the owner,
 * to a listener. Messages are dropped once the owner is collected or while no listener is set, as
 * after the one-argument constructor until a subclass assigns the field.
 */
package com.welrizo.jmq.ble.base;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AppHandler<T> extends Handler {

    private final WeakReference<T> mReference;

    protected HandleMessageListener<T> mMessageListener;

    public AppHandler(T t) {
        this.mReference = new WeakReference<>(t);
    }

    public AppHandler(T t, HandleMessageListener<T> handleMessageListener) {
        mReference = new WeakReference<>(t);
        this.mMessageListener = handleMessageListener;
    }

    @Override
    public final void handleMessage(Message msg) {
        T t = mReference.get();
        if (t != null && mMessageListener != null) {
            mMessageListener.onHandleMessage(t, msg);
        }
    }

    public interface HandleMessageListener<T> {
        void onHandleMessage(T t, Message msg);
    }
}
