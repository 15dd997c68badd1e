package com.game.framework.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.game.framework.MyActivity;
import com.game.framework.PluginWrapper;
import com.game.framework.Wrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import stubs.plugin.PluginRegistry;

/** Job 1: nativeLoadPlugins reads the developer info through the Cocos bridge and creates the plug-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void nativeLoadPluginsCreatesConfiguredPlugins() {
        System.loadLibrary("PluginProtocol");
        PluginWrapper.init(Robolectric.buildActivity(MyActivity.class).setup().get());
        GameActivity.nativeLoadPlugins();

        assertEquals(7, Wrapper.getPluginInfo().size());
        assertEquals("1024", Wrapper.getChannelId());
        assertEquals("1001", Wrapper.getDeveloperInfo().get("UCGameID"));
        assertTrue(PluginRegistry.plugins().containsKey("UserUC"));
        assertNotNull(PluginRegistry.get("IAPOnlineUC"));
        assertNotNull(PluginRegistry.get("AdTrackingReyunAT"));
    }
}
