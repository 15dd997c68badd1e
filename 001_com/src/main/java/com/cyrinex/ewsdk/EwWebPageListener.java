package com.cyrinex.ewsdk;

public interface EwWebPageListener {
    /**
     * Invoke the callback after user close the ewsdk web page.
     */
    void onWebPageClosed();
}
