package com.game.framework;

/**
 * Passes social plugin results to the native layer.
 */
public class SocialWrapper {

	public static void onSocialResult(InterfaceSocial adapter, int code, String msg) {
		NativeInvoker.onSocialResult(adapter, code, msg);
	}
}
