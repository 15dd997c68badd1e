package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;
import com.game.Util.Util;

import java.util.Hashtable;

/**
 * Static helpers for user plugins: the login-server token request, the native login info and
 * passing user results to the native layer.
 */
public class UserWrapper {

	public static void getAccessToken(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
		Util.getAccessToken(context, info, listener);
	}

	public static Hashtable<String, String> getNativeLoginInfo() {
		return NativeInvoker.getNativeLoginInfo();
	}

	public static String getNativeLoginServerID() {
		return NativeInvoker.getNativeLoginServerID();
	}

	public static String getNativeLoginServerIP() {
		return NativeInvoker.getNativeLoginServerIP();
	}

	public static void onActionResult(InterfaceUser adapter, int code, String msg) {
		NativeInvoker.onUserResult(adapter, code, msg);
	}
}
