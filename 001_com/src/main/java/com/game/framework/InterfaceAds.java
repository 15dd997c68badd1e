package com.game.framework;

import org.json.JSONObject;

/**
 * Contract for ad plugins. PluginType 16 is the number NativeInvoker.onAdsResult appends to the
 * adapter class name when it forms the descriptor. Points apply only to offer walls.
 */
public interface InterfaceAds {

	/** Plugin type of Ads is 16. */
	public static final int PluginType = 0x00000010;

	/**
	 * Get Ads SDK version.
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
	 * Show the ad;
	 * 
	 * @param params the params for show any type ad;
	 */
	public void showAds(JSONObject params);
	
	/**
	 * Preload the ad;
	 * 
	 * @param params the params for preload any type ad;
	 */
	public void preloadAds(JSONObject params);
	
	/**
	 * Hide the ad;
	 * 
	 * @param params the params for hide any type ad;
	 */
	public void hideAds(JSONObject params);

	/**
	 * For offer wall, get the total points of the user currently.
	 *
	 * @return the total points of the user currently.
	 */
	public float queryPoints();

	/**
	 * For offer wall, the developer should call this method when the user spend points.
	 *
	 * @param totalSpend total spend points
	 */
	public void spendPoints(int totalSpend);
		
	/**
	 * Identifies whether the ad type is supported by plugin.
	 *
	 * @param adtype The type of ad
	 *
	 * @return True The plugin supports the ad type, otherwise, false.
	 */
	public boolean isAdTypeSupported(int adtype);

}
