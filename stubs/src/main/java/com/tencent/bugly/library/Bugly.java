// Stand-in for the Bugly pro crash SDK (com.tencent.bugly.library.Bugly): keeps the report state locally
// and collects posted exceptions instead of uploading them.
package com.tencent.bugly.library;

import android.content.Context;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bugly {
    public static BuglyBuilder builder;
    public static String userId, uniqueId, scene;
    public static final Map<String, String> userData = new HashMap<>();
    public static final List<String> exceptions = new ArrayList<>();

    public static synchronized void init(Context context, BuglyBuilder b) {
        builder = b;
        userId = b.userId;
        uniqueId = b.uniqueId;
    }

    public static synchronized void updateUserId(Context context, String id) { userId = id; }

    public static synchronized void updateUniqueId(Context context, String id) { uniqueId = id; }

    public static synchronized void postException(int category, String type, String message, String stack, Map<String, String> extra) {
        if (builder == null) return;
        // The extra map is not kept in this stub, unlike Bugly, which adds it to the report it
        // uploads.
        exceptions.add(category + "|" + type + "|" + message + "|" + stack);
    }

    public static synchronized void enterScene(String s) { scene = s; }

    public static synchronized void exitScene(String s) { if (s != null && s.equals(scene)) scene = null; }

    public static synchronized void putUserData(Context context, String key, String value) { userData.put(key, value); }

    public static synchronized void removeUserData(Context context, String key) { userData.remove(key); }
}
