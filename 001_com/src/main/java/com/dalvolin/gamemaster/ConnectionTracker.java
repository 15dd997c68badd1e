/*
 * Follows one source/target node pair through a connection repair, turning probe results into
 * numbered events sent to the owning AccelManager and counting successful repairs; reset drops the
 * tracked pair so the next result starts a new one.
 */
package com.dalvolin.gamemaster;

final class ConnectionTracker {

    int repairedCount;

    /**
     * 最后尝试使用的源加速节点
     */
    private int lastSource = -1;

    /**
     * 最后尝试使用的目标加速节点
     */
    private int lastTarget = -1;

    ConnectionTracker() {
        repairedCount = 0;
    }

    final void reset() {
        lastSource = lastTarget = -1;
    }

    final void handleProbeResult(AccelManager owner, ProbeResult probeResult) {
        // Sent for any result with zero attempts, before the pair filter below, so results for an
        // untracked pair trigger them too.
        if (probeResult.attempts == 0) {
            owner.sendEvent(1, 0L);
            owner.sendEvent(4, 45L);
        }
        // 收到一组链接结果（链接/失败）
        if (lastSource < 0) {
            // 刚建立连接，直接记录
            lastSource = probeResult.source;
            lastTarget = probeResult.target;
        } else if (probeResult.source != lastSource || probeResult.target != lastTarget) {
            return;
        }
        // Tracking ends on repair or at five attempts: attempts 5 without repair sends event 3.
        if (probeResult.repaired || probeResult.attempts >= 5) {
            lastTarget = lastSource = -1;
            if (probeResult.repaired) {
                // 通知修复成功
                owner.sendEvent(2, 0L);
                ++repairedCount;
            } else {
                // 通知修复失败
                owner.sendEvent(3, 0L);
            }
        }
    }

}
