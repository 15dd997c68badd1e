// Stand-in for the GameMaster VPN engine controller (com.dalvolin.vpn.VpnController): no tunnel, it records the state it is given.
package com.dalvolin.vpn;

public final class VpnController {

    private static VpnController instance;

    public VpnConfig config;
    public boolean running;
    public String appInfo, sessionId, nodeList;
    public int updateCode, uid = -1;

    public static synchronized VpnController getInstance() {
        if (instance == null) {
            instance = new VpnController();
        }
        return instance;
    }

    public synchronized boolean start(VpnConfig cfg) {
        config = cfg;
        nodeList = cfg.nodeList;
        sessionId = cfg.sessionId;
        return true;
    }

    public boolean prepare() {
        return config != null;
    }

    public synchronized boolean startVpn(int flags) {
        running = config != null;
        return running;
    }

    public synchronized void stopVpn() {
        running = false;
    }

    public void setAppInfo(String v) { appInfo = v; }
    public void setSessionId(String v) { sessionId = v; }
    public void setNodeList(String v) { nodeList = v; }
    public void onUpdateCode(int v) { updateCode = v; }
    public void setUid(int v) { uid = v; }
}
