/*
 * Fingerprints installed apps and compares them with a blacklist map from Pk2svdManager. Each map
 * key is a decimal icon pHash, and each value is a bracketed, comma-separated list of strings.
 * getAppInfo builds the fingerprint from a native icon pHash and normalised manifest resource
 * names. isSimilar first filters blacklist entries by Hamming distance and then looks for a shared
 * APK string. initShashCmd must run before queryAppInfo, because queryAppInfo fills the static
 * mlistAppInfo only when that list exists.
 */
package com.misarel.similar.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.misarel.av.util.LogS;
import com.misarel.av.util.Pk2svdManager;
import com.misarel.av.util.ReadIcon;
import com.misarel.safekeyboard.Crypter;
import com.sec.apk.reshash.ApkHash;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

public class SimilarEngine {
	/**
	 * Stays null until initShashCmd runs, and queryAppInfo refills it on each scan.
	 */
	public static List<AppInfo> mlistAppInfo = null;
	private static String privateDir = "";

	private static Pattern patternSpecialDateRes = Pattern
			.compile("assets/bin/Data/[a-z0-9]{32}");
	private static Pattern patternPublicRes = Pattern
			.compile("abs__|skynet|wy_|nd_|nd3_|umeng_");
	private static Pattern patternSpecialEnd1 = Pattern.compile("\\.[a-z0-9]{3}$");
	private static Pattern patternSpecialEnd2 = Pattern.compile("\\.9$");
	private static Pattern patternDot = Pattern.compile("\\.");
	/**
	 * Loaded on the first isSimilar call and not reloaded afterwards.
	 */
	private static Map<String, Object> pHashList = null;

	/**
	 * 根据原有APP的信息，决定当前传入的APP是否同原有的APP相似
	 * 
	 * @param appInfo
	 *            需要判断的APP的信息
	 * @return true表示传入的APP同原有的APP相似
	 */

	public static boolean isSimilar(AppInfo appInfo) {
		boolean hasCheat = false;// false表示没有外挂，true为包含有外挂
		// Kept only for logging the closest distance.
		int minPDistance = 100;
		if (pHashList == null) {
			pHashList = Pk2svdManager.getInstance().getHashList();
		}
		Set<Map.Entry<String, Object>> set = pHashList.entrySet();
		Iterator<Map.Entry<String, Object>> iter = set.iterator();
		while (iter.hasNext()) {
			// Values are used as strings, so a value of any other type throws ClassCastException
			// at getValue.
			Map.Entry<String, String> entry = (Map.Entry<String, String>) (Map.Entry) iter
					.next();

			String strPHashRes = entry.getKey();
			String cheatResStrs = entry.getValue();
			Set<String> cheatResStrSet = getStringSet(cheatResStrs);
			// Keys are parsed as decimal, while getAppInfo parses the app's own hash as hex.
			BigInteger cheatPHashRes = new BigInteger(strPHashRes);

			int pHashDistance = hammingDistance(appInfo.getPHashRes(),
					cheatPHashRes);
			if (minPDistance > pHashDistance){
				minPDistance = pHashDistance;
			}
			// An entry at distance 6 is still checked, while one at distance 7 is skipped.
			if (pHashDistance > 6){// 用阀值6来过滤
				continue;
			}
			LogS.d("MyTag", "Hamming PHash minDistance: " + appInfo.getAppLabel() + ", " + minPDistance);
			List<String> currentApp_Strings;
			try {
				Iterator<String> it = cheatResStrSet.iterator();
				currentApp_Strings = ApkHash
						.getApkStrings(appInfo.getApkFile());

				// getStringSet turns "[]" into a set holding one empty string, whose text form is
				// again "[]". Such an entry therefore flags any app within the distance threshold,
				// with no string match needed.
				if (cheatResStrSet.toString().equals("[]")) {
					hasCheat = true;
					return hasCheat;
				}

				// Otherwise the app must share at least one string with the entry.
				while (it.hasNext()) {
					String hash = it.next();
					if (currentApp_Strings.contains(hash)) {
						hasCheat = true;
						return hasCheat;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		LogS.d("MyTag", appInfo.getAppLabel()+", PHash = "+minPDistance);
		return hasCheat;
	}

	/**
	 * privateDir is set here, although getAppInfo looks up the files directory again on its own.
	 */
	public static void initShashCmd(Context ctx) {
		mlistAppInfo = new ArrayList<AppInfo>();
		privateDir = ctx.getFilesDir().getAbsolutePath();
	}

	public static void queryAppInfo(Context ctx, List<ApplicationInfo> applicationInfoList) {
		PackageManager pm = ctx.getPackageManager();
		if (mlistAppInfo != null) {
			mlistAppInfo.clear(); // 先清空得到的App列表
			for (ApplicationInfo app : applicationInfoList) {
				// The scanning app itself is never fingerprinted.
				if (!app.packageName.equals(ctx.getPackageName())) {//如果有程序不是本程序，就继续获取其程序信息
					AppInfo tmpInfo = getAppInfo(ctx, app, pm);
					if (tmpInfo != null) {
						mlistAppInfo.add(tmpInfo);
					}else{
						LogS.d("MyTag", "getAppInfo get NULL !!!");
					}
				}
			}
		}

	}

	/** 得到应用程序的信息 */
	public static AppInfo getAppInfo(Context ctx, ApplicationInfo app, PackageManager pm) {
		AppInfo appInfo = new AppInfo();

		// Returns null when manifest reading fails. A failed icon extraction only leaves the pHash
		// null.
		appInfo.setAppLabel(app.loadLabel(pm).toString());


		appInfo.setPkgName(app.packageName);
		appInfo.setApkFile(app.sourceDir);

		FileOutputStream fos = null;
		boolean fosOpened = false;
		try {

			String privateDir = ctx.getFilesDir().getAbsolutePath();
			
			String iconpath = privateDir + "/" + "imagetmp";
			LogS.d("MyTag","APK Name = " + appInfo.getAppLabel() + ", APK Path = "+ app.sourceDir);
			// The icon is written to a fixed "imagetmp" file in the files directory, hashed
			// natively, and then deleted.
			boolean ret = ReadIcon.getIconFromApk2Path2(app.sourceDir, iconpath, privateDir);
			if(ret){

				String phashStr = Crypter.getInstance().getphash(iconpath);
				
				// The native hash arrives as hex text, so "ff" becomes 255.
				BigInteger pHashRes = new BigInteger(phashStr, 16);
		
				appInfo.setPHashRes(pHashRes);
				
				LogS.d("MyTag",appInfo.getAppLabel() + ", phash = "+ pHashRes);
				
				File file = new File(iconpath);
				if (file.isFile() && file.exists()) {
					file.delete();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fosOpened) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
				}
			}
		}

		try {
			JarFile jar = new JarFile(app.sourceDir);
			JarEntry entry = jar.getJarEntry("META-INF/MANIFEST.MF");
			InputStream in = jar.getInputStream(entry);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuffer res = new StringBuffer();
			String line;
			String resName;
			// Each "Name: " line is normalised to a bare lowercase file name. For example, "Name:
			// res/drawable-hdpi/a.9.png" becomes "a.9.png" after lowercasing and taking the last
			// path segment, then "a.9" after the three-character suffix is removed, and finally
			// "a" after ".9" is removed.
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Name: ")) {
					// A line is dropped if any of the common SDK prefixes appears anywhere in it.
					Matcher m1 = patternPublicRes.matcher(line);
					if (m1.find()) {
						// 过滤部分公共的资源
					} else {
						resName = line.replaceFirst("Name: ", "");
						Matcher m2 = patternSpecialDateRes.matcher(resName);// 过滤部分特殊带随机数的资源
						// Data files with 32-character random names are replaced by the package
						// name with its dots removed, so their changing names do not affect the
						// result.
						if (m2.find()) {
							resName = patternDot.matcher(appInfo.getPkgName()).replaceAll("");
						} else {
							resName = resName.toLowerCase();// 统一小写
							resName = resName.split("/")[resName.split("/").length - 1];// 取得文件名字
							resName = patternSpecialEnd1.matcher(resName).replaceAll("");// 去掉文件后缀
							resName = patternSpecialEnd2.matcher(resName).replaceAll("");
							resName = patternDot.matcher(resName).replaceAll("");
						}
						res.append(resName + "\n");
					}
				}
			}
			in.close();
			jar.close();
			privateDir = ctx.getFilesDir().getAbsolutePath();
			// The collected names go to a timestamped file in the files directory, which is
			// deleted right after writing.
			String strTempPath = privateDir + "/" + System.currentTimeMillis()+ ".resname";
			FileOutputStream outFile = new FileOutputStream(strTempPath);
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outFile));
			bufferedWriter.write(res.toString());
			bufferedWriter.flush();
			outFile.close(); 
			File file = new File(strTempPath);
			if (file.isFile() && file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			appInfo = null;
		}
		return appInfo;
	}

