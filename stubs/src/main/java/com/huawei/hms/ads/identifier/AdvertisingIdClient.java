// Stand-in for the Huawei HMS ads identifier client: the device's OAID, worked out here from its ANDROID_ID
// (no info when the device has none); ad tracking is not limited.
package com.huawei.hms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AdvertisingIdClient {
    public static class Info {
        private final String id;
        private final boolean limit;

        public Info(String id, boolean limit) { this.id = id; this.limit = limit; }

        public String getId() { return id; }

        public boolean isLimitAdTrackingEnabled() { return limit; }
    }

    public static Info getAdvertisingIdInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) return null;
        return new Info(UUID.nameUUIDFromBytes(("hms:" + androidId).getBytes(StandardCharsets.UTF_8)).toString(), false);
    }
}
