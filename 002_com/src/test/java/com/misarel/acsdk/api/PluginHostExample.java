package com.misarel.acsdk.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.misarel.fjs_plugin_native.AcCheatingListener;
import com.misarel.fjs_plugin_native.AcScanAppsListener;
import com.misarel.fjs_plugin_native.AcUpdateListener;
import com.misarel.fjs_plugin_native.CheatingItem;
import com.misarel.safekeyboard.Crypter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.AntiCheatServer;

/**
 * The host app's part: creates the plug-in, calls initSo, then runs each job and prints what comes back.
 * 002 has no manifest and no assets, so the start stands in for what the host APK would carry:
 * the meta-data MISAREL_APP_KEY/MISAREL_SDK_VERSION, lib/<abi>/libSecneoShops.so and the pk2svd library.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    @Test
    public void hostRunsEachJob() throws Exception {
        final Context ctx = RuntimeEnvironment.getApplication();
        AntiCheatServer.start("report");
        hostApk(ctx);
        AntiCheatServer.publish("pk2svd", Base64.getEncoder().encode(
                Crypter.getInstance().encryptDes("{\"com.cheat.tool\":[],\"com.other.cheat\":[]}".getBytes())));
        File so = new File(ctx.getFilesDir(), "libSecneoShops.so");
        AntiCheatServer.publishSdk(3.3f, "FjsSDK.jar of 3.3".getBytes(), Files.readAllBytes(so.toPath()));

        MisarelPluginApi api = new MisarelPluginApi();
        api.initSo(ctx);

        AcScanAppsListener scan = new AcScanAppsListener() {
            public void ScanAppComplete(List<CheatingItem> list) {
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
        Thread.sleep(5000);
        api.handleApps(ctx, scan);
        api.update(ctx, new AcUpdateListener() {
            public void updateComplete(int status, String info) {
                System.out.println("update: " + status + " " + info);
            }
        });
        Thread.sleep(5000);
        api.startProcessListener(ctx, found);
        Thread.sleep(4000);
        api.stopProcessListener(ctx);
        api.startInstallMonitor(ctx, found);
        api.stopInstallMonitor(ctx);
        System.out.println("emulator: " + api.checkEmu(ctx));
        System.out.println("files: " + java.util.Arrays.toString(ctx.getFilesDir().list()));
    }

    /** What the host APK would ship: manifest meta-data, the native library and the pk2svd asset. */
    private static void hostApk(Context ctx) throws Exception {
        ApplicationInfo ai = Shadows.shadowOf(ctx.getPackageManager())
                .getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo;
        ai.metaData = new Bundle();
        ai.metaData.putFloat("MISAREL_SDK_VERSION", 3.2f);
        ai.metaData.putString("MISAREL_APP_KEY", "example-app-key");
        for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
            File so = new File(dir, System.mapLibraryName("SecneoShops"));
            if (so.isFile()) Files.copy(so.toPath(), new File(ctx.getFilesDir(), "libSecneoShops.so").toPath());
        }
        System.load(new File(ctx.getFilesDir(), "libSecneoShops.so").getPath());
        try (FileOutputStream out = ctx.openFileOutput("pk2svd", Context.MODE_PRIVATE)) {
            out.write(Base64.getEncoder().encode(Crypter.getInstance().encryptDes("{\"com.cheat.tool\":[]}".getBytes())));
        }
    }
}
