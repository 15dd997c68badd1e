package com.game.framework.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.game.framework.MyActivity;
import com.game.framework.NativeInvoker;
import com.game.framework.UserWrapper;
import com.game.framework.Wrapper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.plugin.PluginRegistry;
import stubs.server.DeviceServer;
import stubs.server.StatsServer;

/** Jobs 1, 14 and 23: MainActivity, started by MyActivity, loads the configured plug-ins with the game's login info,
 * posts the device-start report and sends the framework statistics. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void start() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(my).getNextStartedActivity()).setup();
    }

    @Test
    public void startLoadsPluginsAndReportsDeviceStart() throws Exception {
        DeviceServer.start();
        int before = DeviceServer.REPORTS.size();
        start();

        assertNotNull(PluginRegistry.get("UserUC"));
        assertEquals(8, Wrapper.getPluginInfo().size());
        Map<String, String> report = DeviceServer.awaitReport(before + 1, 10000);
        assertNotNull(report);
        assertEquals("2", report.get("gid"));
        assertEquals("999999", report.get("channel_id"));
    }

    @Test
    public void pluginsGetTheGamesLoginInfoAndFrameworkVersion() {
        PluginRegistry.LOGIN_INFO.put("server_id", "7");
        try {
            start();
            assertEquals("7", UserWrapper.getNativeLoginServerID());
            assertEquals("7", UserWrapper.getNativeLoginInfo().get("server_id"));
            assertEquals("2.2.5", NativeInvoker.getFrameworkVersion());
        } finally {
            PluginRegistry.LOGIN_INFO.remove("server_id");
        }
    }

    @Test
    public void startSendsStatistics() throws Exception {
        StatsServer.start();
        int before = StatsServer.EVENTS.size();
        start();

        Map<String, String> init = StatsServer.await(before, "init", null, 10000);
        assertNotNull(init);
        assertEquals("1024", init.get("channel_id"));
        assertEquals("Cyrinex", init.get("game_company"));
        assertEquals("2.2.5", init.get("framework"));
        Map<String, String> uc = StatsServer.await(before, "createPlugin", "UserUC", 10000);
        assertNotNull(uc);
        assertEquals("6", uc.get("plugin_id"));
        assertEquals("32", uc.get("plugin_type"));
        assertEquals("STANDIN-UAPIKEY", uc.get("uapi_key"));
    }
}
