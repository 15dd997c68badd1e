// Stand-in for the ThinkingData analytics SDK log switch.
package cn.thinkingdata.analytics;

public class TDAnalytics {
    public static boolean logEnabled;

    public static void enableLog(boolean enable) { logEnabled = enable; }
}
