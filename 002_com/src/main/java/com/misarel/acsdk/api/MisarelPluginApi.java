/*
 * Implements the plugin interface mostly by forwarding to AcUtil and LoadSoUtil. scanApps adapts
 * the scan listener so each found item reaches findCheatApp before the full list arrives. update
 * runs the detection-library update and then the SDK update on a single new thread. initSo reads
 * metadata, loads the native library and then initializes two managers, in that order. checkEmu
 * returns the result of MainCheckLogic.
 */
package com.misarel.acsdk.api;

import android.content.Context;

import com.misarel.av.util.Constants;
import com.misarel.av.util.FileUtil;
import com.misarel.av.util.LogS;
import com.misarel.av.util.Pk2svdManager;
import com.misarel.everisk.logic.MainCheckLogic;
import com.misarel.fjs_plugin_native.AcCheatingListener;
import com.misarel.fjs_plugin_native.AcScanAppsListener;
import com.misarel.fjs_plugin_native.AcUpdateListener;
import com.misarel.fjs_plugin_native.CheatingItem;
import com.misarel.fjs_plugin_native.IBanclePluginApi;
import com.misarel.manager.WhiteListManager;

public class MisarelPluginApi implements IBanclePluginApi {


	@Override
	public void handleApps(Context ctx, AcScanAppsListener scanAppsListener) {
		
		AcUtil.handleApps(ctx, scanAppsListener);
	}


	@Override
	public void scanApps(final Context ctx, final AcScanAppsListener scanAppsListener) {

		// Adapter that routes AcUtil's per-item callback to scanAppsListener.findCheatApp.
		AcCheatingListener listener = new AcCheatingListener() {
			
			@Override
			public void findOne(CheatingItem appInfo) {
				scanAppsListener.findCheatApp(appInfo);
			}
		};
		AcUtil.scanApps(ctx, scanAppsListener, listener);
		
	}

	@Override
	public void update(final Context ctx, final AcUpdateListener listener) {

		// Runs both updates off the caller's thread, the detection library first and the SDK
		// second.
		new Thread(new Runnable() {
			public void run() {
				
				AcUtil.updateCheatFile(ctx, listener);
				AcUtil.updateJarSo(ctx, listener);
			}
		}).start();
		

	}

	@Override
	public void startProcessListener(Context ctx, AcCheatingListener listener) {
		AcUtil.startProcessListener(ctx,listener);
	}


	@Override
	public void stopProcessListener(Context ctx) {
		AcUtil.stopProcessListener(ctx);
	}


	@Override
	public void startInstallMonitor(Context ctx, AcCheatingListener listener) {
		AcUtil.startInstallMonitor(ctx,listener);
	}


	@Override
	public void stopInstallMonitor(Context ctx) {
		AcUtil.stopInstallMonitor(ctx);
	}


	@Override
	public void initSo(Context context) {

		LogS.d("myTag", "当前版本：SDK_2016_06_21_1 "+Constants.apiVersion);
		FileUtil.getMetaData(context);
		// Loads the native library after the metadata is read and before the two managers are
		// initialized.
		LoadSoUtil.initNativeLib(context);
		Pk2svdManager.getInstance().init(context);
		WhiteListManager.getInstance().init(context);
	}



	@Override
	public boolean checkEmu(Context context) {
		return MainCheckLogic.Check(context);
		
	}

}
