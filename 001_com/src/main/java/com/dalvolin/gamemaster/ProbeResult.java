/*
 * Immutable record of one engine probe. JniCallback builds it from VPNJni.Callback.onProbeResult
 * with the arguments in the same order and hands it to AccelManager.onRepairResult.
 */
package com.dalvolin.gamemaster;

/**
 * One connection probe result from the engine.
 */
final class ProbeResult {

    final int source;

    final int target;

    final int attempts;

    /**
     * true: the repair succeeded.
     */
    final boolean repaired;

    final int repairCount;

    final int successCount;

    ProbeResult(int source, int target, int attempts, boolean repaired, int repairCount, int successCount) {
        this.source = source;
        this.target = target;
        this.attempts = attempts;
        this.repaired = repaired;
        this.repairCount = repairCount;
        this.successCount = successCount;
    }
}
