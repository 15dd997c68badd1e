/*
 * Two tests build EwDowndoadCache against a temporary directory. The first passes a config with
 * one cacheable source and a pool that runs the downloads, and shuts the pool down before checking
 * files, so every task queued by the constructor has ended. The second passes no config and no
 * pool and checks that the directory is pruned during construction.
 */
package com.cyrinex.ewsdk.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrinex.ewsdk.util.EwFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubs.server.LocalServer;

/** Resource pre-download: a listed source that is missing or whose content md5 differs from its version is fetched from the stand-in page host into the cache dir. */
@RunWith(RobolectricTestRunner.class)
public class EwDowndoadCacheTest {

    @Test
    public void preloadReplacesStaleSource() throws Exception {
        byte[] body = "body{color:red}".getBytes(StandardCharsets.UTF_8);
        // The local server answers every path under /ewcache/ with status 200 and the same body.
        LocalServer.handle(18955, "/ewcache/", ex -> LocalServer.reply(ex, 200, body));
        String url = "http://ewpage.example:18955/ewcache/a.css";
        File dir = Files.createTempDirectory("ewcache").toFile();
        JSONObject json = new JSONObject("{\"source\":{\"enableCache\":true,\"list\":[{\"url\":\"" + url + "\",\"version\":\"1\"}]}}");
        // The cache file name comes from EwFile.getMd5FileName(url, null), the same name the cache
        // writes to. Content written here therefore sits where the download must land.
        File cached = new File(dir, EwFile.getMd5FileName(url, null));
        Files.write(cached.toPath(), "stale".getBytes(StandardCharsets.UTF_8));
        // Two threads with an unbounded queue, so every download task the constructor submits is
        // accepted.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        new EwDowndoadCache(RuntimeEnvironment.getApplication(), pool, dir.getPath(), json);
        // Shutdown comes after construction, so awaitTermination returns only once all queued
        // downloads have ended, waiting at most 10 s.
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));

        // The md5-derived name keeps the original file name "a.css" at its end.
        assertTrue(cached.getName().endsWith("a.css"));
        assertArrayEquals(body, Files.readAllBytes(cached.toPath()));
        // the url/version map is kept beside the files
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, EwDowndoadCache.LOCALCACHEFILE_NAME)))) {
            // The stored object is a map from cache file name to a per-file map that holds
            // "version".
            assertEquals("1", ((Map<?, ?>) ((Map<?, ?>) in.readObject()).get(cached.getName())).get("version"));
        }
    }

    @Test
    public void nullConfigPrunesCacheDir() throws Exception {
        File dir = Files.createTempDirectory("ewcache").toFile();
        File old = new File(dir, "old.css");
        Files.write(old.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // A null pool is accepted when the config is null, and the old file is deleted while the
        // constructor runs.
        new EwDowndoadCache(RuntimeEnvironment.getApplication(), null, dir.getPath(), null);
        assertFalse(old.exists());
    }
}
