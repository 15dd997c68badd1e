/*
 * Robolectric tests of the app start through MyActivity and then MainActivity, checking the
 * results through local server records and PluginRegistry. They cover plug-in loading and the
 * device report, login info and the framework version, the statistics events, and parsing of
 * developer XML with parts missing. The last test covers back and rotation in both Unity
 * activities. Server counts are noted before each start, so only this start's reports are awaited.
 */
package com.game.framework.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.game.framework.MyActivity;
import com.game.framework.NativeInvoker;
import com.game.framework.PluginWrapper;
import com.game.framework.UserWrapper;
import com.game.framework.Wrapper;

import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import stubs.plugin.PluginRegistry;
import stubs.server.DeviceServer;
import stubs.server.StatsServer;

/** MainActivity, started by MyActivity, loads the configured plug-ins with the game's login info,
 * posts the device-start report and sends the framework statistics. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * MyActivity does not start MainActivity itself under Robolectric. The intent it recorded is
     * taken and used to build MainActivity.
     */
    private static MainActivity start() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(my).getNextStartedActivity()).setup().get();
    }

    @Test
    public void startLoadsPluginsAndReportsDeviceStart() throws Exception {
        DeviceServer.start();
        // The report count before the start means the wait below is for exactly one new report.
        int before = DeviceServer.REPORTS.size();
        start();

        assertNotNull(PluginRegistry.get("UserUC"));
        // The plug-in info must hold 8 entries after the start.
        assertEquals(8, Wrapper.getPluginInfo().size());
        // This waits up to 10000 ms for the report count to reach before + 1, and takes that
        // report.
        Map<String, String> report = DeviceServer.awaitReport(before + 1, 10000);
        assertNotNull(report);
        assertEquals("2", report.get("gid"));
        assertEquals("999999", report.get("channel_id"));
    }

    @Test
    public void pluginsGetTheGamesLoginInfoAndFrameworkVersion() {
        // The server id is put into the login info before the start, so the plug-ins receive it.
        // It is removed in finally for the other tests.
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

        // The first argument skips older events. The wait matches the event name and, for
        // createPlugin, the plug-in name. Init passes null for the name.
        Map<String, String> init = StatsServer.await(before, "init", null, 10000);
        assertNotNull(init);
        assertEquals("1024", init.get("channel_id"));
        assertEquals("Cyrinex", init.get("game_company"));
        assertEquals("2.2.5", init.get("framework"));
        Map<String, String> uc = StatsServer.await(before, "createPlugin", "UserUC", 10000);
        assertNotNull(uc);
        // The UserUC plug-in must be reported with id 6 and type 32, together with the configured
        // uapi key.
        assertEquals("6", uc.get("plugin_id"));
        assertEquals("32", uc.get("plugin_type"));
        assertEquals("STANDIN-UAPIKEY", uc.get("uapi_key"));
    }

    /** Channel XML without a plug-in list or without a param element, and without idChannel. */
    @Test
    public void developerInfoWithMissingPartsIsStillRead() {
        start();
        // The full XML is kept, so each variant below is made from it and the original is restored
        // at the end.
        String xml = PluginRegistry.developInfo();
        Hashtable<String, String> channel = Wrapper.getChannelInfo();
        try {
            // Without the plugin list, the UC game id must still be read.
            PluginRegistry.developInfoText = xml.replaceAll("<pluginLs>.*</pluginLs>", "");
            // release() clears the parsed info before each new parse, so no values remain from the
            // previous XML.
            Wrapper.release();
            Wrapper.analysisDeveloperInfo(PluginWrapper.getContext());
            assertEquals("1001", Wrapper.getDeveloperInfo().get("UCGameID"));

            // Every self-closing param element is removed, and the app key and secret must still
            // be read.
            PluginRegistry.developInfoText = xml.replaceAll("<param [^>]*/>", "");
            Wrapper.release();
            Wrapper.analysisDeveloperInfo(PluginWrapper.getContext());
            assertEquals("STANDIN-APPKEY", Wrapper.getGameInfo().get("appKey"));
            assertEquals("STANDIN-APPSECRET", Wrapper.getGameInfo().get("appSecret"));

            // Without idChannel, setAppParam must still store the private key in the channel info.
            Wrapper.getChannelInfo().remove("idChannel");
            Wrapper.setAppParam("STANDIN-UAPIKEY", "STANDIN-UAPISECRET", "STANDIN-PRIVATEKEY", "http://pay.example/v5/Unit/oauth_login/");
            assertEquals("STANDIN-PRIVATEKEY", Wrapper.getChannelInfo().get("private_key"));
        } finally {
            // Clearing the override and parsing again restores the full developer info for later
            // tests.
            PluginRegistry.developInfoText = null;
            Wrapper.release();
            Wrapper.analysisDeveloperInfo(PluginWrapper.getContext());
        }
    }

    /** Back closes either Unity activity; one started in portrait gets the landscape size when turned. */
    @Test
    public void unityActivitiesTakeBackAndRotation() {
        MainActivity main = start();
        XYMainActivity xy = Robolectric.buildActivity(XYMainActivity.class).setup().get();
        // A copy of the current configuration with only the orientation changed to landscape is
        // passed in, like a turn of the device.
        Configuration land = new Configuration(xy.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        xy.onConfigurationChanged(land);
        // The activity logs the new size, expected as width 470 and height 320.
        assertTrue(ShadowLog.getLogsForTag("Unity_MainActivity").stream()
                .anyMatch(l -> l.msg.equals("onConfigurationChanged width:470 height:320")));

        // Back must finish both activities.
        main.onBackPressed();
        xy.onBackPressed();
        assertTrue(main.isFinishing() && xy.isFinishing());
    }
}
