package com.reyun.tracking.oaid;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the OAID on Huawei and Honor devices through their fetcher threads and keeps the answer.
 * Other devices finish at once with "unknown".
 */
public class OaidManager {
    final Context context;
    volatile boolean hmsOaidFinished = false;
    private volatile String oaid = "unknown";
    private volatile boolean limitAdTracking = false;
    private final CountDownLatch finished = new CountDownLatch(1);

    public OaidManager(Context context) {
        this.context = context;
    }

    /** Starts the fetcher that fits the device maker. */
    public void start() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase();
        if (maker.contains("HUAWEI")) {
            new HuaweiOaidFetcher(this).start();
        } else if (maker.contains("HONOR")) {
            new HonorOaidFetcher(this).start();
        } else {
            finished.countDown();
        }
    }

    /** Waits up to timeoutMs for the fetcher, then answers the OAID ("unknown" if none). */
    public String getOaid(long timeoutMs) throws InterruptedException {
        finished.await(timeoutMs, TimeUnit.MILLISECONDS);
        return oaid;
    }

    public boolean isLimitAdTrackingEnabled() {
        return limitAdTracking;
    }

    void onHuaweiOaidReceived(String oaid, boolean limit) {
        this.oaid = oaid;
        this.limitAdTracking = limit;
    }

    void onHuaweiOaidFinished(String oaid, boolean limit) {
        hmsOaidFinished = true;
        onHonorOaidFinished(oaid, limit);
    }

    void onHonorOaidReceived(String oaid, boolean limit) {
        onHuaweiOaidReceived(oaid, limit);
    }

    void onHonorOaidFinished(String oaid, boolean limit) {
        onHuaweiOaidReceived(oaid, limit);
        finished.countDown();
    }
}
