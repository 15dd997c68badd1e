/*
 * Checks MainCheckLogic.Check both ways: with Robolectric's default Build values it must return
 * false, and with a fingerprint beginning "generic/sdk_gphone" it must return true.
 */
package com.misarel.everisk.logic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MainCheckLogicTest {

    @Test
    public void robolectricDeviceIsNoEmulator() {
        assertFalse(MainCheckLogic.Check(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void emulatorFingerprintIsAnEmulator() {
        // Only Build.FINGERPRINT changes here; Robolectric resets shadow state between tests, so
        // the other test still sees the default values.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys");
        assertTrue(MainCheckLogic.Check(RuntimeEnvironment.getApplication()));
    }
}
