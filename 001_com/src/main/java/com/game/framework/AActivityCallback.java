/*
 * Base class for plugin activity callbacks in which every IActivityCallback method is empty, so a
 * subclass overrides only the events it needs. onRequestPermissionsResult is an extra no-op
 * declared here and not in IActivityCallback.
 */
package com.game.framework;

import android.content.Intent;

/**
 * IActivityCallback with empty bodies plus the permission answer.
 */
public abstract class AActivityCallback implements IActivityCallback {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onDestroy() {}

	@Override
	public void onNewIntent(Intent intent) {}

	@Override
	public void onPause() {}

	@Override
	public void onRestart() {}

	@Override
	public void onResume() {}

	@Override
	public void onStop() {}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
