/*
 * Treats the device as rooted at the first sign found: an su file in any listed directory,
 * test-keys in the build tags, a Superuser APK, or "which su" exiting with status 0.
 */
package com.misarel.av.util;

import java.io.File;

import android.os.Build;

public class CheckRoot {

	private static final String[] SU_DIRS = { "/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/",
			"/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/system/bin/failsafe/" };

	public static boolean isRooted() {
		for (String dir : SU_DIRS) {
			if (new File(dir + "su").exists()) return true;
		}
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
		if (new File("/system/app/Superuser.apk").exists()) return true;
		// If which cannot be started or waited on, the result is false.
		try {
			Process p = Runtime.getRuntime().exec(new String[] { "which", "su" });
			return p.waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}
}
