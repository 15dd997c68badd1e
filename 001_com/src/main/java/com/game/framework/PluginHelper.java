/*
 * Static helpers shared by plugins. Every log method, whatever its level, passes through
 * NativeInvoker.outputLog with an android.util.Log level constant. The other methods read channel
 * and developer settings from Wrapper, network state from ConnectivityManager, and the app label
 * and version from the PackageManager. Several lookups catch exceptions and return a fallback
 * instead of throwing, and HTTP requests are passed to Util.pluginHttp.
 */
package com.game.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.game.Util.SdkHttpListener;
import com.game.Util.Util;

import java.util.Hashtable;

public class PluginHelper {

	public static void logV(String tag, String msg) {
		outputLog(Log.VERBOSE, tag, msg);
	}

	public static void logD(String tag, String msg) {
		outputLog(Log.DEBUG, tag, msg);
	}

	public static void logI(String tag, String msg) {
		outputLog(Log.INFO, tag, msg);
	}

	public static void logE(String tag, String msg) {
		outputLog(Log.ERROR, tag, msg);
	}

	/**
	 * Appends the exception's toString after a newline, so logE("Pay", "failed", e) logs "failed"
	 * followed by the exception line; printStackTrace then writes the full trace to standard error
	 * as well.
	 */
	public static void logE(String tag, String msg, final Exception e) {
		String errorMsg = msg + "\n" + e.toString();
		outputLog(Log.ERROR, tag, errorMsg);
		e.printStackTrace();
	}

    /**
     * The capitalized Log* methods behave the same as the lowercase log* methods above.
     */
    @Deprecated
    public static void LogV(String tag, String msg) {
        outputLog(Log.VERBOSE, tag, msg);
    }

    @Deprecated
    public static void LogD(String tag, String msg) {
        outputLog(Log.DEBUG, tag, msg);
    }

    @Deprecated
    public static void LogI(String tag, String msg) {
        outputLog(Log.INFO, tag, msg);
    }

    @Deprecated
    public static void LogE(String tag, String msg) {
        outputLog(Log.ERROR, tag, msg);
    }

    @Deprecated
    public static void LogE(String tag, String msg, final Exception e) {
        String errorMsg = msg + "\n" + e.toString();
        outputLog(Log.ERROR, tag, errorMsg);
        e.printStackTrace();
    }

    /**
     * This is the single funnel for every log method, so a change here affects every level.
     */
    private static void outputLog(final int level, final String tag, final String msg) {
        NativeInvoker.outputLog(level, tag, msg);
    }

	/**
	 * get LogLevel
	 */
	public static String getLogLevel() {
		return Wrapper.logLevel();
	}

	/**
	 * check network connection is available.
	 */
	public static boolean networkReachable(Context context) {
		boolean ret = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
			// Returns true only when there is an active network that reports itself available; no
			// active network, or any exception such as a null context, gives false.
			ret = (activeNetInfo != null) && activeNetInfo.isAvailable();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * get the Params information.
	 * 
	 * @return the Params information.
	 */
	public static Hashtable<String, String> getParamsInfo() {
		return Wrapper.getDeveloperInfo();
	}

	/**
	 * get the debug mode status.
	 * 
	 * @return the isDebugMode.
	 */
	public static boolean getDebugModeStatus() {
		boolean ret = false;
		try {
			Hashtable<String, String> data = Wrapper.getChannelInfo();
			String isDebug = data.get("isDebugMode");
			// Only the exact lowercase string "true" counts; "TRUE", "1" or a missing key give
			// false, and so does any exception.
			if (isDebug != null && isDebug.equals("true")) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * get the application orientation.
	 * 
	 * @return the application orientation.
	 */
	public static String getApplicationOrientation() {
		String result = "auto";
		try {
			Hashtable<String, String> data = Wrapper.getChannelInfo();
			// The "auto" default survives only if reading channel info throws; otherwise the
			// Orientation entry is returned as found, which is null when the key is absent.
			result = data.get("Orientation");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * get the game ID.
	 * 
	 * @return the game ID.
	 */
	public static String getGameId() {
		String result = "";
		Hashtable<String, String> data = Wrapper.getChannelInfo();

		// Returns the empty string, not null, when channel info or its gameId entry is missing.
		if (null == data) {
			return result;
		}

		String gameId = data.get("gameId");

		if (null == gameId) {
			return result;
		}

		result = gameId;

		return result;
	}

	public static String getApplicationName() {
		PackageManager pm = null;
		ApplicationInfo applicationInfo = null;
		try {
			pm = PluginWrapper.getContext().getApplicationContext().getPackageManager();
			applicationInfo = pm.getApplicationInfo(PluginWrapper.getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return (String) pm.getApplicationLabel(applicationInfo);
	}

	public static String getApplicationVersion() {
		String versionName = "";
		try {
			PackageInfo pi = PluginWrapper.getContext().getApplicationContext().getPackageManager().getPackageInfo(PluginWrapper.getContext().getApplicationContext().getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			// Any failure while reading package info yields the empty string.
			versionName = "";
		}
		return versionName;
	}

	/**
	 * Passes its arguments straight to Util.pluginHttp.
	 */
	public static void pluginHttp(Context context, Hashtable<String, String> params, SdkHttpListener sdkHttpListener) {
		Util.pluginHttp(context, params, sdkHttpListener);
	}
}
