package com.game.framework;

/**
 * Contract for user plugins. Login completes asynchronously, with its result delivered through
 * NativeInvoker.onUserResult, which adds PluginType to the descriptor.
 */
public interface InterfaceUser {

	/** Plugin type of User is 32. */
	public static final int PluginType = 0x00000020;
	
	/**
	 * Get User SDK version.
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
	 * The function of login;
	 */
	public void login();
	
	/**
	 * Has logged in state.
	 * @return Login status
	 */
	public boolean isLogined();
	
	/**
	 * Get user ID.
	 * @return User ID
	 */
	public String getUserID();

	/**
	 * Identifies whether the SDK provides specific function.
	 * 
	 * @param functionName
	 *            The name of specific function;
	 * @return True the SDK provides this function, otherwise, false.
	 */
	public boolean isSupportFunction(String functionName);

	/**
	 * Get user plugin ID.
	 * @return User plugin ID.
	 */
	public String getPluginId();

}
