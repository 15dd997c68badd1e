/*
 * Runs the engine against a local GameMasterServer and prints its status fields instead of
 * asserting them; only a successful init is checked. Idling the main looper after start and after
 * stop lets the work posted by each call run before the fields are read.
 */
package com.dalvolin.gamemaster;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.GameMasterServer;

/**
 * The library caller's part: init the engine, start acceleration, read the status, stop.
 * Run: mvn -pl 001_com -am test -Dtest=AcceleratorExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AcceleratorExample {

    @Test
    public void accelerate() throws Exception {
        GameMasterServer.start();
        Context ctx = RuntimeEnvironment.getApplication();
        // The context, name, key and channel are passed as given, and the same engine comes back
        // from getInstance on later calls.
        EngineWrapper engine = EngineWrapper.getInstance(ctx, "gm", "demo-key", "demo-channel");
        assertTrue(engine.init(ctx, "127.0.0.1", 0));

        engine.startAccelerator();
        // Idling runs the start work posted to the main looper, so the printed values reflect a
        // running accelerator.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("accelerating=" + engine.isActive()
                + " latency=" + engine.getLatency()
                + " repair=" + engine.getStatusText()
                + " repairs=" + engine.getRepairCount());

        engine.stopAccelerator();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Read again after idling, so it shows the state once the stop has taken effect.
        System.out.println("accelerating=" + engine.isActive());
    }
}
