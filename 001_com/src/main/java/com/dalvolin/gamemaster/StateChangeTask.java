/*
 * A Runnable that gives every listener the same accelerating flag, in list order. The list is read
 * when run executes, so listeners added before then are included.
 */
package com.dalvolin.gamemaster;

import java.util.List;

/**
 * Tells listeners that acceleration was switched on or off.
 */
final class StateChangeTask implements Runnable {

    private final List<EngineListener> listeners;

    private final boolean on;

    StateChangeTask(AccelManager manager, List<EngineListener> listeners, boolean on) {
        this.listeners = listeners;
        this.on = on;
    }

    @Override
    public void run() {
        for (EngineListener l : listeners) {
            l.setAccelerating(on);
        }
    }
}
