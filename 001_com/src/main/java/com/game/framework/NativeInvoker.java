/*
 * Passes plugin results and queries between Java adapters and native code. Each on...Result method
 * wraps its work in a Runnable handed to PluginWrapper.runOnGLThread. Inside it, the method builds
 * a descriptor from the adapter's class name plus its interface's PluginType. It then sends that
 * descriptor, the code and the message to CocosPlayBridgeHelper when
 * PluginWrapper.getCocosPlayBridge() is non-null; otherwise it records the result with Statistics
 * and calls a private native method. Logging, login info, statistics status and framework version
 * make the same bridge-or-native choice, while plugin loading and the getInformation lookups
 * always call the private natives.
 */
package com.game.framework;

import com.cocos.play.CocosPlayBridgeHelper;

import java.util.Hashtable;

public class NativeInvoker {

	/**
	 * The parameters are final so the Runnable can capture them, and adapter is dereferenced
	 * inside run, so it must be non-null when run executes.
	 */
	public static void onUserResult(final InterfaceUser adapter, final int ret, final String msg) {
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// descriptor: class name + plugin type, with '/' as separator
				String desc = adapter.getClass().getName() + InterfaceUser.PluginType;
				// Converts the dotted name to slash form: a user adapter class pkg.LoginAdapter
				// with PluginType 32 yields pkg.LoginAdapter32, then pkg/LoginAdapter32, which is
				// the string both receivers get.
				desc = desc.replace('.', '/');

				// The bridge is checked when run executes rather than at the call, so the route
				// set at that moment is the one used.
				if (PluginWrapper.getCocosPlayBridge() != null) {
					CocosPlayBridgeHelper.nativeOnUserActionResult(desc, ret, msg);
				} else {
					// Statistics gets only the simple class name, and only on the native route;
					// the bridge route skips it.
					Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
					nativeOnUserResult(desc, ret, msg);
				}
			}
		});
	}

	/**
	 * Same steps as onUserResult with PluginType 16, so an adapter pkg.AdsAdapter gives
	 * pkg/AdsAdapter16.
	 */
	public static void onAdsResult(final InterfaceAds adapter, final int ret, final String msg) {
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String desc = adapter.getClass().getName() + InterfaceAds.PluginType;
				desc = desc.replace('.', '/');
				if (PluginWrapper.getCocosPlayBridge() != null) {
					CocosPlayBridgeHelper.nativeOnAdsResult(desc, ret, msg);
				} else {
					Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
					nativeOnAdsResult(desc, ret, msg);
				}
			}
		});
	}

	/**
	 * Called from IAPWrapper.onPayResult; the descriptor ends in 8 and ret is passed through as
	 * given, for instance IAPWrapper.PAYRESULT_SUCCESS (0).
	 */
	public static void onPayResult(final InterfaceIAP adapter, final int ret, final String msg) {
		PluginWrapper.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				String desc = adapter.getClass().getName() + InterfaceIAP.PluginType;
				desc = desc.replace('.', '/');
				if (PluginWrapper.getCocosPlayBridge() != null) {
					CocosPlayBridgeHelper.nativeOnPayResult(desc, ret, msg);
				} else {
					Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
					nativeOnPayResult(desc, ret, msg);
				}
			}
		});
	}

	/**
	 * Share descriptors end in 2, for example pkg/ShareAdapter2.
	 */
	public static void onShareResult(final InterfaceShare adapter, final int ret, final String msg) {
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String desc = adapter.getClass().getName() + InterfaceShare.PluginType;
				desc = desc.replace('.', '/');
				if (PluginWrapper.getCocosPlayBridge() != null) {
					CocosPlayBridgeHelper.nativeOnShareResult(desc, ret, msg);
				} else {
					Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
					nativeOnShareResult(desc, ret, msg);
				}
			}
		});
	}

	/**
	 * Social descriptors end in 4.
	 */
	public static void onSocialResult(final InterfaceSocial adapter, final int ret, final String msg) {
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String desc = adapter.getClass().getName() + InterfaceSocial.PluginType;
				desc = desc.replace('.', '/');
				if (PluginWrapper.getCocosPlayBridge() != null) {
					CocosPlayBridgeHelper.nativeOnSocialResult(desc, ret, msg);
				} else {
					Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
					nativeOnSocialResult(desc, ret, msg);
				}
			}
		});
	}

	/**
	 * Push descriptors end in 64.
	 */
	public static void onPushResult(final InterfacePush adapter, final int ret, final String msg) {
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String desc = adapter.getClass().getName() + InterfacePush.PluginType;
				desc = desc.replace('.', '/');
				if (PluginWrapper.getCocosPlayBridge() != null) {
					CocosPlayBridgeHelper.nativeOnPushResult(desc, ret, msg);
				} else {
					Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
					nativeOnPushResult(desc, ret, msg);
				}
			}
		});
	}

	/**
	 * Builds the descriptor from InterfaceCustom.PluginType in the same way as the other result
	 * methods.
	 */
	public static void onCustomResult(final InterfaceCustom adapter, final int ret, final String msg) {
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String desc = adapter.getClass().getName() + InterfaceCustom.PluginType;
				desc = desc.replace('.', '/');
				if (PluginWrapper.getCocosPlayBridge() != null) {
					CocosPlayBridgeHelper.nativeOnCustomResult(desc, ret, msg);
				} else {
					Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
					nativeOnCustomResult(desc, ret, msg);
				}
			}
		});
	}

	/**
	 * Builds the descriptor from InterfaceREC.PluginType in the same way as the other result
	 * methods.
	 */
	public static void onRECResult(final InterfaceREC adapter, final int ret, final String msg) {
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String desc = adapter.getClass().getName() + InterfaceREC.PluginType;
				desc = desc.replace('.', '/');
				if (PluginWrapper.getCocosPlayBridge() != null) {
					CocosPlayBridgeHelper.nativeOnRECResult(desc, ret, msg);
				} else {
					Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
					nativeOnRECResult(desc, ret, msg);
				}
			}
		});
	}

	/**
	 * Unlike the result methods, this runs on the calling thread with no Runnable and no
	 * Statistics call; every PluginHelper log method ends here.
	 */
	public static void outputLog(final int level, final String tag, final String msg) {
		if (PluginWrapper.getCocosPlayBridge() == null) {
			nativeOutputLog(level, tag, msg);
		} else {
			CocosPlayBridgeHelper.nativeOutputLog(level, tag, msg);
		}
	}

	/**
	 * Always uses the private native, even when the CocosPlay bridge is present.
	 */
	public static Hashtable<String, String> getInformation(final String pluginType) {
		return nativeGetInformation(pluginType);
	}

	private static native Hashtable<String, String> nativeGetInformation(String pluginType);

	private static native Hashtable<String, String> nativeGetAdsInformation(String pluginType);

	private static native Hashtable<String, String> nativeGetLoginInfo();

	/**
	 * Plugin loading also skips the bridge check.
	 */
	public static void loadAllPlugins() {
		nativeLoadAllPlugins();
	}

	/**
	 * Load all plugins.
	 */
	private static native void nativeLoadAllPlugins();

	public static void loadAdTrackingPlugin(String pluginName) {
		nativeLoadAdTrackingPlugin(pluginName);
	}

	private static native void nativeLoadAdTrackingPlugin(String pluginName);

	private static native void nativeOnUserResult(String desc, int ret, String msg);

	private static native void nativeOnAdsResult(String desc, int ret, String msg);

	private static native void nativeOnPayResult(String desc, int ret, String msg);

	private static native void nativeOnShareResult(String desc, int ret, String msg);

	private static native void nativeOnSocialResult(String desc, int ret, String msg);

	private static native void nativeOnPushResult(String desc, int ret, String msg);

	private static native void nativeOnCustomResult(String desc, int ret, String msg);

	private static native void nativeOnRECResult(String desc, int ret, String msg);

	private static native void nativeOutputLog(int level, String tag, String msg);

	private static native String nativeGetFrameworkVersion();

	private static native boolean nativeGetStatisticsStatus();

	/**
	 * Like getInformation, this always goes to the native side.
	 */
	public static Hashtable<String, String> getAdsInformation(final String pluginType) {
		return nativeGetAdsInformation(pluginType);
	}

	/**
	 * Returns the map supplied by whichever side is active; the two methods below read server_id
	 * and server_url from the same source.
	 */
	public static Hashtable<String, String> getNativeLoginInfo() {
		if (PluginWrapper.getCocosPlayBridge() != null) {
			return CocosPlayBridgeHelper.nativeGetLoginInfo();
		} else {
			return nativeGetLoginInfo();
		}
	}

	/**
	 * Get loginServerId
	 *
	 * @return serverId from CocosPlay or native login information, "1" if missing
	 */
	public static String getNativeLoginServerID() {
        String loginServerID = null;
        if (PluginWrapper.getCocosPlayBridge() != null) {
            Hashtable<String, String> loginInfoFromCocosPlay = CocosPlayBridgeHelper.nativeGetLoginInfo();
            loginServerID = loginInfoFromCocosPlay.get("server_id");
        } else {
            loginServerID = nativeGetLoginInfo().get("server_id");
        }

        // A missing or empty server_id falls back to "1", so an info map without that key, or with
        // "", makes this return "1".
        if (loginServerID == null || loginServerID.isEmpty()) {
            loginServerID = "1";
        }

        return loginServerID;
    }

	/**
	 * Get oauth loginServerIp
	 * 
	 * @return loginServerIp from CocosPlay login information or from oauth
	 *         loginserver
	 */
	public static String getNativeLoginServerIP() {
		// Channel info is read first but used only when the login info lacks server_url.
		Hashtable<String, String> config = Wrapper.getChannelInfo();
		String loginServerIP = null;
		if (PluginWrapper.getCocosPlayBridge() != null) {
			Hashtable<String, String> loginInfoFromCocosPlay = CocosPlayBridgeHelper.nativeGetLoginInfo();
			loginServerIP = loginInfoFromCocosPlay.get("server_url");
		} else {
			loginServerIP = nativeGetLoginInfo().get("server_url");
		}

		// Falls back to the channel's oauthLoginServer entry when server_url is null or empty; if
		// that entry is absent as well, null is logged and returned.
		if (loginServerIP == null || loginServerIP.isEmpty()) {
			loginServerIP = config.get("oauthLoginServer");
		}

		PluginHelper.logD("OauthLoginServer", loginServerIP);

        return loginServerIP;
    }

	/**
	 * The false default is always overwritten by one of the two sources.
	 */
	public static boolean getStatisticsStatus() {
		boolean ret = false;
		if (PluginWrapper.getCocosPlayBridge() == null) {
			ret = nativeGetStatisticsStatus();
		} else {
			ret = CocosPlayBridgeHelper.nativeGetStatisticsStatus();
		}
		return ret;
	}

	public static String getFrameworkVersion() {
		String result = null;
		// Same bridge-or-native choice as getStatisticsStatus.
		if (PluginWrapper.getCocosPlayBridge() == null) {
			result = nativeGetFrameworkVersion();
		} else {
			result = CocosPlayBridgeHelper.nativeGetFrameworkVersion();
		}
		return result;
	}
}
