/*
 * Holds process-wide settings in static fields. These are fixed identifiers added to each request,
 * file names for copied or replacement artifacts, and slots that other code fills at runtime.
 */
package com.misarel.av.util;

public class Constants {

	public static String pluginId = "anticheat";

	public static String channelId = "asobimo";

	public static String apiVersion = "3.2";

	public static String nativeApiVersion = "";

	public static String KEY = "";

	public static String IV = "";

	public static String PO = "";

	public static String P1 = "";

	public static String PKO = "";

	public static String JarFileName = "FjsSDK.jar";

	public static String JarFileNewName = "FjsSDK.jar.new";

	public static String SoFileName = "libSecneoShops.so";

	public static String SoFileNewName = "libSecneoShops.so.new";

	public static String RootAppFileName = "rootapp";

	public static String WhiteListFileName = "white";

	public static String FilesPath = "";

	/**
	 * Filled by FileUtil.getMetaData from the manifest metadata, together with SdkVersion.
	 */
	public static String AppKey = "";

	public static String SdkVersion = "";

	/** 控制检测应用程序的大小 **/
	public static final long MAXAPPSIZE = 25 * 1024 * 1024;
}
