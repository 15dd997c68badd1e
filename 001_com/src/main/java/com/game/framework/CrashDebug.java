/*
 * Crash-plugin implementation that reports nothing. Every InterfaceCrash method, and each version
 * getter, only writes a debug line through PluginHelper; the getters then return the same
 * constant. The constructor reads the plugin parameters only to log them.
 */
package com.game.framework;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class CrashDebug implements InterfaceCrash
{
    private static final String  LOG_TAG      = "CrashDebug";
    private static final String  PLUGIN_VERSION = "2.2.5";
    /**
     * Set to the plugin version, so getPluginVersion and getSDKVersion return the same string.
     */
    private static final String  SDK_VERSION = PLUGIN_VERSION;
    
    private Context mContext = null;
    private InterfaceCrash mAdapter = null;
    private boolean mDebug = false;
    
    public CrashDebug(Context context)
    {
        this.mContext = context;
        this.mAdapter = this;
        this.mDebug = PluginHelper.getDebugModeStatus();
        configDeveloperInfo(PluginHelper.getParamsInfo());
    }
    
    /**
     * Only logs; a null table makes toString throw during construction.
     */
    private void configDeveloperInfo(Hashtable<String, String> cpInfo){
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
    }
    
    protected void LogD(String msg) {
        try {
        	PluginHelper.logD(LOG_TAG, msg);
        } catch(Exception e){
            LogE("LogD error", e);
        }
    }
    
    protected void LogE(String msg, Exception e) {
        if (e == null) {
        	PluginHelper.logE(LOG_TAG, msg);
		} else {
			PluginHelper.logE(LOG_TAG, msg, e);
		}
    }
    
    @Override
    public String getPluginVersion()
    {
        LogD("getPluginVersion() invoked!");
        return PLUGIN_VERSION;
    }
    
    @Override
    public String getSDKVersion()
    {
        LogD("getSDKVersion() invoked!");
        return  SDK_VERSION;
    }
    
    /**
     * True when any public method, inherited ones included, has that exact name, for example
     * "reportException" or "toString".
     */
    @Override
    public boolean isFunctionSupported(String functionName)
    {
        LogD("isFunctionSupported(" + functionName + ")invoked!");
        Method[] methods = CrashDebug.class.getMethods();
        
        for (int i=0; i<methods.length; i++)
        {
            if (methods[i].getName().equals(functionName))
            {
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    public void leaveBreadcrumb(String breadcrumb)
    {
        LogD("leaveBreadcrumb(" + breadcrumb + ") invoked!");
    }
    
    /**
     * The message and exception text are logged and go nowhere else.
     */
    @Override
    public void reportException(String message, String exception)
    {
        LogD("reportException(" + message + "," + exception + ") invoked!");
    }

	@Override
	public void setUserIdentifier(String identifier) {
		LogD("setUserIdentifier(" + identifier + ") invoked!");
	}

}
