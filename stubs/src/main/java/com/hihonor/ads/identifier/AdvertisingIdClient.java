// Stand-in for the Honor ads identifier client: the device's OAID, worked out here from its ANDROID_ID
// (no info when the device has none); ad tracking is not limited.
package com.hihonor.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AdvertisingIdClient {
    public static class Info {
        public String id;
        public boolean isLimit;
    }

    public static Info getAdvertisingIdInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) return null;
        Info info = new Info();
        info.id = UUID.nameUUIDFromBytes(("honor:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        return info;
    }
}
