/*
 * Formats engine events as key=value strings and logs them at info level under the tag GameMaster.
 */
package com.dalvolin.gamemaster;

import android.util.Log;

/**
 * Builds and reports engine events.
 */
final class EventReporter {

    static String forUpdateCode(int code) {
        return "updateCode=" + code;
    }

    static String forSpeed(long speed) {
        return "speed=" + speed;
    }

    static String forRepairState(String state) {
        return "repair=" + state;
    }

    static void report(String event) {
        Log.i("GameMaster", event);
    }
}
