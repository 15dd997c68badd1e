package com.reyun.tracking.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class OaidManagerTest {

    @Test
    public void huaweiDeviceWithoutHmsFinishesUnknown() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        OaidManager manager = new OaidManager(RuntimeEnvironment.getApplication());
        manager.start();
        assertEquals("unknown", manager.getOaid(5000));
        assertTrue(manager.hmsOaidFinished);
        assertFalse(manager.isLimitAdTrackingEnabled());
    }
}
