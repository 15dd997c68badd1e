/*
 * Wraps PackageManager lookups for an app package. An instance resolves the ApplicationInfo once
 * in its constructor and reuses it for the APK path, while the static helpers query labels and
 * PackageInfo directly for any package or archive file. Failed lookups are logged or ignored, and
 * the method then returns null, an empty string or "?" depending on which one was called.
 */
package com.misarel.av.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

public class ApplicationUtil {

	private Context _context = null;
	private ApplicationInfo _ai = null;
	private String _pkg = "";

	public ApplicationUtil(Context ctx, String pkg) {
		this._context = ctx;
		this._pkg = pkg;
		try {
			// Flag 0 skips metadata. If the package is not installed, _ai stays null and
			// getFilePath will then throw a NullPointerException.
			this._ai = _context.getPackageManager().getApplicationInfo(_pkg, 0);
		} catch (NameNotFoundException e) {
			Log.e("secneo", "找不到此包名！");
			e.printStackTrace();
		}
	}

	public String getProgramName() {
		String res = null;
		PackageManager pm = _context.getPackageManager();
		try {
			res = pm.getApplicationLabel(pm
					.getApplicationInfo(_pkg, PackageManager.GET_META_DATA))
					.toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return res;
	}

	public ApplicationInfo getApplicationInfo(String packageName) {
		// Returns the ApplicationInfo cached by the constructor.
		return _ai;
	}

	// 获取 sourceDir 代表的目录
	public String getFilePath() {
		// sourceDir is the path of the installed APK file.
		return _ai.sourceDir;
	}

	// 通过 Package Name 获取Apk的名称
	public static String getApkName(Context context, String pkgName) {
		PackageManager packageManager = context.getPackageManager();
		String appName = "";
		try {
			// Any exception, including an unknown package, leaves the empty-string result.
			appName = packageManager.getApplicationLabel(
					packageManager.getApplicationInfo(pkgName, 0)).toString();
		} catch (Exception e) {
		}
		return appName;
	}

	/**
	 * 获取 包名
	 */
	public static String getPackageName(Context cxt) {
		// "?" is returned only when the lookup of the app's own package fails.
		String packageName = "?";
		try {
			PackageInfo packageInfo = cxt.getPackageManager().getPackageInfo(
					cxt.getPackageName(), 0);
			packageName = packageInfo.packageName;
		} catch (NameNotFoundException e) {
		}
		return packageName;
	}

	public static PackageInfo getPackageInfoOfApkFile(Context context,
			String archiveFilePath) {
		PackageManager packageManager = context.getPackageManager();
		// Parses an APK file that need not be installed, and returns null if the archive cannot be
		// parsed.
		return packageManager.getPackageArchiveInfo(
				archiveFilePath, PackageManager.GET_UNINSTALLED_PACKAGES);
	}

	/**
	 * 获取 PackageInfo
	 */
	public static PackageInfo getPackageInfo(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(pkgName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}

}
