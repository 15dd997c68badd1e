/*
 * A WebView that, at construction, removes three named JavaScript interfaces, stops scripts in
 * file URLs from reaching other files or any origin, and turns off password saving. Each touch is
 * also passed to Ewsdk.callWebviewTouchEvent with its masked action. Moves are held back until the
 * finger has travelled Ewconfig.minScrollLength pixels from where it went down; after that, every
 * move is reported until the next down. The WebView still receives every event, because the super
 * call runs after the report.
 */
package com.cyrinex.ewsdk.stable.webview;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyrinex.ewsdk.Ewsdk;

/**
 * WebView with the known-unsafe bridges removed; reports touches to the Ewsdk listeners.
 */
public class EwSafeWebview extends WebView {
    private float m_downX;
    private float m_downY;
    private boolean m_scrolled;

    public EwSafeWebview(Context ctx) {
        super(ctx);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = getSettings();
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSavePassword(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int action = event.getActionMasked();
            // a move is reported only once the touch has gone minScrollLength from where it went down
            if (action == MotionEvent.ACTION_DOWN) {
                m_downX = event.getX();
                m_downY = event.getY();
                m_scrolled = false;
            } else if (action == MotionEvent.ACTION_MOVE && !m_scrolled) {
                // Example: down at (100,100) and a move to (103,104) gives a distance of 5. With
                // minScrollLength 5, that move and all later ones are reported; with 6, none are
                // reported until the finger goes farther.
                m_scrolled = Math.hypot(event.getX() - m_downX, event.getY() - m_downY) >= Ewsdk.getInstance().getConfig().minScrollLength;
            }
            if (action != MotionEvent.ACTION_MOVE || m_scrolled)
                Ewsdk.getInstance().callWebviewTouchEvent(action);
        } catch (Exception e) {
            // Any failure, such as getConfig returning null, is logged, and the event still
            // reaches the WebView below.
            e.printStackTrace();
        }
        return super.onTouchEvent(event);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // no context menu for page content
    }
}
