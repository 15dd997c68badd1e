/*
 * Builds and queries a similarity library of APKs, selected by the first command-line option: "-s"
 * prints the cosine similarity of two APKs' resource hashes, "-a" prints one APK's resource hash
 * array, "-e" and "-p" compute an icon perceptual hash through an external "run" command, and "-u"
 * or any other option updates the library. The update path reads the JSON file "pk2svd", merges it
 * into the static pk2svdMap, adds one record per new APK in a folder, and writes the map to the
 * output file. The static PrintWriter opened in main must exist before addInfo runs, because each
 * record also dumps its manifest strings to NewString.txt. doIt and getAllApkFile separately group
 * a folder tree of APKs by similarity.
 */
package com.sec.apk.test;

import com.sec.apk.reshash.ApkHash;
import com.sec.apk.reshash.Distance;
import com.sec.util.axml.ApkHashInfo;
import com.sec.util.hash.Md5Hash;
import com.sec.util.unity3d.AssetFile;
import com.sec.util.unity3d.ObjectPath;
import com.sinaapp.msdxblog.apkUtil.entity.ApkInfo;
import com.sinaapp.msdxblog.apkUtil.utils.ApkUtil;
import com.sinaapp.msdxblog.apkUtil.utils.IconUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Test {
	/**
	 * Writer for NewString.txt, opened in main for every non-empty argument list and written by
	 * addInfo; only the update path flushes and closes it.
	 */
	static FileWriter fw;
	static PrintWriter pw;
	/**
	 * Package name to a JSONArray of per-APK record objects; filled first from the old library
	 * file and then by updateJson.
	 */
	private static Map<String, Object> pk2svdMap = new HashMap<String, Object>();
	/**
	 * Prefixed directly to file names in main, so a folder given with "-u" must end with a path
	 * separator.
	 */
	private static String SAMPLE_APK_PATH = ".\\待添加\\";
	private static String OUTPUT_PK2SVD = "";
	/**
	 * Counts records actually added, including the first record of a new package, for the final
	 * summary line.
	 */
	private static int addAppCount=0;
	public static void main(String[] args) {
		if(args.length==0){
			System.out.print("\u7528\u6cd5\uff3f\tjava -jar FJSTool.jar [ -option ] [ args... ] \n\n\u5176\u4e2d\u9009\u9879\u5305\u62ec\uff3f \n\n\t-u [ foldername ] [ pk2svdName ] : \u66f4\u65b0\u5916\u6302\u5e93\uff0c\u5c06foldername\u6587\u4ef6\u5939\u5185\u7684APK                                           \u6dfb\u52a0\u5230pk2svdName\u4e3f  \n\t-s [APK1] [APK2] : \u8ba1\u7b97APK1\u548cAPK2\u4e24\u4e2a\u6587\u4ef6\u7684\u76f8\u4f3c\u5ea6   \n\t-a [APK1] : \u8ba1\u7b97\u5355\u4e2aAPK\u7684simhash\u503f  \n\t-p [APK1] : \u8ba1\u7b97\u5355\u4e2aAPK\u7684phash");
		}else {
			try {
				fw=new FileWriter("./NewString.txt");
				pw=new PrintWriter(fw);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// "-u" is not part of the else-if chain below, so after setting the paths it falls
			// through to the final else, which does the update.
			if(args[0].equals("-u")){
				SAMPLE_APK_PATH=args[1];
				OUTPUT_PK2SVD=args[2];
			}
			if(args[0].equals("-s")){
				try {
					System.out.println(getDistanceCosine(args[1],args[2]));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else if(args[0].equals("-a")){
				try {
					System.out.println(Arrays.toString(ApkHash.calApkHash(args[1]).getApkResHashArr()));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}else if(args[0].equals("-e")){
				// 单独测试Phash正确性
				try {
					ApkUtil apkUtil = new ApkUtil();
					ApkInfo apkInfo = apkUtil.getApkInfo(args[1]);
					IconUtil.extractFileFromApk(args[1], apkInfo.getApplicationIcon(), "icon.png");
					System.out.println("图标提取完毕");
					System.out.println(getPhash("icon.png"));
					
				} catch (Exception e) {
					System.out.println("图标提取失败");
					e.printStackTrace();
				}
				
			}else if(args[0].equals("-p")){
				getApkPhash(args[1],"1");
			}else{
				File file = new File(SAMPLE_APK_PATH);
				// The old library is always read from "pk2svd" in the working directory, not from
				// OUTPUT_PK2SVD; a missing or unparsable file leaves the map empty.
				getMap(readBufferFromFile("pk2svd"));		//	读取旧pk2svd文件
				String[] fileNameList = file.list();
				for(int i=0;i<fileNameList.length;i++){
					// The APK's md5 is taken from the file name, not computed from its content.
					String md5 = getApkFileMd5(fileNameList[i]);
					try {
						ApkUtil apkUtil = new ApkUtil();
						ApkInfo apkInfo = apkUtil.getApkInfo(SAMPLE_APK_PATH+fileNameList[i]);
						updateJson(md5,apkInfo,SAMPLE_APK_PATH+fileNameList[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				System.out.println("外挂库更新完成，新添加应用"+addAppCount+"个");
				writePk2svdMapToFile();				// 最后开始写入文件
				try {
					fw.flush();
					fw.close();
					pw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Extracts the APK's launcher icon to ./图标/<md5>.png, runs the phash command on it and returns
	 * the result in decimal; returns null if any step throws.
	 */
	private static String getApkPhash(String apkPath, String md5) {		//	md5可随意定义
		System.out.println("正在计算Phash...");
		try {
			String iconPath = "./图标/"+md5+".png";
			ApkUtil apkUtil = new ApkUtil();
			ApkInfo apkInfo = apkUtil.getApkInfo(apkPath);
			IconUtil.extractFileFromApk(apkPath, apkInfo.getApplicationIcon(), iconPath);
			// The command's output is parsed as base 16; for example "ff" becomes 255, and the
			// "-1" error value from getPhash becomes -1.
			BigInteger pHashRes = new BigInteger(getPhash("./图标/"+md5+".png"),16);
			// getPhash runs again here only for the printout, so the external command runs twice
			// per APK.
			System.out.println(pHashRes+" "+getPhash("./图标/"+md5+".png"));
			return ""+pHashRes;
		} catch (FileNotFoundException e) {
			System.out.println("FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("IOException");
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			System.out.println("ParserConfigurationException");
			e.printStackTrace();
		} catch (Exception e){
			System.out.println("Exception");
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Runs the external program "run" with the image path and merges its stderr into stdout so
	 * that one reader sees all output lines.
	 */
	private static String getPhash(String path) {
		try {
			List<String> list = new ArrayList<String>();
			ProcessBuilder builder = new ProcessBuilder();
			builder.redirectErrorStream(true);
			InputStream is = builder.command("run",path).start().getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is,"utf8"));
			// Collects every output line until the process closes its stream.
			for(String tmp;(tmp = br.readLine()) != null; list.add(tmp));
			// With exactly one line that line is the hash; otherwise the second line is taken,
			// which assumes at least two lines in that case.
			return list.size()==1?list.get(0):list.get(1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "-1";
	}
	private static void writePk2svdMapToFile() {
		// Serialized as a single JSON object, with each package mapped to its array of records.
		JSONObject obj = new JSONObject(pk2svdMap);
		try {
			FileWriter fw = new FileWriter(OUTPUT_PK2SVD);
			PrintWriter pw = new PrintWriter(fw);
			pw.print(obj);
			fw.flush();
			fw.close();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Adds a record only when its md5 is not already under the same package name, so rerunning
	 * over the same folder adds nothing new.
	 */
	private static void updateJson(String md5, ApkInfo apkInfo, String filePath) throws Exception{
		if(pk2svdMap.containsKey(apkInfo.getPackageName())){
			// Both loaded and newly created entries are JSONArray values, which is why the cast
			// holds.
			JSONArray array = (JSONArray) pk2svdMap.get(apkInfo.getPackageName());
			// 判断重复性
			Set<String> md5Set = new HashSet<String>();
			for(int i=0;i<array.length();i++){
				try {
					md5Set.add(((JSONObject)array.get(i)).getString("apk_md5"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(!md5Set.contains(md5)){
				Map<String, Object> map = addInfo(md5, apkInfo, filePath);
				array.put(map);
				addAppCount++;
			}
		}else {
			addNewPackage(md5, apkInfo, filePath);
			addAppCount++;
		}
	}
	private static void addNewPackage(String md5, ApkInfo apkInfo, String filePath) throws Exception{
		JSONArray array = new JSONArray();
		Map<String, Object> map = addInfo(md5, apkInfo, filePath);
		array.put(map);
		pk2svdMap.put(apkInfo.getPackageName(), array);
	}
	/**
	 * Builds one library record: md5, application label, resource simhash array as text, icon
	 * phash, and the matched marker strings from the manifest.
	 */
	private static Map<String, Object> addInfo(String md5, ApkInfo apkInfo, String filePath) throws Exception{
		ApkHashInfo apkHashInfo = ApkHash.calApkHash(filePath);
		int resHash[] = apkHashInfo.getApkResHashArr();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apk_md5", md5);
		map.put("apk_name", apkInfo.getApplicationLable());
		// Arrays.toString stores the hash as text, for example "[1, 0, 3]", not as a JSON array.
		map.put("simhash_res_new", Arrays.toString(resHash));
		map.put("simhash_icon", getApkPhash(filePath, md5));
		// 将maniFest中的String字符串添加到外挂库
		// Writes through the static pw, so main must have opened NewString.txt before any record
		// is built.
		pw.print("\n======================"+md5+"===="+filePath+"====================\n");
		// The set removes duplicates before printing the manifest strings to NewString.txt.
		pw.print(new HashSet<String>(apkHashInfo.getManiFestString()));
		Set<String> strSet = getStringInfo(apkHashInfo.getManiFestString());
		map.put("maniFest_string", strSet.toString());
		return map;
	}
	/**
	 * Returns the subset of the three given strings that occur exactly in the list; an empty set
	 * means none matched.
	 */
	private static Set<String> addThreeFields(List<String> maniFestString,String str1,String str2,String str3) {
		Set<String> strSet = new HashSet<String>();
		if(maniFestString.contains(str1)){
			strSet.add(str1);
		}
		if(maniFestString.contains(str2)){
			strSet.add(str2);
		}
		if(maniFestString.contains(str3)){
			strSet.add(str3);
		}
		return strSet;
	}
	/**
	 * Tries the three-string groups in a fixed order and returns the first non-empty match, so an
	 * earlier group wins even if later groups would also match.
	 */
	private static Set<String> getStringInfo(List<String> maniFestString) {
		Set<String> strSet = addThreeFields(maniFestString,"initArcadedialogTitle","initgoldenfingerdialogTitle","downloadArcadedialogTitle");
		if(strSet.size()<=0){
			strSet = addThreeFields(maniFestString,"gmodeltitle","disabletitle","defaultbutton");
			if(strSet.size()<=0){
				strSet = addThreeFields(maniFestString,"feedback_content_title","memory_value_example","share_app_sms_body");
				if (strSet.size()<=0) {
					strSet = addThreeFields(maniFestString,"init_text","hotkey","small");
					if (strSet.size()<=0) {
						// The third string here is empty, so this group also matches a list that
						// contains an empty string.
						strSet = addThreeFields(maniFestString,"introduce_version","introduce_text","");
						if (strSet.size()<=0) {
							strSet = addThreeFields(maniFestString,"str_upper_limit","str_lock_interval","str_fuzzy_buffer");
							if (strSet.size()<=0) {
								strSet = addThreeFields(maniFestString,"ant_encryption_search","match_bigger_than","fuzzy_increased");
								if (strSet.size()<=0) {
									strSet = addThreeFields(maniFestString,"about_at","about_mail","nodownload_text");
									if (strSet.size()<=0) {
										strSet = addThreeFields(maniFestString,"setreadtop","readstyle_2","readstyle_3");
										if (strSet.size()<=0) {
											strSet = addThreeFields(maniFestString,"sb_uninstall_myself","game_speed_loding","gamemode_speedup");
											if (strSet.size()<=0) {
												strSet = addThreeFields(maniFestString,"account_balance","how_to_get_code","reset_pwd");
												if (strSet.size()<=0) {
													strSet = addThreeFields(maniFestString,"bottom_setting","game_change_speed","bottom_modify");
													if (strSet.size()<=0) {
														strSet = addThreeFields(maniFestString,"patchbutton","toolbar_backups","bind_dialog_target");
														if (strSet.size()<=0) {
															strSet = addThreeFields(maniFestString,"settings_checkoutupdate","thanks_for_verified","contact_method_title");
															if (strSet.size()<=0) {
																strSet = addThreeFields(maniFestString,"filter_big","is_latest_version","setting_declare");
																if (strSet.size()<=0) {
																	strSet = addThreeFields(maniFestString,"action_modify","more_help_text","more_check_update");
																	if (strSet.size()<=0) {
																		strSet = addThreeFields(maniFestString,"tip_OneKey_nof_found","data_save","sb_recommend");
																		if (strSet.size()<=0) {
																			strSet = addThreeFields(maniFestString,"newMiddleText1","newMiddleText2","newMiddleText3");
																			if (strSet.size()<=0) {
																				strSet = addThreeFields(maniFestString,"dialog_float","dialog_force","dialog_volume");
																				if (strSet.size()<=0) {
																					strSet = addThreeFields(maniFestString,"root_home_tip","main_resource","category_title");
																					if (strSet.size()<=0) {
																						// When no group matches, the result is {""}, not an
																						// empty set, so every record gets a non-empty field.
																						strSet.add("");
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return strSet;
	}
	/**
	 * Keeps the text after the last underscore and cuts it at ".apk"; for example
	 * "game_abc123.apk" becomes "abc123".
	 */
	private static String getApkFileMd5(String fileName) {
		String[] splitRes = fileName.split("_");
		// split takes a regular expression, so the dot in ".apk" matches any character before
		// "apk".
		return splitRes[splitRes.length-1].split(".apk")[0];
	}
	// 字节底层测试类，
	public static void tt() throws IOException, ParserConfigurationException {
		String apkFile = "/Users/sampleuser/Downloads/apk/unity3d/fd4083b2491c71f4fb8688dee9915acc";
		ZipFile zip = new ZipFile(apkFile);
		ZipEntry entry = zip.getEntry("assets/bin/Data/1d43d55afc0a92e43b230c5f71e4463f");
		AssetFile assetFile = new AssetFile(zip, entry);
		assetFile.load();
		List<ObjectPath> ol = assetFile.getPaths();
		InputStream in = assetFile.getInputStream();
		for(ObjectPath obj : ol){
			// Zero-length objects are skipped, so they produce no hash line.
			if(obj.getLength() == 0){
				continue;
			}
			System.out.println(obj.getLength());
			// The same asset stream is passed on every iteration rather than reopened for each
			// object.
			BitSet hash = Md5Hash.hash128(in, obj.getLength());
			System.out.println(ApkHash.hashToString(hash));
		}
		
	}
    // convert InputStream to String
    private static String convertStreamToString(FileInputStream is) throws IOException {
        String s = "";
        
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // A newline is appended after every line, including the last one.
                    sb.append(line).append("\n");
                }
            } finally {
                is.close();
            }
            s = sb.toString();
        }
        
        return s;
    }
    /**
     * Returns "" when the file is missing or unreadable, which getMap then fails to parse.
     */
    private static String readBufferFromFile(String file) {
		String data = "";
		try {
			FileInputStream fis = new FileInputStream(new File(file));
			data = convertStreamToString(fis);
		} catch (FileNotFoundException e) {
			System.out.println("未找到外挂库文件");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
    /**
     * Copies every top-level key of the JSON text into the shared pk2svdMap and returns that same
     * map, or null if parsing fails.
     */
    private static Map<String, Object> getMap(String jsonString) {
    	try {
			JSONObject jsonObject = new JSONObject(jsonString);
			Iterator<String> keyIter= jsonObject.keys();
			String key;
			Object value;
			while (keyIter.hasNext()) {
			    key = keyIter.next();
			    value = jsonObject.get(key);
			    pk2svdMap.put(key, value);
			}
			return pk2svdMap;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}
    /**
     * Returns 0.0 when either APK cannot be hashed, so a zero result can also mean a failure.
     */
    public static float getDistanceCosine(String apk1,String apk2) throws UnsupportedEncodingException {
    	int hash1[];
    	int hash2[];
    	float distance = (float) 0.0;
		try {
			hash1 = ApkHash.calApkHash(apk1).getApkResHashArr();
			hash2 = ApkHash.calApkHash(apk2).getApkResHashArr();
	    	distance = Distance.cosine(hash1,hash2);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
		return distance;
	}
    /**
     * test something
     */
    public static void doIt() {
    	System.out.println("start!");
    	String apkDirPath = "/Users/sampleuser/Downloads/游戏作弊应用APP样本";
    	String outPutFilePath = "/Users/sampleuser/Downloads/ApkHashResult.txt";
    	File outPutFile = new File(outPutFilePath);
    	Map<String, int[]> apkNameHashMap = new HashMap<String, int[]>();
    	try {
    		List<File> apkFileList = getAllApkFile(apkDirPath);
			if (apkFileList.size() > 0) {
				for (int i = 0; i < apkFileList.size(); i ++) {
					File apkFile = apkFileList.get(i);
					int[] hash = ApkHash.calApkHash(apkFile.getAbsolutePath()).getApkResHashArr();
					apkNameHashMap.put(apkFile.getName(), hash);
				}
			}
			BufferedWriter writer = new BufferedWriter(new FileWriter(outPutFile));
			Object[] keys = apkNameHashMap.keySet().toArray();
			List<String> allResultList = new ArrayList<String>();
			Set<Object> ignoreSet = new HashSet<Object>();
			// Key order comes from the HashMap, so the grouping can change with that order.
			for (int i = 0; i < keys.length; i++) {
				if (ignoreSet.contains(keys[i])) {
					continue;
				}
				writer.write("############################################################" + "\n");
				writer.write(keys[i].toString() + "\n");
				for (int j = i + 1; j < keys.length; j++) {
					if(ignoreSet.contains(keys[j])) {
						continue;
					}
					float dis = Distance.cosine(apkNameHashMap.get(keys[i]), apkNameHashMap.get(keys[j]));
					allResultList.add(keys[i]+ "\t" + keys[j] + "\t\t\t" + dis);
					// A score above 0.85 puts the later APK into the current group and takes it
					// out of all later comparisons; for example, if A and B score 0.9, B is listed
					// under A and never starts or joins another group.
					if (dis > 0.85) {
						writer.write(keys[j].toString() + "\n");
						ignoreSet.add(keys[j]);
					}
				}
				allResultList.add("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			}
			
			writer.write("\n@@==========================================================@@\n");
			for (String r : allResultList) {
				writer.write(r+"\n");
			}
			writer.write("\n@@==========================================================@@\n");
			Iterator<String> itApkNameHashMap = apkNameHashMap.keySet().iterator();
			while (itApkNameHashMap.hasNext()) {
				String apkName = itApkNameHashMap.next();
				int[] hash = apkNameHashMap.get(apkName);
				writer.write(apkName + "\t\t" + Arrays.toString(hash) + "\n");
			}
			writer.close();
			System.out.println("finish!");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	/**
	 * Walks the directory tree with an explicit stack instead of recursion, collecting each file
	 * whose name contains ".apk" anywhere.
	 */
	private static List<File> getAllApkFile(String dirPath) {
		File dir = new File(dirPath);
		Stack<File> dirStack = new Stack<File>();
		List<File> apkPathList = new ArrayList<File>();
		File[] files = dir.listFiles();
		for(File file:files){
			if (file.isDirectory()) {
				dirStack.push(file);
			} else {
				if (file.getName().contains(".apk")) {
					apkPathList.add(file);
				}
			}
		}
		while (!dirStack.isEmpty()) {
			// Each popped directory is listed once; its subdirectories are pushed, so deeper
			// levels are handled before the stack empties.
			File[] tmpFiles = dirStack.pop().listFiles();
			for(File file:tmpFiles){
				if (file.isDirectory()) {
					dirStack.push(file);
				} else {
					if (file.getName().contains(".apk")) {
						apkPathList.add(file);
					}
				}
			}
		}
		return apkPathList;
	}
}
