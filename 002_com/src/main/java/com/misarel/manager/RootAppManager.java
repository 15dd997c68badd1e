/*
 * Finds apps on a rooted device that run with root privileges and reports the set when it changes.
 * update runs the flow: it parses ps output into user, PID, PPID and name rows, and collects
 * package names of running processes from ActivityManager. It marks a package as a root app when a
 * root-owned process under /data/data/ names it, or when a process naming it has an sh or su
 * parent or child. The resulting package-to-label map is compared with the one saved in app files
 * storage; a differing map goes to VersionHelper.rootAppUpdate and is saved only when that call
 * returns true.
 */
package com.misarel.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.misarel.acsdk.api.PsAppItem;
import com.misarel.av.util.CheckRoot;
import com.misarel.av.util.Constants;
import com.misarel.av.util.FileUtil;
import com.misarel.av.util.LogS;
import com.misarel.av.util.VersionHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RootAppManager {

    /**
     * Last saved map, replaced on each update call that passes the root check; being static, it is
     * shared by all callers.
     */
    private static Map<String, String> inFileRootApp = null; // 记录文件里的root app包名-应用名

    /*
     * 检查root app列表
     */
    public static void update(Context ctx) {
        if (!CheckRoot.isRooted()) //检查是否root
            return;// 如果未Root 直接返回

        Boolean check = true;
        Map<String, String> rootApp = getRootAppList(ctx);
        inFileRootApp = readRootAppList(ctx);

        // Map equality compares entries, not order. With no root apps found and no saved file,
        // both maps are empty, so nothing is reported or written; a null saved map never equals,
        // so in that case the report goes ahead.
        if (rootApp.equals(inFileRootApp)) { //与文件记录一致，无需上报
            return;
        }

        LogS.d("rootApp", "addRootApp");
        // The last argument is true when there is no saved record, either because the file is
        // missing, empty or unreadable.
        if (inFileRootApp == null || inFileRootApp.isEmpty()) {
            check = VersionHelper.rootAppUpdate(ctx, rootApp, inFileRootApp, true);
        } else {
            check = VersionHelper.rootAppUpdate(ctx, rootApp, inFileRootApp, false);
        }

        if (check) { //上报成功，写入RootApp到文件
            // Writing only after a successful report means a failed report is tried again on the
            // next update, since the saved map still differs.
            FileUtil.writeMapToFile(ctx, rootApp, Constants.RootAppFileName);
        }
    }

    /*
     * 读取root app记录文件 并存入map
     *
     * returm: Map rootAppList
     *
     */
    private static Map<String, String> readRootAppList(Context ctx) {
        Map<String, String> inFileRootApp = null;
        String filepath = ctx.getFilesDir() + "/" + Constants.RootAppFileName;
        // A missing file becomes an empty map; a file that does not decrypt or parse gives null.
        if (!FileUtil.exists(filepath)) {
            inFileRootApp = new HashMap<String, String>();
        } else {
            inFileRootApp = FileUtil.getMapByJsonFile(filepath);
        }
        return inFileRootApp;
    }

    /*
     * 将ps指令输出拆分为 用户,PID,PPID,进程名
     *
     * return: List 包含PsAppItem对象
     */
    private static List<PsAppItem> getPsCommand() {
        List<PsAppItem> rootAppList = new ArrayList<PsAppItem>();
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec("ps");         //exec ps 后返回的信息为如下。改进成List
            // USER ---  PID  --- PPID --- ? ---  ? --- ? --- ? --- S --- NAME
            InputStream is = proc.getInputStream();                 //读取InputStream
            InputStreamReader isr = new InputStreamReader(is);

            BufferedReader br = new BufferedReader(isr);

            // The first line is the ps column header; skipping it keeps the integer parsing below
            // from failing on the first row.
            br.readLine();                                          //跳过表头行
            String line;                                            //定义每行数据
            while ((line = br.readLine()) != null) {                //若每行不为空，按行读取数据
                String[] list = new String[9];//每行的前9列
                int column = 0;

                //将line拆分为字符串数组
                for (String token : line.split(" ")) {
                    // Runs of spaces give empty tokens, which are dropped. Only the first nine
                    // real tokens are kept, and the process name is the last of them.
                    if (!token.equals("") && column < 9) {
                        list[column++] = token;
                    }
                }

                // Example row: "u0_a12   4567  210  1234 5678 ffffffff 00000000 S com.example.app"
                // gives user u0_a12, PID 4567, PPID 210 and process name com.example.app.
                PsAppItem rootApp = new PsAppItem();

                rootApp.user = list[0];
                // A row with fewer than three tokens, or a PID or PPID that is not a number,
                // throws. The catch then stops reading and returns the rows parsed so far.
                rootApp.pid = Integer.parseInt(list[1]);
                rootApp.ppid = Integer.parseInt(list[2]);
                rootApp.processName = list[column - 1];

                rootAppList.add(rootApp);
            }
            isr.close();
        } catch (Exception e) {
            System.out.println("" + e);
        } finally {
            // Destroying the process in finally ends ps whether or not reading finished.
            if (proc != null) proc.destroy();
        }
        return rootAppList;
    }

    /*
     * 根据包名获取App名字
     */
    private static String getLabelByPkg(Context ctx, String packageName) {
        String appName = null;
        PackageManager pm = ctx.getPackageManager();
        try {
            // A package that is not installed leaves appName null; callers drop such packages.
            appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /*
     * 通过ActivityManager 获取运行中进程的包名
     *
     */
    private static List<String> getRunningProcess(Context context) {

        List<String> runningApp = new ArrayList<String>();
        // A null context gives null rather than an empty list.
        if (null == context) {
            return null;
        }

        // 获取运行中的进程
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> rapps = am.getRunningAppProcesses();

        // 获取手机上安装的所有app信息
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

        // 创建第三方应用列表
        List<String> apps = new ArrayList<String>();

        // 收集第三方应用（结果未被使用）
        for (int i = 0; i < packageInfoList.size(); i++) {
            PackageInfo pak = packageInfoList.get(i);
            if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                //非系统应用
                apps.add(pak.packageName);
            }
        }

        // 收集所有运行中进程的包名
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : rapps) {
            String[] pkgList = appProcessInfo.pkgList;
            // A process can host several packages, and a package can appear under several
            // processes, so the list may hold duplicates.
            for (String pkg : pkgList) {
                runningApp.add(pkg);
            }
        }
        return runningApp;
    }

    /*
     * 获取root进程列表
     *
     * return: RootAppList Map 包含包名和应用名
     */
    private static Map<String, String> getRootAppList(Context ctx) {
        Map<String, String> rootAppList = new HashMap<String, String>();
        List<PsAppItem> appList = getPsCommand();
        List<String> runningApp = getRunningProcess(ctx);

        for (PsAppItem item : appList) {
            // Process names with neither a dot nor a slash cannot name an app package or path and
            // are skipped.
            if (!(item.processName.contains(".") || item.processName.contains("/")))
                continue;//无包名，跳过
            if (item.user.equals("root")) {
                // 以root身份运行的应用进程
                if (item.processName.contains("/data/data/")) {
                    // Matching is by substring, so a running package name contained anywhere in
                    // the process name matches; for example com.foo matches
                    // /data/data/com.foo/files/daemon.
                    for (String runningStr : runningApp) {
                        if (item.processName.contains(runningStr)) {
                            String label = getLabelByPkg(ctx, runningStr);
                            if (label != null)
                                rootAppList.put(runningStr, label);
                        }
                    }
                }
            }

            // 与sh/su进程存在父子关系的应用进程
            for (PsAppItem pidProItem : appList) {
                // Skips the entry itself so a process is not compared with its own PID and PPID.
                if (item.equals(pidProItem))
                    continue;
                // Links the process only to a direct parent or a direct child; grandparents are
                // not followed. Shell names are compared exactly, so a name such as
                // /system/xbin/su does not match.
                if (pidProItem.pid == item.ppid || pidProItem.ppid == item.pid) {
                    if (pidProItem.processName.equals("sh") ||
                            pidProItem.processName.equals("/system/bin/sh") ||
                            pidProItem.processName.equals("su") ||
                            pidProItem.processName.equals("/system/bin/su")) {
                        for (String runningStr : runningApp) {
                            // Here the process need not be owned by root; its tie to sh or su is
                            // enough. A package already found by the first check is just put again
                            // with the same label.
                            if (item.processName.contains(runningStr)) {
                                String label = getLabelByPkg(ctx, runningStr);
                                if (label != null)
                                    rootAppList.put(runningStr, label);
                            }
                        }
                    }
                }
            }
        }
        return rootAppList;
    }
}
