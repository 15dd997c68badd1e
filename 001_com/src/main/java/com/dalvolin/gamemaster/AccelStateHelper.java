/*
 * Sums elapsedRealtime intervals between start and stop. A second start while running, or a stop
 * while stopped, changes nothing. Both methods are synchronized, so the flag and the total change
 * together.
 */
package com.dalvolin.gamemaster;

import android.os.SystemClock;

/**
 * Stopwatch for the time spent accelerating.
 */
final class AccelStateHelper {

    private boolean running;

    private long startTime;

    private long totalElapsed;

    public synchronized final void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public synchronized final void stop() {
        if (running) {
            running = false;
            totalElapsed += SystemClock.elapsedRealtime() - startTime;
        }
    }

}
