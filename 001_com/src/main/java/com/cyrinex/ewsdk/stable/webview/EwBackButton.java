/*
 * Shows or hides one attached view from any thread by posting the visibility change to the main
 * looper. attach must run first; until then hide and show do nothing. Both fields are static, so
 * only the most recently attached view is controlled.
 */
package com.cyrinex.ewsdk.stable.webview;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Page chrome (back/close bar) that the JS calls hideUi/showUi toggle.
 */
public class EwBackButton {
    public static Handler s_backBtnHandler;
    private static View s_view;

    public static void attach(View view) {
        s_view = view;
        s_backBtnHandler = new Handler(Looper.getMainLooper());
    }

    public static void hide() {
        setVisibility(View.GONE);
    }

    public static void show() {
        setVisibility(View.VISIBLE);
    }

    private static void setVisibility(final int visibility) {
        // The view is captured now, so a later attach cannot redirect a change that is already
        // posted.
        final View view = s_view;
        if (view == null || s_backBtnHandler == null) return;
        s_backBtnHandler.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }
}
