// Stand-in for the Honor ads identifier client: the host has no Honor services, so there is no OAID (null info).
package com.hihonor.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    public static class Info {
        public String id;
        public boolean isLimit;
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return null;
    }
}
