package com.game.framework.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.game.framework.MyActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.plugin.PluginRegistry;

/**
 * Start of XYMainActivity (the XY build's Unity activity) after MyActivity, as the app runs: static library
 * load, startup permission request, plug-ins, region Bugly id and crash-report init, library loader.
 * Run: mvn -pl 001_com -am test -Dtest=XYMainActivityExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class XYMainActivityExample {

    @Test
    public void startXYMainActivity() {
        Robolectric.buildActivity(MyActivity.class).setup();
        XYMainActivity activity = Robolectric.buildActivity(XYMainActivity.class).setup().get();

        assertSame(activity, XYMainActivity.getInstance());
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotNull(PluginRegistry.get("UserUC"));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS}, request.requestedPermissions);
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(false, activity.getSharedPreferences("PermissionStateStore", Context.MODE_PRIVATE)
                .getBoolean(Manifest.permission.MODIFY_AUDIO_SETTINGS, true));

        // Manifest meta-data Nation=main picks the default ids and report server.
        assertEquals("YOUR_BUGLY_APP_ID", activity.GetBuglyAppId());
        assertEquals("http://device-cn.example:8005/", activity.GetNewdeviceServer());
        activity.InitBuglyCrash();
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());

        XYMainActivity.loadPluginByReflection("PluginProtocol");
    }
}
