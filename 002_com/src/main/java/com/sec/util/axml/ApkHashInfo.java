/*
 * Holds an APK's 64 resource-name counters and its collected strings as calApkHash builds them;
 * the getters return the stored array and list themselves.
 */
package com.sec.util.axml;

import java.util.List;

public class ApkHashInfo {

	private final int[] apkResHashArr;
	private final List<String> maniFestString;

	public ApkHashInfo(int[] apkResHashArr, List<String> maniFestString) {
		this.apkResHashArr = apkResHashArr;
		this.maniFestString = maniFestString;
	}

	public int[] getApkResHashArr() {
		return apkResHashArr;
	}

	public List<String> getManiFestString() {
		return maniFestString;
	}
}
