package com.sec.apk.test;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** The desktop tool: -u makes every APK of the folder a record of its package in the new library; -s compares two APKs. */
public class DesktopToolTest {

    @org.junit.Test
    public void updateAddsEachApkOfAPackageAsARecord() throws Exception {
        File in = Files.createTempDirectory("apks").toFile();
        Path apk = Paths.get("target/aapt/resources.ap_");
        Files.copy(apk, new File(in, "host_aaa111.apk").toPath());
        Files.copy(apk, new File(in, "host_bbb222.apk").toPath());
        File out = new File(in, "pk2svd.json");
        try {
            Test.main(new String[] {"-u", in.getPath() + File.separator, out.getPath()});
        } finally {
            new File("NewString.txt").delete();
        }

        JSONArray records = new JSONObject(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("com.misarel.host");
        Set<String> md5s = new HashSet<String>();
        for (int i = 0; i < records.length(); i++) {
            md5s.add(records.getJSONObject(i).getString("apk_md5"));
            // The plug-in reads the marker strings as the "[a, b]" text of a set.
            assertEquals("[]", records.getJSONObject(i).getString("maniFest_string"));
        }
        assertEquals(new HashSet<String>(java.util.Arrays.asList("aaa111", "bbb222")), md5s);
    }

    @org.junit.Test
    public void anApkIsFullySimilarToItself() throws Exception {
        assertEquals(1.0f, Test.getDistanceCosine("target/aapt/resources.ap_", "target/aapt/resources.ap_"), 1e-6f);
    }
}
