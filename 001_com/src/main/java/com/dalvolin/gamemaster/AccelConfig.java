/*
 * Lazy singleton over the private accel_config SharedPreferences file, built from ContextHolder's
 * context, so ContextHolder.init must run before the first getInstance. Both stored longs read as
 * 0 until they are written.
 */
package com.dalvolin.gamemaster;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent accelerator settings.
 */
final class AccelConfig {

    private static AccelConfig instance;

    private final SharedPreferences prefs;

    private AccelConfig(Context context) {
        this.prefs = context.getSharedPreferences("accel_config", Context.MODE_PRIVATE);
    }

    static synchronized AccelConfig getInstance() {
        if (instance == null) {
            instance = new AccelConfig(ContextHolder.getContext());
        }
        return instance;
    }

    long getWaitBudget() {
        return prefs.getLong("wait_budget", 0L);
    }

    void setWaitBudget(long value) {
        // apply writes to disk in the background, but readers on this instance see the new value
        // at once.
        prefs.edit().putLong("wait_budget", value).apply();
    }

    long getRemaining() {
        return prefs.getLong("remaining", 0L);
    }
}
