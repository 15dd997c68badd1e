/*
 * Returns true only when called on the process's main looper thread.
 */
package com.dalvolin.gamemaster;

import android.os.Looper;

final class ThreadUtil {

    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
