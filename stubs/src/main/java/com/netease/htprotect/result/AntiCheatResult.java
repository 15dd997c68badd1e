// Stand-in for the NetEase Yidun HTProtect token result.
package com.netease.htprotect.result;

public class AntiCheatResult {
    public int code;
    public String token;
}
