package com.dalvolin.gamemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.dalvolin.vpn.VpnController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

import stubs.server.GameMasterServer;

@RunWith(RobolectricTestRunner.class)
public class EngineWrapperTest {

    @Test
    public void initDownloadsNodeListAndStartSetsUid() throws Exception {
        Map<String, Integer> nodes = new HashMap<String, Integer>();
        for (int i = 1; i <= 60; i++) {
            nodes.put("10.9.0." + i, 7);
        }
        GameMasterServer.setNodes(nodes);
        GameMasterServer.start();

        Context ctx = RuntimeEnvironment.getApplication();
        EngineWrapper engine = EngineWrapper.getInstance(ctx, "gm", "key", "ch");
        assertTrue(engine.init(ctx, "127.0.0.1", 0));
        for (int i = 0; i < 200 && AccelNodeList.downloader != null; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(VpnController.getInstance().nodeList.contains("7:10.9.0.42,"));

        assertTrue(engine.startAccelerator());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1L, engine.isActive());
        assertEquals(engine.getUid(), VpnController.getInstance().uid);
    }
}
