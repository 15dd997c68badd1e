/*
 * Decides whether the app is running in an emulator, trying the checks in order and returning true
 * at the first hit: build properties, QEMU device files, the ro.kernel.qemu property, the network
 * operator name, and installed package prefixes. A check that throws is simply skipped. false
 * means no check matched.
 */
package com.misarel.everisk.logic;

import java.io.File;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class MainCheckLogic {

	private static final String[] QEMU_FILES = { "/dev/qemu_pipe", "/dev/socket/qemud",
			"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props" };

	private static final String[] EMU_PACKAGES = { "com.bluestacks.", "com.bignox.", "com.microvirt.", "com.mumu." };

	public static boolean Check(Context ctx) {
		// String.valueOf turns a null build field into the text "null", so the string tests below
		// cannot throw.
		String fp = String.valueOf(Build.FINGERPRINT);
		String model = String.valueOf(Build.MODEL);
		String hw = String.valueOf(Build.HARDWARE);
		String product = String.valueOf(Build.PRODUCT);
		if (fp.startsWith("generic") || fp.startsWith("unknown") || fp.contains("vbox")
				|| model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
				|| "Genymotion".equals(Build.MANUFACTURER)
				|| hw.equals("goldfish") || hw.equals("ranchu") || hw.equals("vbox86")
				|| product.equals("sdk") || product.equals("google_sdk") || product.startsWith("sdk_gphone") || product.equals("vbox86p")
				|| (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))) {
			return true;
		}
		for (String f : QEMU_FILES) {
			if (new File(f).exists()) return true;
		}
		try {
			// Reads only the first output line of getprop; "1" after trimming counts as an
			// emulator, while any other value or no output falls through.
			Process p = Runtime.getRuntime().exec(new String[] { "getprop", "ro.kernel.qemu" });
			java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
			String v = r.readLine();
			r.close();
			if ("1".equals(v == null ? null : v.trim())) return true;
		} catch (Exception e) {
		}
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing telephony service is skipped by the null test; an operator name of exactly
			// "Android" counts as a hit.
			if (tm != null && "Android".equals(tm.getNetworkOperatorName())) return true;
		} catch (Exception e) {
		}
		try {
			// Checks every installed application against each listed package prefix; flag 0
			// requests no extra metadata.
			for (android.content.pm.ApplicationInfo ai : ctx.getPackageManager().getInstalledApplications(0)) {
				for (String pre : EMU_PACKAGES) {
					if (ai.packageName.startsWith(pre)) return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
