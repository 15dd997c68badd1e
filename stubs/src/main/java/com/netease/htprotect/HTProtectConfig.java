// Stand-in for the NetEase Yidun HTProtect init settings.
package com.netease.htprotect;

public class HTProtectConfig {
    public int serverType;
    public String channel;

    public void setServerType(int serverType) { this.serverType = serverType; }

    public void setChannel(String channel) { this.channel = channel; }
}
