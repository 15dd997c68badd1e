/*
 * Decides which running third-party apps should be scanned. getNeedScanApp takes the running
 * non-system package names from ProcessManager and turns them into ApplicationInfo records,
 * leaving out this app. It keeps those whose APK MD5 is not in WhiteListManager and whose APK is
 * below Constants.MAXAPPSIZE. The whitelist check reads WhiteListManager's map, so that manager
 * should be initialised first; until then every app counts as not whitelisted.
 */
package com.misarel.process;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.misarel.av.util.Constants;
import com.misarel.av.util.FileUtil;
import com.misarel.av.util.LogS;
import com.misarel.encode.MD5;
import com.misarel.manager.WhiteListManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FjsProcessManager extends ProcessManager {


    public static List<ApplicationInfo> getNeedScanApp(Context ctx) {
        List<String> runThirdapps = getRunningThirdApp(ctx);

        List<ApplicationInfo> userApps = pkgListToApplication(ctx, runThirdapps);
        List<ApplicationInfo> needScanApp = new ArrayList<ApplicationInfo>();

        for (ApplicationInfo ai : userApps) {
            if (needScan(ai))
                needScanApp.add(ai);
        }
        return needScanApp;
    }

    /**
     * Runs the same checks as the ApplicationInfo overload but without log lines; a package that
     * is not installed returns false.
     */
    public static Boolean needScan(Context ctx, String pkg) {
        ApplicationInfo ai = null;
        try {
            ai = ctx.getPackageManager().getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (ai == null) {
            return false;
        }

        // The whitelist is checked first, so the whole APK is hashed even when its size would
        // exclude it anyway.
        if (checkWhiteListMd5(ai))
            return false;
        if (checkFileSize(ai))
            return false;
        return true;
    }

    public static Boolean needScan(ApplicationInfo ai) {
        if (ai == null)
            return false;
        if (checkWhiteListMd5(ai)) {
            LogS.d("存在白名单中，无需扫描");
            return false;
        }
        if (checkFileSize(ai)) {
            LogS.d("超出大小限制，无需扫描");
            return false;
        }

        LogS.d("需要扫描");
        return true;
    }

    private static List<ApplicationInfo> pkgListToApplication(Context ctx, List<String> list) {
        List<ApplicationInfo> allApps = ctx.getPackageManager().getInstalledApplications(0);
        List<ApplicationInfo> userApps = new ArrayList<ApplicationInfo>();

        // The output follows the order of installed applications, not the order of list, and each
        // package appears at most once.
        for (ApplicationInfo ai : allApps) {
            if (ai.packageName.equals(ctx.getPackageName()))
                continue;
            if (list.contains(ai.packageName)) { //如果list列表容器包含当前应用的包名
                userApps.add(ai);
            }
        }
        return userApps;
    }

    private static Boolean checkWhiteListMd5(ApplicationInfo ai) {
        // sourceDir is the base APK path, and its MD5 is the whitelist key.
        String md5 = MD5.getFileMD5(new File(ai.sourceDir));
        return WhiteListManager.getInstance().isInWhiteList(md5);
    }


    /*
     * 若APK体积小于25M则允许扫描
     */
    private static Boolean checkFileSize(ApplicationInfo ai) {
        Boolean check = false;
        long filesize = FileUtil.getFileSize(ai.sourceDir);

        // MAXAPPSIZE is 25 × 1024 × 1024 bytes. Returns true, meaning skip, for files at or above
        // that size.
        if (filesize < Constants.MAXAPPSIZE) {
            LogS.d("空间小于预定值");
            check = false;
        } else {
            check = true;
            LogS.d("空间大于预定值");
        }
        return check;
    }
}
