/*
 * Crash-reporting plugin built on the Bugly library. The constructor reads BUGLY_APPID,
 * BUGLY_APPKEY and BUGLY_ENABLE_DEBUG from the PluginHelper parameters and reports a full app
 * launch. Bugly itself is set up only when initBuglyCrash is called with a JSON object of device
 * details; that step builds a BuglyBuilder from the stored credentials on the main thread. The
 * user-id, scene, user-data and exception methods call static Bugly methods directly on the
 * calling thread and do not wait for that setup.
 */
package com.game.framework;

import android.content.Context;

import com.tencent.bugly.launch.AppLaunchProxy;
import com.tencent.bugly.library.Bugly;
import com.tencent.bugly.library.BuglyBuilder;
import com.tencent.bugly.library.BuglyLogLevel;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashBugly implements InterfaceCrash {
    private static final String LOG_TAG = "CrashBugly";
    /**
     * Plugin version and Bugly SDK version joined with an underscore.
     */
    private static final String PLUGIN_VERSION = "2.1.5" + "_" + "4.4.3.4";
    private static final String SDK_VERSION = "4.4.3.4";
    private static final String PLUGIN_ID = "445";
    private String appid;
    private String appkey;
    /**
     * Replaced by configDeveloperInfo with the raw parameter value, which is null when the key is
     * absent. Only the exact text "true" turns on debug mode in initBuglyCrash.
     */
    private String isdebug ="";
    private Context mContext = null;
    private InterfaceCrash mAdapter = null;
    private boolean mDebug = false;

    public CrashBugly(Context context) {
        this.mContext = context;
        this.mAdapter = this;
        
        this.mDebug = PluginHelper.getDebugModeStatus();
        configDeveloperInfo(PluginHelper.getParamsInfo());

    }

    protected void LogE(String msg, Exception e) {
    	if (e == null) {
    		PluginHelper.LogE(LOG_TAG, msg);
    	} else {
    		PluginHelper.LogE(LOG_TAG, msg, e);
		}
         
    }

    protected void LogD(String msg) {
        try {
        	
        	PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
    	 LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
         this.appid=cpInfo.get("BUGLY_APPID");
         this.appkey=cpInfo.get("BUGLY_APPKEY");
         this.isdebug=cpInfo.get("BUGLY_ENABLE_DEBUG");
         // Runs at plugin construction, before Bugly.init in initBuglyCrash.
         AppLaunchProxy.getAppLaunch().reportAppFullLaunch();

    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return PLUGIN_VERSION;
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return SDK_VERSION;
    }

    /**
     * Matches by name against all public methods, inherited ones included; the "initBugly" text in
     * the log lines is only a label.
     */
    @Override
    public boolean isFunctionSupported(String functionName) {
        LogD("bugly isFunctionSupported(" + functionName + ")invoked!");
        Method[] methods = CrashBugly.class.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(functionName)) {
            	LogD("initBugly is true");
                return true;
            }
        }
        LogD("initBugly is false");
        return false;
    }

    @Override
	public void setUserIdentifier(String identifier) {
    	LogD("setUserIdentifier (identifier="+identifier+")invoke!!!");
		// Does the same as setUserId.
		Bugly.updateUserId(mContext, identifier);
	}
    public void setUserSceneTag(String tag){
    }
    public void setUserSceneTag(JSONObject jsonData){
    }
	public void initBuglyCrash(final JSONObject jsonExData){
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	 LogD("initBuglyCrash (jsonExData="+String.valueOf(jsonExData)+")invoke!!!");
            	 // Every getString call throws JSONException if its key is missing, which stops
            	 // the build before Bugly.init. Bugly then stays uninitialised and the error is
            	 // logged; only JSONException is caught here.
            	 try {
					 BuglyBuilder mBuilder = new BuglyBuilder(appid, appkey);
					 // The same "deviceid" value is used both as the unique id and as the user id.
					 mBuilder.uniqueId       = jsonExData.getString("deviceid");   // 自定义上报设备Id
					 mBuilder.userId         = jsonExData.getString("deviceid");   // 自定义上报UserId
					 mBuilder.deviceModel    = jsonExData.getString("deviceModel");// 自定义设备类型
					 mBuilder.appVersion     = jsonExData.getString("appVersion"); // 自定义版本号
					 // The version-type field gets the fixed SDK_VERSION string, not a value from
					 // the JSON.
					 mBuilder.appVersionType = SDK_VERSION;
					 mBuilder.appChannel     = jsonExData.getString("appChannel"); // 自定义渠道属性
					 mBuilder.logLevel = BuglyLogLevel.LEVEL_VERBOS;   // logcat日志采集等级
					 // Three monitors are enabled by name: the Java memory ceiling heap dump,
					 // activity leaks and native memory.
					 mBuilder.addMonitor("java_memory_ceiling_hprof");
					 mBuilder.addMonitor("activity_leak");//监控activity内存泄漏
					 mBuilder.addMonitor("native_memory");
					 LogD("initBuglyCrash"+"deviceid="+jsonExData.getString("deviceid")+"deviceModel="+jsonExData.getString("deviceModel")+"appVersion="+jsonExData.getString("appVersion")+"appChannel="+jsonExData.getString("appChannel"));
					 if ("true".equals(isdebug)) {
						 LogD("this is isdebug");
						 mBuilder.debugMode = true;
					 }else {

						 mBuilder.debugMode = false;
					 }

					 // The application context is passed so that Bugly never holds on to the
					 // context object given to the constructor.
					 Bugly.init(mContext.getApplicationContext(), mBuilder);
				} catch (JSONException e) {
					LogE("initBuglyCrash", e);
					e.printStackTrace();
				}
            
            }
        });
        
  }

   @Override
   public void leaveBreadcrumb(String breadcrumb){
   }
    @Override
    public void reportException(String message, String exception) {
         // Always uses category 4 and the type "u3d" with no extra data map; the message and stack
         // text are passed through unchanged.
         Bugly.postException(4, "u3d", message, exception, null);
    }
    /**
     * Changes the unique device id, which initBuglyCrash first set from "deviceid"; the user id is
     * changed separately by setUserId.
     */
    public void updateUniqueId(String value) {
    	Bugly.updateUniqueId(mContext, value);

    }
    public void setUserId(String value) {
    	Bugly.updateUserId(mContext, value);

    }
    public void enterScene(String value){
    	//进入界面记录
    	Bugly.enterScene(value);
    	
    }
    public void exitScene(String value){
    	//离开界面记录
    	Bugly.exitScene(value);
    }
    public void putUserData(String key,String value){
    	//自定义数据
    	Bugly.putUserData(mContext, key, value);
    }
    /**
     * Takes the key of an entry stored by putUserData.
     */
    public void removeUserData(String value){
    	Bugly.removeUserData(mContext, value);
    }
}
