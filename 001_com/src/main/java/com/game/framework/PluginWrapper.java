/*
 * Static hub shared by plugins. init stores the game context and creates a main-thread handler
 * plus a background HandlerThread named PluginGLThread, which is started only once per process.
 * runOnMainThread and runOnGLThread let callers pick the thread, and posts to the background
 * thread run one at a time in order. Plugins register IActivityCallbacks, and the host's lifecycle
 * calls are passed to them through a copied list.
 */
package com.game.framework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.cocos.play.bridge.ICocosPlayBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the game context, runs work on the main thread or on the single result thread (the Unity
 * build has no GL thread, so one worker keeps results in order), and fans activity lifecycle
 * events out to the callbacks plugins registered.
 */
public class PluginWrapper {

	private static Context sContext = null;
	private static Handler sMainThreadHandler = null;
	private static Handler sGLThreadHandler = null;
	private static ICocosPlayBridge sCocosPlayBridge = null;
	private static int sCocosPlaySDKVersionCode = 0;
	/**
	 * Guarded by its own monitor. The shown code never removes a callback, and the same object
	 * added twice receives each event twice.
	 */
	private static final List<IActivityCallback> sActivityCallbacks = new ArrayList<IActivityCallback>();

	public static void init(Context context) {
		sContext = context;
		sMainThreadHandler = new Handler(Looper.getMainLooper());
		// Only the first init starts the thread; later calls reuse it, while the context and the
		// main handler are replaced each time.
		if (sGLThreadHandler == null) {
			HandlerThread glThread = new HandlerThread("PluginGLThread");
			glThread.start();
			sGLThreadHandler = new Handler(glThread.getLooper());
		}
	}

	public static Context getContext() {
		return sContext;
	}

	/** Runs inline when already on the main thread, else posts to it. */
	public static void runOnMainThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			// Created on demand so that posting works even before init.
			if (sMainThreadHandler == null) sMainThreadHandler = new Handler(Looper.getMainLooper());
			sMainThreadHandler.post(r);
		}
	}

	public static void runOnGLThread(Runnable r) {
		if (sGLThreadHandler != null) {
			sGLThreadHandler.post(r);
		} else {
			// Before init there is no background thread, so the work runs on the main thread,
			// either inline or posted.
			runOnMainThread(r);
		}
	}

	public static ICocosPlayBridge getCocosPlayBridge() {
		return sCocosPlayBridge;
	}

	public static int getCocosPlaySDKVersionCode() {
		return sCocosPlaySDKVersionCode;
	}

	public static void setActivityCallback(IActivityCallback callback) {
		synchronized (sActivityCallbacks) {
			sActivityCallbacks.add(callback);
		}
	}

	private static List<IActivityCallback> callbacks() {
		synchronized (sActivityCallbacks) {
			// The copy is taken under the lock and iterated outside it, so a callback that
			// registers another during dispatch neither blocks nor breaks the loop; the new
			// callback receives only later events.
			return new ArrayList<IActivityCallback>(sActivityCallbacks);
		}
	}

	public static void onStart() {
	}

	public static void onStop() {
		for (IActivityCallback c : callbacks()) c.onStop();
	}

	public static void onPause() {
		for (IActivityCallback c : callbacks()) c.onPause();
	}

	public static void onResume() {
		for (IActivityCallback c : callbacks()) c.onResume();
	}

	public static void onRestart() {
		for (IActivityCallback c : callbacks()) c.onRestart();
	}

	public static void onDestroy() {
		for (IActivityCallback c : callbacks()) c.onDestroy();
	}

	public static void onNewIntent(Intent intent) {
		for (IActivityCallback c : callbacks()) c.onNewIntent(intent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IActivityCallback c : callbacks()) c.onActivityResult(requestCode, resultCode, data);
	}

	public static void onSaveInstanceState(Bundle outState) {
	}

	public static void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public static void onConfigurationChanged(Configuration newConfig) {
	}

	public static void onBackPressed() {
	}
}
