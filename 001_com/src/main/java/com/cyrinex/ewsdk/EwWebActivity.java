/*
 * Hosts a full-screen WebView page opened by an intent that carries the URL, SDK config, debug
 * flag and orientation extras. onCreate initialises the SDK, then builds the layout: the web view,
 * a loading overlay, and a toolbar with back, close and orientation-lock buttons. Most lifecycle
 * callbacks are wrapped in try/catch, log, refresh newVersion and delegate to private helpers that
 * forward to the web view or chrome client. A sensor listener tracks the nearest quarter-turn in
 * m_orientation, which the lock button turns into a fixed requested orientation. The activity
 * registers with Ewsdk as an EwWebviewCallback in onCreateMethod and unregisters in onDestroy,
 * where it broadcasts its closure and tears down the web view.
 */
package com.cyrinex.ewsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyrinex.ewsdk.config.Ewconfig;
import com.cyrinex.ewsdk.stable.webview.EwBackButton;
import com.cyrinex.ewsdk.stable.webview.EwJsUtil;
import com.cyrinex.ewsdk.stable.webview.EwLoadingView;
import com.cyrinex.ewsdk.stable.webview.EwSafeWebview;
import com.cyrinex.ewsdk.stable.webview.EwWebChromeClient;
import com.cyrinex.ewsdk.stable.webview.EwWebViewClient;
import com.cyrinex.ewsdk.util.EwLog;
import com.cyrinex.ewsdk.util.EwReport;
import com.cyrinex.ewsdk.util.EwUIUtil;
import com.cyrinex.ewsdk.util.EwUtil;

import java.lang.reflect.Method;
import java.util.List;

public class EwWebActivity extends Activity implements EwWebviewCallback {
    private final static String TAG = "EwWebActivity";
    /**
     * Process-wide flag. Each lifecycle callback reassigns it from isNewVersion, which returns it
     * as it stands, so it keeps whatever value other code last assigned.
     */
    public static boolean newVersion = true;
    private EwSafeWebview m_safeWebview = null;
    private EwWebChromeClient m_chromeClient;
    private EwWebViewClient m_webveiwClient;
    private String m_homeUrl;
    private FrameLayout m_container;
    private LinearLayout m_rootLayout;
    /**
     * Read once in onCreate after EwUIUtil.initNotchScreen; it gates the layout copy in
     * onConfigurationChangedMethod.
     */
    private boolean m_notchScreen; //是否刘海屏

    private EwProfileFragment m_profileFragment;

    private ImageView m_backBtn;
    private ImageView m_closeBtn;
    private ImageView m_lockOrientBtn;

    /**
     * Static, so the lock state survives activity recreation and is shared by every instance in
     * the process; only the lock button toggles it.
     */
    private static boolean s_islocked = false;
    /**
     * Last snapped device rotation in degrees (0, 90, 180 or 270). The sensor listener writes it
     * and the lock button reads it; it stays 90 until a reading lands in a band.
     */
    private int m_orientation = 90;

    private OrientationEventListener m_orientationListener = null;

