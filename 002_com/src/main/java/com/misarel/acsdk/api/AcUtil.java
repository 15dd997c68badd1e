/*
 * Scans for cheat apps and wires up runtime monitors. handleApps first triggers the
 * detection-library and SDK updates, then runs a one-time Crypter project step under a class lock,
 * then scans with CheckCheat if its permission check passes. Non-empty results are reported
 * through VersionHelper.updateVirus; an empty result instead refreshes the root-app record and the
 * white list. The public entry points run the scan on a new thread and hand results to listeners,
 * while the process and install monitors forward each detected item to an AcCheatingListener.
 * Static fields hold the install receiver and its listener between start and stop calls.
 */
package com.misarel.acsdk.api;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.misarel.av.util.LogS;
import com.misarel.av.util.UpdateVersionListener;
import com.misarel.av.util.VersionHelper;
import com.misarel.fjs_plugin_native.AcCheatingListener;
import com.misarel.fjs_plugin_native.AcScanAppsListener;
import com.misarel.fjs_plugin_native.AcUpdateListener;
import com.misarel.fjs_plugin_native.CheatingItem;
import com.misarel.manager.WhiteListManager;
import com.misarel.process.NewAppCallback;
import com.misarel.process.ProcessMonitor;
import com.misarel.safekeyboard.Crypter;
import com.misarel.similar.engine.CheckCheat;

import java.util.List;

/**
 * 实际工作类
 */
public class AcUtil {

	/**
	 * 是否第一次判断进程
	 */
	private static Boolean projectPending = true;
	/**
	 * Listener given to the install receiver; set by startInstallMonitor and cleared by
	 * stopInstallMonitor.
	 */
	private static AcCheatingListener mInstallListener = null;
	/**
	 * The registered receiver, kept so a later start or stop call can unregister it.
	 */
	private static AddApkReceiver mApkReceiver = null;

	/**
	 * Default listener for the update calls made at the start of every scan; it only logs the
	 * status and info.
	 */
	private static AcUpdateListener mListener = new AcUpdateListener() {
		@Override
		public void updateComplete(int status, String info) {
			Log.d("MyTag", "=== updateComplete, status = " + status + "   info = " + info);
		}
	};

	/**
	 * Returns null when the permission check fails, otherwise the scan result list. handle decides
	 * whether the process exits once the findings report completes.
	 */
	private static List<CheatingItem> handleApps(Context ctx, Boolean handle){

		// 升级外挂库和SDK
		updateCheatFile(ctx, mListener);
		updateJarSo(ctx, mListener);
		
		List<CheatingItem> list = null; // 最终结果
		// Locking on the class means two scan threads running at once call project only once,
		// because projectPending is cleared inside the same block.
		synchronized (AcUtil.class) {
			if(projectPending){
				Crypter.getInstance().project();
				projectPending = false;
			}
		}
		if(CheckCheat.checkPermission(ctx, list)){
			// 扫描外挂
			list = CheckCheat.startScan(ctx);
			// Findings are reported with mode 1 and the list, while updateCheatFile uses mode 0
			// with no list.
			if(list.size() > 0) {
				
				UpdateVersionListener loadcheatinglistener = new UpdateVersionListener() {
					
					@Override
					public void updateComplete(int status, String info) {
						LogS.d("MyTag", "Report updateComplete : " + status + ", " + info);
						// Only the handleApps(ctx, listener) path passes true, so only that path
						// ends the process after the report completes; scanApps passes false.
						if(handle)System.exit(0);
					}
				};
				
				VersionHelper.updateVirus(ctx, loadcheatinglistener, 1, list);
				
			} else if (list.size() == 0){

				//更新rootApp信息（root设备上）
				RootAppManager.update(ctx);
				
				//更新当前应用安全的应用列表
				WhiteListManager.getInstance().updateCurrentList(ctx);
				

			}
		}

		return list;
	}

