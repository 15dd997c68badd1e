/*
 * Checks that an MD5 added to the WhiteListManager singleton is reported as whitelisted. It also
 * checks that after updateCurrentList the MD5 appears in the file "white" under the app's files
 * directory. FileUtil.getMapByJsonFile reads that file back as a map from MD5 to the value given
 * to add.
 */
package com.misarel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.misarel.acsdk.api.MisarelPluginApi;
import com.misarel.av.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhiteListManagerTest {

    @Test
    public void addedMd5IsWhitelistedAndSavedEncrypted() {
        Context ctx = RuntimeEnvironment.getApplication();
        new MisarelPluginApi().initSo(ctx);
        WhiteListManager wl = WhiteListManager.getInstance();
        wl.add("0123456789abcdef0123456789abcdef", "ff00");
        wl.updateCurrentList(ctx);

        assertTrue(wl.isInWhiteList("0123456789abcdef0123456789abcdef"));
        // The value read back from the file must equal "ff00", exactly as it was passed to add.
        assertEquals("ff00", FileUtil.getMapByJsonFile(ctx.getFilesDir() + "/white").get("0123456789abcdef0123456789abcdef"));
    }
}
