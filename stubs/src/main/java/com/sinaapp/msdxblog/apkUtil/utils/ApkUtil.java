// Stand-in for com.sinaapp.msdxblog.apkUtil.utils.ApkUtil (the outside "apkUtil" library): runs `aapt dump badging`.
package com.sinaapp.msdxblog.apkUtil.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sinaapp.msdxblog.apkUtil.entity.ApkInfo;

public class ApkUtil {

	private static final Pattern PKG = Pattern.compile("^package: name='([^']*)'");
	private static final Pattern LABEL = Pattern.compile("^application: label='([^']*)'");
	private static final Pattern ICON = Pattern.compile("^application-icon-(\\d+):'([^']*)'");

	public ApkInfo getApkInfo(String apkPath) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("aapt", "aapt"), "dump", "badging", apkPath)
				.redirectErrorStream(true).start();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		ApkInfo info = new ApkInfo();
		int bestDensity = -1;
		String line;
		while ((line = r.readLine()) != null) {
			Matcher m;
			if ((m = PKG.matcher(line)).find()) {
				info.packageName = m.group(1);
			} else if ((m = LABEL.matcher(line)).find()) {
				info.applicationLable = m.group(1);
			} else if ((m = ICON.matcher(line)).find()) {
				int d = Integer.parseInt(m.group(1));
				if (d >= 0xfffe) d = 0;
				// same rule as the device (ReadIcon): the bitmap of highest density
				if (!m.group(2).endsWith(".xml") && d > bestDensity) {
					bestDensity = d;
					info.applicationIcon = m.group(2);
				}
			}
		}
		r.close();
		if (p.waitFor() != 0 || info.packageName == null) {
			throw new Exception("aapt dump badging failed for " + apkPath);
		}
		return info;
	}
}
