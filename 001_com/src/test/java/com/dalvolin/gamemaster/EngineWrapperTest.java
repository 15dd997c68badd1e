/*
 * Tests EngineWrapper with its node download, VPN hand-off, status text and action upload against
 * GameMasterServer. Method names fix the run order, and the first test initialises the single
 * engine. Later tests fetch that engine again and depend on the node list and VpnController state
 * it left behind.
 */
package com.dalvolin.gamemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.dalvolin.vpn.VPNJni;
import com.dalvolin.vpn.VpnConfig;
import com.dalvolin.vpn.VpnController;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.GameMasterServer;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EngineWrapperTest {

    /** The engine is set up once per process, so this test runs first and the others reuse it. */
    @Test
    public void engineInitStartStopAndUpload() throws Exception {
        // Sixty node addresses all map to the value 7.
        Map<String, Integer> nodes = new HashMap<String, Integer>();
        for (int i = 1; i <= 60; i++) {
            nodes.put("10.9.0." + i, 7);
        }
        GameMasterServer.setNodes(nodes);
        GameMasterServer.start();
        Context ctx = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        EngineWrapper engine = EngineWrapper.getInstance(ctx, "gm", "key", "ch");
        assertTrue(engine.init(ctx, "127.0.0.1", 0));
        // Polls up to 200 times at 50 ms, about 10 s in all, until AccelNodeList.downloader is
        // null. The main looper is idled on each pass so that posted callbacks run.
        for (int i = 0; i < 200 && AccelNodeList.downloader != null; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(VpnController.getInstance().nodeList.contains("7:10.9.0.42,"));
        assertTrue(new AccelNodeList().getNodeSummary().contains("7:10.9.0.42,"));

        assertTrue(engine.startAccelerator());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // isActive answers a long: 1 while accelerating and 0 when off.
        assertEquals(1L, engine.isActive());
        assertEquals(engine.getUid(), VpnController.getInstance().uid);

        engine.stopAccelerator();
        // The main looper clock is advanced 61 s so that delayed work posted by the stop runs.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        String sent = "";
        // wait needs the ACTIONS monitor and releases it while waiting, so the server thread can
        // append and notify. The loop ends once action id 3 is seen or after 10 s measured in
        // nanoseconds.
        synchronized (GameMasterServer.ACTIONS) {
            long end = System.nanoTime() + 10_000_000_000L;
            while (!sent.contains("\"id\":3") && System.nanoTime() < end) {
                GameMasterServer.ACTIONS.wait(200);
                sent = GameMasterServer.ACTIONS.toString();
            }
        }
        // The sent text must carry the key as guid, both action ids, and version "1.0" with no
        // null version.
        assertTrue(sent, sent.contains("\"guid\":\"key\"") && sent.contains("\"id\":2,") && sent.contains("\"id\":3,")
                && sent.contains("\"version\":\"1.0\"") && !sent.contains("\"version\":null"));
    }

    @Test
    public void failedVpnPrepareLeavesAcceleratorOffAndALaterStartRunsTheVpn() {
        EngineWrapper engine = EngineWrapper.getInstance(RuntimeEnvironment.getApplication(), "gm", "key", "ch");
        engine.stopAccelerator();
        VpnController vpn = VpnController.getInstance();
        VpnConfig config = vpn.config;
        // Clearing the VPN config makes the VPN prepare step fail. Restoring it afterwards lets
        // the second start succeed.
        vpn.config = null;
        assertFalse(engine.startAccelerator());
        assertEquals(0L, engine.isActive());
        vpn.config = config;
        assertTrue(engine.startAccelerator());
        assertTrue(vpn.running);
        engine.stopAccelerator();
    }

    @Test
    public void latencyAndRepairResultsReachTheStatus() {
        EngineWrapper engine = EngineWrapper.getInstance(RuntimeEnvironment.getApplication(), "gm", "key", "ch");
        engine.startAccelerator();
        // The native callback is invoked directly, and the latency value is reported back as a
        // long.
        VPNJni.getCallback().onLatency(37);
        assertEquals(37L, engine.getLatency());

        long repairs = engine.getRepairCount();
        VPNJni.getCallback().onProbeResult(4, 9, 0, false, 0, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After this first probe result, the status text still shows the placeholder "---".
        assertEquals("---", engine.getStatusText());
        VPNJni.getCallback().onProbeResult(5, 9, 1, true, 1, 1);
        VPNJni.getCallback().onProbeResult(4, 9, 1, true, 1, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The two later probe results together add exactly one repair.
        assertEquals(repairs + 1, engine.getRepairCount());
        // The text must be a whole percentage from 60 to 75.
        assertTrue(engine.getStatusText().matches("(6[0-9]|7[0-5])%"));
    }

    @Test
    public void storedActionsWithoutVersionOrChannelDecode() {
        UserActionCodec codec = new UserActionCodec();
        UserAction action = new UserAction(2, null, 1000L, null, null);
        // The four extra encode arguments are null, and the decoded list must equal the original,
        // so nulls survive the round trip through UserAction equality.
        List<UserAction> list = codec.decodeActions(codec.encodeActions(Collections.singletonList(action), null, null, null, null));
        assertEquals(Collections.singletonList(action), list);
    }

    @Test
    public void updateCodesFromConfigReachEngineAndRepairText() {
        EngineWrapper engine = EngineWrapper.getInstance(RuntimeEnvironment.getApplication(), "gm", "key", "ch");
        // The engine's StateListener is expected to be the first observer registered with
        // ConfigManager.
        StateListener listener = (StateListener) ConfigManager.getInstance().getObservers().get(0);
        listener.onUpdateCode(1);
        assertEquals(1, VpnController.getInstance().updateCode);
        assertTrue(engine.getStatusText().endsWith("%"));
        // Code 1 gives a percentage text, while code 2 switches the text back to "---".
        listener.onUpdateCode(2);
        assertEquals(2, VpnController.getInstance().updateCode);
        assertEquals("---", engine.getStatusText());
    }
}
