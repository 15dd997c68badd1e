package com.game.framework;

/**
 * Passes custom plugin results to the native layer.
 */
public class CustomWrapper {

	public static void onCustomResult(InterfaceCustom adapter, int code, String msg) {
		NativeInvoker.onCustomResult(adapter, code, msg);
	}
}
