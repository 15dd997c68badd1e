/*
 * Runs on its own thread to ask the Honor advertising-identifier SDK for the device OAID and its
 * limit-ad-tracking flag, then reports to the OaidManager it was given. When info comes back, it
 * calls onHonorOaidReceived and then onHonorOaidFinished. A null info, or any Throwable, leads to
 * onHonorOaidFinished with "unknown" and false.
 */
package com.reyun.tracking.oaid;

import com.hihonor.ads.identifier.AdvertisingIdClient;
import com.reyun.tracking.util.DebugConfig;
import com.reyun.tracking.util.TrackingLog;

/**
 * 荣耀设备获取oaid异步任务
 */
class HonorOaidFetcher extends Thread {
    final OaidManager oaidManager;

    HonorOaidFetcher(OaidManager oaidManager) {
        this.oaidManager = oaidManager;
    }

    @Override
    public void run() {
        String oaid;
        boolean isLimitAdTrackingEnabled;
        try {
            try {
                // This probe only logs a warning and lets the run go on. If the SDK is missing,
                // the call below throws, and that is caught in the outer handler.
                Class.forName("com.hihonor.ads.identifier.AdvertisingIdClient");
            } catch (Throwable ignore) {
                TrackingLog.warn("TrackingIO", "没有集成荣耀oaid SDK，请按照集成文档 添加荣耀 oaid SDK");
            }
            final AdvertisingIdClient.Info info = com.hihonor.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(oaidManager.context);
            if (info != null) {
                oaid = info.id;
                isLimitAdTrackingEnabled = info.isLimit;
                TrackingLog.debug("TrackingIO", "荣耀设备 oaid获取成功:" + oaid + " isLimitAdTrackingEnabled:" + isLimitAdTrackingEnabled + " mGetHmsOaidFinish:" + oaidManager.hmsOaidFinished);
                oaidManager.onHonorOaidReceived(oaid, isLimitAdTrackingEnabled);
            } else {
                TrackingLog.debug("TrackingIO", "荣耀设备 oaid获取失败 info == null");
                oaid = "unknown";
                isLimitAdTrackingEnabled = false;
            }
            // Reached on both the success and the null-info branches, so the manager gets a
            // finished callback whether or not an id was read.
            oaidManager.onHonorOaidFinished(oaid, isLimitAdTrackingEnabled);
        } catch (Throwable e) {
            if (DebugConfig.debug) {
                TrackingLog.debug("TrackingIO", "荣耀设备 获取荣耀oaid 未知错误:honor_sdk_get_unknown");
                e.printStackTrace();
            }
            oaidManager.onHonorOaidFinished("unknown", false);
        }
    }
}
