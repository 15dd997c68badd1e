/*
 * Drives the plug-in the way a host app does, against the local AntiCheatServer: the server is
 * started and initSo is called, then the detection data and an SDK build are published. Three
 * running apps are installed, and each job runs in turn with listeners that only print. Fixed
 * sleeps stand between the jobs, so what the scan, update and process listener print depends on
 * timing. The test asserts nothing; its result is the printed output.
 */
package com.misarel.acsdk.api;

import android.content.Context;

import com.misarel.fjs_plugin_native.AcCheatingListener;
import com.misarel.fjs_plugin_native.AcScanAppsListener;
import com.misarel.fjs_plugin_native.AcUpdateListener;
import com.misarel.fjs_plugin_native.CheatingItem;
import com.misarel.safekeyboard.Crypter;

import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AntiCheatServer;

/**
 * The host app's part: creates the plug-in, calls initSo, then runs each job and prints what comes back.
 * The meta-data, assets and lib/<abi>/libSecneoShops.so come with the host APK (002's manifest and assets).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    @Test
    public void hostRunsEachJob() throws Exception {
        final Context ctx = RuntimeEnvironment.getApplication();
        AntiCheatServer.start("report");
        MisarelPluginApi api = new MisarelPluginApi();
        api.initSo(ctx);
        // The JSON maps each detected package name to an empty list; it is DES-encrypted with
        // Crypter first, and Base64 is then applied to the encrypted bytes, not to the JSON text.
        AntiCheatServer.publish("pk2svd", Base64.getEncoder().encode(
                Crypter.getInstance().encryptDes("{\"com.cheat.tool\":[],\"com.other.cheat\":[]}".getBytes())));
        // Publishing version 3.3 with a jar and a .so payload here means the build is already on
        // the server when update runs further down.
        AntiCheatServer.publishSdk(3.3f, "FjsSDK.jar of 3.3".getBytes(), "libSecneoShops.so of 3.3".getBytes());

        // the device's apps, running; com.cheat.tool is in the detection data (the pk2svd asset)
        Process cheat = MisarelPluginApiTest.install(ctx, ctx.getCacheDir(), "com.cheat.tool", "Cheat Tool", true);
        Process notes = MisarelPluginApiTest.install(ctx, ctx.getCacheDir(), "com.notes.app", "Notes", true);
        Process music = MisarelPluginApiTest.install(ctx, ctx.getCacheDir(), "com.music.app", "Music", true);

        AcScanAppsListener scan = new AcScanAppsListener() {
            public void ScanAppComplete(List<CheatingItem> list) {
                // A null list prints as "null" rather than as a count of zero.
                System.out.println("scan complete: " + (list == null ? null : list.size() + " cheat(s)"));
            }

            public void findCheatApp(CheatingItem item) {
                System.out.println("cheat app: " + item.pkgName + " " + item.apkName);
            }
        };
        AcCheatingListener found = new AcCheatingListener() {
            public void findOne(CheatingItem item) {
                System.out.println("found: " + item.pkgName + " " + item.apkName);
            }
        };
        api.scanApps(ctx, scan);
        // REPORTS is read after a fixed five-second wait rather than from the scan listener, so a
        // slower run can print fewer reports.
        Thread.sleep(5000);
        System.out.println("reports at the server: " + AntiCheatServer.REPORTS);
        // the player closes the cheat tool: on a hit handleApps ends the game (System.exit)
        MisarelPluginApiTest.stop(cheat);
        // handleApps gets the same scan listener that scanApps used, so its results print the same
        // way.
        api.handleApps(ctx, scan);
        api.update(ctx, new AcUpdateListener() {
            public void updateComplete(int status, String info) {
                System.out.println("update: " + status + " " + info);
            }
        });
        Thread.sleep(5000);
        api.startProcessListener(ctx, found);
        Thread.sleep(4000);
        // The process listener runs for about four seconds and is stopped before the install
        // monitor starts.
        api.stopProcessListener(ctx);
        api.startInstallMonitor(ctx, found);
        // The install monitor is stopped straight after it starts, so only its start and stop
        // calls are exercised.
        api.stopInstallMonitor(ctx);
        System.out.println("emulator: " + api.checkEmu(ctx));
        System.out.println("files: " + java.util.Arrays.toString(ctx.getFilesDir().list()));
        // The two remaining processes are stopped last, so they are present for every job above.
        MisarelPluginApiTest.stop(notes);
        MisarelPluginApiTest.stop(music);
    }
}
