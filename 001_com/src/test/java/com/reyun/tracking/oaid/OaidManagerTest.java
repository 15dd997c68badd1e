/*
 * A Robolectric test that starts the app as a HUAWEI device and polls until the Reyun ad-tracking
 * plug-in reports the device's OAID as its device id. The game server is started first because the
 * start asks it which ad-tracking plug-in to load.
 */
package com.reyun.tracking.oaid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.game.framework.AdTrackingReyunAT;
import com.game.framework.MyActivity;
import com.game.framework.unity.MainActivity;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import stubs.plugin.PluginRegistry;
import stubs.server.GameServer;

/** On a HUAWEI device the Reyun SDK, started with the app, gets the device's OAID through OaidManager. */
@RunWith(RobolectricTestRunner.class)
public class OaidManagerTest {

    @Test
    public void huaweiOaidReachesReyunAtStart() throws Exception {
        // The manufacturer is set before anything starts, so the start takes the HUAWEI path.
        ShadowBuild.setManufacturer("HUAWEI");
        Context app = RuntimeEnvironment.getApplication();
        // The device gets a fixed ANDROID_ID before the start.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        GameServer.start();
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        Robolectric.buildActivity(MainActivity.class, shadowOf(my).getNextStartedActivity()).setup();

        // The expected OAID is read from the HMS advertising id client for the same application.
        String oaid = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        String got = null;
        // This polls for up to 400 rounds of 25 ms. got stays null until the plug-in exists, and
        // stops the loop once it equals the OAID.
        for (int i = 0; i < 400 && !oaid.equals(got); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AdTrackingReyunAT tracking = (AdTrackingReyunAT) PluginRegistry.get("AdTrackingReyunAT");
            got = tracking == null ? null : tracking.getDeviceId();
            Thread.sleep(25);
        }
        assertEquals(oaid, got);
    }
}
