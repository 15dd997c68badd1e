// Stand-in for the Unity engine player view (com.unity3d.player.UnityPlayer); messages to C# are kept in a list.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** "object|method|message" of every UnitySendMessage, in order. */
    public static final List<String> sentMessages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        synchronized (sentMessages) {
            sentMessages.add(obj + "|" + method + "|" + msg);
        }
    }

    public View getView() {
        return this;
    }

    public void configurationChanged(Configuration config) {
        dispatchConfigurationChanged(config);
    }
}
