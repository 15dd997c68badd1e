/*
 * Lazily created singleton that keeps a list of VpnStateCallback listeners with no duplicates; the
 * copy-on-write list can be iterated while others add to it. prepare must run before instance is
 * used, because instance is null until then.
 */
package com.dalvolin.gamemaster;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of listeners for engine-side state.
 */
final class VpnEngine {

    static VpnEngine instance;

    private final List<VpnStateCallback> listeners = new CopyOnWriteArrayList<VpnStateCallback>();

    static synchronized void prepare() {
        if (instance == null) {
            instance = new VpnEngine();
        }
    }

    void addListener(VpnStateCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

}
