/*
 * A Handler on the main looper that holds its owner only through a weak reference, so queued
 * messages do not keep the owner alive. Once the owner has been collected, messages are dropped;
 * otherwise each message reaches the subclass together with the owner.
 */
package com.dalvolin.gamemaster;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-looper handler that passes its owner to handleMessage.
 */
abstract class MessageHandler extends Handler {

    private final WeakReference<Object> owner;

    MessageHandler(Object owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<Object>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        Object o = owner.get();
        if (o != null) {
            handleMessage(o, msg);
        }
    }

    protected abstract void handleMessage(Object owner, Message msg);
}
