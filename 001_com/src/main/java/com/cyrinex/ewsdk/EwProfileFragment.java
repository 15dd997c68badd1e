/*
 * Hosts a JavaScript-enabled EwSafeWebview inside a FrameLayout that fills the fragment, and sizes
 * the webview to a percentage rectangle of that parent. onCreateView builds the views, registers
 * the fragment as an Ewsdk webview listener and loads any URL already given to setUrl; later
 * setUrl calls load the URL directly. applyFrame turns Ewconfig x, y, w and h into pixel size and
 * margins, and it runs whenever the root's size changes and whenever the SDK calls onSetFrame.
 * onDestroy removes the listener and destroys the webview.
 */
package com.cyrinex.ewsdk;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrinex.ewsdk.config.Ewconfig;
import com.cyrinex.ewsdk.stable.webview.EwJsUtil;
import com.cyrinex.ewsdk.stable.webview.EwSafeWebview;
import com.cyrinex.ewsdk.stable.webview.EwWebViewClient;

/**
 * Floating web view over the game: the frame x,y,w,h of Ewconfig is taken as percent of the parent.
 */
public class EwProfileFragment extends Fragment implements EwWebviewCallback {
    /**
     * Stored so that a URL set before onCreateView is loaded once the webview exists.
     */
    String url;
    private FrameLayout m_root;
    private EwSafeWebview m_webview;

    public EwProfileFragment() {
    }

    public void setUrl(String url) {
        this.url = url;
        if (m_webview != null) {
            m_webview.loadUrl(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_root = new FrameLayout(getActivity());
        m_webview = new EwSafeWebview(getActivity());
        m_webview.getSettings().setJavaScriptEnabled(true);
        m_webview.getSettings().setDomStorageEnabled(true);
        // Page scripts reach EwJsUtil under the global name EwJsUtil, so the page side must use
        // exactly that name.
        m_webview.addJavascriptInterface(new EwJsUtil(getActivity()), "EwJsUtil");
        m_webview.setWebViewClient(new EwWebViewClient(getActivity()));
        // The webview starts at zero size because the parent's width and height are not known yet;
        // applyFrame sets the real size after the first layout.
        m_root.addView(m_webview, new FrameLayout.LayoutParams(0, 0));
        m_root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Only a change in width or height re-applies the frame, since a pure move keeps
                // the same percentages. Setting the child's params does not loop, because the
                // root's own size stays the same.
                if (r - l != or - ol || b - t != ob - ot) {
                    applyFrame();
                }
            }
        });
        Ewsdk.getInstance().addWebviewListener(this);
        if (url != null) {
            m_webview.loadUrl(url);
        }
        return m_root;
    }

    private void applyFrame() {
        Ewconfig config = Ewsdk.getInstance().getConfig();
        if (m_root == null || m_webview == null || config == null) return;
        int pw = m_root.getWidth();
        int ph = m_root.getHeight();
        // Integer percent of the parent, multiplied before dividing: with a 1080x1920 root and
        // x=10, y=5, w=50, h=40, the webview is 540x768 with left margin 108 and top margin 96.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(pw * config.w / 100, ph * config.h / 100);
        lp.leftMargin = pw * config.x / 100;
        lp.topMargin = ph * config.y / 100;
        m_webview.setLayoutParams(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // A failure here is only logged, so the webview below is still destroyed.
            Ewsdk.getInstance().rmvWebviewListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (m_webview != null) {
            // The webview is detached before destroy. Nulling both fields turns later setUrl into
            // a store only and applyFrame into a no-op.
            if (m_webview.getParent() != null) {
                ((ViewGroup) m_webview.getParent()).removeView(m_webview);
            }
            m_webview.destroy();
            m_webview = null;
        }
        m_root = null;
    }

    @Override
    public void beforeUrlChange(String url) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onSetFrame(int x, int y, int w, int h) {
        // The passed values are ignored; the frame is read again from Ewsdk's current Ewconfig.
        applyFrame();
    }

    @Override
    public void onTouchEvent(int eventType) {
    }
}