	/**
	 * Strips the first and last characters and parses the ", "-separated numbers into a 64-slot
	 * array. For example, "[3, 5]" gives 3, 5 and then zeros, and more than 64 numbers throws.
	 */
	private static int[] getSimHashIntArray(String str) {
		int len = 64;
		int[] Res = new int[len];
		String[] strArray = str.substring(1, str.length() - 1).split(", ");
		for (int i = 0; i < strArray.length; i++) {
			Res[i] = Integer.parseInt(strArray[i]);
		}
		return Res;
	}

	/**
	 * Strips the first and last characters and splits on ", ". For example, "[a, b]" gives {"a",
	 * "b"}, while "[]" gives {""}.
	 */
	private static Set<String> getStringSet(String str) {
		Set<String> Res = new HashSet<String>();
		String[] strArray = str.substring(1, str.length() - 1).split(", ");
		for (int i = 0; i < strArray.length; i++) {
			Res.add(strArray[i]);
		}
		return Res;
	}

	/**
	 * Counts the bits that differ. For example, 5 xor 3 is 6 (binary 110), which gives a distance
	 * of 2. A null on either side returns 100, which is always above the threshold.
	 */
	private static int hammingDistance(BigInteger x, BigInteger y) {
		if (x == null || y == null) {
			return 100;
		}
		BigInteger res = x.xor(y);
		BitSet b = fromBigInteger(res);
		return b.cardinality();
	}

	/**
	 * Bits are copied from the most significant end of each byte of toByteArray. Callers use only
	 * the count of set bits, so the bit order does not affect the result.
	 */
	private static BitSet fromBigInteger(BigInteger bigint) {

		byte[] bytes = bigint.toByteArray();
		BitSet bitset = new BitSet(bytes.length * 8);
		int n = 0;
		for (int i = 0; i < bytes.length; i++) {
			for (int b = 7; b >= 0; b--) {
				bitset.set(n++, (((bytes[i] & (0x01 << b)) >> b) == 1));
			}
		}

		return bitset;

	}

}
