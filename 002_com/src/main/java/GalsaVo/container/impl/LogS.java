package GalsaVo.container.impl;

import android.util.Log;

/**
 * 如果要调试此库，设置DEBUG = true；
 */
public class LogS {
	public static final boolean DEBUG = false;
	
	static public int d(String tag, String msg){
		if(DEBUG){
			return Log.d(tag,msg);
		}else{
			return 0;
		}
	}
}
