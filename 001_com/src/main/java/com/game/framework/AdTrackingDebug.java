/*
 * Logs each tracking call it receives under the AnalyticsDebug tag and reports nothing else, so
 * the tracking interface can be exercised without a real SDK. The static LogD and LogE helpers
 * route through PluginHelper. Every callback only formats its arguments into a message, and
 * isFunctionSupported answers by reflecting over the class's public methods.
 */
package com.game.framework;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

public class AdTrackingDebug implements InterfaceAdTracking {
	// Tag for log;
	protected static String TAG = "AnalyticsDebug";
	
	protected static void LogD(String msg) {
		// If the debug log call itself throws, the same message is logged again at error level
		// with the caught exception attached.
		try {							
			PluginHelper.logD(TAG, msg);
		} catch (Exception e) {

			PluginHelper.logE(TAG, msg, e);			
		}
	}
	
	protected static void LogE(String msg, Exception e) {
		try {	
			PluginHelper.logE(TAG, msg, e);
		} catch (Exception e1) {
			PluginHelper.logE(TAG, msg, e1);			
		}		
	}
	
	public AdTrackingDebug(Context context) {
		super();
	}
	
	// Plugin version
	public  String getPluginVersion() {
		LogD("getSDKVersion() invoked!");
		return "2.2.5";
	}
	
	// SDK version
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return "2.2.5";
	}

	// Determine whether the function is supported according to the function name.
	@Override
	public boolean isFunctionSupported(String functionName) {
		LogD("isFunctionSupported(" + functionName + ")invoked!");
		
		// getMethods includes public inherited methods such as those of Object, so a name like
		// toString also returns true, and overloads are not told apart, so trackEvent matches
		// either form.
		Class<?> cls = this.getClass();
		Method[] methodlist = cls.getMethods();
		
		for (int i = 0; i < methodlist.length; i++) {
			if (methodlist[i].getName().equals(functionName)) {
				return true;
			}
		}
		return false;
	}
	
	// Function for account management
	public void onRegister(String AccountID) {
		// AccountID must be non-null, because toString is called on it while building the message.
		LogD("onRegister(" + AccountID.toString() + ")invoked!");
	}
	
	@Override
	public void onLogin(Hashtable<String,String> paramInfo) {
		// paramInfo must be non-null for the same reason, and the same holds for the JSON and map
		// arguments below.
		LogD("onLogin(" + paramInfo.toString() + ")invoked!");
	}
	
	@Override
	public void onPay(Hashtable<String,String> paramInfo) {
		LogD("onPay(" + paramInfo.toString() + ")invoked!");
	}

	// Function for role management
	public void onCreateRole(JSONObject jsonParam) {
		LogD("onCreateRole(" + jsonParam.toString()  + ")invoked!");
	}
	
	public void onLevelUp(JSONObject jsonParam) {
		LogD("onLevelUp(" + jsonParam.toString()  + ")invoked!");
	}
	
	public void onStartToPay(JSONObject jsonParam) {
		LogD("onStartToPay("  + jsonParam.toString()  + ")invoked!");
	}
	// Function for general event
	public void trackEvent(String eventId) {
		LogD("trackEvent(" + eventId + ")invoked!");
	}
	
	public void trackEvent(String eventId, Hashtable<String,String> params) {
		LogD("trackEvent(" + eventId + "," + params.toString()  +  ")invoked!");
	}
	

}
