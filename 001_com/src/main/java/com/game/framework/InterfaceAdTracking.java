/*
 * Methods an ad-tracking plugin implements: version and feature queries, then account, login and
 * payment events, plus free-form tracked events. Event details arrive as string maps, except in
 * onStartToPay, which takes a JSON object.
 */
package com.game.framework;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Contract for ad-tracking plugins. No result path exists for this type.
 */
public interface InterfaceAdTracking {

	public String getPluginVersion();

	public String getSDKVersion();

	public boolean isFunctionSupported(String functionName);

	public void onRegister(String accountID);

	public void onLogin(Hashtable<String, String> paramInfo);

	public void onPay(Hashtable<String, String> paramInfo);

	public void onStartToPay(JSONObject jsonParam);

	public void trackEvent(String eventId);

	public void trackEvent(String eventId, Hashtable<String, String> paramInfo);
}
