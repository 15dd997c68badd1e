/*
 * Runs on a separate thread to read the OAID and limit-ad-tracking flag from the Huawei HMS
 * advertising-identifier SDK and hand them to the shared OaidManager. A successful read calls
 * onHuaweiOaidReceived and then onHuaweiOaidFinished. A null info, or any Throwable, including one
 * from a missing SDK class, falls back to onHuaweiOaidFinished("unknown", false).
 */
package com.reyun.tracking.oaid;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.reyun.tracking.util.DebugConfig;
import com.reyun.tracking.util.TrackingLog;

/**
 * 获取华为oaid的异步任务
 */
class HuaweiOaidFetcher extends Thread {
    final OaidManager oaidManager;

    HuaweiOaidFetcher(OaidManager oaidManager) {
        this.oaidManager = oaidManager;
    }

    @Override
    public void run() {
        String oaid;
        boolean isLimitAdTrackingEnabled;
        try {
            try {
                // A failed lookup here only warns. It does not stop the run, so the actual failure
                // shows up when getAdvertisingIdInfo is called.
                Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient");
            } catch (Throwable ignore) {
                TrackingLog.warn("TrackingIO", "没有集成华为oaid SDK，请按照集成文档 添加华为oaid SDK");
            }
            final AdvertisingIdClient.Info info = com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(oaidManager.context);
            if (info != null) {
                oaid = info.getId();
                isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
                TrackingLog.debug("TrackingIO", "华为设备 oaid获取成功 oaid:" + oaid + " isLimitAdTrackingEnabled:" + isLimitAdTrackingEnabled);
                oaidManager.onHuaweiOaidReceived(oaid, isLimitAdTrackingEnabled);
            } else {
                TrackingLog.debug("TrackingIO", "华为设备 oaid获取失败 info=null");
                oaid = "unknown";
                isLimitAdTrackingEnabled = false;
            }
            // The finished callback runs for a null result too, so the manager is not left waiting
            // on the Huawei path.
            oaidManager.onHuaweiOaidFinished(oaid, isLimitAdTrackingEnabled);
        } catch (Throwable e) {
            if (DebugConfig.debug) {
                TrackingLog.debug("TrackingIO", "华为设备 获取oaid 未知错误:hw_sdk_get_unknown");
                e.printStackTrace();
            }
            oaidManager.onHuaweiOaidFinished("unknown", false);
        }
    }
}
