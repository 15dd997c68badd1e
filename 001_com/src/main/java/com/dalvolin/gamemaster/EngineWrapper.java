/*
 * Process-wide entry point that sets up the VPN engine once, then exposes start, stop and status
 * calls that forward to AccelManager. init must run on the main thread; it initializes
 * ContextHolder, AppEnvironment and ConfigManager before fetching the singletons, loads the native
 * library, builds a VpnConfig and starts the VpnController. Only after a successful start is an
 * EngineListener registered with the engine, ConfigManager and AccelManager; a failed start clears
 * controller so init may be called again.
 */
package com.dalvolin.gamemaster;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.dalvolin.vpn.VPNJni;
import com.dalvolin.vpn.VpnConfig;
import com.dalvolin.vpn.VpnController;

class EngineWrapper {

    private static EngineWrapper instance;

    private ConfigManager sessionManager;

    private String libraryName;

    final private String sdkKey;

    final private String channelId;

    final int uid;

    VpnController vpnAgent;

    AccelManager controller;

    private EngineWrapper(Context context, String libraryName, String sdkKey, String channelId) {
        ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
        // Falls back to uid 0 if no ApplicationInfo is available.
        this.uid = (applicationInfo == null) ? 0 : applicationInfo.uid;
        this.libraryName = libraryName;
        this.sdkKey = sdkKey;
        this.channelId = channelId;
    }

    /**
     * Double-checked creation: the arguments are used only by the first call; later calls return
     * the existing instance and ignore them.
     */
    static EngineWrapper getInstance(Context context, String libraryName, String sdkKey, String channelId) {
        if (instance == null) {
            synchronized (EngineWrapper.class) {
                if (instance == null) {
                    instance = new EngineWrapper(context, libraryName, sdkKey, channelId);
                }
            }
        }
        return instance;
    }

    final int getUid() {
        return uid;
    }

    final boolean init(Context context, String gatewayAddress, int mode) {
        if (!ThreadUtil.isMainThread())
            throw new RuntimeException("EngineWrapper.init must be called in main thread");

        // controller doubles as the already-initialized flag; it is set below and cleared again if
        // the start fails.
        if (this.controller != null) {
            Log.e("EngineWrapper", "EngineWrapper.init already invoked");
            return false;
        }

        // Order matters here: AccelNodeList below locates its file through AppEnvironment, and
        // ConfigManager.getInstance is called only after ConfigManager.init.
        ContextHolder.init(context);

        AppEnvironment.init(context);

        ConfigManager.init(context);

        this.controller = AccelManager.getInstance();
        this.sessionManager = ConfigManager.getInstance();
        this.vpnAgent = VpnController.getInstance();

        if (!UserActionManager.hasInstance()) UserActionManager.createInstance(
                this.sdkKey,
                AppEnvironment.getDeviceId(context),
                Utils.getVersionName(context),
                this.channelId,
                "http://api.example:8081/sdkAction",
                new UserActionCodec());

        // The JNI callback wraps controller, so controller must already be set at this point.
        VPNJni.loadLibrary(libraryName);
        VPNJni.setCallback(new JniCallback(controller));

        // Constructing the list loads the saved or default nodes; the config's node list is built
        // from them unless setNodeSummary was called earlier.
        AccelNodeList nodeList = new AccelNodeList();
        VpnConfig vpnConfig = new VpnConfig(gatewayAddress);
        vpnConfig.setPortStart(18800);
        vpnConfig.setPortEnd(18900);
        vpnConfig.setNodeList(nodeList.getNodeSummary());
        vpnConfig.setSessionId(sessionManager.getSessionId());
        vpnConfig.setDeviceId(AppEnvironment.getDeviceId(context));
        vpnConfig.setProtocol(1);

        vpnConfig.setAppId(AppEnvironment.getAppId());
        vpnConfig.setVersion("1.3.3");
        vpnConfig.setChannelId(this.channelId);
        vpnConfig.setOsVersion(Build.VERSION.SDK_INT);
        vpnConfig.setHookType(GameMaster.getHookType());
        vpnConfig.setMode(mode);

        boolean ok;
        // do { } while (false) gives a block that break can leave early; ok is false on each early
        // exit and is checked after the block.
        do {
            ok = vpnAgent.start(vpnConfig);
            if (!ok) {
                break;
            }

            // A node list refresh is attempted only after the VPN controller has started.
            if (AccelNodeList.needsRefresh()) {
                nodeList.startDownload();
            }

            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String pkgName = applicationInfo.packageName;
            int appUid = applicationInfo.uid;
            // Format is uid:package:1:0 with a trailing comma, e.g. "10123:com.example.game:1:0,".
            String appInfo = (new StringBuilder(128)).append(appUid).append(':').append(pkgName).append(':').append(1).append(':').append(0).append(',').toString();
            vpnAgent.setAppInfo(appInfo);
            vpnAgent.setSessionId(sessionManager.getSessionId());

            long remaining = AccelConfig.getInstance().getRemaining();
            // Acceleration starts at once only when AccelConfig reports a non-zero remaining
            // value, and a failed start fails init.
            if (remaining != 0L) {
                if (!this.startAccelerator()) {
                    ok = false;
                    break;
                }
            }
        } while (false);

        // The managers, native library and callback set up above stay in place on failure; only
        // controller is reset.
        if (!ok) {
            Log.e("EngineWrapper", "VpnManager start failed");
            // Cleared so that init can be called again.
            this.controller = null;
            return false;
        }
        // Listeners are registered only on success, so a failed attempt leaves no EngineListener
        // behind.
        VpnEngine.prepare();
        EngineListener listener = new EngineListener(this);
        VpnEngine.instance.addListener(listener);
        this.sessionManager.addObserver(listener);
        this.controller.addObserver(listener);
        return true;
    }

    final boolean startAccelerator() {
        return controller.setEnabled(true);
    }

    final boolean stopAccelerator() {
        return controller.setEnabled(false);
    }

    final long getLatency(){
        return controller.getLatency();
    }

    /**
     * Returns 1 or 0 as a long rather than a boolean.
     */
    final long isActive() {
        return controller.isEnabled() ? 1L : 0L;
    }

    public final String getStatusText() {
        return controller.getRepairText();
    }

    public final long getRepairCount() {
        return controller.getRepairCount();
    }

}
