// Stand-in for the Reyun tracking SDK debug flag.
package com.reyun.tracking.util;

public class DebugConfig {
    public static boolean debug;
}
