/*
 * Thread-safe observer registry for subclasses: additions are locked, duplicates by equals are
 * ignored, and getObservers returns a copy so callers can notify without holding the lock or
 * seeing later changes.
 */
package com.dalvolin.gamemaster;

import java.util.ArrayList;
import java.util.List;

abstract class ObserverList {

    private final List<Object> observers = new ArrayList<Object>();

    public final void addObserver(Object observer) {
        if (observer == null)
            throw new IllegalArgumentException("Observer can not be null");
        synchronized (this.observers) {
            if (!this.observers.contains(observer)) {
                this.observers.add(observer);
            }
        }
    }

    protected final List<Object> getObservers() {
        synchronized (this.observers) {
            return (observers == null) ? null : new ArrayList<Object>(this.observers);
        }
    }


}
