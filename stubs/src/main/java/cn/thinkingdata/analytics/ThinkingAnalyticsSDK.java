// Stand-in for the ThinkingData analytics SDK: one instance per app id; events are kept in a local list
// ("type|accountId|distinctId|name|properties") instead of being uploaded to serverUrl.
package cn.thinkingdata.analytics;

import android.content.Context;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();
    public final String appId, serverUrl;
    public String accountId, distinctId;
    public JSONObject superProperties = new JSONObject();
    public final List<String> events = new ArrayList<>();

    private ThinkingAnalyticsSDK(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        ThinkingAnalyticsSDK sdk = INSTANCES.get(appId);
        if (sdk == null) INSTANCES.put(appId, sdk = new ThinkingAnalyticsSDK(appId, serverUrl));
        return sdk;
    }

    private synchronized void add(String type, String name, JSONObject props) {
        events.add(type + "|" + accountId + "|" + distinctId + "|" + name + "|" + props);
    }

    public void track(String name) { add("track", name, superProperties); }

    /**
     * Unlike the ThinkingData SDK, which merges super properties into every tracked event, this
     * stub records only the given props and drops superProperties.
     */
    public void track(String name, JSONObject props) { add("track", name, props); }

    public void login(String id) { accountId = id; }

    public void logout() { accountId = null; }

    public void identify(String id) { distinctId = id; }

    public void setSuperProperties(JSONObject props) { superProperties = props; }

    public void user_set(JSONObject props) { add("user_set", null, props); }
}
