package GalsaVo.container.impl;

import GalsaVo.skeleton.Coder;

import java.util.Map;

public class NeoContext {
	public static NeoContext i = new NeoContext();
	public final String URL_ROOT = "http://api.service.example";
	public final String udid = "00000000-0000-0000-0000-000000000000";
	public String misarelAppKey = "YOUR_APP_KEY";
	public int misarelSDKVersion = 1003;
	public String mCurrentMFMd5 = "090ef80953e1813a77e87708753b8ee0";
	public Map<String, String> mCustomKeys;
	public Coder mCoder = new RandCoder();
	public boolean mDebug = false;
	public int containerVersion;


	public String getMisarelAppKey() {
		return misarelAppKey;
	}

	public Coder getCoder() {

		return mCoder;
	}

	public String getUrlRoot() {
		return URL_ROOT;
	}

	public String getMyMFMD5() {
		return mCurrentMFMd5;
	}

	public String getUDID() {
		return udid;
	}
}
