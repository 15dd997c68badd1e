/*
 * Robolectric tests that drive MisarelPluginApi as a host would, against the AntiCheatServer stub,
 * which records reports and serves detection data and SDK files. Apps are faked by installing
 * package info into the shadow package manager and, when they must appear to run, by starting a
 * real sleep process under the package's name. Listeners put their results on a shared blocking
 * queue that each test polls with a 30-second timeout. The after hook stops every process a test
 * started.
 */
package com.misarel.acsdk.api;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableString;

import com.misarel.av.util.VersionHelper;
import com.misarel.fjs_plugin_native.AcScanAppsListener;
import com.misarel.fjs_plugin_native.CheatingItem;
import com.misarel.safekeyboard.Crypter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

import stubs.server.AntiCheatServer;

/** The host's part: initSo, then each job; the asset pk2svd blacklists com.cheat.tool. */
@RunWith(RobolectricTestRunner.class)
public class MisarelPluginApiTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final MisarelPluginApi api = new MisarelPluginApi();
    /**
     * Shared queue for everything the callbacks hand back (items, lists, statuses, exit notes);
     * polls return them in the order they were added.
     */
    private final BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
    /**
     * Processes started for running fake apps, stopped after each test.
     */
    private final List<Process> running = new ArrayList<Process>();

    @Before
    public void initSo() throws Exception {
        // Sets the stub back to the report action before every test, because one test switches it.
        AntiCheatServer.start("report");
        api.initSo(ctx);
    }

    @After
    public void stopApps() {
        for (Process p : running) stop(p);
    }

    /** Stops an app started by install and waits until it is gone. */
    static void stop(Process p) {
        // Children are killed and awaited first, because sleep runs as a child of the sh wrapper;
        // destroying only the shell would leave sleep running.
        p.descendants().forEach(h -> {
            h.destroy();
            h.onExit().join();
        });
        p.destroy();
    }

    /**
     * Installs pkg (its APK a small file in dir) and, if run, starts a host process of that name under a
     * shell (what ps lists) and returns it.
     */
    static Process install(Context ctx, File dir, String pkg, CharSequence label, boolean run) throws Exception {
        File apk = new File(dir, pkg + ".apk");
        // The APK file's only content is the label text; only its path is given to the package
        // manager.
        Files.write(apk.toPath(), label.toString().getBytes());
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = apk.getPath();
        pi.applicationInfo.nonLocalizedLabel = label;
        Shadows.shadowOf(ctx.getPackageManager()).installPackage(pi);
        if (!run) return null;
        // A symbolic link named after the package points to sleep, so the process shows under the
        // package's name.
        File exe = Files.createSymbolicLink(new File(dir, pkg).toPath(), Paths.get("/bin/sleep")).toFile();
        // The trailing ":" keeps sh from replacing itself with the command, so the shell stays the
        // parent whose descendants stop walks; sleep runs 60 seconds unless stopped.
        return new ProcessBuilder("sh", "-c", exe + " 60; :").start();
    }

    private void install(String pkg, CharSequence label, boolean run) throws Exception {
        Process p = install(ctx, ctx.getFilesDir(), pkg, label, run);
        // Only running apps return a process, so only those are tracked for stopping.
        if (p != null) running.add(p);
    }

    private static boolean reported(String part) {
        // Reads the stub's report log while holding the lock on AntiCheatServer's class and checks
        // it for a substring.
        synchronized (AntiCheatServer.class) {
            return AntiCheatServer.REPORTS.toString().contains(part);
        }
    }

    /**
     * Puts each hit and the final list on got in the order they arrive.
     */
    private final AcScanAppsListener scan = new AcScanAppsListener() {
        public void ScanAppComplete(List<CheatingItem> list) {
            got.add(list);
        }

        public void findCheatApp(CheatingItem item) {
            got.add(item);
        }
    };

    @Test
    public void scanAppsFindsARunningBlacklistedApp() throws Exception {
        install("com.cheat.tool", "Cheat Tool", true);
        api.scanApps(ctx, scan);

        // Expects the hit first, with apkName equal to the installed label, then a list of one
        // item.
        assertEquals("Cheat Tool", ((CheatingItem) got.poll(30, SECONDS)).apkName);
        assertEquals(1, ((List<?>) got.poll(30, SECONDS)).size());
    }

    /** Stands for the game's end: System.exit is caught and noted in got. */
    private final SecurityManager exit = new SecurityManager() {
        // The empty checkPermission lets every other operation through once this manager is
        // installed; only exit is intercepted.
        public void checkPermission(Permission perm) {
        }

        public void checkExit(int status) {
            got.add("exit " + status);
            throw new SecurityException("exit");
        }
    };

    @Test
    public void scanAppsReadsAStyledLabel() throws Exception {
        // The label is a SpannableString rather than a String; the app is not blacklisted, so the
        // scan ends with an empty list.
        install("com.styled.app", new SpannableString("Styled"), true);
        api.scanApps(ctx, scan);

        assertEquals(0, ((List<?>) got.poll(30, SECONDS)).size());
    }

    @Test
    public void handleAppsReportsTheHitAndExits() throws Exception {
        install("com.cheat.tool", "Cheat Tool", true);
        // The manager is installed only around handleApps and removed in finally, so no other code
        // is affected.
        System.setSecurityManager(exit);
        try {
            api.handleApps(ctx, scan);
            assertEquals("exit 0", got.poll(30, SECONDS));
        } finally {
            System.setSecurityManager(null);
        }
        // The report must name the cheat's package under c_pkg.
        assertTrue(reported("\"c_pkg\":\"com.cheat.tool\""));
    }

    @Test
    public void refusedReportStillExitsAndGoesOutWithTheNextReport() throws Exception {
        install("com.cheat.tool", "Cheat Tool", true);
        System.setSecurityManager(exit);
        try {
            AntiCheatServer.start("another-action"); // the server knows no "report" action: no answer
            // The exit must still come although the report got no answer.
            api.handleApps(ctx, scan);
            assertEquals("exit 0", got.poll(30, SECONDS));
            got.poll(30, SECONDS); // the scan's list
            // With the normal action restored, the final assertion expects the hit's full record,
            // with an empty detail, among the reports.
            AntiCheatServer.start("report");
            api.handleApps(ctx, scan);
            assertEquals("exit 0", got.poll(30, SECONDS));
        } finally {
            System.setSecurityManager(null);
            // Restores the report action even if an assertion failed.
            AntiCheatServer.start("report");
        }
        assertTrue(reported("{\"c_apk\":\"Cheat Tool\",\"c_pkg\":\"com.cheat.tool\",\"c_detail\":\"\"}"));
    }

    @Test
    public void updateDownloadsTheDetectionDataAndTheNewerSdk() throws Exception {
        // The published detection data is Base64 text of Crypter's encryptDes output over a JSON
        // object naming a package other than the blacklisted one.
        byte[] pk2svd = Base64.getEncoder().encode(Crypter.getInstance().encryptDes("{\"com.other.cheat\":[]}".getBytes()));
        AntiCheatServer.publish("pk2svd", pk2svd);
        AntiCheatServer.publishSdk(3.3f, "jar 3.3".getBytes(), "so 3.3".getBytes());
        // The lambda puts only the status on got; two callbacks with status 0 are expected.
        api.update(ctx, (status, info) -> got.add(status));

        assertEquals(0, got.poll(30, SECONDS));
        assertEquals(0, got.poll(30, SECONDS));
        // The data file is stored exactly as it was published, still encoded, and the new library
        // is saved under a .new name.
        assertArrayEquals(pk2svd, Files.readAllBytes(new File(ctx.getFilesDir(), "pk2svd").toPath()));
        assertArrayEquals("so 3.3".getBytes(), Files.readAllBytes(new File(ctx.getFilesDir(), "libSecneoShops.so.new").toPath()));
    }

    @Test
    public void detectionDataUpdateTellsSuccessAndKeepsTheDataOnACutDownload() throws Exception {
        File mainSvd = new File(ctx.getFilesDir(), "main.svd");
        String pk2svd = new String(ctx.getAssets().open("pk2svd").readAllBytes());
        // pk2svd starts unpublished and main.svd starts at its first content.
        AntiCheatServer.publish("pk2svd", null);
        AntiCheatServer.publish("main.svd", "main 1".getBytes());
        try {
            AcUtil.updateCheatFile(ctx, (status, info) -> got.add(status));
            // poll without a timeout: the callback must already have run when updateCheatFile
            // returns.
            assertEquals(0, got.poll());

            AntiCheatServer.publish("pk2svd", (pk2svd + "\n").getBytes()); // the asset's data, stored anew
            AntiCheatServer.publish("main.svd", "main 2".getBytes());
            AntiCheatServer.serve("main.svd", "main".getBytes()); // its download is cut short
            AcUtil.updateCheatFile(ctx, (status, info) -> got.add(status));
            // A cut-short main.svd download reports status 1 and leaves the earlier main.svd
            // content in place.
            assertEquals(1, got.poll());
            assertArrayEquals("main 1".getBytes(), Files.readAllBytes(mainSvd.toPath()));
        } finally {
            AntiCheatServer.publish("main.svd", null);
        }
    }

    @Test
    public void sdkUpdateWithoutItsLibraryLeavesNoNewJar() throws Exception {
        File newJar = new File(ctx.getFilesDir(), "FjsSDK.jar.new");
        AntiCheatServer.publishSdk(3.3f, "jar 3.3".getBytes(), "so 3.3".getBytes());
        try {
            AntiCheatServer.serve("libSecneoShops.so", null); // the library's download is lost
            // Null listeners are passed because the test only checks which files exist.
            VersionHelper.updateJarSo(ctx, null, null);
            // Whether the library download is missing or cut short, no new jar may be left behind.
            assertFalse(newJar.exists());

            AntiCheatServer.serve("libSecneoShops.so", "so".getBytes()); // cut short
            VersionHelper.updateJarSo(ctx, null, null);
            assertFalse(newJar.exists());
        } finally {
            AntiCheatServer.publishSdk(3.3f, "jar 3.3".getBytes(), "so 3.3".getBytes());
        }
    }

    @Test
    public void processListenerFindsANewlyStartedCheat() throws Exception {
        // got::add serves as the listener; the cheat is started only after monitoring begins, so
        // it counts as newly started.
        api.startProcessListener(ctx, got::add);
        try {
            install("com.cheat.tool", "Cheat Tool", true);
            assertEquals("com.cheat.tool", ((CheatingItem) got.poll(30, SECONDS)).pkgName);
        } finally {
            // Stops monitoring even on failure, so later tests get no stray callbacks.
            api.stopProcessListener(ctx);
        }
    }

    @Test
    public void installMonitorFindsAnInstalledCheat() throws Exception {
        api.startInstallMonitor(ctx, got::add);
        install("com.cheat.tool", "Cheat Tool", false);
        // Sends the broadcast by hand and idles the main looper so onReceive runs; AddApkReceiver
        // then checks on its own thread, hence the poll with a timeout.
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.cheat.tool")));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Cheat Tool", ((CheatingItem) got.poll(30, SECONDS)).apkName);
        api.stopInstallMonitor(ctx);
    }

    @Test
    public void appWithAShellIsReportedAsRootApp() throws Exception {
        // Sets test-keys build tags, one of the signs CheckRoot takes as root.
        ShadowBuild.setTags("test-keys");
        install("com.root.tool", "Root Tool", true);
        // Lists the app as a running process; the report must then map its package to its label
        // under rootAppAdd.
        Shadows.shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.root.tool", 1, new String[] {"com.root.tool"})));
        RootAppManager.update(ctx);

        assertTrue(reported("\"rootAppAdd\":{\"com.root.tool\":\"Root Tool\"}"));
    }

    @Test
    public void unreadableRootAppFileCountsAsNoRecord() throws Exception {
        // An unreadable rootapp file must be handled like no earlier record, so the same report is
        // expected.
        Files.write(new File(ctx.getFilesDir(), "rootapp").toPath(), "unreadable".getBytes());
        appWithAShellIsReportedAsRootApp();
    }

    @Test
    public void psRowWithABlankColumnIsReadOn() throws Exception {
        // A link named with a single space runs sleep, so its ps row has a blank name column, and
        // the root-app flow must still work.
        File blank = Files.createSymbolicLink(new File(ctx.getFilesDir(), " ").toPath(), Paths.get("/bin/sleep")).toFile();
        running.add(new ProcessBuilder(blank.getPath(), "60").start()); // ps prints its name blank
        appWithAShellIsReportedAsRootApp();
        // Also runs the manager package's RootAppManager over the same process list; the test
        // passes if it does not throw.
        com.misarel.manager.RootAppManager.update(ctx);
    }
}
