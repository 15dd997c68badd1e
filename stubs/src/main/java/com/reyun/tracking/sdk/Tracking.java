// Stand-in for the Reyun (TrackingIO) ad-tracking SDK: keeps events in a local list instead of uploading.
// At init it starts the SDK's OAID reader (com.reyun.tracking.oaid.OaidManager, kept in the app's code and
// so reached by name) and gives the OAID as the device id once the device has one.
package com.reyun.tracking.sdk;

import android.content.Context;
import com.reyun.tracking.util.DebugConfig;
import com.reyun.tracking.util.TrackingLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Tracking {
    public static String appKey, channelId, accountId;
    private static String deviceId;
    private static volatile String oaid = "unknown";
    public static final List<String> events = new ArrayList<>();

    private static synchronized void add(String e) {
        if (appKey != null) events.add(e);
    }

    public static synchronized void preInit(Context context, String key) { appKey = key; }

    public static synchronized void initWithKeyAndChannelId(Context context, InitParameters p) {
        appKey = p.appKey;
        channelId = p.channelId;
        if (deviceId == null) deviceId = UUID.randomUUID().toString();
        startOaid(context);
    }

    private static void startOaid(final Context context) {
        new Thread(() -> {
            try {
                Class<?> manager = Class.forName("com.reyun.tracking.oaid.OaidManager");
                Object m = manager.getConstructor(Context.class).newInstance(context);
                manager.getMethod("start").invoke(m);
                oaid = (String) manager.getMethod("getOaid", long.class).invoke(m, 5000L);
            } catch (Exception e) {
                TrackingLog.warn("TrackingIO", "oaid: " + e);
            }
        }, "reyun-oaid").start();
    }

    public static void setDebugMode(boolean debug) { DebugConfig.debug = debug; }

    public static synchronized void exitSdk() { appKey = null; }

    public static void setRegisterWithAccountID(String id) { accountId = id; add("register|" + id); }

    public static void setLoginSuccessBusiness(String id) { accountId = id; add("login|" + id); }

    public static void setPayment(String txId, String payType, String currency, float amount) {
        add("payment|" + txId + "|" + payType + "|" + currency + "|" + amount);
    }

    public static void setPaymentStart(String txId, String payType, String currency, float amount) {
        add("paymentStart|" + txId + "|" + payType + "|" + currency + "|" + amount);
    }

    public static void setEvent(String name) { add("event|" + name); }

    public static void setEvent(String name, Map<String, Object> params) { add("event|" + name + "|" + params); }

    public static synchronized String getDeviceId() {
        return !"unknown".equals(oaid) ? oaid : deviceId == null ? "unknown" : deviceId;
    }
}
