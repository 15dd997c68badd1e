// Stand-in for the GameMaster VPN engine's start settings (com.dalvolin.vpn.VpnConfig).
package com.dalvolin.vpn;

public final class VpnConfig {

    public final String gateway;
    public int portStart, portEnd, protocol, osVersion, hookType, mode;
    public String nodeList, sessionId, deviceId, appId, version, channelId;

    public VpnConfig(String gateway) {
        this.gateway = gateway;
    }

    public void setPortStart(int v) { portStart = v; }
    public void setPortEnd(int v) { portEnd = v; }
    public void setNodeList(String v) { nodeList = v; }
    public void setSessionId(String v) { sessionId = v; }
    public void setDeviceId(String v) { deviceId = v; }
    public void setProtocol(int v) { protocol = v; }
    public void setAppId(String v) { appId = v; }
    public void setVersion(String v) { version = v; }
    public void setChannelId(String v) { channelId = v; }
    public void setOsVersion(int v) { osVersion = v; }
    public void setHookType(int v) { hookType = v; }
    public void setMode(int v) { mode = v; }
}
