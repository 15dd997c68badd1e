package com.game.framework;

import java.util.Hashtable;

/**
 * Contract for analytics plugins. Every method returns void and NativeInvoker has no analytics
 * result path, so calls report nothing back. A timed event is matched by its eventId, so begin and
 * end must use the same id.
 */
public interface InterfaceAnalytics {

	/** Plugin type of Analytics is 1. */
	public static final int PluginType = 0x00000001;

	/**
	 * Get Analytics SDK version.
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
	 * Log an event.
	 *
	 * @param eventId The event identifier.
	 */
	public void logEvent(String eventId);

	/**
	 * Log an event with params.
	 *
	 * @param eventId The event identifier.
	 * @param paramsIn The params of the event.
	 */
	public void logEvent(String eventId, Hashtable<String, String> paramsIn);

	/**
	 * Mark the beginning of a timed event by event id.
	 *
	 * @param eventId The event identifier.
	 */
	public void logTimedEventBegin(String eventId);

	/**
	 * Mark the end of a timed event by event id.
	 *
	 * @param eventId The event identifier.
	 */
	public void logTimedEventEnd(String eventId);

	/**
	 * Log error message.
	 *
	 * @param errorId The error identifier.
	 * @param message Error message.
	 */
	public void logError(String errorId, String message);

	/**
	 * Start a logging session.
	 */
	public void startSession();

	/**
	 * Stop a logging session.
	 */
	public void stopSession();

	/**
	 * Set the time to trigger new session.
	 *
	 * @param millis In millisecond.
	 */
	public void setSessionContinueMillis(int millis);

	/**
	 * Enable or disable logging of uncaught Exceptions.
	 *
	 * @param capture to capture uncaught exceptions.
	 */
	public void setCaptureUncaughtException(boolean capture);

}
