/*
 * Shows a single WebView that loads the URL passed in the "url" extra, with JavaScript enabled.
 * Navigation to the returngame scheme closes the activity instead of loading a page. Back steps
 * through the WebView history before finishing, and onDestroy tears the WebView down. Every
 * lifecycle method shown catches and prints the exception, and a failure in onCreate finishes the
 * activity.
 */
package com.game.framework.policy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class EwWebActivity extends Activity
{
    private static final String TAG = "EwWebActivity";

    private WebView m_webview = null;
    private String m_homeUrl;

    private FrameLayout m_container;
    private LinearLayout m_webviewGroup;

    /**
     * Clients are cleared and the view is removed from its parent before destroy(), because a
     * WebView has to be detached from the view hierarchy before it is destroyed.
     */
    private void destroyWebview() {
        if (m_webview != null) {
            m_webview.setWebChromeClient(null);
            m_webview.setWebViewClient(null);
            ViewParent parent = m_webview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(m_webview);
            }

            m_webview.removeAllViews();
            m_webview.destroy();
        }
    }

    @Override
    public void finish() {
        try {
            super.finish();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed() {

        try {
            // Back goes to the previous page in the WebView's history while one exists; only on
            // the first page does it close the activity.
            if (m_webview != null && m_webview.canGoBack()) {
                m_webview.goBack();

            } else {
                finish();
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        try {
            super.onConfigurationChanged(newConfig);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try {
            super.onCreate(savedInstanceState);

            Intent intent = this.getIntent();

            m_homeUrl = intent.getStringExtra("url");

            // The WebView is built with the application context, so it does not hold this
            // activity. It fills a RelativeLayout that becomes the content view.
            m_webview = new WebView(this.getApplicationContext());
            RelativeLayout webviewLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

            webviewLayout.addView(m_webview, params);

            m_webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    try {
                        Uri currentUri = request.getUrl();
                        String scheme = currentUri.getScheme();
                        if (scheme != null && scheme.equals("returngame")) {
                            EwWebActivity.this.finish();
                            return true;
                        }

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    return false;
                }
                
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        String parsedUrl =Uri.decode(url);
                        Uri uri = Uri.parse(parsedUrl);
                        String scheme = uri.getScheme();
                        if (scheme != null && scheme.equals("returngame")) {
                            EwWebActivity.this.finish();
                            return true;
                        } else {
                            return false; //Allow WebView to load the URL
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }

            });

            setContentView(webviewLayout);

            // JavaScript is enabled before loadUrl, so the first page already runs with it.
            m_webview.getSettings().setJavaScriptEnabled(true);
            m_webview.loadUrl(m_homeUrl);

        } catch (Throwable t) {
            t.printStackTrace();
            finish();
        }

    }

    @Override
    protected void onDestroy()
    {
        try {
            // super runs first and the WebView is destroyed afterwards. The field is then cleared
            // so that a later onBackPressed finds null and simply finishes.
            super.onDestroy();
            destroyWebview();
            m_webview = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            if (outState != null) {
                super.onSaveInstanceState(outState);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
