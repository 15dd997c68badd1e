/*
 * Prepares the native library in the app's files directory and loads it. initNativeLib first
 * promotes a pending new-version file by deleting the current file and renaming the new one. If no
 * library file exists after that, it copies one from assets under an ABI-specific name. If that
 * copy throws, it pulls the library out of the installed APK, trying the device ABI, then armeabi,
 * then armeabi-v7a. The resulting path is passed to System.load. getMD5 hashes the same path, so
 * it relies on initNativeLib having set that path first, and the asset copy relies on the context
 * stored there.
 */
package com.misarel.acsdk.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.misarel.av.util.Constants;
import com.misarel.av.util.FileUtil;
import com.misarel.av.util.LogS;
import com.misarel.encode.MD5;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LoadSoUtil {
	
	/**
	 * Holds the hash most recently computed by getMD5.
	 */
	private static String soMd5 = "";
	private static String inFilesSoName = null;
	private static String inJarSoName = null;
	
	private static Context mContext = null;

	public static String getMD5() {
		if (inFilesSoName.equals(""))
			return "";
		soMd5 = MD5.getFileMD5(new File(inFilesSoName));
		return soMd5;
	}
	
	/**
	 * 初始化jni库
	 * */
	public static void initNativeLib(Context context){

		ApplicationInfo ai=context.getApplicationInfo();
		
		String storedFilePath = context.getFilesDir().toString() + File.separator;
		
		mContext = context;
		
		inFilesSoName = storedFilePath + Constants.SoFileName;
		
		String inFilesSoNewVersionName = storedFilePath+Constants.SoFileNewName;
		
		File file = new File(inFilesSoNewVersionName);
		
		Log.d("myTag",file.getPath());
		
		// A new-version file replaces the current library by a delete and a rename, so this load
		// picks it up.
		if(file.isFile()){
			
			File oldFile = new File(inFilesSoName);
			if(oldFile.isFile()){
				oldFile.delete();
			}
			LogS.d("myTag", "加载新的SO");
			file.renameTo(new File(inFilesSoName));
		}
		
		try{
			File focusFile = new File(inFilesSoName);
			if(!focusFile.exists()){
				// The asset name is built from the primary ABI; for example, a device reporting
				// arm64-v8a looks up libSecneoShops_arm64-v8a.
				String soName = "libSecneoShops_" + Build.CPU_ABI;
				extractFile(soName, Constants.SoFileName);
			}
		}catch(IOException e){
			
			// Each later attempt runs only while the target file is still missing, so the first
			// ABI that produces the file wins.
			try{
				if(!new File(inFilesSoName).exists()){
					extractFile(ai.sourceDir, "lib/" + Build.CPU_ABI + "/" + Constants.SoFileName ,inFilesSoName);
				}
				if(!new File(inFilesSoName).exists()){
					extractFile(ai.sourceDir, "lib/" + "armeabi" + "/" + Constants.SoFileName ,inFilesSoName);
				}
				if(!new File(inFilesSoName).exists()){
					extractFile(ai.sourceDir,"lib/" + "armeabi-v7a" + "/" +Constants.SoFileName ,inFilesSoName);
				}
			}catch(IOException e1){
				e1.printStackTrace();
			}
			
			e.printStackTrace();
		}
		// Loads from the absolute path whether or not any copy step succeeded.
		System.load(inFilesSoName);
	}

	/**
	 * Walks the zip entries in order and writes only the entry whose full name equals
	 * inZipFilePath, using destDirectory as the output file path itself; it stops at the first
	 * match.
	 */
	private static void extractFile(String zipFilePath,
			String inZipFilePath,String destDirectory) throws IOException {
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(
				zipFilePath));
		ZipEntry entry = zipIn.getNextEntry();
		while (entry != null) {
			if (!entry.isDirectory()) {
				if (inZipFilePath.equals(entry.getName())) {
					String filePath = entry.getName();
					int pos = filePath.lastIndexOf(File.separator);
					if (pos > -1) {
						filePath = filePath
								.substring(pos + 1, filePath.length());
					}
					filePath = destDirectory;
					extractFile(zipIn, filePath);
					break;
				}
			}
			zipIn.closeEntry();
			entry = zipIn.getNextEntry();
		}
		zipIn.close();
	}

	private static final int BUFFER_SIZE = 4096;

	private static void extractFile(ZipInputStream zipIn, String filePath)
			throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(filePath));
		byte[] bytesIn = new byte[BUFFER_SIZE];
		int read = 0;
		// Copies the current entry in 4096-byte chunks until read returns -1 at the end of that
		// entry.
		while ((read = zipIn.read(bytesIn)) != -1) {
			bos.write(bytesIn, 0, read);
		}
		bos.close();
	}
	
	private static void extractFile(String srcPath, String destPath) throws IOException{
		FileUtil.copyAssetToFiles(mContext, srcPath, destPath);
	}
}
