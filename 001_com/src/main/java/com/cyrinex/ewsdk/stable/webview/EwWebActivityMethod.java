/*
 * Static lifecycle handlers that a hosting web activity forwards to, building and tearing down one
 * shared web view screen. onCreateMethod reads the home URL from the intent or from saved state,
 * and it finishes the activity for an empty or file: URL. Otherwise it inflates the layout, adds
 * the web view and a loading view, wires the chrome and view clients, and loads the URL. Later
 * handlers pass results, context menus and configuration changes to the stored objects, which
 * onDestroyMethod clears. All state is static, so a second screen created before the first is
 * destroyed overwrites these fields.
 */
package com.cyrinex.ewsdk.stable.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyrinex.ewsdk.util.EwLog;
import com.cyrinex.ewsdk.util.EwReport;
import com.cyrinex.ewsdk.util.EwUIUtil;

/**
 * webview相关功能的实现类
 *
 */
public class EwWebActivityMethod {
    private static final String TAG = "SlugWebActivityMethod";
    private static final String KEY_URL = "url";//webview activity的stringExtra，用于读取url
    private static final String KEY_INGAMEORIENT = "ingameorient"; //暂定.当前的屏幕方向

    /**
     * Set in onCreateMethod and set back to null in onDestroyMethod; the forwarding handlers do
     * nothing while they are null.
     */
    private static EwSafeWebview s_safeWebview;
    private static EwWebChromeClient s_chromeClient;
    private static EwWebViewClient s_webveiwClient;
    private static Handler s_handler;
    private static OrientationEventListener s_orientationListener;
    private static Activity s_webViewActivity;
    private static Context s_webViewContext;
    private static String s_homeUrl;
    private static boolean s_notchScreen;//屏幕是否带有刘海
    private static LinearLayout s_weblayout; //webview最外层的layout，用于处理刘海屏
    /**
     * When the host package has this name, the check that clears openIngame is skipped.
     */
    private static final String TEST_PACKAGE = "com.tencent.tga.plugin";
    private static final int TIMEOUT = 1000 * 60 * 1;//url加载超时时间：1分钟

