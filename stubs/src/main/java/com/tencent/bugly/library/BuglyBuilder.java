// Stand-in for the Bugly pro SDK init settings.
package com.tencent.bugly.library;

import java.util.ArrayList;
import java.util.List;

public class BuglyBuilder {
    public final String appId, appKey;
    public String uniqueId, userId, deviceModel, appVersion, appVersionType, appChannel;
    public int logLevel;
    public boolean debugMode;
    public final List<String> monitors = new ArrayList<>();

    public BuglyBuilder(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void addMonitor(String name) { monitors.add(name); }
}
