package com.misarel.everisk.logic;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainCheckLogicTest {

    @Test
    public void robolectricDeviceIsNoEmulator() {
        assertFalse(MainCheckLogic.Check(RuntimeEnvironment.getApplication()));
    }
}
