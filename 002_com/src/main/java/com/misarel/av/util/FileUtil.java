/*
 * Reads and writes files in the app's private files directory using one text format for both
 * directions: a JSON object encrypted with DES through Crypter and then Base64-encoded.
 * writeMapToFile produces that form and convertStreamToString reverses it, so getDataFromFiles,
 * readBufferFromFile and getMapByJsonFile all expect encrypted content. copyAssetToFiles seeds the
 * files directory from bundled assets only when the target is absent, and getMetaData copies
 * manifest metadata into Constants.
 */
package com.misarel.av.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.misarel.encode.Base64;
import com.misarel.safekeyboard.Crypter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil extends FileIO {

	/** 拷贝流信息到文件中 */
	public static Boolean copyStream2DataFile(Context context,
			String dataFileName, InputStream... ipss) {
		FileOutputStream fops;
		try {
			// MODE_PRIVATE replaces any existing file of that name instead of appending to it.
			fops = context.openFileOutput(dataFileName,
					Context.MODE_PRIVATE);
			copyStream(fops, ipss);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/** 判断文件是否存在 */
	public static boolean exists(String filename) {
		File file = new File(filename);
		return file.exists();
	}

	/**
	 * 删除文件
	 */
	public static boolean delete(String filename) {
		File file = new File(filename);
		return file.delete();
	}

	/** 拷贝流数据到文件中 */
	public static void copyStream(OutputStream ops, InputStream... ips)
			throws IOException {

		// Inputs are written one after another in argument order. With no inputs, the output is
		// only closed, which leaves an empty file.
		for (int i = 0; i < ips.length; i++) {
			InputStream inputStream = ips[i];
			byte[] b = new byte[1024];
			while (true) {
				int len = inputStream.read(b);
				if (len == -1) {
					break;
				} else {
					ops.write(b, 0, len);
				}
			}

			inputStream.close();
		}

		// The output is closed here, so callers cannot write to it after copying.
		ops.close();

	}

	/** 打开datafile的输入流 */
	public static FileInputStream getDataFile(Context context, String name)
			throws FileNotFoundException {
		return context.openFileInput(name);
	}

	public static String getDataFromFiles(Context ctx, String filename) {

		FileInputStream fis;

		try {
			fis = ctx.openFileInput(filename);
			return convertStreamToString(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String convertStreamToString(InputStream is)
			throws IOException {

		String res;
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;

			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				// readLine drops line breaks, so a Base64 body split across several lines is
				// joined into one string before decoding.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				is.close();
			}

			byte[] encode = Base64.decode(sb.toString());

			// Returns the decrypted text. A null stream skips all of this and yields "".
			return Crypter.getInstance().decryptDes(encode);
		} else {
			res = "";
		}
		return res;
	}

	public static Boolean copyAssetToFiles(Context ctx, String fileName,
			String destFileName) throws IOException {
		String pkgPath = ctx.getFilesDir() + "/" + destFileName;
		// An existing file is never overwritten, so a changed asset does not replace a copy made
		// earlier.
		if (!FileUtil.exists(pkgPath)) {
			InputStream ips = ctx.getAssets().open(fileName);
			return FileUtil.copyStream2DataFile(ctx, destFileName, ips);
		} else
			return true;
	}

	public static Boolean copyAssetToFiles(Context ctx, String fileName) {
		try {
			String pkgPath = ctx.getFilesDir() + "/" + fileName;
			if (!FileUtil.exists(pkgPath)) {
				InputStream ips = ctx.getAssets().open(fileName);
				return FileUtil.copyStream2DataFile(ctx, fileName, ips);
			} else
				return true;

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String readBufferFromFile(String file) {

		FileInputStream fis = null;
		String data = null;

		try {
			fis = new FileInputStream(new File(file));
			return convertStreamToString(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static void getMetaData(Context ctx) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			// getFloat returns 0.0 for an absent key, which makes SdkVersion "0.0". A value of 3.2
			// is stored as "3.2".
			Constants.SdkVersion = String.valueOf(appInfo.metaData
					.getFloat("MISAREL_SDK_VERSION"));

			Constants.AppKey = appInfo.metaData.getString("MISAREL_APP_KEY");
			GalsaVo.container.impl.NeoContext.i.misarelAppKey = Constants.AppKey;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static long getFileSize(String filePath) {
		File file = new File(filePath);
		long size = 0L;
		try {
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				// available() gives the bytes readable without blocking, and that count is used as
				// the size. A missing file is created empty and 0 is returned.
				size = fis.available();
			} else {
				file.createNewFile();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 通过JSON文件 获取键值对 并实例化Map 返回
	 */
	public static Map<String, String> getMapByJsonFile(String filePath) {
		Map<String, String> inFileApp = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(readBufferFromFile(filePath));
			Iterator<String> keyIter = jsonObject.keys();
			String key;

			while (keyIter.hasNext()) {
				key = keyIter.next();
				// Each value is turned into text with toString. A number such as 5 becomes "5",
				// and nested objects or arrays become their JSON text. Returns null on a JSON
				// parse failure.
				String value = jsonObject.get(key).toString();
				inFileApp.put(key, value);
			}
			return inFileApp;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 把Map格式化成JSON的字符串 加密后保存
	 */
	public static void writeMapToFile(Context ctx, Map<String, String> map,
			String fileName) {
		// An empty map writes nothing, which leaves any earlier file in place.
		if (ctx == null || map == null || map.size() == 0) {
			LogS.d("ctx map size 可能为空");
			return;
		}
		String pkgPath = ctx.getFilesDir() + "/" + fileName;
		JSONObject obj = new JSONObject(map);
		FileWriter fw = null;
		PrintWriter pw = null;
		try {
			fw = new FileWriter(pkgPath);
			pw = new PrintWriter(fw);
			// getBytes uses Android's default UTF-8 charset, which matches the UTF-8 reader in
			// convertStreamToString.
			byte[] encode = Crypter.getInstance().encryptDes(obj.toString().getBytes());
			pw.print(new String(Base64.encode(encode)));
			fw.flush();
			fw.close();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
