/*
 * Decides where each link from the page goes and reports page progress. Every overridden URL is
 * first logged and passed to the Ewsdk listeners. URLs with http, https or no scheme then stay in
 * the WebView. Any other scheme is opened by the system with ACTION_VIEW only if it appears in
 * Ewconfig's scheme list, and is dropped otherwise. A finished page cancels EwLoadingView and is
 * passed to the listeners. A main-frame error shows EwLoadingView's error dialog.
 */
package com.cyrinex.ewsdk.stable.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrinex.ewsdk.Ewsdk;
import com.cyrinex.ewsdk.config.Ewconfig;
import com.cyrinex.ewsdk.util.EwLog;

import java.util.List;

/**
 * Keeps http(s) pages in the webview, hands the configured external schemes to the system,
 * and reports URL changes and finished pages to the Ewsdk listeners.
 */
public class EwWebViewClient extends WebViewClient {
    private final Context m_ctx;

    public EwWebViewClient(Context ctx) {
        m_ctx = ctx;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        EwLog.d("shouldOverrideUrlLoading:" + url);
        try {
            Ewsdk.getInstance().callWebviewOnOverrideUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Returning false lets the WebView load the URL itself. A null scheme, which Uri.parse
        // gives for a string with no colon, is treated like http.
        if (scheme == null || scheme.equals("http") || scheme.equals("https")) {
            return false;
        }
        Ewconfig config = Ewsdk.getInstance().getConfig();
        List<String> schemes = config != null ? config.getSchemeList() : null;
        if (schemes != null && schemes.contains(scheme)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The flag lets startActivity work when m_ctx is not an Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                m_ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every non-web scheme returns true, so the WebView never tries to load it, whether or not
        // an app was launched.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        EwLoadingView.cancel();
        try {
            Ewsdk.getInstance().callWebviewOnPageFinished(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only the main page counts; a failed image or script leaves the page up and shows no
        // dialog.
        if (request.isForMainFrame()) {
            EwLog.e("onReceivedError:" + request.getUrl() + " " + error.getDescription());
            EwLoadingView.showErrorDialog(String.valueOf(error.getDescription()));
        }
    }
}
