// Stand-in for the native bridge of the GameMaster VPN engine (com.dalvolin.vpn.VPNJni).
package com.dalvolin.vpn;

public final class VPNJni {

    public interface Callback {
        void onLatency(long latency);

        void onProbeResult(int source, int target, int attempts, boolean repaired, int repairCount, int successCount);
    }

    private static Callback callback;

    public static void loadLibrary(String name) {
        try {
            System.loadLibrary(name);
        } catch (Throwable e) {
            // no native engine here
        }
    }

    public static synchronized void setCallback(Callback cb) {
        callback = cb;
    }

    public static synchronized Callback getCallback() {
        return callback;
    }
}
