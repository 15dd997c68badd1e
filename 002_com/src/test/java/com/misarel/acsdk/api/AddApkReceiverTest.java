package com.misarel.acsdk.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.misarel.av.util.Pk2svdManager;
import com.misarel.fjs_plugin_native.AcCheatingListener;
import com.misarel.fjs_plugin_native.CheatingItem;
import com.misarel.manager.WhiteListManager;
import com.misarel.safekeyboard.Crypter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AddApkReceiverTest {

    @Test
    public void installedBlacklistedPackageIsFound() throws Exception {
        System.loadLibrary("SecneoShops");
        Context ctx = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = ctx.openFileOutput("pk2svd", Context.MODE_PRIVATE)) {
            out.write(Base64.getEncoder().encode(Crypter.getInstance().encryptDes("{\"com.cheat.tool\":[]}".getBytes())));
        }
        Pk2svdManager.getInstance().init(ctx);
        WhiteListManager.getInstance().init(ctx);
        File apk = new File(ctx.getFilesDir(), "cheat.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("not a real apk".getBytes());
        }
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.cheat.tool";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.sourceDir = apk.getPath();
        pi.applicationInfo.nonLocalizedLabel = "Cheat Tool";
        Shadows.shadowOf(ctx.getPackageManager()).installPackage(pi);
        final BlockingQueue<CheatingItem> found = new LinkedBlockingQueue<CheatingItem>();

        new AddApkReceiver(new AcCheatingListener() {
            public void findOne(CheatingItem item) {
                found.add(item);
            }
        }).onReceive(ctx, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.cheat.tool")));

        CheatingItem item = found.poll(10, TimeUnit.SECONDS);
        assertEquals("com.cheat.tool", item.pkgName);
        assertEquals("Cheat Tool", item.apkName);
    }
}
