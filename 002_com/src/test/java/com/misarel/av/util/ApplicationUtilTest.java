package com.misarel.av.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ApplicationUtilTest {

    @Test
    public void apkNameIsTheLabelOfAnInstalledPackage() {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.cheat.tool";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = "Cheat Tool";
        Shadows.shadowOf(ctx.getPackageManager()).installPackage(pi);

        assertEquals("Cheat Tool", ApplicationUtil.getApkName(ctx, "com.cheat.tool"));
        assertEquals("", ApplicationUtil.getApkName(ctx, "com.not.installed"));
    }
}
