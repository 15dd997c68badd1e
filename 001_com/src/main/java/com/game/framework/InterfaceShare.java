package com.game.framework;

import java.util.Hashtable;

/**
 * Contract for share plugins. Results come back through NativeInvoker.onShareResult, which adds
 * PluginType to the descriptor.
 */
public interface InterfaceShare {

	/** Plugin type of Share is 2. */
	public static final int PluginType = 0x00000002;

	/**
	 * Get Share SDK version.
	 * 
	 * @return SDK version
	 */
	public String getSDKVersion();

	/**
	 * Set the debug mode. The default value is false.
	 * @param debug Open or close debug mode
	 */
	@Deprecated
	public void setDebugMode(boolean debug);

	/**
	 * Get the plugin version.
	 *
	 * @return The plugin version.
	 */
	public String getPluginVersion();
	
	/**
	 * Do the share.
	 * 
	 * @param shareParams
	 *            the share params;
	 */
	public void share(Hashtable<String, String> shareParams);

}
