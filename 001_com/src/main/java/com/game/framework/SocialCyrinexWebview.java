/*
 * Bridges a game plugin's social interface to the singleton CyrinexWebviewWrapper, which drives an
 * in-game webview SDK. The constructor reads developer parameters from PluginHelper and posts SDK
 * initialization to the main thread. Init success or failure is routed to actionResult, which only
 * logs it. The webview commands (opening, framing, closing, scrolling) each post a Runnable
 * through PluginWrapper.runOnMainThread that calls the matching wrapper method, so callers may
 * invoke them from any thread. isFunctionSupported lets callers probe for a method by its name
 * through reflection.
 */
package com.game.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrinex.ewsdk.Ewsdk;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

public class SocialCyrinexWebview implements InterfaceSocial {

    private static final String LOG_TAG = "SocialCyrinexBrowser";
    private Context m_ctx = null;
    /**
     * Always refers to this instance; it is handed to initSDK as the adapter object.
     */
    private InterfaceSocial mAdapter = null;

    public SocialCyrinexWebview(Context context) {
        this.m_ctx = context;
        this.mAdapter = this;
        // m_ctx and mAdapter must be assigned before this call because the posted Runnable reads
        // both when it runs.
        configDeveloperInfo(PluginHelper.getParamsInfo());
    }

    //提供插件的版本信息
    @Override
    public String getPluginVersion() {
        return CyrinexWebviewWrapper.getInstance().getPluginVersion();
    }

    //SDK的版本信息
    @Override
    public String getSDKVersion() {
        return CyrinexWebviewWrapper.getInstance().getSDKVersion();
    }


    @Override
    public void setDebugMode(boolean bDebug) {
    }


    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // cpInfo must not be null, since toString is called on it before any other work.
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");


