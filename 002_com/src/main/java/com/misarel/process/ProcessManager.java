/*
 * Lists the package names of running, installed non-system apps. getRunningThirdApp first gets the
 * installed non-system packages. Below API level 21 it then takes package names from
 * ActivityManager's running process records, and from API 21 up it parses the output of the ps
 * command. A running name is kept only if it is in the installed list.
 */
package com.misarel.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.misarel.av.util.LogS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessManager {

    /**
     * Cached on first use and reused, even when later calls pass a different context.
     */
    static ActivityManager am = null;

    //通过ps命令获取运行中进程的包名
    //执行失败时返回null
    static Set<String> getRunningAppsInPs() {
        Set<String> lineList = null;
        try {
            lineList = execCommand("ps");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lineList;
    }

    //获取运行中的app包名，并和AMS兼容
    public static List<String> getRunningThirdApp(Context ctx) {
        List<String> runThirdapps = new ArrayList<String>();
        List<String> thirdInstalledApps = getThirdInstalledApp(ctx); //已安装的第三方应用程序
        //如版本号小于5.0 通过ActivityMangager取
        if (Build.VERSION.SDK_INT < 21) {
            List<ActivityManager.RunningAppProcessInfo> rapps = getRunningAppsInSystem(ctx);

            for (ActivityManager.RunningAppProcessInfo appProcessInfo : rapps) {
                //返回进程中正在运行的 包名
                String[] pkgList = appProcessInfo.pkgList;
                for (int i = 0; i < pkgList.length; i++) {
                    String pkg = pkgList[i];
                    if (thirdInstalledApps.contains(pkg))
                        runThirdapps.add(pkg);

                }
            }
        } else {
            Set<String> psApps = getRunningAppsInPs();
            for (String pkg : psApps) {
                if (thirdInstalledApps.contains(pkg))
                    runThirdapps.add(pkg);
            }
        }
        LogS.d("secneo", "" + runThirdapps);
        return runThirdapps;
    }

    static List<ActivityManager.RunningAppProcessInfo> getRunningAppsInSystem(
            Context context) {
        if (am == null)
            am = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
        return am.getRunningAppProcesses();
    }

    static Set<String> execCommand(String command)
            throws IOException {

        Runtime runtime = Runtime.getRuntime(); //获取当前Runtime

        Set<String> lineList = new HashSet<String>();

        Process proc = runtime.exec(command); //执行ps指令，返回Process对象
        InputStream inputstream = proc.getInputStream(); //exec ps 后返回的信息如下。
        InputStreamReader inputstreamreader = new InputStreamReader(inputstream);//获取信息流
        BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
        bufferedreader.readLine();
        // USER PID PPID VSIZE RSS WCHAN PC NAME
        String line;
        while ((line = bufferedreader.readLine()) != null) {
            // Takes the last space-separated token as the process name; String.split drops
            // trailing empty strings, so trailing spaces do not matter.
            String[] strArray = line.split(" ");
            String str = strArray[strArray.length - 1];
            // Names with a slash are binary paths and names without a dot are not package-style,
            // so both are skipped.
            if (str.contains("/"))
                continue;
            if (!str.contains("."))
                continue;
            // A secondary process name such as com.example.app:remote is cut at the colon to
            // com.example.app, and the Set keeps one copy.
            if (str.contains(":")) {
                lineList.add(str.substring(0, str.indexOf(":")));
                continue;
            }
            lineList.add(str);
        }
        try {
            // Output is read fully before waiting, so waitFor does not wait on an unread pipe; a
            // nonzero exit is only printed, and the collected names are still returned.
            if (proc.waitFor() != 0) {
                System.err.println("exit value = " + proc.exitValue());
            }
        } catch (InterruptedException e) {
            System.err.println(e);
        }
        return lineList;
    }

    //获取第三方已安装的应用程序列表（包名）
    static List<String> getThirdInstalledApp(Context ctx) {
        List<PackageInfo> packageInfoList = ctx.getPackageManager()
                .getInstalledPackages(0);

        List<String> thirdApps = new ArrayList<String>();
        for (int i = 0; i < packageInfoList.size(); i++) {
            PackageInfo pak = packageInfoList.get(i);
            // Only apps without the FLAG_SYSTEM bit are kept as third-party.
            if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
//                    读取到第三方app
                thirdApps.add(pak.packageName);
            }
        }
        return thirdApps;
    }
}