    /**
     * Snaps raw sensor angles to a quarter-turn only within 10 degrees of it; readings between
     * bands leave m_orientation unchanged. For example, 95 gives 90 and 120 keeps the previous
     * value. The listener is disabled in onDestroy.
     */
    private void initOrientation(int forceOrient) {
        m_orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Wraps around zero, so 355 and 5 both count as upright.
                if (orientation > 350 || orientation < 10) {
                    m_orientation = 0;
                    return;
                }
                if (orientation > 80 && orientation < 100) {
                    m_orientation = 90;
                    return;
                }

                if (orientation > 170 && orientation < 190) {
                    m_orientation = 180;
                    return;
                }

                if (orientation > 260 && orientation < 280) {
                    m_orientation = 270;
                    return;
                }
            }
        };
        m_orientationListener.enable();
    }

    private boolean initedConfig = false;

    /**
     * Adds a new profile fragment into the web view group container and commits it; onStop and
     * onDestroy forward to the stored reference.
     */
    private void addProfileFragment() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        FragmentManager fragmgr = getFragmentManager();
        FragmentTransaction beginTransaction = fragmgr.beginTransaction();
        m_profileFragment = new EwProfileFragment();
        beginTransaction.add(EwUIUtil.getId("ewsdk_webviewGroup"), m_profileFragment);
        beginTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception while building the page falls through to the outer catch, which finishes
        // the activity.
        try {
            super.onCreate(savedInstanceState);

            // Must run before any WebView exists in this process, because
            // WebView.setDataDirectorySuffix throws once one has been created.
            handleWebviewDir(this);
            EwLog.i("onCreate fn");
            Intent i = getIntent();
            if (i == null) {
                EwLog.e("onCreate: intent is null");
                finishNow();
                return;
            }
            try {
                newVersion = isNewVersion();
            } catch (Exception ex) {
                EwLog.e(ex.getMessage());
            }
            // Passing 0, 0 suppresses the enter animation.
            overridePendingTransition(0, 0);
            // Config and debug flag come from the launching intent; the SDK is initialised with
            // this activity before the layout is built.
            Ewconfig config = (Ewconfig) i.getSerializableExtra("ewconfig");
            boolean isDebug = i.getBooleanExtra("isDebug", false);
            EwLog.setDebug(isDebug);
            Ewsdk.getInstance().init(this, config);
            // With no extra, the requested orientation defaults to sensor-driven rotation.
            this.setRequestedOrientation(i.getIntExtra("screenOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR));
            initOrientation(i.getIntExtra("orient", EmOrient.freedom));
            EwUIUtil.initNotchScreen(this);
            m_notchScreen = EwUIUtil.isNotchScreen();

            // Sets the content view and creates the web view. For a missing or file: URL it
            // finishes without setting a layout, so the lookup below yields null and the following
            // calls throw into the outer catch.
            onCreateMethod(i, getApplicationContext(), savedInstanceState);
            uiChangeListener();
            setFullscreen();

            // 获取safe webview
            m_safeWebview = (EwSafeWebview) findViewById(EwUIUtil.getId("ewsdk_webview"));

            // The web view fetched just above is the one onCreateMethod added under the same id.
            // These settings enable DOM storage, the app cache in the app's cache directory, file
            // access and JavaScript.
            m_safeWebview.getSettings().setDomStorageEnabled(true);
            String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
            m_safeWebview.getSettings().setAppCachePath(appCachePath);
            m_safeWebview.getSettings().setAllowFileAccess(true);
            m_safeWebview.getSettings().setAppCacheEnabled(true);
            m_safeWebview.getSettings().setJavaScriptEnabled(true);

            // Exposes an EwJsUtil bound to this activity to page scripts under the global name
            // EwJsUtil.
            m_safeWebview.addJavascriptInterface(new EwJsUtil(this), "EwJsUtil");

            RelativeLayout toolbar = (RelativeLayout) findViewById(EwUIUtil.getId("ewsdk_tool_bar"));
            // EwBackButton.attach runs on the toolbar before its buttons are looked up and wired.
            EwBackButton.attach(toolbar);
            m_backBtn = (ImageView) toolbar.findViewById(EwUIUtil.getId("ewsdk_btn_back"));
            m_backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Visibility is rechecked after stepping back; onPageFinished applies the same
                    // rule after each load.
                    m_safeWebview.goBack();

                    m_backBtn.setVisibility(m_safeWebview.canGoBack() ? View.VISIBLE : View.GONE);
                }
            });
            m_closeBtn = (ImageView) toolbar.findViewById(EwUIUtil.getId("ewsdk_btn_close"));
            m_closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishNow();
                }
            });
            m_lockOrientBtn = (ImageView) toolbar.findViewById(EwUIUtil.getId("ewsdk_btn_lock"));
            m_lockOrientBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the shared lock flag. Locking swaps the icon and pins the
                    // requested orientation to the last snapped sensor angle; unlocking returns to
                    // sensor rotation.
                    s_islocked = !s_islocked;
                    if (s_islocked) {
                        m_lockOrientBtn.setImageDrawable(getDrawable(EwUIUtil.getDrawable("ewsdk_btn_lock")));
                        // Sensor angles map as 0 to portrait, 90 to reverse landscape, 180 to
                        // reverse portrait and 270 to landscape. For example, with m_orientation
                        // 270 the screen locks to LANDSCAPE.
                        switch (m_orientation) {
                            case 0:
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                break;
                            case 90:
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                break;
                            case 180:
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                break;
                            case 270:
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                break;
                        }
                    } else {
                        m_lockOrientBtn.setImageDrawable(getDrawable(EwUIUtil.getDrawable("ewsdk_btn_unlock")));
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            });
            // The lock button starts hidden.
            m_lockOrientBtn.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
            finishNow();
        }
    }

    /* 横竖屏切换保存webview */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            EwLog.i("onSaveInstanceState fn");
            // State is saved only when a bundle is supplied. The URL stored by
            // onSaveInstanceStateMethod lets onCreateMethod reopen the same page after recreation.
            if (outState != null) {
                super.onSaveInstanceState(outState);
                try {
                    newVersion = isNewVersion();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                onSaveInstanceStateMethod(outState);
                return;
            }
            EwLog.e("onSaveInstanceState error savedInstanceState is null");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            EwLog.i("onActivityResult fn");
            try {
                newVersion = isNewVersion();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Results go to the chrome client, if one was created.
            onActivityResultMethod(requestCode, resultCode, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            super.onCreateContextMenu(menu, v, menuInfo);
            EwLog.i("onCreateContextMenu fn");
            try {
                newVersion = isNewVersion();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            onCreateContextMenuMethod(menu, v, menuInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            EwLog.i("onRequestPermissionsResult fn");
            try {
                newVersion = isNewVersion();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            onRequestPermissionsResultMethod(requestCode, permissions, grantResults);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* webview横竖屏切换 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Checks the orientation of the screen
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (null != m_safeWebview && !this.isFinishing()) {
                    m_safeWebview.reload();
                }
            }
            super.onConfigurationChanged(newConfig);
            EwLog.i("onConfigurationChanged");
            try {
                newVersion = isNewVersion();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // On notch screens, the web view then takes the root layout's params.
            onConfigurationChangedMethod(newConfig);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            EwLog.i("onBackPressed fn");
            // Hardware back walks web history first and closes the activity only when no history
            // is left.
            if (m_safeWebview.canGoBack()) {
                m_safeWebview.goBack();
            } else {
                finishNow();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Every finish turns off the exit animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Closes through Activity.finish directly, logs via finishMethod and suppresses the
     * transition; exceptions are swallowed. The close button, back at the start of history, and
     * onCreate failures all end here.
     */
    public void finishNow() {
        try {
            super.finish();
            EwLog.i("finish fn");
            finishMethod();
            overridePendingTransition(0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            EwLog.i("onStop fn");
            // The event is announced by a local broadcast named after it, before the helper and
            // the fragment run.
            EwUtil.sendLocalBroadcast("onStop", this);
            onStopMethod();
            // The profile fragment, if present, is stopped explicitly.
            if (null != m_profileFragment) {
                m_profileFragment.onStop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();
            EwLog.i("onRestart fn");
            EwUtil.sendLocalBroadcast("onRestart", this);
            onRestartMethod();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Teardown order is: broadcast the close system-wide and locally, destroy the
            // fragment, unregister from Ewsdk, destroy the web view, drop references, disable the
            // sensor listener, then tear down the loading view. A throw at any step skips the
            // rest, for example when onCreate ended before the web view existed.
            super.onDestroy();
            sendBroadcastOnClose();
            overridePendingTransition(0, 0);

            EwLog.i("onDestroy fn");
            EwUtil.sendLocalBroadcast("onDestroy", this);
            if (null != m_profileFragment && m_profileFragment.isAdded()) {
                m_profileFragment.onDestroy();
            }
            Ewsdk.getInstance().rmvWebviewListener(this);
            // Must run before m_safeWebview is nulled, since destroyWebview dereferences it.
            destroyWebview();
            m_backBtn = null;
            m_lockOrientBtn = null;
            m_closeBtn = null;
            m_profileFragment = null;
            m_safeWebview = null;
            m_chromeClient = null;
            m_webveiwClient = null;
            m_orientationListener.disable();
            onDestroyMethod();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clients are detached first so no callbacks reach this activity during teardown. The view is
     * removed from its parent before being destroyed, so a destroyed view never stays in the
     * layout.
     */
    private void destroyWebview() {
        m_safeWebview.setWebChromeClient(null);
        m_safeWebview.setWebViewClient(null);
        ViewParent parent = m_safeWebview.getParent();
        if (null != parent) {
            ((ViewGroup) parent).removeView(m_safeWebview);
        }
        m_safeWebview.removeAllViews();
        m_safeWebview.destroy();
    }

    /**
     * Marks initedConfig and returns the static newVersion unchanged, so callers that reassign
     * newVersion from it leave its value as it was.
     */
    private boolean isNewVersion() {
        try {
            EwLog.i("isNewVersion fn");
            if (!initedConfig) {
                initedConfig = true;
            }
            EwLog.i("isNewVersion:" + newVersion);
            return newVersion;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return newVersion;
    }

    private void onCreateMethod(Intent intent, Context ctx, Bundle savedInstanceState) {
        try {
            m_homeUrl = intent.getStringExtra("url");
            if (m_homeUrl == null && null != savedInstanceState) {
                m_homeUrl = savedInstanceState.getString("url");
            }

            if (m_homeUrl == null || "".equals(m_homeUrl)) {
                EwLog.e("homePage is null");
                EwReport.reportInNewThread("homePage is null");
                finish();
                return;
            }

            if (m_homeUrl.trim().toLowerCase().startsWith("file:")) {
                EwLog.e("不支持file协议，url:" + m_homeUrl);
                EwReport.reportInNewThread("不支持file协议 url:" + m_homeUrl);
                finish();
                return;
            }

            Uri homeUrl = Uri.parse(m_homeUrl);

            boolean openIngame = intent.getBooleanExtra("openIngame", false);
            String className = intent.getStringExtra("className");
            initJumpClass(className);

            EwLog.i("homePage:" + m_homeUrl);
            try {
                String webviewBackground = intent.getStringExtra("webviewBackground");
                EwLog.i("webviewBackground:" + webviewBackground);

                // The inner catch logs layout or web view failures without finishing. Only errors
                // outside it reach the outer catch, which reports the URL and closes.
                setContentView(EwUIUtil.getLayout("ewsdk_safewebview"));
                m_rootLayout = (LinearLayout) findViewById(EwUIUtil.getId("ewsdk_rootlayout"));
                RelativeLayout rl = (RelativeLayout) findViewById(EwUIUtil.getId("ewsdk_webviewGroup"));

                // 使用webview
                {
                    // Created in code and given the ewsdk_webview id, so onCreate can find it
                    // after this method returns.
                    m_safeWebview = new EwSafeWebview(this);
                    m_safeWebview.setId(EwUIUtil.getId("ewsdk_webview"));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    rl.addView(m_safeWebview, layoutParams);
                    // Added after the web view, so the loading overlay sits above it in the
                    // RelativeLayout. EwLoadingView.destroy in onDestroyMethod tears it down.
                    new EwLoadingView(this).addViewToGroup(rl);
                    EwLoadingView.start();
                    // Keeps the screen on while the page is shown.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // The chrome client gets the root layout and the notch height; it also
                    // receives activity results through onActivityResultMethod.
                    m_chromeClient = new EwWebChromeClient(this, m_rootLayout, EwUIUtil.getNotchHeight(), ctx);
                    m_safeWebview.setWebChromeClient(m_chromeClient);
                    m_webveiwClient = new EwWebViewClient(this);
                    // Registers this activity for EwWebviewCallback events; onDestroy removes it.
                    Ewsdk.getInstance().addWebviewListener(this);
                    m_safeWebview.setWebViewClient(m_webveiwClient);
                    // Clients and listener are set before loading, so events from the first page
                    // reach them.
                    m_safeWebview.loadUrl(m_homeUrl);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            EwReport.reportInNewThread("acvitivy onCreate error ,message: " + ex.getMessage() + ";url: " + m_homeUrl);
            finishNow();
        }
    }

    private void initJumpClass(String className) {
    }

    /**
     * Stores the home URL under the key "url", which onCreateMethod reads back after recreation.
     */
    public void onSaveInstanceStateMethod(Bundle outState) {
        if (outState != null) {
            try {
                EwLog.d("onSaveInstanceStateMethod start");
                outState.putString("url", m_homeUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null token makes removeCallbacksAndMessages drop every pending callback and message of the
     * handler; a null handler is ignored.
     */
    private void removeHandler(Handler handler) {
        if (null != handler) {
            try {
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onActivityResultMethod(int requestCode, int resultCode, Intent data) {
        try {
            if (null != m_chromeClient) {
                m_chromeClient.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates context-menu building to the web view when it exists.
     */
    private void onCreateContextMenuMethod(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            if (null != m_safeWebview) {
                m_safeWebview.onCreateContextMenu(menu, v, menuInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRequestPermissionsResultMethod(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (null != m_safeWebview) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onConfigurationChangedMethod(Configuration newConfig) {
        try {
            // Applies only on notch screens with both views present, and hands the root layout's
            // LayoutParams object to the web view.
            if (null != m_safeWebview && m_notchScreen && null != m_rootLayout) {
                m_safeWebview.setLayoutParams(m_rootLayout.getLayoutParams());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackPressedMethod() {
        try {
            Log.d(TAG, "onBackPressedMethod: start");
            if (this != null) {

                onDestroy();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishMethod() {
        try {
            EwLog.i("finishMethod");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onStopMethod() {
    }

    private void onRestartMethod() {
    }

    /**
     * Tears down the static loading view started in onCreateMethod.
     */
    private void onDestroyMethod() {
        try {
            EwLoadingView.destroy();
            if (null != m_safeWebview) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleWebviewDir(Context ctx) {
        EwLog.d("handleWebviewDir()");
        // Acts only on API 28+. When the process name differs from the package name, WebView data
        // goes to a suffixed directory. For example, package a.b running in process a.b:web gives
        // the suffix a.b:web; an empty process name falls back to the package name.
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }

        String processName = getProcessName();
        EwLog.d("handleWebviewDir() processName" + processName + " ctx processName:" + ctx.getPackageName());
        try {
            if (!TextUtils.equals(ctx.getPackageName(), processName)) {//判断不等于默认进程名称
                String suffix = TextUtils.isEmpty(processName) ? ctx.getPackageName() : processName;
                /*
                 * android 9版本以后可以对webview的目录进行隔离。
                 * 非默认进程使用webview 会抛出异常，因此要对webview的目录进行隔离。
                 */
                WebView.setDataDirectorySuffix(suffix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses Application.getProcessName on API 28+. Otherwise it tries ActivityThread by reflection,
     * then ActivityManager by pid, and returns a fixed name when both give null or empty.
     */
    private String getProcessName() {
        if (Build.VERSION.SDK_INT >= 28) return Application.getProcessName();
        String procName = getCurrProcessNameByActThd();
        if (!TextUtils.isEmpty(procName)) return procName;
        procName = getCurrProcessNameByActMgr(this);
        if (!TextUtils.isEmpty(procName)) return procName;
        return "enjoymiwebview";
    }

    /**
     * Calls the hidden ActivityThread.currentProcessName by reflection; any Throwable or a
     * non-String result gives null.
     */
    public String getCurrProcessNameByActThd() {
        String processName = null;
        try {
            Method declaredMethod = Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("currentProcessName");
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null);
            if (invoke instanceof String) {
                processName = (String) invoke;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    /*
     * 设置全屏展示
     */
    private void setFullscreen() {
        // On API 28+, content may extend into display cutouts on the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // API 30+ hides the status and navigation bars through the insets controller, and a swipe
        // reveals them only temporarily. API 19 to 29 uses the legacy immersive flags instead.
        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().setDecorFitsSystemWindows(false);
            getWindow().getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else if(Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /*
     *
     * 根据参数ctx Context 进程名称
     */
    public String getCurrProcessNameByActMgr(Context ctx) {
        // Matches this process's pid against the running app processes. It returns null for a null
        // context, a null list, no match or any Throwable.
        if (ctx == null) {
            EwLog.e("getCurrProcessNameByActMgr ctx is null.");
            return null;
        }

        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityMgr = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if (mActivityMgr != null) {
                List<ActivityManager.RunningAppProcessInfo> appList = mActivityMgr.getRunningAppProcesses();

                if (appList == null) {
                    return null;
                }

                for (ActivityManager.RunningAppProcessInfo info : appList) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        return null;

    }

    /**
     * Whenever the system bars reappear, meaning the fullscreen flag is cleared (for example
     * visibility 0), the listener hides them again in sticky immersive mode, so a swipe shows them
     * only transiently.
     */
    public void uiChangeListener() {
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    @JavascriptInterface
    public void openPhoneWeb(String targetUrl) {
        // Callable from page JavaScript. It hands the URL to whatever app handles ACTION_VIEW and
        // ignores null or empty input.
        if (TextUtils.isEmpty(targetUrl)) {
            EwLog.d("target url is null");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
        startActivity(intent);
    }

    @Override
    public void beforeUrlChange(String url) {

    }

    @Override
    public void onPageFinished(String url) {

        // The back button shows only when the web view has history to return to.
        m_backBtn.setVisibility(m_safeWebview.canGoBack() ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onSetFrame(int x, int y, int w, int h) {

    }

    @Override
    public void onTouchEvent(int action) {
        // this event code closes the page
        if (action == 30002) {
            // Other action codes are ignored; this path uses the overridden finish, not finishNow.
            finish();
        }
    }

    /**
     * Sent from onDestroy as a system-wide broadcast with a fixed action and message, so receivers
     * outside this activity learn that it closed.
     */
    private void sendBroadcastOnClose() {
        Intent intent = new Intent("ew.ACTION_SECOND_ACTIVITY_CLOSED");
        intent.putExtra("extra_message", "web activity closed");
        sendBroadcast(intent);
    }
}
