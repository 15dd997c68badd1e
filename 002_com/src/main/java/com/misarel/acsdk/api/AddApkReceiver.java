/*
 * Checks each newly installed package with CheckCheat on a background thread and passes any
 * CheatingItem found to the listener given at construction.
 */
package com.misarel.acsdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.misarel.fjs_plugin_native.AcCheatingListener;
import com.misarel.fjs_plugin_native.CheatingItem;
import com.misarel.similar.engine.CheckCheat;

public class AddApkReceiver extends BroadcastReceiver {

	private final AcCheatingListener listener;

	public AddApkReceiver(AcCheatingListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
			return;
		}
		// A package update carries EXTRA_REPLACING and is skipped, so only first installs get
		// checked.
		if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			return;
		}
		final Context ctx = context.getApplicationContext();
		final String pkg = intent.getData().getSchemeSpecificPart();
		// The check runs on a new thread so onReceive returns at once; findOne is therefore called
		// from that thread and only when both the result and the listener are non-null.
		new Thread(new Runnable() {
			public void run() {
				CheatingItem cheat = CheckCheat.check(ctx, pkg);
				if (cheat != null && listener != null) {
					listener.findOne(cheat);
				}
			}
		}).start();
	}
}
