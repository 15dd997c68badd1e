/*
 * Robolectric tests that load the plug-ins through the native entry point and then drive UC login
 * and pay, analytics, crash reports, ad tracking, the Yidun token, the standby pay switch and a
 * failing UC init. Plug-ins report back by appending to PluginRegistry.results(), a list that only
 * grows. Each test notes its size before an action and then scans only later entries, so earlier
 * results cannot satisfy the wait. Work posted to the main looper runs only when a test idles it,
 * so every wait idles between checks.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;
import com.game.Util.Config;
import com.game.Util.SdkHttpListener;
import com.game.Util.Util;
import com.game.framework.unity.GameActivity;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.bugly.library.Bugly;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.plugin.PluginRegistry;
import stubs.server.GameServer;

/** The plug-ins as the app creates them, against the stand-in SDKs and game server. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

    @Before
    public void loadPlugins() throws Exception {
        // The game server must be running before the plug-ins load, because the start asks it
        // which ad-tracking plug-in to load.
        GameServer.start();
        // The native library must be loaded before nativeLoadPlugins is called.
        System.loadLibrary("PluginProtocol");
        // PluginWrapper gets a fully set-up MyActivity as its context before any plug-in is
        // created.
        PluginWrapper.init(Robolectric.buildActivity(MyActivity.class).setup().get());
        GameActivity.nativeLoadPlugins();
        // Idling runs the plug-in work that loading posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next result of the given kind after the first skip results. */
    private static PluginRegistry.Result await(String kind, int skip) throws InterruptedException {
        // There are 400 rounds with a 25 ms sleep each, so a wait gives up after about ten seconds
        // of sleep.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Entries before skip are ignored, and the first later entry of the kind is returned
            // even if more follow.
            for (PluginRegistry.Result r : PluginRegistry.results().subList(skip, PluginRegistry.results().size())) {
                if (r.kind.equals(kind)) {
                    return r;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + kind + " result");
    }

    @Test
    public void ucLoginThroughServerThenPayAnswersUnpaid() throws Exception {
        // The size is taken before login so that the first "User" result seen is this login's.
        int skip = PluginRegistry.results().size();
        ((UserUC) PluginRegistry.get("UserUC")).login();
        PluginRegistry.Result login = await("User", skip);
        // The login result must carry ret 2 and a message starting with "uc-".
        assertEquals(2, login.ret);
        assertTrue(login.msg.startsWith("uc-"));

        IAPOnlineUC iap = (IAPOnlineUC) PluginRegistry.get("IAPOnlineUC");
        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("Product_Id", "p1");
        product.put("Product_Name", "gems");
        product.put("Product_Price", "6");
        product.put("Product_Count", "1");
        product.put("Role_Id", "r1");
        product.put("Role_Name", "hero");
        product.put("Role_Grade", "3");
        product.put("Server_Id", "1");
        // The size is taken again so that the login result and anything before it cannot answer
        // the Pay wait.
        skip = PluginRegistry.results().size();
        iap.payForProduct(product);
        assertEquals(1, await("Pay", skip).ret);
        // After the pay call, the plug-in keeps an order id that starts with "GS".
        assertTrue(iap.getOrderId().startsWith("GS"));
    }

    @Test
    public void analyticsCrashAdTrackingAndYidun() throws Exception {
        AnalyticsShushu analytics = (AnalyticsShushu) PluginRegistry.get("AnalyticsShushu");
        analytics.setAnalyticsDeviceId("dev-1");
        analytics.logEvent("level_up");
        shadowOf(Looper.getMainLooper()).idle();
        // sharedInstance with the same app id gives the instance whose events list records each
        // call. The last entry must be the track call with field two "null", the device id set
        // above and the event name.
        ThinkingAnalyticsSDK td = ThinkingAnalyticsSDK.sharedInstance(RuntimeEnvironment.getApplication(), "STANDIN-TD-APPID", null);
        assertTrue(td.events.get(td.events.size() - 1).matches("track\\|null\\|dev-1\\|level_up\\|.*"));

        CrashBugly crash = (CrashBugly) PluginRegistry.get("CrashBugly");
        crash.initBuglyCrash(new JSONObject().put("deviceid", "dev-1").put("deviceModel", "m").put("appVersion", "1.0").put("appChannel", "uc"));
        // Crash init finishes later. This polls for up to 200 rounds of 25 ms until Bugly has a
        // builder, and only then reports.
        for (int i = 0; i < 200 && Bugly.builder == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        crash.reportException("boom", "at x");
        // The report is stored as one pipe-joined entry: "4", "u3d", the message and the stack
        // text.
        assertTrue(Bugly.exceptions.contains("4|u3d|boom|at x"));

        // The start asks the game server which ad-tracking plug-in to load (105, not the lowest idPlugin).
        AdTrackingReyunAT tracking = null;
        // The plug-in exists only after the server's answer, so the registry is polled for up to
        // 400 rounds of 25 ms.
        for (int i = 0; i < 400 && tracking == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            tracking = (AdTrackingReyunAT) PluginRegistry.get("AdTrackingReyunAT");
            Thread.sleep(25);
        }
        Hashtable<String, String> user = new Hashtable<String, String>();
        user.put("User_Id", "u1");
        tracking.onLogin(user);
        shadowOf(Looper.getMainLooper()).idle();
        // Login forwards the User_Id to the tracking SDK as "login|u1".
        assertTrue(Tracking.events.contains("login|u1"));

        // The size is taken before the token request so that only the "Custom" result from this
        // request is matched.
        int skip = PluginRegistry.results().size();
        ((CustomYidun) PluginRegistry.get("CustomYidun")).YiDunGetMRData("1");
        PluginRegistry.Result token = await("Custom", skip);
        assertEquals(1, token.ret);
        // A successful token result has ret 1 and a message starting with the business prefix.
        assertTrue(token.msg.startsWith("STANDIN-YIDUN-BUSINESS-"));
    }

    /** Standby pay switch: an order to the standby host leaves the main order URL as it was, and a switch answer
     * that is neither on nor off ends the request as an error. */
    @Test
    public void standbySwitchKeepsTheOrderUrlAndAlwaysAnswers() throws Exception {
        // Both callbacks feed one queue, with onError as the string "error", so the test can block
        // on whichever answer comes first.
        final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
        SdkHttpListener listener = new SdkHttpListener() {
            public void onResponse(String response) { answers.add(response); }
            public void onError() { answers.add("error"); }
        };
        // The channel's order_url is taken out for the test and put back in finally.
        String orderUrl = Wrapper.getChannelInfo().remove("order_url");
        // The main order URL is saved and replaced with a known value, so the assertion below can
        // check that it is left unchanged.
        String mainUrl = Config.SERVER_URL_GET_ORDER;
        Config.SERVER_URL_GET_ORDER = "https://pay.example/v5/Order/getOrderId/";
        try {
            // Writing "on" to the shared preferences turns the standby switch on for the next
            // order request.
            Util.writeSharedPreferences("on");
            Hashtable<String, String> order = new Hashtable<String, String>();
            order.put("product_id", "p1");
            Util.getPayOrderId(PluginWrapper.getContext(), order, listener);
            assertEquals("https://pay.example/v5/Order/getOrderId/", Config.SERVER_URL_GET_ORDER);
            // The order answer is awaited but not checked. Draining it here means the next poll
            // sees only the switch answer.
            answers.poll(20, TimeUnit.SECONDS);

            // A switch value other than "on" or "off" should end the switch request through
            // onError.
            GameServer.standbySwitch = "maintenance";
            Util.getSwitchStatus(PluginWrapper.getContext(), listener);
            assertEquals("error", answers.poll(20, TimeUnit.SECONDS));
        } finally {
            // Everything is restored in finally, so a failed assertion does not leave the switch
            // on, the URL changed or order_url missing for later tests.
            GameServer.standbySwitch = "off";
            Util.writeSharedPreferences("off");
            Config.SERVER_URL_GET_ORDER = mainUrl;
            Wrapper.getChannelInfo().put("order_url", orderUrl);
        }
    }

    /** A UC server id that is not a number fails the init and leaves the SDK free to be initialised again. */
    @Test
    public void ucInitWithBadServerIdFails() {
        // The params are copied into a new Hashtable, so changing the server id does not touch the
        // shared map.
        Hashtable<String, String> info = new Hashtable<String, String>(PluginHelper.getParamsInfo());
        info.put("UCSeverId", "s1");
        UCWrapper uc = new UCWrapper();
        // "s1" cannot be read as a number, so initSDK returns false. The last two arguments are
        // null.
        assertFalse(uc.initSDK(PluginWrapper.getContext(), info, null, null));
        // After the failed init the wrapper reports not initialised, so a later init can run
        // again.
        assertFalse(uc.isInited());
    }
}
