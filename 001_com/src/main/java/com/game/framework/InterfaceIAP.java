package com.game.framework;

import java.util.Hashtable;

/**
 * Contract for IAP plugins. Pay results go back through IAPWrapper.onPayResult using the PAYRESULT
 * codes. PluginType 8 is the suffix that NativeInvoker.onPayResult adds.
 */
public interface InterfaceIAP {

	/** Plugin type of IAP is 8. */
	public static final int PluginType = 0x00000008;

	/**
	 * Get IAP SDK version.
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
	 * The pay interface that spread to inheritors.
	 * 
	 * @param params
	 *            The params of pay.
	 */
	public void payForProduct(Hashtable<String, String> params);

	/**
	 * Get pay order Id.
	 * 
	 * @return Pay order Id.
	 */
	public String getOrderId();

	/**
	 * The id of IAP plugin.
	 * 
	 * @return The id of IAP plugin.
	 */
	public String getPluginId();

}
