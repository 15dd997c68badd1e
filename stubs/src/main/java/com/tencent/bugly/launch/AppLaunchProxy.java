// Stand-in for the Bugly pro app-launch monitor: records when the full launch was reported.
package com.tencent.bugly.launch;

public class AppLaunchProxy {
    private static final AppLaunchProxy INSTANCE = new AppLaunchProxy();
    public long fullLaunchTime;

    public static AppLaunchProxy getAppLaunch() { return INSTANCE; }

    public void reportAppFullLaunch() { fullLaunchTime = System.currentTimeMillis(); }
}
