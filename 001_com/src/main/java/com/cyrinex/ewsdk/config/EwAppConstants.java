/*
 * Holds string constants shared across the SDK: an intent extra key and a broadcast action name.
 */
package com.cyrinex.ewsdk.config;

/**
 * 系统使用的常量
 */

public class EwAppConstants {
    public static final String EXTRA_MESSAGE = "extra_message";
    //用于展示url界面被关闭的广播
    public static final String ACTION_SECOND_ACTIVITY_CLOSED = "ew.ACTION_SECOND_ACTIVITY_CLOSED";
}
