/*
 * Decides whether installed apps are cheating tools in up to three passes. The first is a package
 * blacklist held by Pk2svdManager, the second is a search of this process's memory map, and the
 * third is the icon-hash and resource-name similarity test in SimilarEngine. check handles one
 * package and reports a hit through VersionHelper.updateVirus. startScan handles every app that
 * needs scanning and runs the costly similarity pass only when the cheaper passes found nothing.
 */
package com.misarel.similar.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.misarel.av.util.ApplicationUtil;
import com.misarel.av.util.LogS;
import com.misarel.av.util.Pk2svdManager;
import com.misarel.av.util.VersionHelper;
import com.misarel.encode.MD5;
import com.misarel.fjs_plugin_native.CheatingItem;
import com.misarel.manager.WhiteListManager;
import com.misarel.process.FjsProcessManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CheckCheat {
	/**
	 * Returns null when the package needs no scan or nothing matches, and also when the package
	 * lookup or hashing throws.
	 */
	public static CheatingItem check(Context ctx, String pkgName){
		CheatingItem cheat = null;
		int ret = 0;
		LogS.d("MyTag", "==Scan package == "+pkgName);
		LogS.showToast(ctx, "==Scan package == "+pkgName);
		if (!FjsProcessManager.needScan(ctx, pkgName)){
			LogS.d("safe","符合安全应用规则，无需扫描");
			ret = 0;
		}else
		{
			if (Pk2svdManager.getInstance().contains(pkgName)){
				LogS.d("cheat","存在于黑名单中，定为外挂");
				ret = 1;
				cheat = buildCheatItem(ctx, pkgName);
				List<CheatingItem> al = new ArrayList<CheatingItem>();
				al.add(cheat);
				VersionHelper.updateVirus(ctx, null, 1, al);
				
			}
			// Similarity runs only for packages not already blacklisted, because a blacklist hit
			// set ret to 1 above.
			if (ret==0){
				try {
					ApplicationInfo app = ctx.getPackageManager().getApplicationInfo(pkgName, 0);
					// This must come before getAppInfo and isSimilar, because it resets the shared
					// list and records the files directory.
					SimilarEngine.initShashCmd(ctx);


					PackageManager pm = ctx.getPackageManager();

					AppInfo appInfo = SimilarEngine.getAppInfo(ctx, app, pm);
					
					// A null AppInfo from getAppInfo makes isSimilar throw. The catch below
					// absorbs that, so cheat stays null.
					ret = SimilarEngine.isSimilar(appInfo)?1:0;
					if (ret==1){
						cheat = buildCheatItem(ctx, pkgName);
						List<CheatingItem> al = new ArrayList<CheatingItem>();
						al.add(cheat);
						VersionHelper.updateVirus(ctx, null, 1, al);
					}			
				}catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		}
		return cheat;
	}
	/**
	 * Reads this process's memory map line by line and returns on the first line that names the
	 * fixed package without containing "delete". It returns null when no line matches or the file
	 * cannot be read.
	 */
	public static CheatingItem checkMapsInject() {// 判断/proc/pid/maps文件中是否有"com.oozhushou"
		int pid = android.os.Process.myPid();
		CheatingItem cheat = new CheatingItem();
		LogS.d("pid", "当前进程号：" + pid);
		File file = new File("/proc/" + pid + "/maps");
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String tempString = null;
			while ((tempString = br.readLine()) != null) {
				if(tempString.contains("com.oozhushou")&&!tempString.contains("delete"))
				{
					cheat.apkName = "圈圈助手";
					cheat.pkgName= "圈圈助手";
					cheat.filePath="";
					cheat.details="圈圈助手";
					
					return cheat;
				}
			}
			br.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return null;
	}
	
	
	public static CheatingItem buildCheatItem(Context ctx, String pkgName){
		CheatingItem cheat = new CheatingItem();			
		ApplicationUtil au = new ApplicationUtil(ctx, pkgName);
		cheat.apkName = au.getProgramName();
		cheat.filePath = au.getFilePath();
		cheat.details = cheat.apkName;
		cheat.pkgName = pkgName;
		return cheat;
	}
	/**
	 * Treats an installed-app list of one entry or fewer as a sign that package listing is
	 * blocked, and returns false in that case.
	 */
	public static Boolean checkPermission(Context ctx, List<CheatingItem> alist){
		Boolean hasPermission = true;
		List<ApplicationInfo> applications = ctx.getPackageManager().getInstalledApplications(0);
		
		if (applications.size()<=1){
			hasPermission = false;
			List<CheatingItem> cheatList = new ArrayList<CheatingItem>();
			
			CheatingItem cheat = new CheatingItem();
			cheat.apkName="Unknown";
			cheat.pkgName="Unknown";
			cheat.filePath="Unknown";
			cheat.details = "The App permissions are disabled by 3rd-party application!";
			cheatList.add(cheat);
			
		}
		return hasPermission;
	}
	
	public static List<CheatingItem> startScan(Context ctx){
		List<CheatingItem> cheat = new ArrayList<CheatingItem>();
		List<ApplicationInfo> needScanApplications = FjsProcessManager.getNeedScanApp(ctx);
		for (ApplicationInfo app:needScanApplications){
			if (Pk2svdManager.getInstance().contains(app.packageName)){		
				CheatingItem c = buildCheatItem(ctx, app.packageName);
				cheat.add(c);
			}
		}
		CheatingItem mapsCheatItem = checkMapsInject();
		if(mapsCheatItem!=null){
			cheat.add(mapsCheatItem);
		}
		// The similarity pass runs only when neither the blacklist nor the memory-map check found
		// anything.
		if (cheat.size() == 0) {
			SimilarEngine.initShashCmd(ctx);
			SimilarEngine.queryAppInfo(ctx, needScanApplications);

			// Stops at the first similar app. Each app checked before it goes into the whitelist
			// under its APK MD5 with its pHash as text, and a null pHash is stored as "null".
			for (int i = 0; i < SimilarEngine.mlistAppInfo.size(); i++) {
				AppInfo appInfo = SimilarEngine.mlistAppInfo.get(i);
				boolean checkRes = SimilarEngine.isSimilar(appInfo);
				if (checkRes) {
					CheatingItem item = new CheatingItem();
					item.apkName = appInfo.getAppLabel();
					item.pkgName = appInfo.getPkgName();
					item.filePath = appInfo.getApkFile();
					item.details = appInfo.getAppLabel();
					cheat.add(item);
					break;
				}else
				{
					WhiteListManager.getInstance().add(MD5.getFileMD5(new File(appInfo.getApkFile())), appInfo.getPHashRes()+"");
				}
			}
		   
		}	
		return cheat;
	}
}
