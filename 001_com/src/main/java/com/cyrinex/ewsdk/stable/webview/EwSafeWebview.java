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
            Ewsdk.getInstance().callWebviewTouchEvent(event.getActionMasked());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onTouchEvent(event);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // no context menu for page content
    }
}
