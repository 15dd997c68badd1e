/*
 * Checks the app's data files and native components against MD5 hashes from a server, downloads
 * changed ones, reports device identity and app lists, and sends outcomes to an
 * UpdateVersionListener. Each server exchange first calls loadProp, which fills shared static
 * fields in Constants (P1 among them, used as a request target) before the request is posted.
 * Downloads are written under a ".down" name and renamed into place only after their hash matches
 * the server's value. updateJarSo stages jar and so files under their "new" names, and
 * loadNewVersionJarSo later renames those over the live files. Integer status codes carry results
 * to updateResult and updateJarSoResult, which turn them into listener callbacks.
 */
package com.misarel.av.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.misarel.encode.MD5;
import com.misarel.fjs_plugin_native.CheatingItem;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本后台更新类
 */
public class VersionHelper {

	/**
	 * Copies the downloaded stream into a file in the app's data storage; the boolean result comes
	 * straight from FileUtil.copyStream2DataFile.
	 */
	public static boolean updateVirusData(Context c, InputStream ips,
			String toFile) {
		return FileUtil.copyStream2DataFile(c, toFile, ips);
	}

	/**
	 * Public entry point: type 0 refreshes the signature files (main.svd, pk2svd), type 1 reports
	 * the given cheating list instead.
	 */
	public static void updateVirus(Context c,
			UpdateVersionListener listener,int type, List<CheatingItem> list) {
		VirusUpdate(c, listener,type,list);
	}

	/**
	 * Returns 0 when the file was downloaded to fileName.down, 1 when nothing was needed, 2 when
	 * writing failed and 3 when HttpComm.get gave no stream. The .down file is not verified or
	 * renamed here; updateJarSo does that after both downloads.
	 */
	private static int downFile(Context context, String md5, String url,
			String fileName) {
		String newFileName = fileName + ".down";
		String updateFileName = context.getFilesDir()
				+ File.separator + fileName + ".new";
		
		int updateStatus;
		md5 = md5.trim();
		if (!md5.equals("")) {
			LogS.d("md5", md5);
			boolean need2Update = true;
			// The placeholder alone is never trusted as a match, because the comparison below also
			// requires a file to have been opened.
			String localMd5 = "0";
			FileInputStream in = null;
			try {
				in = FileUtil.getDataFile(context, fileName);
			} catch (FileNotFoundException e) {

			}
			if (in != null) {
				localMd5 = MD5.getMD5(in);
			}
			// A staged fileName.new replaces the live file's hash, so a copy already downloaded
			// but not yet installed counts as current. Example: live hash A, staged hash B, server
			// sends B, result 1.
			if(new File(updateFileName).isFile()){	
				try {
					in = FileUtil.getDataFile(context, fileName+".new");
				} catch (FileNotFoundException e) {

				}
				if (in != null) {
					localMd5 = MD5.getMD5(in);
				}
			}
			if (in != null && localMd5.equals(md5)) {
				need2Update = false;
			}			
			if (need2Update) {
				LogS.d("MyTag", "Http getLibData >>> "+ url);
				InputStream ips = HttpComm.get(url);
				
				if (ips == null) {
					updateStatus = 3;
				} else {

					boolean success = updateVirusData(context, ips, newFileName);
					if (success) {
						updateStatus = 0;
					} else {
						updateStatus = 2;
					}
				}
			} else {
				updateStatus = 1;
			}
		} else {
			// An empty hash from the server is treated as "already newest" and nothing is fetched.
			updateStatus = 1;
		}
		return updateStatus;
	}

	/** Moves the downloaded fileName.down over fileName if its MD5 is md5; else deletes it. */
	private static boolean moveDown(Context context, String fileName, String md5) {
		File down = new File(context.getFilesDir(), fileName + ".down");
		if (md5.equals(MD5.getFileMD5(down)) && down.renameTo(new File(context.getFilesDir(), fileName))) {
			return true;
		}
		// On a hash mismatch or a failed rename, the partial download is removed so the next
		// attempt starts from nothing.
		down.delete();
		return false;
	}

