/*
 * Callbacks a web view host receives for URL, load, frame and touch events.
 */
package com.cyrinex.ewsdk;

public interface EwWebviewCallback {


    void beforeUrlChange(String url);


    void onPageFinished(String url);


    void onSetFrame(int x, int y, int w, int h);


    void onTouchEvent(int eventType);
}
