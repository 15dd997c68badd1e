package com.game.framework;

/**
 * Contract for custom plugins. Results come back through NativeInvoker.onCustomResult, which adds
 * PluginType to the descriptor.
 */
public interface InterfaceCustom {

	/** Plugin type of Custom is 256. */
	public static final int PluginType = 0x00000100;

	public String getPluginVersion();

	public String getSDKVersion();

	public boolean isFunctionSupported(String functionName);
}
