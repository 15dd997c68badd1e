/*
 * Lifecycle events passed to plugins. PluginWrapper calls the matching method on each registered
 * callback, in registration order, on the thread that calls its static method.
 */
package com.game.framework;

import android.content.Intent;

/**
 * Activity lifecycle events a plugin receives through PluginWrapper.setActivityCallback.
 */
public interface IActivityCallback {

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onDestroy();

	public void onNewIntent(Intent intent);

	public void onPause();

	public void onRestart();

	public void onResume();

	public void onStop();
}