        // Copied into a final local so the anonymous Runnable below can capture it.
        final Hashtable<String, String> curCPInfo = cpInfo;
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {

                ///关于登录通知，只要登录结果为失败，则告知错误，否者认为插件设定完成。

                ILoginCallback listener = new ILoginCallback() {
                    @Override
                    public void onFailed(int retcode, String msg) {
                        actionResult(1, msg);
                    }

                    @Override
                    public void onSuccessed(int resoultcode, String token) {
                        actionResult(0, token);
                    }
                };

                // Results are mapped to codes: callback failure gives 1 with the message, callback
                // success gives 0 with the token, and a false return from initSDK gives 1 with a
                // fixed text.
                boolean bInit =  CyrinexWebviewWrapper.getInstance().initSDK(m_ctx, curCPInfo, mAdapter, listener);

                if (!bInit) {
                    actionResult(1, "initSDK false");
                }
            }
        });


    }


    /**
     * Callers pass 0 for success and 1 for failure; the result is only written to the log.
     */
    public void actionResult(int retcode, String msg) {
        LogD("actionResult( " + retcode + ", " + msg + ") invoked!");
    }



    public void initCyrinexWebview(String Schemes){

        LogD("Schemes==="+Schemes);

        CyrinexWebviewWrapper.getInstance().initCyrinexWebview(Schemes);
    }


    protected void setActivityCallback() {
        PluginWrapper.setActivityCallback(new AActivityCallback() {
            @Override
            public void onStop() {}
            @Override
            public void onResume() {}
            @Override
            public void onRestart() {}
            @Override
            public void onPause() {}
            @Override
            public void onNewIntent(Intent intent) {}
            @Override
            public void onDestroy() {}
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {   }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
        });
    }


    public void openInGame(org.json.JSONObject jsonParams){

        try {
            LogD("openInGame  JSONObject" + jsonParams);
            // optString returns an empty string when a key is absent, so a missing Param2 later
            // fails parsing and falls into the default orientation.
            final String Url = jsonParams.optString("Param1");
            final String forceOrient = jsonParams.optString("Param2");

            PluginWrapper.runOnMainThread(new Runnable() {

                @Override
                public void run() {

                    // 无法解析的值按默认方式处理
                    int orient;
                    try {
                        // For example, "2" gives 2 and selects sensor portrait, while "" or "abc"
                        // throws, sets orient to 0 and takes the default branch.
                        orient = Integer.parseInt(forceOrient);
                    } catch (NumberFormatException e) {
                        orient = 0;
                    }

                    switch (orient) {
                        case 1:// 横屏
                            LogD("欢动浏览器 横屏可旋转" );
                            // Every branch passes 1 as the second argument; only the orientation
                            // constant differs.
                            CyrinexWebviewWrapper.getInstance().openInGame(Url, 1, Ewsdk.EW_SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            break;
                        case 2:// 竖屏
                            LogD("欢动浏览器 竖屏可旋转" );
                            CyrinexWebviewWrapper.getInstance().openInGame(Url, 1, Ewsdk.EW_SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            break;
                        case 3://根据设备进行自动旋转
                            LogD("欢动浏览器 根据手机朝向旋转" );
                            CyrinexWebviewWrapper.getInstance().openInGame(Url, 1, Ewsdk.EW_SCREEN_ORIENTATION_SENSOR);
                            break;
                        // Any value other than 1 to 3 behaves like case 3 and follows the device
                        // sensor.
                        default:
                            LogD("因传入值  欢动浏览器 根据手机朝向旋转" );
                            CyrinexWebviewWrapper.getInstance().openInGame(Url, 1, Ewsdk.EW_SCREEN_ORIENTATION_SENSOR);
                            break;

                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Unlike the JSON overload, forceOrient is passed to the wrapper unchanged, so the caller must
     * supply an Ewsdk orientation constant rather than the codes 1 to 3.
     */
    public void openInGame(final String Url,final int forceOrient){

        try {
            LogD("openInGame" + Url);

            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CyrinexWebviewWrapper.getInstance().openInGame(Url, 1, forceOrient);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void openInGame(String Url) {


        LogD ("openInGame" + Url);

        try {

            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    // The Url-only wrapper overload is used here, so no orientation is chosen by
                    // this class.
                    CyrinexWebviewWrapper.getInstance().openInGame(Url);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void openFloatWebview(String Url){

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                CyrinexWebviewWrapper.getInstance().openFloatWebview(Url);
            }
        });

    }


    public void setWebviewFrame(org.json.JSONObject jsonParams){

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // The JSON object is forwarded without being read, so its key layout is set
                // entirely by the wrapper.
                CyrinexWebviewWrapper.getInstance().setWebviewFrame(jsonParams);

            }
        });
    }

    public void setWebviewFrame(final String x,final String y,final String w,final String h){

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // The frame values stay strings here; any numeric parsing happens inside the
                // wrapper.
                CyrinexWebviewWrapper.getInstance().setWebviewFrame(x,y,w,h);

            }
        });

    }


    /**
     关闭浮动页面
     */
    public void closeFloatWebview(){
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                CyrinexWebviewWrapper.getInstance().closeFloatWebview();

            }
        });
    }


    /**
     设置拖动时滚动距离
     */
    public void setScrollConfig(int minscrollLength){

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // The value is captured and forwarded on the main thread without range checks.
                CyrinexWebviewWrapper.getInstance().setScrollConfig(minscrollLength);

            }
        });

    }


    /**
     * Helper function:
     * Check whether a method is existed.
     *
     * @param functionName
     * @return exist or not
     */
    public boolean isFunctionSupported(String functionName) {
        LogD("isFunctionSupported(" + functionName + ") invoked!");
        boolean bSupported = false;
        // getMethods lists only public methods, inherited ones included, so names such as
        // "toString" return true and the protected LogD returns false. Overloads share one name,
        // so "openInGame" matches whatever arguments the caller plans to pass.
        Method[] methods = SocialCyrinexWebview.class.getMethods();
        for (Method method : methods) {
            if (method.getName().equals(functionName)) {
                bSupported = true;
                break;
            }
        }
        return bSupported;
    }

    @Override
    public void signIn() {

    }

    @Override
    public void signOut() {

    }

    @Override
    public void showLeaderboard(String leaderboardId) {

    }

    @Override
    public void unlockAchievement(Hashtable<String, String> params) {

    }

    @Override
    public void showAchievements() {

    }

    @Override
    public void submitScore(String leaderboardId, long score) {

    }


    public void ungisterReceiver() {
        LogD("ungisterReceiver invoked");
        BroadcastReceiver receiver = CyrinexWebviewWrapper.getInstance().getReceiver();
        if (receiver != null) {
            // Android throws IllegalArgumentException when the receiver is not currently
            // registered, and nothing here catches it.
            m_ctx.unregisterReceiver(receiver);
        }

    }


    protected void LogD(String msg) {
        // A failure inside PluginHelper.LogD is reported through LogE rather than being thrown to
        // the caller.
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception ex) {
            LogE("LogD error", ex);
        }
    }


    protected void LogE(String msg, Exception e) {
        // A null exception selects the two-argument PluginHelper.LogE; otherwise the exception is
        // passed along for its stack trace.
        if (null == e) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

}
