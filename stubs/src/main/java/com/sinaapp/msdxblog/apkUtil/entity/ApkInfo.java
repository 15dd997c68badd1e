// Stand-in for com.sinaapp.msdxblog.apkUtil.entity.ApkInfo (the outside "apkUtil" library, which wraps aapt).
package com.sinaapp.msdxblog.apkUtil.entity;

public class ApkInfo {

	public String packageName;
	public String applicationLable;
	public String applicationIcon;

	public String getPackageName() {
		return packageName;
	}

	public String getApplicationLable() {
		return applicationLable;
	}

	/** In-APK path of the icon, e.g. res/drawable-hdpi/icon.png. */
	public String getApplicationIcon() {
		return applicationIcon;
	}
}
