package com.game.framework;

/**
 * Contract for crash-report plugins. No result path exists for this type.
 */
public interface InterfaceCrash {

	public String getPluginVersion();

	public String getSDKVersion();

	public boolean isFunctionSupported(String functionName);

	public void leaveBreadcrumb(String breadcrumb);

	public void reportException(String message, String exception);

	public void setUserIdentifier(String identifier);
}
