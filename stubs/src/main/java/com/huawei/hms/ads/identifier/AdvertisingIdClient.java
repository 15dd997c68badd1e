// Stand-in for the Huawei HMS ads identifier client: the host has no HMS core, so there is no OAID (null info).
package com.huawei.hms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    public static class Info {
        private final String id;
        private final boolean limit;

        public Info(String id, boolean limit) { this.id = id; this.limit = limit; }

        public String getId() { return id; }

        public boolean isLimitAdTrackingEnabled() { return limit; }
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return null;
    }
}
