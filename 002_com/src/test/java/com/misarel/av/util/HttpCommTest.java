package com.misarel.av.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AntiCheatServer;

@RunWith(RobolectricTestRunner.class)
public class HttpCommTest {

    @Test
    public void encryptedJsonGoesToTheActionAndTheDecryptedReplyNamesTheDownload() throws Exception {
        AntiCheatServer.start("report");
        byte[] pk2svd = "pk2svd-data".getBytes("UTF-8");
        AntiCheatServer.publish("pk2svd", pk2svd);

        JSONObject ret = HttpComm.postJsonWithContainer(RuntimeEnvironment.getApplication(), "anticheat",
                new JSONObject().put("pkgName", "com.game.test"), 5000);

        assertEquals(1, ret.getInt("result"));
        InputStream in = HttpComm.get(ret.getString("pk2svdUrl"));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        assertArrayEquals(pk2svd, bo.toByteArray());
    }
}
