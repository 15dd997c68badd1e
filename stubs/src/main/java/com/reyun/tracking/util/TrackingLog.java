// Stand-in for the Reyun tracking SDK logger (prints to standard out).
package com.reyun.tracking.util;

public class TrackingLog {
    public static void debug(String tag, String msg) { if (DebugConfig.debug) System.out.println("D/" + tag + ": " + msg); }

    public static void warn(String tag, String msg) { System.out.println("W/" + tag + ": " + msg); }
}
