package com.game.framework;

/**
 * Contract for screen-recording plugins. Results come back through NativeInvoker.onRECResult, which
 * adds PluginType to the descriptor.
 */
public interface InterfaceREC {

	/** Plugin type of REC is 512. */
	public static final int PluginType = 0x00000200;

	public String getPluginVersion();

	public String getSDKVersion();

	public boolean isFunctionSupported(String functionName);
}
