// Stand-in for the NetEase Yidun HTProtect anti-cheat SDK: init answers 200 when a product id is given,
// tokens are local random values (code 200 after init, 1 before), role info is kept for ioctl answers.
package com.netease.htprotect;

import android.content.Context;
import com.netease.htprotect.callback.HTPCallback;
import com.netease.htprotect.result.AntiCheatResult;
import java.util.UUID;

public class HTProtect {
    private static volatile boolean inited;
    public static volatile String roleInfo;

    public static void init(Context context, String productId, HTPCallback callback, HTProtectConfig config) {
        if (productId == null || productId.isEmpty()) {
            callback.onReceive(400, "productId missing");
            return;
        }
        inited = true;
        callback.onReceive(200, "init ok");
    }

    public static void setRoleInfo(String businessId, String roleId, String roleName, String roleAccount,
                                   String roleServer, int serverId, String gameJson) {
        roleInfo = businessId + "|" + roleId + "|" + roleName + "|" + roleAccount + "|" + roleServer + "|" + serverId + "|" + gameJson;
    }

    public static AntiCheatResult getToken(int timeoutMs, String businessId) {
        AntiCheatResult r = new AntiCheatResult();
        r.code = inited ? 200 : 1;
        r.token = inited ? businessId + "-" + UUID.randomUUID() : null;
        return r;
    }

    public static String ioctl(int request, String data) {
        return inited ? "{\"request\":" + request + ",\"role\":\"" + roleInfo + "\"}" : "";
    }
}