	/**
	 * 处理APP - 异步
	 * 
	 * @param ctx
	 */
	public static void handleApps(final Context ctx, final AcScanAppsListener scanAppsListener)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The listener gets whatever the scan returns, which is null when the permission
				// check fails.
				scanAppsListener.ScanAppComplete(handleApps(ctx, true));
			}
		}).start();
	}
	
	/**
	 * 获取外挂列表
	 * @param ctx
	 */
	public static void scanApps(final Context ctx, final AcScanAppsListener scanAppsListener, final AcCheatingListener listener){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<CheatingItem> list = handleApps(ctx, false);
				// Each item goes to findOne before the whole list goes to ScanAppComplete; a null
				// list skips the loop but is still passed on.
				if (list != null) for (CheatingItem c : list) listener.findOne(c);
				scanAppsListener.ScanAppComplete(list);
			}
		}).start();
	}

	/**
	 * 更新检测库 - 同步
	 * 
	 * @param ctx
	 */
	public static void updateCheatFile(final Context ctx,final AcUpdateListener listener){
		
		// Wraps the caller's AcUpdateListener so VersionHelper can report through its own listener
		// type.
		UpdateVersionListener loadcheatinglistener = new UpdateVersionListener() {
			
			@Override
			public void updateComplete(int status, String info) {
				listener.updateComplete(status, info);
			}
		};
		LogS.d("升级外挂库。");
		VersionHelper.updateVirus(ctx, loadcheatinglistener,0, null);
	}

	/**
	 * 更新SDK - 同步
	 * 
	 * @param context
	 * @param listener
	 */
	public static void updateJarSo(Context context, AcUpdateListener listener){

		LogS.d("升级SDK");
		updateJarSoCommon(context, listener);
		
	}

	private static void updateJarSoCommon(Context context,final AcUpdateListener listener)
	{
		UpdateVersionListener updateversionlistener = new UpdateVersionListener() {

			@Override
			public void updateComplete(int status, String info) {
				listener.updateComplete(status, info);

			}

		};

		VersionHelper.updateJarSo(context, updateversionlistener, null);
	}

	/**
	 * 进程监听
	 * 
	 * @param listener
	 */
	public static void startProcessListener(final Context ctx, final
	AcCheatingListener listener) {
		ProcessMonitor.getInstance().start(ctx, new NewAppCallback()
		{
			@Override
			public void onStart(String app)
			{
				// Every app start reported by the monitor is checked. Only a non-null result
				// reaches the listener, and a null listener only causes a log line.
				CheatingItem cheat = CheckCheat.check(ctx, app);
				if(cheat != null){
					LogS.d("secneo", "发现外挂");
					if(listener != null){
						listener.findOne(cheat);
						LogS.d("发现外挂，listener不为空");
					}else{
						LogS.d("发现外挂，但listener为空");
					}
				}
			}

		});
	}

	/**
	 * 停止进程监听
	 */
	public static void stopProcessListener(Context ctx) {
		ProcessMonitor.getInstance().destroy();
	}

	/**
	 * 监听新安装应用
	 * 
	 * @param ctx
	 * @param listener
	 */
	public static void startInstallMonitor(Context ctx, AcCheatingListener listener) {

		mInstallListener = listener;

		// Unregistering an earlier receiver first keeps repeated start calls from leaving two
		// receivers registered. The exception is caught and logged, as unregisterReceiver throws
		// when the receiver is not registered with this context.
		try {
			if (mApkReceiver != null) {
				ctx.unregisterReceiver(mApkReceiver);

			}
		} catch (Exception ex) {
			LogS.d("MyTag", "unregisterReceiver Excepti on: " + ex.getMessage());
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		// PACKAGE_ADDED broadcasts carry a package: URI, so the filter needs this scheme to match
		// them.
		intentFilter.addDataScheme("package");

		mApkReceiver = new AddApkReceiver(mInstallListener);

		ctx.registerReceiver(mApkReceiver, intentFilter);
	}

	/**
	 * 停止新安装应用监听
	 * 
	 * @param ctx
	 */
	public static void stopInstallMonitor(Context ctx) {

		try {
			if (mApkReceiver != null) {
				ctx.unregisterReceiver(mApkReceiver);
				// Both fields are cleared only after a successful unregister; if the call throws,
				// they stay set.
				mApkReceiver = null;
				mInstallListener = null;
			}
		} catch (Exception ex) {
			LogS.d("MyTag", "stopInstallMonitor:unregisterReceiver Exception: " + ex.getMessage());
		}
	}
}
