// Stand-in for the Cocos Play runtime bridge helper. Reached once libPluginProtocol (stubs/src/main/c) has
// installed BRIDGE in PluginWrapper: it hands out the plain developer info kept in stubs (developerInfo.xml),
// hands on the game's login info, framework version and statistics status from the native side
// (libPluginProtocol) and passes plug-in results to the game side's record (stubs.plugin.PluginRegistry).
package com.cocos.play;

import com.cocos.play.bridge.ICocosPlayBridge;

import stubs.plugin.PluginRegistry;

import java.util.Hashtable;

public class CocosPlayBridgeHelper {
    /** The bridge object and SDK version code the runtime installs; version 2 makes Wrapper read getDevelopInfo. */
    public static final ICocosPlayBridge BRIDGE = new ICocosPlayBridge() { };
    public static final int SDK_VERSION_CODE = 2;

    public static String getDevelopInfo() { return PluginRegistry.developInfo(); }
    public static String getPluginList() { return ""; }
    public static Hashtable<String, String> getPluginParams() { return new Hashtable<String, String>(); }
    /** Answered by the game's native side (libPluginProtocol). */
    public static native String nativeGetFrameworkVersion();
    public static native Hashtable<String, String> nativeGetLoginInfo();
    public static native boolean nativeGetStatisticsStatus();
    public static void nativeOnUserActionResult(String desc, int ret, String msg) { PluginRegistry.onResult("User", desc, ret, msg); }
    public static void nativeOnAdsResult(String desc, int ret, String msg) { PluginRegistry.onResult("Ads", desc, ret, msg); }
    public static void nativeOnPayResult(String desc, int ret, String msg) { PluginRegistry.onResult("Pay", desc, ret, msg); }
    public static void nativeOnShareResult(String desc, int ret, String msg) { PluginRegistry.onResult("Share", desc, ret, msg); }
    public static void nativeOnSocialResult(String desc, int ret, String msg) { PluginRegistry.onResult("Social", desc, ret, msg); }
    public static void nativeOnPushResult(String desc, int ret, String msg) { PluginRegistry.onResult("Push", desc, ret, msg); }
    public static void nativeOnCustomResult(String desc, int ret, String msg) { PluginRegistry.onResult("Custom", desc, ret, msg); }
    public static void nativeOnRECResult(String desc, int ret, String msg) { PluginRegistry.onResult("REC", desc, ret, msg); }
    public static void nativeOutputLog(int level, String tag, String msg) {
        System.out.println(tag + ": " + msg);
    }
}
