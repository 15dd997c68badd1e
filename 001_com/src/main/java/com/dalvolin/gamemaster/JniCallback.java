/*
 * Adapter from VPNJni engine callbacks to AccelManager. Latencies pass through unchanged, and each
 * probe's six values are packed into a ProbeResult for onRepairResult.
 */
package com.dalvolin.gamemaster;

import com.dalvolin.vpn.VPNJni;

/**
 * Forwards engine callbacks to the AccelManager.
 */
final class JniCallback implements VPNJni.Callback {

    private final AccelManager manager;

    JniCallback(AccelManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLatency(long latency) {
        manager.updateLatency(latency);
    }

    @Override
    public void onProbeResult(int source, int target, int attempts, boolean repaired, int repairCount, int successCount) {
        manager.onRepairResult(new ProbeResult(source, target, attempts, repaired, repairCount, successCount));
    }
}
