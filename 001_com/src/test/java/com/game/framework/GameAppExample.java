/*
 * Walks the app's launch path under Robolectric. Each activity is built from the intent that the
 * previous one started: policy consent, then MyActivity, then the unity MainActivity. The results
 * of plug-in loading, the device-start report and the statistics calls are printed rather than
 * asserted. The three local servers are started first so that the network reports made during
 * launch have somewhere to land.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.game.framework.policy.CyrinexPolicyActivity;
import com.game.framework.unity.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.plugin.PluginRegistry;
import stubs.server.DeviceServer;
import stubs.server.GameServer;
import stubs.server.StatsServer;

/** Starts the game app from its launcher: policy consent -> MyActivity -> unity MainActivity (plug-ins, device report, statistics). */
@RunWith(RobolectricTestRunner.class)
public class GameAppExample {

    @Test
    public void startFromLauncher() throws Exception {
        DeviceServer.start();
        GameServer.start();
        StatsServer.start();
        // The report count is taken beforehand, so awaitReport waits for one new report and does
        // not count earlier ones.
        int before = DeviceServer.REPORTS.size();
        Context app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives deviceUniqueIdentifier a known value to hash.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");

        // The manifest launcher entry is resolved and must open the policy activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity policy = Robolectric.buildActivity(CyrinexPolicyActivity.class, launch).setup().get();
        System.out.println("launcher: " + policy.getClass().getName());
        // Tapping the confirm button records consent and starts the next activity.
        policy.findViewById(app.getResources().getIdentifier("cyrinex_policy_confirm_btn", "id", app.getPackageName())).performClick();
        System.out.println("policy accepted: " + CyrinexPolicyActivity.prePolicyIsConfirm());

        Intent next = Shadows.shadowOf(policy).getNextStartedActivity();
        System.out.println("started: " + next.getComponent().getClassName());
        Activity my = Robolectric.buildActivity(MyActivity.class, next).setup().get();

        next = Shadows.shadowOf(my).getNextStartedActivity();
        System.out.println("started: " + next.getComponent().getClassName());
        // Setup runs MainActivity's lifecycle, which loads the plug-ins and sends the reports
        // awaited below.
        Robolectric.buildActivity(MainActivity.class, next).setup();

        System.out.println("plug-ins loaded: " + PluginRegistry.plugins().keySet());
        // Waits up to 10000 ms for the report count to reach before + 1.
        Map<String, String> report = DeviceServer.awaitReport(before + 1, 10000);
        System.out.println("device-start report received: " + report);
        System.out.println("statistics received: " + StatsServer.await(0, "init", null, 10000)
                + ", " + StatsServer.await(0, "createPlugin", "UserUC", 10000));
    }
}
