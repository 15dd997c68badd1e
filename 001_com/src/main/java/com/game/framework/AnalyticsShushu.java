/*
 * Forwards game analytics calls to the ThinkingAnalyticsSDK. The constructor only stores the
 * context and keeps the plugin parameter table from PluginHelper. The SDK instance is created
 * later, by setAnalyticsDeviceId, from that table's "appid", "url" and "debug" entries. Each
 * tracking or user call posts a Runnable to the main thread through PluginWrapper and does nothing
 * while analyticsInstance is still null, so setAnalyticsDeviceId has to be called first. The
 * session, timed-event and error methods only write a debug log line.
 */
package com.game.framework;

import android.content.Context;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsShushu implements InterfaceAnalytics {

	private static final String LOG_TAG = "AnalyticsShushu";

	/**
	 * Joins the plugin's own version and the wrapped SDK version with an underscore, so the suffix
	 * matches SDK_VERSION.
	 */
	private static final String PLUGIN_VERSION = "2.0.7" + "_" + "3.0.2";//数数的版本号
	private static final String SDK_VERSION = "3.0.2";//SDK版本号
	private static final String PLUGIN_ID = "977";

	private Context mContext = null;
	private InterfaceAnalytics mAdapter = null;
	/**
	 * mDebug is the global status from PluginHelper, while isDebug is read from the "debug"
	 * parameter and is the only one passed to TDAnalytics.enableLog.
	 */
	private boolean mDebug = false;
	private boolean isDebug = false;

	private String mAppID = null;
	private String mAppUrl = null;
	private Hashtable<String, String> mCpInfo = null;
	/**
	 * Set only inside the main-thread Runnable of setAnalyticsDeviceId, and null until then.
	 */
	private ThinkingAnalyticsSDK analyticsInstance = null;

	public AnalyticsShushu(Context context) {
		this.mContext = context;
		this.mAdapter = this;
		this.mDebug = PluginHelper.getDebugModeStatus();
		// configDeveloperInfo calls toString on the table, so a null parameter table throws here
		// during construction.
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}

	/**
	 * Uses the overload that takes a throwable only when one was supplied.
	 */
	protected void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	    
	}

	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
		this.mCpInfo = cpInfo;

	}

	@Override
	public void startSession() {
		LogD("startSession() invoked!");


	}

	public void setAnalyticsDeviceId(final String deviceId) {

		LogD("setAnalyticsDeviceId() invoked! " + deviceId);

		// Without a parameter table no instance is created, so all later tracking calls are
		// silently skipped.
		if (mCpInfo != null) {
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					mAppID = mCpInfo.get("appid");
					mAppUrl = mCpInfo.get("url");
					// Only the exact lowercase text "true" turns logging on; a missing key, "TRUE"
					// or "1" all give false.
					isDebug = "true".equals(mCpInfo.get("debug")) ? true : false;

					LogD("isDebug is " + isDebug);
					analyticsInstance = ThinkingAnalyticsSDK.sharedInstance(mContext, mAppID, mAppUrl);
					TDAnalytics.enableLog(isDebug);


					if (analyticsInstance != null) {
						// logout first drops any account id left by an earlier login, and identify
						// then sets deviceId as the distinct id for later events.
						analyticsInstance.logout();
						analyticsInstance.identify(deviceId);
					}

				}
			});
		}
	}

	@Override
	public void stopSession() {
		LogD("stopSession() invoked!");

	}

	@Override
	public void setCaptureUncaughtException(boolean capture) {
		LogD("setCaptureUncaughtException() invoked!");

	}

	@Override
	public void setDebugMode(boolean bDebug) {
		LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");

	}

	@Override
	public void setSessionContinueMillis(int millis) {
		LogD("setSessionContinueMillis(" + millis + ") invoked!");

	}

	@Override
	public void logError(String errorID, String message) {
		LogD("logError(" + errorID + "," + message + ") invoked!");
	}

	@Override
	public void logEvent(String eventID) {
		LogD("logEvent(" + eventID + ") invoked!");

		final String curId = eventID;

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {

				if (analyticsInstance != null) {
					analyticsInstance.track(curId);
				}
			}
		});


	}

	@Override
	public void logEvent(final String eventID, final Hashtable<String, String> paramMap) {

		// paramMap is read on the calling thread here and again in the Runnable, so a null map
		// throws before anything is posted.
		LogD("logEvent(" + eventID + "," + paramMap.toString() + ") invoked!");


		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {

				// Each entry is copied as a string value; a JSONException on one key is printed
				// and the loop goes on with the rest.
				JSONObject jsonObject = new JSONObject();
				for (String key : paramMap.keySet()) {
					try {
						jsonObject.put(key, paramMap.get(key));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (analyticsInstance != null) {
					analyticsInstance.track(eventID, jsonObject);
				}
			}
		});

	}

	@Override
	public void logTimedEventBegin(String eventID) {
		LogD("logTimedEventBegin(" + eventID + ") invoked!");

	}

	@Override
	public void logTimedEventEnd(String eventID) {
		LogD("logTimedEventBegin " + eventID + "invoked!");

	}

	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return PLUGIN_VERSION;
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return SDK_VERSION;
	}

	/**
	 * Returns true if any public method of the class, inherited ones included, has that name. For
	 * example "logEvent" matches both overloads, and "toString" also returns true.
	 */
	public boolean isFunctionSupported(String functionName) {
		LogD("isFunctionSupported(" + functionName + ") invoked!");
		Method[] methods = AnalyticsShushu.class.getMethods();

		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(functionName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * login sets the account id on the instance created by setAnalyticsDeviceId; exceptions from
	 * the SDK are caught and logged instead of reaching the main-thread loop.
	 */
	public void setUserId(final String userId) {

		LogD("setUserId(userId=" + userId + ") invoked!");

		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (analyticsInstance != null) {
						analyticsInstance.login(userId);
					}

				} catch (Exception e) {
					LogE("Exception in setUserId", e);
				}
			}
		});

	}

	public void setSuperProperties(JSONObject jsonExData) {

		LogD("setUserId(jsonExData=" + jsonExData + ") invoked!");

		final JSONObject curJsonObject = jsonExData;

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {

					if (analyticsInstance != null) {
						// Super properties are attached to the events tracked after this call, not
						// to earlier ones.
						analyticsInstance.setSuperProperties(curJsonObject);
					}


				} catch (Exception e) {
					LogE("Exception in setUserId", e);
				}
			}
		});
	}

	/**
	 * Unlike the other setters, this writes no debug log before posting; user_set writes the given
	 * properties to the user profile.
	 */
	public void setUser(JSONObject jsonExData) {
		final JSONObject curJsonObject = jsonExData;

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {

					if (analyticsInstance != null) {
						analyticsInstance.user_set(curJsonObject);
					}


				} catch (Exception e) {
					LogE("Exception in setUserId", e);
				}
			}
		});

	}


}
