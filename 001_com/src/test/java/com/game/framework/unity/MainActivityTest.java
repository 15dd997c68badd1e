package com.game.framework.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.game.framework.MyActivity;
import com.game.framework.Wrapper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.plugin.PluginRegistry;
import stubs.server.DeviceServer;

/** Job 1 and 14: MainActivity, started by MyActivity, loads the configured plug-ins and posts the device-start report. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsPluginsAndReportsDeviceStart() throws Exception {
        DeviceServer.start();
        int before = DeviceServer.REPORTS.size();
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(my).getNextStartedActivity()).setup();

        assertNotNull(PluginRegistry.get("UserUC"));
        assertEquals(7, Wrapper.getPluginInfo().size());
        Map<String, String> report = DeviceServer.awaitReport(before + 1, 10000);
        assertNotNull(report);
        assertEquals("2", report.get("gid"));
        assertEquals("999999", report.get("channel_id"));
    }
}
