package com.cyrinex.ewsdk;

/**
 * Orientation values for the web page (int constants, passed as the "orient" extra).
 */
public final class EmOrient {
    public static final int freedom = 0;
    public static final int landscape = 1;
    public static final int portrait = 2;
}