	/**
	 * 加载更新成功的JarSo
	 * @param context
	 */
	public static void loadNewVersionJarSo(Context context) {
		// Handles the jar and the so independently: whichever has a staged "new" file replaces its
		// live counterpart, and the other is left alone.
		String filesPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
		
		File file = new File(filesPath + Constants.JarFileNewName);
		if (file.isFile()) {
			File oldFile = new File(filesPath + Constants.JarFileName);
			if (oldFile.isFile()) {
				oldFile.delete();
			}
			file.renameTo(new File(filesPath + Constants.JarFileName));
		}
		File soFile = new File(filesPath + Constants.SoFileNewName);
		if (soFile.isFile()) {
			File oldFile = new File(filesPath + Constants.SoFileName);
			if (oldFile.isFile()) {
				oldFile.delete();
			}
			soFile.renameTo(new File(filesPath + Constants.SoFileName));
		}
	}

	/**
	 * Common request body: SDK level, model, package name, IMEI, Android ID, SDK version and app
	 * key. A JSONException is only printed, and the object built so far is returned.
	 */
	private static JSONObject loadUpdateBaseData(Context context) {
		JSONObject send = new JSONObject();
		try {
			send.put("sdk", android.os.Build.VERSION.SDK);
			send.put("model", android.os.Build.MODEL);
			send.put("pkgName", context.getPackageName());
			send.put("imei", getIMEI(context));
			send.put("androidId", getAndroidId(context));
			send.put("sdkVerison", Constants.SdkVersion);
			send.put("appKey",Constants.AppKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return send;
	}

	/**
	 * Fetches the jar and so hashes and URLs, downloads either one if needed, then verifies and
	 * stages them. The so is fetched only when the jar step returned 0 or 1. Jar 0 with so 1 still
	 * gives 0 because the jar changed; jar 1 with so 1 gives 1. When the so fails after a fresh
	 * jar download, that jar's .down file is removed.
	 */
	public static void updateJarSo(final Context context,final UpdateVersionListener listener, List<CheatingItem> list) {
		int updateStatus = -1; // -1：无结果;0：成功;1:已经是最新版;2:更新失败;3:网络连接失败
		String jarMd5 = "";
		String soMd5 = "";
		try {
			loadProp(context, "updatecheat");

			JSONObject send = loadUpdateBaseData(context);
			JSONObject ret = HttpComm.postJsonWithContainer(context,
					"updatecheat", send, 5000);
			LogS.d("ret = " + ret);
			// A null response makes this call throw, and the catch below turns that into status 2.
			int status = ret.getInt("result");
			if (status == 1) {
				jarMd5 = ret.getString("JarMd5");
				String jarUrl = ret.getString("JarUrl");
				soMd5 = ret.getString("SoMd5");
				String soUrl = ret.getString("SoUrl");
				// The server's LogEnabled value switches logging on or off globally for later LogS
				// calls.
				int logType = ret.getInt("LogEnabled");
				if(logType == 1){
					LogS.setLogEnabled(true);
				}else {
					LogS.setLogEnabled(false);
				}
				int jarUpdateStatus = downFile(context, jarMd5, jarUrl, Constants.JarFileName);
				switch (jarUpdateStatus) {
				case 0:// 下载成功
					int soUpdateStatus = downFile(context,soMd5,soUrl,Constants.SoFileName);
					switch (soUpdateStatus) {
					case 0:// 下载成功
						updateStatus = 0;
						break;
					case 1:
						updateStatus = 0;// 已经最新版
						break;
					case 2:
					case 3://网络失败
						updateStatus = soUpdateStatus;
						File file = new File(context.getFilesDir(), Constants.JarFileName + ".down");
						if(file.isFile()){
							file.delete();
						}
					default:
						break;
					}
					break;
				case 1:// 已经是最新版
					int soUpdateStatus1 = downFile(context,soMd5,soUrl,Constants.SoFileName);
					switch(soUpdateStatus1){
					case 0:
						updateStatus = 0;// 下载成功
						break;
					case 1:
						updateStatus = 1;// 已经最新版
						break;
					case 2:
					case 3://网络失败
						updateStatus = soUpdateStatus1;
						// Here the jar hash matched, possibly because a staged jar exists (see
						// downFile); when the so download fails, that staged jar is deleted.
						File file = new File(context.getFilesDir(), Constants.JarFileNewName);
						if(file.isFile()){
							file.delete();
						}
						break;
					default:
						break;
					}
					break;
				case 2:// 下载失败
				case 3://网络失败
					updateStatus = jarUpdateStatus;
					break;
				}

			} else if (status == 0) {
				updateStatus = 1;
			} else {
				updateStatus = 2;
			}

		} catch (Exception ex) {
			LogS.d("MyTag", "doInBackground Exception: "
					+ ex.getMessage());
			updateStatus = 2;
		}
		// Runs even after an exception: any .down file is checked against the hash received this
		// round and renamed to its "new" staging name. A mismatch deletes it, reports status 2 and
		// returns.
		String saveJarPath = context.getFilesDir()+File.separator + Constants.JarFileNewName;
		String saveSoPath = context.getFilesDir()+File.separator + Constants.SoFileNewName;
		
		File saveFile = new File(context.getFilesDir()+ File.separator + Constants.JarFileName
				+ ".down");
		if (saveFile.exists()) {
			if (!MD5.getFileMD5(saveFile).equals(jarMd5)) {
				updateStatus = 2;
				saveFile.delete();
				updateJarSoResult(updateStatus,listener);
				return;
			}
			saveFile.renameTo(new File(saveJarPath));
		}
		
		File saveSoFile = new File(context.getFilesDir()+ File.separator + Constants.SoFileName
				+ ".down");
		if (saveSoFile.exists()) {
			if (!MD5.getFileMD5(saveSoFile).equals(soMd5)) {
				updateStatus = 2;
				saveSoFile.delete();
				// Also removes the jar staged just above, so a jar from this run is not left
				// staged without its so.
				new File(saveJarPath).delete();
				updateJarSoResult(updateStatus,listener);
				return;
			}
			saveSoFile.renameTo(new File(saveSoPath));
		}
		updateJarSoResult(updateStatus,listener);
		
	}


	/**
	 * Status -1 and 3 produce no callback, so a network failure here is silent; a null listener is
	 * skipped for every status.
	 */
	private static void updateJarSoResult(int updateStatus,UpdateVersionListener listener) {
		switch (updateStatus) {
		case 0:
			if (listener != null) {
				listener.updateComplete(UpdateVersionListener.UPDATE_SUCCESS, "SDK版本更新成功");
			}
			break;
		case -1:
			break;
		case 1:
			if (listener != null) {
				listener.updateComplete(UpdateVersionListener.VERSION_NEWEST, "当前SDK已经为最新版本");
			}
			break;
		case 2:
			if (listener != null) {
				listener.updateComplete(UpdateVersionListener.UPDATE_FAILD, "SDK更新失败");
			}
			break;
		case 3:
			break;
		default:
			break;
		}

	}

	/**
	 * Diffs the two maps by key only: keys only in the new map go to rootAppAdd, keys only in the
	 * old map go to rootAppCut, and changed values under shared keys are not reported. Example:
	 * old {a, b}, new {b, c} gives add {c}, cut {a}. When the old map is null, every entry counts
	 * as added. Returns true for any non-null response, whatever its result field holds.
	 */
	public static Boolean rootAppUpdate(Context context,Map<String,String> rootAppList,Map<String, String> oldRootAppList,boolean isNew){

		Map<String,String> addAppList = new HashMap<String, String>();
		Map<String,String> cutAppList = new HashMap<String, String>();
		if(oldRootAppList!=null){
			for(String key : rootAppList.keySet()){
				if(!oldRootAppList.containsKey(key)){
					addAppList.put(key, rootAppList.get(key));
				}
			}
			for(String key : oldRootAppList.keySet()){
				if(!rootAppList.containsKey(key)){
					cutAppList.put(key, oldRootAppList.get(key));
				}
			}
		}else{
			for(String key : rootAppList.keySet()){
				addAppList.put(key, rootAppList.get(key));
			}
		}
		// Must run before posting, because Constants.P1 used as the post target is set by
		// loadProp.
		loadProp(context, "anticheat");//加载配置文件元素

		JSONObject send = new JSONObject();
		try {

			send.put("model", android.os.Build.MODEL);
			send.put("sdk", android.os.Build.VERSION.SDK);
			send.put("pkgName", context.getPackageName());
			send.put("imei", getIMEI(context));
			send.put("androidId", getAndroidId(context));
			send.put("rootAppAdd", new JSONObject(addAppList));
			send.put("rootAppCut", new JSONObject(cutAppList));
			if(isNew) send.put("isNew", "new");
			JSONObject ret = HttpComm.postJsonWithContainer(context,	Constants.P1, send, 5000);
			if(ret==null){
				LogS.d("error","上报失败");
				return false;
			}else{
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Sends the current cheating list plus entries saved in "rlog" by earlier failed reports. On
	 * result 1 it deletes rlog and reports 9; on no response or any other result it rewrites rlog
	 * with the merged map and reports 10. Exceptions are only printed and give no callback.
	 */
	static void cheatAppListUpdate(Context context,final UpdateVersionListener listener, List<CheatingItem> cheatingList){

		loadProp(context, "anticheat");//加载配置文件元素
		JSONObject send = loadUpdateBaseData(context);
		try {
			JSONArray feeds = new JSONArray();
			// Keyed by package name, so repeats collapse here even though feeds may list one
			// package twice. Example: list has x, rlog has x and y, which gives 3 feed entries but
			// copyMap {x, y}, with x keeping the apk name from the current list.
			Map<String,String> copyMap = new HashMap<String, String>();
			for (int i = 0; i < cheatingList.size(); i++) {
				JSONObject info = new JSONObject();
				info.put("c_apk", cheatingList.get(i).apkName);
				info.put("c_pkg", cheatingList.get(i).pkgName);
				info.put("c_detail", cheatingList.get(i).details);
				feeds.put(info);
				copyMap.put(cheatingList.get(i).pkgName,cheatingList.get(i).apkName);
			}
			// rlog holds a serialized package-to-apk map written by this method after a failed
			// report.
			String filePath = context.getFilesDir()+"/rlog";
			if(FileUtil.exists(filePath)){
				Map<String,String> logMap = new HashMap<String,String>();
				FileInputStream fis = context.openFileInput("rlog");
				ObjectInputStream in = new ObjectInputStream(fis); 
				logMap = (Map<String,String>) in.readObject();

				Iterator<Map.Entry<String, String>> it = logMap.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry obj = it.next();
					JSONObject info = new JSONObject();
					info.put("c_apk", obj.getValue().toString());
					info.put("c_pkg", obj.getKey().toString());
					info.put("c_detail", "");
					feeds.put(info);
					if(!copyMap.containsKey(obj.getKey())){
						copyMap.put(obj.getKey().toString(), obj.getValue().toString());
					}
				}
			}
			send.put("cheatings", feeds);
			JSONObject ret = HttpComm.postJsonWithContainer(context,	Constants.P1, send, 5000);

			if(ret==null){

				FileOutputStream fos = context.openFileOutput("rlog", Context.MODE_PRIVATE);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(copyMap);
				out.close();
				updateResult(10, listener,1);
			}else{
				int status = ret.getInt("result");
				if(status ==1 ){
					context.deleteFile("rlog");
					updateResult(9, listener,1);
				}else{
					FileOutputStream fos = context.openFileOutput("rlog", Context.MODE_PRIVATE);
					ObjectOutputStream out = new ObjectOutputStream(fos);
					out.writeObject(copyMap);
					out.close();
					updateResult(10, listener,1);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}


	/**
	 * httpType 0 checks main.svd and then pk2svd. State 4 means main.svd was updated, 0 means
	 * pk2svd was updated, 1 means up to date, 2 means failure and 3 means network failure. For
	 * httpType 1 the report path makes its own callback; state stays -1, and updateResult ignores
	 * that.
	 */
	static void VirusUpdate(Context context,
			final UpdateVersionListener listener,int httpType,
			List<CheatingItem> cheatingList) {

		int state;
		try {
			state = -1; // 0：更新成功;1:已经是最新版;2:更新失败;3:网络连接失败

			loadProp(context, "anticheat");//加载配置文件元素
			
			JSONObject send = loadUpdateBaseData(context);
			if (httpType == 0) {
				JSONObject ret = HttpComm.postJsonWithContainer(context,
						"anticheat", send, 5000);
				// A null response throws here and becomes state 2 in the outer catch.
				int status = ret.getInt("result");
				if (status == 1) {
					String mainMd5,mainUrl,pk2svdMd5,pk2svdUrl;
					
					try {
						// A missing key leaves the hash empty, and that file is skipped below.
						mainMd5 = ret.getString("mainsvdMd5");
						mainUrl = ret.getString("mainsvdUrl");
					} catch (Exception e) {
						mainMd5 = ""; mainUrl = "";
					}
					try {
						pk2svdMd5 = ret.getString("pk2svdMd5");
						pk2svdUrl = ret.getString("pk2svdUrl");
					} catch (Exception e) {
						pk2svdMd5 = ""; pk2svdUrl = "";
					}
					boolean need2Update;
					if(!mainMd5.equals("")){
						mainMd5 = mainMd5.trim();
						String localMd5 = "0";
						FileInputStream in =null;
						try {
							in = FileUtil.getDataFile(context, "main.svd");
						} catch (FileNotFoundException e) {

						}
						if (in != null) {
							localMd5 = MD5.getMD5(in);
							LogS.d("mainMd5", localMd5);
						}
						need2Update = true;
						if (in != null && localMd5.equals(mainMd5)) {
							need2Update = false;
						}
						if (need2Update) {
							LogS.d("MyTag", "Http getLibMainsvd>>> "+ mainUrl);
							InputStream ips = HttpComm.get(mainUrl);
							if (ips == null) {
								state = 3;
							} else {
								boolean success = updateVirusData(context,
										ips, "main.svd.down") && moveDown(context, "main.svd", mainMd5);
								if (success) {
									state = 4;
								} else {
									LogS.d("error", "更新特征库失败");
									state = 2;// 更新失败
								}
							}
						} 
					}
					
					// A later step can overwrite main's result. A pk2svd success turns 4 into 0
					// but keeps 2 or 3, and a pk2svd failure overrides 4. "Newest" (1) is set only
					// while state is still -1.
					if(!pk2svdMd5.equals("")){
						pk2svdMd5 = pk2svdMd5.trim();
						FileInputStream in = null;
						try {
							in = FileUtil.getDataFile(context, "pk2svd");
						} catch (FileNotFoundException e) {

						}
						String localMd5 = "0";
						need2Update = true;
						if (in != null) {
							localMd5 = MD5.getMD5(in);
							LogS.d("pk2svdMd5", localMd5);
						}
						if (in != null && localMd5.equals(pk2svdMd5)) {
							need2Update = false;
						}
						if (need2Update) {
							LogS.d("MyTag", "Http getLibPk2svd >>> "+ pk2svdUrl);
							InputStream ips = HttpComm.get(pk2svdUrl);
							if (ips == null) {
								state = 3;
							} else {							
								boolean success = updateVirusData(context,
										ips, "pk2svd.down") && moveDown(context, "pk2svd", pk2svdMd5);
								if (success) {
									if (state != 2 && state != 3)
										state = 0;
									// After a new pk2svd is installed, the "white" file is
									// removed.
									String whitePath = context.getFilesDir()+"/white";
									LogS.d("white", "删除白名单");
									if(FileUtil.exists(whitePath)){
										FileUtil.delete(whitePath);
									}
								} else {
									LogS.d("error", "更新外挂库失败");
									state = 2;// 更新失败
								}
							}
						} else if(state<=0)
							state = 1;// 已经是最新版
						
					} else if(state<=0) 
						state = 1;// 已经是最新版

				} else {
					state = 1;// 已经是最新版
				}
			} else if (httpType == 1) {
				cheatAppListUpdate(context, listener, cheatingList);
			}

		} catch (Exception ex) {
			LogS.d("MyTag", "doInBackground Exception: "
					+ ex.getMessage());
			state = 2;
		}

		updateResult(state, listener,httpType);
	}

	/**
	 * States 0–4 notify only for httpType 0, and 9 and 10 only for httpType 1; any other state,
	 * such as -1, gives no callback.
	 */
	private static void updateResult(int state,
			UpdateVersionListener listener,int httpType) {
		switch (state) {
		case 0:
			if (listener != null&&httpType==0) {
				listener.updateComplete(UpdateVersionListener.UPDATE_SUCCESS, "相似库更新成功");
			}
			break;
		case 1:
			if (listener != null&&httpType==0) {
				listener.updateComplete(UpdateVersionListener.VERSION_NEWEST, "当前特征库和相似库已经为最新版本");
			}
			break;
		case 2:
			if (listener != null&&httpType==0) {
				listener.updateComplete(UpdateVersionListener.UPDATE_FAILD, "特征库更新失败");
			}
			break;
		case 3:
			if (listener != null&&httpType==0) {
				listener.updateComplete(UpdateVersionListener.UPDATE_NET_ERROR, "无法访问特征库");
			}
			break;
		case 4:
			if (listener != null&&httpType==0) {
				listener.updateComplete(UpdateVersionListener.UPDATE_SUCCESS, "特征库更新成功");
			}
			break;
		case 9:
			if (listener != null&&httpType==1) {
				listener.updateComplete(UpdateVersionListener.REPORT_SUCCESS, "上报成功");
			}
			break;
		case 10:
			if (listener != null&&httpType==1) {
				listener.updateComplete(UpdateVersionListener.REPORT_FAILD, "上报失败");
			}
			break;
		}

	}

	/**
	 * If "prop" is not in the files directory, it is copied from the asset of the same name. The
	 * file is then read whole, unmasked and parsed as Properties, and the shared Constants fields
	 * are filled from it, with PO set to the given type. Returns false on an IOException, which
	 * leaves the Constants fields set by that point unchanged; callers ignore the result.
	 */
	private static boolean loadProp(Context ctx,String type) {
		boolean result = false;
		InputStream is;
		File file = new File(ctx.getFilesDir().getAbsolutePath() + File.separator + "prop");

		try {
			if (!file.exists()) {
				file.createNewFile();
				is = ctx.getAssets().open("prop");
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				is.close();
			}
			byte[] bts = new byte[(int) file.length()];
			FileInputStream fis = new FileInputStream(file);
			new DataInputStream(fis).readFully(bts);
			fis.close();
			// the stored properties are XOR-masked byte by byte
			for (int i = 0; i < bts.length; i++) {
				bts[i] ^= 0x76;
			}
			Properties prop = new Properties();
			prop.load(new ByteArrayInputStream(bts));
			Constants.KEY = prop.getProperty("SET_KEY");
			Constants.IV = prop.getProperty("SET_IV");
			Constants.PO = type;
			Constants.P1 = prop.getProperty("SET_P1");
			Constants.PKO = prop.getProperty("SET_PKO");
			// The copy is deleted after parsing, so every call copies it again from the asset and
			// the unmasked values stay only in memory.
			file.delete();
			result = true;
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Returns an empty string when the device ID is null or any exception is thrown, for example
	 * when the permission is missing.
	 */
	public static String getIMEI(Context context) {
		String imei;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			if (imei == null) {
				imei = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			imei = "";
		}
		return imei;
	}

	/**
	 * Falls back to the telephony device ID when ANDROID_ID is null, and to an empty string when
	 * that is also null or an exception is thrown.
	 */
	private static String getAndroidId(Context context) {
		String androidId;
		try {
			androidId = android.provider.Settings.Secure.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			if (androidId == null) {
				TelephonyManager tManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				androidId = tManager.getDeviceId();
				if (androidId == null) {
					androidId = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			androidId = "";
		}
		return androidId;
	}
}
