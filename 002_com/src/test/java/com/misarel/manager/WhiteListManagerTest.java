package com.misarel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.misarel.av.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhiteListManagerTest {

    @Test
    public void addedMd5IsWhitelistedAndSavedEncrypted() {
        System.loadLibrary("SecneoShops");
        Context ctx = RuntimeEnvironment.getApplication();
        WhiteListManager wl = WhiteListManager.getInstance();
        wl.init(ctx);
        wl.add("0123456789abcdef0123456789abcdef", "ff00");
        wl.updateCurrentList(ctx);

        assertTrue(wl.isInWhiteList("0123456789abcdef0123456789abcdef"));
        assertEquals("ff00", FileUtil.getMapByJsonFile(ctx.getFilesDir() + "/white").get("0123456789abcdef0123456789abcdef"));
    }
}
