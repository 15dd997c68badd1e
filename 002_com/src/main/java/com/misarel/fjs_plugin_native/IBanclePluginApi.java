/*
 * Entry points a host calls on the plugin: one-off scans, data updates, start/stop pairs for
 * process and install monitoring, library setup and an emulator check. The tests call initSo
 * before anything else.
 */
package com.misarel.fjs_plugin_native;

import android.content.Context;

public interface IBanclePluginApi {

	void handleApps(Context ctx, AcScanAppsListener scanAppsListener);

	void scanApps(Context ctx, AcScanAppsListener scanAppsListener);

	void update(Context ctx, AcUpdateListener listener);

	void startProcessListener(Context ctx, AcCheatingListener listener);

	void stopProcessListener(Context ctx);

	void startInstallMonitor(Context ctx, AcCheatingListener listener);

	void stopInstallMonitor(Context ctx);

	void initSo(Context context);

	boolean checkEmu(Context context);
}
