package com.game.framework;

import java.util.ArrayList;

/**
 * Contract for push plugins. Tags are passed as lists, and an alias is set and removed one at a
 * time. PluginType 64 is the suffix NativeInvoker.onPushResult adds.
 */
public interface InterfacePush {

	/** Plugin type of Push is 64. */
	public static final int PluginType = 0x00000040;

	/**
	 * Get Push SDK version.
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
	 * Start push service.
	 */
	public void startPush();

	/**
	 * Stop push service.
	 */
	public void closePush();

	/**
	 * Add tags to push service.
	 *
	 * @param tags List of tags.
	 */
	public void setTags(ArrayList<String> tags);

	/**
	 * Delete tags from push service.
	 *
	 * @param tags List of tags.
	 */
	public void delTags(ArrayList<String> tags);

	/**
	 * Add alias to push service.
	 *
	 * @param alias The alias.
	 */
	public void setAlias(String alias);

	/**
	 * Delete alias from push service.
	 *
	 * @param alias The alias.
	 */
	public void delAlias(String alias);

}
