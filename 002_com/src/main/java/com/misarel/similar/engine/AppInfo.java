/*
 * Plain holder for one installed app's label, icon, package name, APK path and fingerprints.
 * SimilarEngine.getAppInfo fills it, and CheckCheat and SimilarEngine.isSimilar read it. Setters
 * store the given references directly, so callers and this object share the same arrays and lists.
 */
package com.misarel.similar.engine;

import android.graphics.drawable.Drawable;

import java.math.BigInteger;
import java.util.List;

public class AppInfo {
	private String appLabel;
    private Drawable appIcon;
     private String pkgName;
     private String apkFile;
     private int[] simHashRes;
     /**
      * Perceptual hash of the app icon. It stays null when the icon could not be extracted, which
      * makes hammingDistance return 100 so that every blacklist entry is skipped.
      */
     private BigInteger pHashRes;
     private List<String> apkStringsList;
    
     	public String getAppLabel() {
		return appLabel;
	}
	public void setAppLabel(String appName) {
		this.appLabel = appName;
	}
 
     public Drawable getAppIcon() {
        return appIcon;
     }
   
     public void setAppIcon(Drawable appIcon) {
            this.appIcon = appIcon;
     }
    
     public String getPkgName(){
            return pkgName;
     }
    
     public void setPkgName(String pkgName){
            this.pkgName = pkgName;
     }
     
     public String getApkFile() {
            return apkFile;
     }
     
     public void setApkFile(String apkFile) {
            this.apkFile = apkFile;
     }
     
     public int[] getSimHashRes() {
            return simHashRes;
     }
     
     public void setSimHashRes(int[] simHashRes) {
         this.simHashRes = simHashRes;
     }
     
     public BigInteger getPHashRes() {
         return pHashRes;
     }
     
     public void setPHashRes(BigInteger pHashRes) {
         this.pHashRes = pHashRes;
     }
        
     public void setApkStringsList(List<String> apkStringsList){
     	this.apkStringsList = apkStringsList;
     }
        
     public List<String> getApkStringsList(){
     	return apkStringsList;
     }

}
