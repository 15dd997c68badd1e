/*
 * On rooted devices, builds a map from package name to label for running apps that look
 * root-related. It compares that map with one stored in a JSON file and reports differences
 * through VersionHelper.rootAppUpdate. The new map is saved only when that call returns true.
 * Detection combines rows parsed from the ps command, package names of running app processes, and
 * labels from PackageManager. A process counts when it runs as root with a /data/data/ path, or
 * when its parent or one of its children is sh or su.
 */
package com.misarel.acsdk.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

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
	 * Holds the stored map read on the last rooted-device call to update.
	 */
	private static  Map<String, String> inFileRootApp = null;

	public static void update(Context ctx){
		//判断是否设备已root
		if(CheckRoot.isRooted()){
			//是rood设备，判断是否存在rootapp
		    Boolean isAddNewApp = false;
		    Map<String, String> nowRootApp = getRootAppList(ctx);
		    inFileRootApp = readRootAppList(ctx);
		    // Map equality compares both keys and values, so a changed label also counts as a
		    // difference.
		    if(nowRootApp.equals(inFileRootApp)){

		    }else{
		    	LogS.d("rootApp", "addRootApp");
		    	// The last argument tells rootAppUpdate whether the stored list was null or empty.
		    	if(inFileRootApp == null || inFileRootApp.isEmpty()){
		    		isAddNewApp = VersionHelper.rootAppUpdate(ctx, nowRootApp, inFileRootApp,true);
		    	}else{
		    		isAddNewApp = VersionHelper.rootAppUpdate(ctx, nowRootApp, inFileRootApp,false);
		    	}
		    	
				
				
				if(isAddNewApp){
					// Writes the current map only when rootAppUpdate returns true; otherwise the
					// next call compares against the old file again.
					FileUtil.writeMapToFile(ctx, nowRootApp, Constants.RootAppFileName);
				}
		    	
		    }
		    
		}
		
		
		
	}

	/**
	 * 读取本地存储的应用列表
	 * @param ctx
	 * @return
	 */

	private static Map<String, String> readRootAppList(Context ctx){
		
		String filepath = ctx.getFilesDir() + "/" + Constants.RootAppFileName;
		
		Map<String, String> inFileRootApp = null;
		// A missing file yields an empty map, which update treats the same as no stored list.
		if(!FileUtil.exists(filepath)){
			inFileRootApp = new HashMap<String, String>();
		}else{
			inFileRootApp = FileUtil.getMapByJsonFile(filepath);
		}
       
		return inFileRootApp;
		
	}
	
	
	
	/**
	 * 获取ps命令返回值
	 * @return
	 */
	private static List<PsAppItem> getPsCommand(){
		List<PsAppItem> rootAppList = null;
		Process proc = null;
		try{
			rootAppList = new ArrayList<PsAppItem>();
			proc = Runtime.getRuntime().exec("ps");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			
			BufferedReader br = new BufferedReader(isr);
			
			//读取第一行
			String line = br.readLine();
			
			String[] itemArr = null;
			
			// The line read before the loop is the ps header, so it is skipped.
			while((line = br.readLine()) != null){
				itemArr = new String[9];
				int i = 0;
				// Splitting on single spaces leaves empty strings wherever spaces repeat. These
				// are dropped and at most nine fields are kept. For example, "root  1  0 ...
				// /init" gives user root, pid 1 and ppid 0, with the last kept field as the name.
				String[] temps = line.split(" ");
				for(String temp: temps){
					if(!temp.equals("") && i < 9){
						
						itemArr[i] = temp;
						i++;
					}
				}
				
				PsAppItem rootApp = new PsAppItem();
				rootApp.user = itemArr[0];
				rootApp.pid = Integer.parseInt(itemArr[1]); 
				rootApp.ppid = Integer.parseInt(itemArr[2]);
				// i - 1 indexes the last non-empty field kept on this row.
				rootApp.processName = itemArr[i - 1];
				
				rootAppList.add(rootApp);
			}
			
			// 退出并关闭
			isr.close();
			
		}
		catch(Exception e){
			// Any failure, including a pid column that is not a number, ends parsing and returns
			// the rows read so far.
			System.out.println("" + e);
		}
		finally{
			// The ps process is destroyed whether or not parsing succeeded.
			if(proc != null) proc.destroy();
		}
		
		return rootAppList;
		
	}
	
	/**
	 * 根据包名获取标签
	 * @param ctx
	 * @param packageName
	 * @return
	 */
	private static String getLabelByPkg(Context ctx, String packageName){
		
		PackageManager pm = ctx.getPackageManager();
		String name = null;
		
		try {
			// Returns null when the package is not found; callers skip null labels.
			name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return name;
	}
	
	
	/**
	 * 获取正在运行的应用
	 * 
	 * @param ctx
	 * @return
	 */
	private static List<String> getRunningProcess(Context ctx)
	{
		List<String> runningApp = new ArrayList<String>();
		if(ctx == null)return null;
		ActivityManager am = (ActivityManager)ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> rapps = am.getRunningAppProcesses();
		
		final PackageManager packageManager = ctx.getPackageManager();// 获取packagemanager
		List<PackageInfo> packageInfoList = packageManager
				.getInstalledPackages(0); // 获取所有已安装程序的包信息
		
		List<String> apps = new ArrayList<String>();
		
		for (int i = 0; i < packageInfoList.size(); i++)
		{
			PackageInfo pak = packageInfoList.get(i); // 得到packageInfo
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)
			{
				apps.add(pak.packageName);
			}
		}
		
		// Collects every package of every running app process, so a package shared by several
		// processes appears more than once.
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : rapps)
		{
			
			for (String pkg : appProcessInfo.pkgList)
			{
				runningApp.add(pkg);
			}
		}
		
		return runningApp;
		
	}


	private static Map<String, String> getRootAppList(Context ctx){
		Map<String, String> rootAppList = new HashMap<String, String>();
		
		//获得ps命令返回的列表
		List<PsAppItem> appList = getPsCommand();
		
		//获取正在运行的进程列表
		List<String> runningApp = getRunningProcess(ctx);
				
		for(PsAppItem item : appList){
			//判断进程的是否包含包名
			if(item.processName.contains(".") || item.processName.contains("/")){
				// 判断进程是否由root用户运行并且是应用
				if (item.user.equals("root") && item.processName.contains("/data/data/")) {
					for (String runningStr : runningApp) {
						if(item.processName.contains(runningStr)){
							String label = getLabelByPkg(ctx, runningStr);
							// 判断获得的标签是否有效
							if(label != null){
								// put overwrites an existing entry, so a package found by both
								// checks or matched several times ends up as one entry.
								rootAppList.put(runningStr, label);
							}
							
						}
					}
				}
				//判断进程的父进程或子进程是否为shell
				for (PsAppItem pidProItem : appList) {
					// Looks for the item's parent or children, excluding the item itself (equals
					// is identity, since PsAppItem does not override it). If such a neighbour is
					// sh or su, the item's matching running packages are recorded too.
					if (!item.equals(pidProItem) && (pidProItem.pid == item.ppid||pidProItem.ppid == item.pid)) {

						if (pidProItem.processName.equals("sh") || pidProItem.processName.equals("/system/bin/sh")
								|| pidProItem.processName.equals("su") ||pidProItem.processName.equals("/system/bin/su")) {
							for (String runningStr : runningApp) {
								if(item.processName.contains(runningStr)){
									String label = getLabelByPkg(ctx, runningStr);
									// 判断获得的标签是否有效
									if(label != null){
										rootAppList.put(runningStr, label);
									}
								}
							}
						}
					}
				}

			}

		}

		return rootAppList;
		
		
	}
}
