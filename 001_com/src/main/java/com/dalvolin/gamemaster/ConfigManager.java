/*
 * Process-wide holder, created once by init and returned by getInstance, which gives null before
 * init. It offers a per-process session id, network-type and connectivity checks, and the current
 * upload config. setUploadConfig swaps the whole static config object, and loadUploadConfig copies
 * its three flags into an object the caller supplies.
 */
package com.dalvolin.gamemaster;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrinex.ewsdk.util.EwNetWork;

import java.util.UUID;

/**
 * Session id, network facts and the current upload config. Observers are StateListeners.
 */
final class ConfigManager extends ObserverList {

    static ConfigManager instance;

    private static UploadConfig uploadConfig = new UploadConfig();

    private final Context context;

    /**
     * One random UUID per instance; init builds only one instance, so this is one id per process.
     */
    private final String sessionId = UUID.randomUUID().toString();

    private ConfigManager(Context context) {
        this.context = context.getApplicationContext();
    }

    static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
    }

    static ConfigManager getInstance() {
        return instance;
    }

    String getSessionId() {
        return sessionId;
    }

    /**
     * 1 Wi-Fi, 2 2G, 3 3G, 4 4G, 0 otherwise.
     */
    int getNetworkType() {
        // Any other string, null included, maps to 0; the literal-first equals calls never throw
        // on null.
        String type = EwNetWork.getNetworkType(context);
        if ("WIFI".equals(type)) return 1;
        if ("2G".equals(type)) return 2;
        if ("3G".equals(type)) return 3;
        if ("4G".equals(type)) return 4;
        return 0;
    }

    boolean shouldDownload() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        // Downloading needs a connected active network and airplane mode off.
        return ni != null && ni.isConnected() && !Utils.isAirplaneModeOn(context);
    }

    static synchronized UploadConfig getUploadConfig() {
        return uploadConfig;
    }

    static synchronized void setUploadConfig(UploadConfig config) {
        uploadConfig = config;
    }

    synchronized void loadUploadConfig(UploadConfig config) {
        // Fields are copied rather than sharing the object, so later edits to the caller's object
        // leave the stored config unchanged.
        config.enabled = uploadConfig.enabled;
        config.intervalEnabled = uploadConfig.intervalEnabled;
        config.immediateEnabled = uploadConfig.immediateEnabled;
    }
}
