/*
 * Keeps the application context and one main-looper Handler for code that has no context of its
 * own. init may run again and replace the context, but the handler is created only once.
 */
package com.dalvolin.gamemaster;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

final class ContextHolder {

    private static Context context;

    private static Handler mainHandler;

    static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext();
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    static Context getContext() {
        return context;
    }

    static Handler getMainHandler() {
        return mainHandler;
    }
}
