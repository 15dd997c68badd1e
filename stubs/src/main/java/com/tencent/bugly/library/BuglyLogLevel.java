// Stand-in for the Bugly pro SDK log levels.
package com.tencent.bugly.library;

public class BuglyLogLevel {
    public static final int LEVEL_VERBOS = 0;
}
