/*
 * Wraps an embedded-webview SDK as a lazily created singleton for the social plugin. initSDK
 * stores the adapter and context and registers a broadcast receiver on the main thread. That
 * receiver relays the web-page-closed action to the adapter as result 2004. initCyrinexWebview
 * then configures the SDK and starts it with the stored context, so initSDK must have run first.
 * The open, frame and close calls each post their SDK call to the main thread, and the floating
 * webview forwards URL changes and touches to the same adapter.
 */
package com.game.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.cyrinex.ewsdk.EwWebviewCallback;
import com.cyrinex.ewsdk.Ewsdk;
import com.cyrinex.ewsdk.config.Ewconfig;
import com.cyrinex.ewsdk.util.EwLog;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class CyrinexWebviewWrapper {
	private static final String PLUGIN_ID = "955";
	private static final String SDK_VERSION = "2.0.3";
	private static final String PLUGIN_VERSION = "2.1.6_2.0.3";
	private static final int delayLogin = 955;
	/* Output LOG tag */
	private static final String LOG_TAG = "CyrinexBrowserWrapper";
	private static final String CHANNEL = "cyrinexBrowser";
	private InterfaceSocial mSocialAdapter = null;
	private boolean mDebug = false;

	// 用于回调通知
	private static final int ACTION_RET_WEB_PAGE_CLOSED = 2004; // 内部浏览器被关闭
	private Context mContext = null;
	/**
	 * The instance is created on first getInstance call and kept for the life of the process.
	 */
	private static CyrinexWebviewWrapper mInstance = null;
	private boolean isLogined = false;
	private boolean isInited = false;
	private String sUid = "";

	private String mSession;

	public static CyrinexWebviewWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new CyrinexWebviewWrapper();
		}
		return mInstance;
	}

	public boolean initSDK(Context context, Hashtable<String, String> cpInfo, Object adapter, ILoginCallback listener) {

		// The adapter is replaced on every call, even after initialization, so later broadcasts
		// and webview events go to the newest adapter.
		if (adapter instanceof InterfaceSocial) {
			this.mSocialAdapter = (InterfaceSocial) adapter;
		}

		// Later calls skip re-registering the receiver, which is stored in a single field.
		if (isInited) {
			return isInited;
		}

		mContext = context;
		mDebug = PluginHelper.getDebugModeStatus();
		Log.d(LOG_TAG, "ewsdk.initSDK" + cpInfo);

		// isInited is set inside this runnable, so the value returned below reflects only what has
		// run by then.
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Wrapper.getChannelId();
				// 创建新的 BroadcastReceiver
				receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// 检查接收到的 Intent 是否是期望的 Action
						if ("ew.ACTION_SECOND_ACTIVITY_CLOSED".equals(intent.getAction())) {
							Log.d(LOG_TAG, "web is closed");
							// Forwards the close event to the adapter current when the broadcast
							// arrives.
							SocialWrapper.onSocialResult(mSocialAdapter,ACTION_RET_WEB_PAGE_CLOSED,"web is closed");
						}
					}
				};
				try {
					// 创建一个新的 IntentFilter
					IntentFilter filter = new IntentFilter("ew.ACTION_SECOND_ACTIVITY_CLOSED");
					// 注册这个广播接收器并设置 RECEIVER_NOT_EXPORTED 标志
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						LogD( "26以上 使用方法注册");
						// On API 26 and above the receiver is registered with
						// RECEIVER_NOT_EXPORTED. Older versions use the two-argument overload.
						mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
					} else {
						LogD( "26以下 使用旧方法注册");
						mContext.registerReceiver(receiver, filter);
					}
				}catch (Exception e){
					Log.d(LOG_TAG, "registerReceiver error" + e.getMessage());
				}
				// This runs after the try block, so a failed registration still marks the wrapper
				// initialized.
				isInited = true;
			}
		});
		return isInited;
	}

	public void initCyrinexWebview(String Schemes) {
		LogD("initCyrinexWebview invoke! Schemes===" + Schemes);
		// minScrollLength starts at 50 and can be changed later through setScrollConfig.
		Ewconfig eConfig = new Ewconfig();
		eConfig.minScrollLength = 50.f;
		// 跳转schemes注册
		eConfig.setSchemes(Schemes);
		// A log level of "verbose" in any letter case turns on SDK debug logging. Any other level
		// turns it off.
		if (Wrapper.logLevel().equalsIgnoreCase("verbose")) {
			EwLog.setDebug(true);
		} else {
			EwLog.setDebug(false);
		}
		// 启动sdk
		Ewsdk.getInstance().init(mContext, eConfig);
	}

	private BroadcastReceiver receiver;
	public BroadcastReceiver getReceiver(){
		return receiver;
	}

	/**
	 * <void>
	 * 在遊戲界面使用內部瀏覽器打開某個界面
	 * 
	 */

	public void openInGame(final String url, final JSONObject jsonParams, final int forceOrient) {
		LogD("cyrinex.openInGame() " + url + " params:" + jsonParams);
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					Hashtable<String, String> params = new Hashtable<String, String>();
					if (jsonParams != null && jsonParams.length() > 0) {
						Iterator<String> it = jsonParams.keys();
						while (it.hasNext()) {
							String key = it.next();
							params.put(key, jsonParams.optString(key));
						}
					}
					// Only the URL and forceOrient reach the SDK here.
					Ewsdk.getInstance().openInGame(url, forceOrient);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void openInGame(final String url, final int forceOrient) {
		LogD("openInGame(final String url, final int forceOrient)  invoke()!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Ewsdk.getInstance().openInGame(url, forceOrient);
			}
		});
	}

	public void openInGame(final String url, final int Orient, final int forceOrient) {
		LogD("openInGame(final String url, final int forceOrient)  invoke()!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					Ewsdk.getInstance().openInGame(url, Orient, forceOrient);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void openInGame(final String url) {
		LogD("openInGame(final String url, final int forceOrient)  invoke()!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Ewsdk.getInstance().openInGame(url);
			}
		});
	}

	/**
	 * <void>
	 * 以悬浮窗打开网页
	 * 
	 */

	public void openFloatWebview(final String url) {
		LogD("cyrinex.openFloatWebview()" + url);
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Events from the floating webview are relayed to the adapter: URL changes as
					// 20001 with the URL, and touches as 2002 with the action number as text.
					// Frame changes and page-finished events are ignored.
					Ewsdk.getInstance().openFloatWebview(url, new EwWebviewCallback() {
						@Override
						public void beforeUrlChange(String url) {
							SocialWrapper.onSocialResult(mSocialAdapter, 20001, url );
						}

						@Override
						public void onTouchEvent(int action) {
							// 触摸事件回调
							SocialWrapper.onSocialResult(mSocialAdapter, 2002, String.valueOf(action) );
						}

						@Override
						public void onSetFrame(int x, int y, int w, int h) {
							// webview 窗口位置大小变化回调
						}
						@Override
						public void onPageFinished(String url) {}
					});

				} catch (Exception e) {
				}

			}

		});

	}

	/**
	 * <void>
	 * 设置悬浮窗的位置和大小
	 * 
	 */

	public void setWebviewFrame(final String x, final String y, final String w, final String h) {
		LogD("cyrinex.setWebviewFrame");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each string is parsed with Integer.valueOf. One non-numeric value throws,
					// the exception is swallowed, and the frame stays unchanged.
					Ewsdk.getInstance().setFrame(Integer.valueOf(x), Integer.valueOf(y), Integer.valueOf(w),
							Integer.valueOf(h));
				} catch (Exception e) {
				}

			}

		});

	}

	public void setWebviewFrame(final JSONObject jsonParams) {
		LogD("cyrinex setWebviewFrame json" + (jsonParams != null ? jsonParams.toString() : ""));
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A missing key gives an empty string from optString, which fails to parse. A
					// null jsonParams throws inside the try block. Either way setFrame is skipped
					// with no report.
					Ewsdk.getInstance().setFrame(Integer.valueOf(jsonParams.optString("x")),
							Integer.valueOf(jsonParams.optString("y")), Integer.valueOf(jsonParams.optString("w")),
							Integer.valueOf(jsonParams.optString("h")));
				} catch (Exception e) {
				}

			}

		});

	}

	/**
	 * <void>
	 * 关闭悬浮窗
	 * 
	 */

	public void closeFloatWebview() {
		LogD("cyrinex.closeFloatWebview()");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					Ewsdk.getInstance().closeFloatWebview();
				} catch (Exception e) {
				}

			}

		});

	}

	/**
	 * <void>
	 * 滑动触发距离配置
	 * 
	 */

	public void setScrollConfig(final int minscrollLength) {
		LogD("cyrinex.setScrollConfig() " + minscrollLength);
		// Runs on the calling thread and writes straight into the config object that the SDK
		// returns. It fails if getConfig returns null before the SDK is set up.
		Ewsdk.getInstance().getConfig().minScrollLength = minscrollLength;
	}


	/**
	 * 获取插件版本号
	 * 
	 */
	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}


	/**
	 * 获取SDK版本号
	 */
	public String getSDKVersion() {
		return SDK_VERSION;
	}

	public String getPluginId() {
		return PLUGIN_ID;
	}

	public boolean isInited() {
		return isInited;
	}

	protected void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	/**
	 * Logging errors are caught and routed to LogE, so a failing logger never interrupts the
	 * caller.
	 */
	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

}