    public static void onCreateMethod(Intent intent, Activity activity, Context context, Bundle savedInstanceState) {
        try {
            s_webViewActivity = activity;
            s_webViewContext = context;
            s_homeUrl = intent.getStringExtra(KEY_URL);
            // Saved state is read only when the intent extra is absent, and it holds the value
            // that onSaveInstanceStateMethod wrote.
            if (s_homeUrl == null && savedInstanceState != null) {
                s_homeUrl = savedInstanceState.getString(KEY_URL);
            }
            if (s_homeUrl != null && !"".equals(s_homeUrl)) {
                if (s_homeUrl.trim().toLowerCase().startsWith("file:")) {
                    EwLog.e("不支持file协议，url:" + s_homeUrl);
                    EwReport.reportInNewThread("不支持file协议 url:" + s_homeUrl);
                    activity.finish();

                } else {
                    Uri uri = Uri.parse(s_homeUrl);
                    boolean openIngame= intent.getBooleanExtra("openIngame",false);
                    String className = intent.getStringExtra("className");
                    initJumpClass(className);
                    if (TEST_PACKAGE.equalsIgnoreCase(context.getApplicationInfo().packageName)) {
                    } else {
                        // indexOf greater than 0 needs the marker after the first character, so a
                        // URL that begins with it leaves openIngame as it was.
                        if (s_homeUrl.indexOf("msdkEncodeParam") > 0){
                            //开启webview后不启动游戏
                            openIngame= false;
                        }
                    }
                    EwLog.i("homePage:" + s_homeUrl);
                    try {
                        String webviewBackground = intent.getStringExtra("webviewBackground");
                        EwLog.i("webviewBackground:" + webviewBackground);

                        // The layout must contain the two ids looked up next; if either is
                        // missing, the cast or addView fails and the outer catch reports it and
                        // finishes the activity.
                        activity.setContentView(EwUIUtil.getLayout("ewsdk_safewebview"));
                        s_weblayout = (LinearLayout) activity.findViewById(EwUIUtil.getId("ewsdk_rootlayout"));
                        RelativeLayout rl = (RelativeLayout) activity.findViewById(EwUIUtil.getId("ewsdk_webviewGroup"));
                        s_safeWebview = new EwSafeWebview(activity);
                        s_safeWebview.setId(EwUIUtil.getId("ewsdk_webview"));
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                        rl.addView(s_safeWebview,layoutParams);
                        // Added after the web view so it draws on top of it; it is started here
                        // and destroyed in onDestroyMethod.
                        new EwLoadingView(activity).addViewToGroup(rl);
                        EwLoadingView.start();
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        // The chrome client gets the root layout and the notch height, and the
                        // view client gets the application context.
                        s_chromeClient = new EwWebChromeClient(activity, s_weblayout, EwUIUtil.getNotchHeight(),context);
                        s_safeWebview.setWebChromeClient(s_chromeClient);
                        s_webveiwClient = new EwWebViewClient(activity.getApplicationContext());
                        s_safeWebview.setWebViewClient(s_webveiwClient);
                        // Loading starts only after both clients are set, so they receive the
                        // first page's events.
                        s_safeWebview.loadUrl(s_homeUrl);
                    } catch (Exception e) {
                        // Rethrown so that the outer catch reports the message together with the
                        // URL and finishes the activity.
                        throw e;
                    }
                }
            } else {
                EwLog.e("homePage is null");
                EwReport.reportInNewThread("homePage is null");
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            EwReport.reportInNewThread("acvitivy onCreate error ,message: " + e.getMessage() + ";url: " + s_homeUrl);
            activity.finish();
        }
    }

    public static void onSaveInstanceStateMethod(Bundle outState) {
        if (outState != null) {
            try {
                EwLog.d("onSaveInstanceStateMethod start");
                // Stored under the same key that onCreateMethod reads back.
                outState.putString(KEY_URL, s_homeUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void removeHandler(Handler handler) {
        if (handler != null) {
            try {
                // A null token removes every pending callback and message on the handler.
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void initJumpClass(String className){
    }

    public static void onActivityResultMethod(int requestCode, int resultCode, Intent data) {
        try {
            if (s_chromeClient != null) {
                // Results go only to the chrome client; before creation or after destroy they are
                // dropped.
                s_chromeClient.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onCreateContextMenuMethod(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            if (s_safeWebview != null) {
                s_safeWebview.onCreateContextMenu(menu, v, menuInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRequestPermissionsResultMethod(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (s_safeWebview != null) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onConfigurationChangedMethod(Configuration newConfig) {
        try {
            // Only on a screen flagged as notched does the web view take the root layout's current
            // params after a configuration change.
            if (s_notchScreen) {
                if (s_safeWebview != null && s_weblayout != null) {
                    s_safeWebview.setLayoutParams(s_weblayout.getLayoutParams());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onBackPressedMethod() {
    }

    public static void finishMethod() {
        try {
            EwLog.i("finishMethod");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStopMethod() {
    }

    public static void onRestartMethod() {
    }

    public static void onDestroyMethod() {
        try {
            // Runs even if the web view was never created.
            EwLoadingView.destroy();
            if (s_safeWebview != null) {
                try {
                    if (s_orientationListener != null && s_orientationListener.canDetectOrientation()) {
                        s_orientationListener.disable();
                    }
                    // The web view is detached from its parent before it is destroyed.
                    if (s_safeWebview.getParent() != null) {
                        ((ViewGroup) s_safeWebview.getParent()).removeView(s_safeWebview);
                    }
                    s_safeWebview.destroy();
                    s_safeWebview = null;
                    s_weblayout = null;
                    s_chromeClient = null;
                    s_webveiwClient = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared outside the web view check, so they are released even when creation failed
            // early.
            s_webViewActivity = null;
            s_webViewContext = null;
            // Pending work on this class's handler and on the back button's handler is cancelled,
            // so none of it runs after the screen is gone.
            if (s_handler != null) {
                removeHandler(s_handler);
            }
            if (EwBackButton.s_backBtnHandler != null) {
                removeHandler(EwBackButton.s_backBtnHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
