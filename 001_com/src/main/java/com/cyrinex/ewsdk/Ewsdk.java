/*
 * Serves as a lazily created, shared entry point that keeps the host context and config set by
 * init, then opens pages either full-screen in EwWebActivity (URL and options passed as Intent
 * extras) or as an EwProfileFragment laid over the host activity's content. Registered
 * EwWebviewCallback listeners sit in one list, and the callWebview* methods and setFrame fan each
 * event out to every one of them. init must run before any other instance method, since the
 * config, the context and the listener list are all set there. It also offers muting of the music
 * stream and the version string.
 */
package com.cyrinex.ewsdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.text.TextUtils;

import com.cyrinex.ewsdk.config.Ewconfig;
import com.cyrinex.ewsdk.util.EwLog;
import com.cyrinex.ewsdk.util.EwUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ew 入口
 */


public class Ewsdk {
    /**
     * Shared instance, created on the first getInstance call; the constructor stays public, so
     * other instances can still be made directly.
     */
    static Ewsdk s_instance;
    private final String TAG = "Ewsdk";
    private static final String EW_SDK_VERSION = "2.0.3";
    private Context m_ctx;
    private Ewconfig m_config;

    public static Ewsdk getInstance() {
        if (s_instance == null)
            s_instance = new Ewsdk();
        return s_instance;
    }

    public Ewsdk() {
    }

    /**
     * The overlay fragment currently shown, or null; openFloatWebview and closeFloatWebview use it
     * to decide whether to add, reuse or remove the fragment.
     */
    private EwProfileFragment m_fragWebview;
    /**
     * Created in init, so every listener method throws NullPointerException if init has not run
     * yet.
     */
    private List<EwWebviewCallback> m_webviewListnerList;
    /**
     * The callback given to the openFloatWebview call that created the overlay; closeFloatWebview
     * unregisters it.
     */
    private EwWebviewCallback m_currentCb;


    public void addWebviewListener(EwWebviewCallback listener) {
        // The contains check keeps duplicates out, so adding the same listener twice still
        // delivers each event to it only once.
        if (!m_webviewListnerList.contains(listener))
            m_webviewListnerList.add(listener);
    }

    public void rmvWebviewListener(EwWebviewCallback listener) {
        if (m_webviewListnerList.contains(listener))
            m_webviewListnerList.remove(listener);
    }

    public void callWebviewOnPageFinished(String url) {
        // Events are delivered in registration order, on the caller's thread.
        for (EwWebviewCallback listener : m_webviewListnerList) {
            listener.onPageFinished(url);
        }
    }

    public void callWebviewOnSetFrame(int x, int y, int w, int h) {
        for (EwWebviewCallback listener : m_webviewListnerList) {
            listener.onSetFrame(x, y, w, h);
        }
    }

    public void callWebviewOnOverrideUrl(String url) {
        for (EwWebviewCallback listener : m_webviewListnerList) {
            listener.beforeUrlChange(url);
        }
    }

    public void callWebviewTouchEvent(int action) {
        for (EwWebviewCallback listener : m_webviewListnerList) {
            listener.onTouchEvent(action);
        }
    }

    /**
     * Calling init again keeps the listeners registered so far.
     */
    public void init(Context ctx, Ewconfig config) {
        try {
            m_ctx = ctx;
            m_config = config;
            // The null check means a second init keeps the existing list rather than replacing it.
            if (m_webviewListnerList == null)
                m_webviewListnerList = new ArrayList<EwWebviewCallback>();
            EwLog.i("init");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param url  需要打开的地址
     * @param orient 朝向参数
     */
    public void openInGame(String url, int orient) {
        try {
            // m_config comes from init; before init this line throws NullPointerException, which
            // the catch below logs, and no activity is started.
            EwLog.i("openInGame url:" + url + " home:" + m_config.getHomeUrl());
            String inUrl = url;
            // An empty or null url falls back to the configured home URL.
            if (TextUtils.isEmpty(inUrl))
                inUrl = m_config.getHomeUrl();
            if (!(inUrl.contains("http://") || inUrl.contains("https://"))) {
                if(EwLog.isDebug()){
                    inUrl = String.format("http://%s",inUrl);
                }else{
                    inUrl = String.format("https://%s", inUrl);
                }
            }
            if(EwUtil.strIsEmpty(inUrl)){
                EwLog.e("url is empty");
                return;
            }
            // EwWebActivity reads these extras by key, so the key strings must match what it looks
            // up.
            Intent intent = new Intent();
            intent.putExtra("ewconfig", getInstance().getConfig());
            intent.putExtra("isDebug", EwLog.isDebug());
            intent.putExtra("url", inUrl);
            intent.putExtra("openIngame", true);
            intent.putExtra("orient", orient);
            intent.setClass(m_ctx, EwWebActivity.class);
            EwLog.i("use webview open page " + url);
            m_ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as openInGame(url, orient), plus a screenOrientation extra, for example one of the
     * EW_SCREEN_ORIENTATION_* constants below, and no start animation.
     */
    public void openInGame(String url, int orient, final int screenOrientation) {
        try {
            EwLog.i("openInGame url:" + url + " home:" + m_config.getHomeUrl());
            String inUrl = url;
            if (TextUtils.isEmpty(inUrl))
                inUrl = m_config.getHomeUrl();
            if (!(inUrl.contains("http://") || inUrl.contains("https://"))) {
                if(EwLog.isDebug()){
                    inUrl = String.format("http://%s",inUrl);
                }else{
                    inUrl = String.format("https://%s", inUrl);
                }
            }
            if(EwUtil.strIsEmpty(inUrl)){
                EwLog.e("url is empty");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("ewconfig", getInstance().getConfig());
            intent.putExtra("isDebug", EwLog.isDebug());
            intent.putExtra("url", inUrl);
            intent.putExtra("openIngame", true);
            intent.putExtra("orient", orient);
            intent.putExtra("screenOrientation", screenOrientation);
            intent.setClass(m_ctx, EwWebActivity.class);
            EwLog.i("use webview open page " + url);
            m_ctx.startActivity(intent);
            ((Activity) m_ctx).overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置屏幕
     *
     * @param x 顶点X
     * @param y 顶点Y
     * @param w 宽度
     * @param h 高度
     */
    public void setFrame(int x, int y, int w, int h) {
        // The frame is saved into the shared config before listeners are told; this method has no
        // try block, so calling it before init throws to the caller.
        m_config.x = x;
        m_config.y = y;
        m_config.w = w;
        m_config.h = h;
        for (EwWebviewCallback listener : m_webviewListnerList) {
            listener.onSetFrame(x, y, w, h);
        }
    }

    /**
     * 打开页面
     *
     * @param url 需要打开的页面地址
     */
    public void openInGame(String url) {
        try {
            EwLog.i("openInGame url:" + url + " home:" + m_config.getHomeUrl());
            String inUrl = url;
            if (TextUtils.isEmpty(inUrl))
                inUrl = m_config.getHomeUrl();
            if (!(inUrl.contains("http://") || inUrl.contains("https://"))) {
                if(EwLog.isDebug()){
                    inUrl = String.format("http://%s",inUrl);
                }else{
                    inUrl = String.format("https://%s", inUrl);
                }
            }
            if(EwUtil.strIsEmpty(inUrl)){
                EwLog.e("url is empty");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("ewconfig", getInstance().getConfig());
            intent.putExtra("isDebug", EwLog.isDebug());
            intent.putExtra("url", inUrl);
            intent.putExtra("openIngame", true);
            // With no orientation given, the page opens with EmOrient.freedom.
            intent.putExtra("orient", EmOrient.freedom);
            intent.setClass(m_ctx, EwWebActivity.class);
            EwLog.i("use webview open page " + url);
            m_ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * webview打开一个网页 使用浮层
     *
     * @param url url
     * @param cb  回调
     */
    public void openFloatWebview(String url, EwWebviewCallback cb){
        try {
            EwLog.i("openFloatWebview url:" + url + " home:" + m_config.getHomeUrl());
            // Only one overlay exists at a time: a later call while it is shown just calls setUrl
            // on it, and its cb is neither registered nor stored.
            if (null == m_fragWebview) {
                addWebviewListener(cb);
                m_currentCb = cb;
                // m_ctx must be an Activity to reach its FragmentManager.
                Activity act = (Activity) this.m_ctx;
                FragmentManager fragmgr = act.getFragmentManager();
                FragmentTransaction ft = fragmgr.beginTransaction();
                EwProfileFragment frag = new EwProfileFragment();
                frag.url = url;
                // Adding to android.R.id.content puts the fragment over the activity's whole
                // content view.
                ft.add(android.R.id.content, frag);
                m_fragWebview = frag;
                ft.commit();
            } else {
                m_fragWebview.setUrl(url);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 关闭浮层页面
     */
    public void closeFloatWebview(){
        try {
            EwLog.i("closeFloatWebview");
            // m_currentCb is not cleared, so a repeated close removes the same callback again,
            // which does nothing once it is gone.
            if (m_currentCb != null)
                rmvWebviewListener(m_currentCb);
            // If the fragment is not attached, m_fragWebview keeps its value, so a later
            // openFloatWebview calls setUrl on it instead of adding a new fragment.
            if (m_fragWebview != null && m_fragWebview.isAdded()) {
                Activity act = (Activity) m_ctx;
                FragmentManager fm = act.getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(m_fragWebview).commit();
                m_fragWebview = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return m_ctx;
    }

    public Ewconfig getConfig() {
        return m_config;
    }

    /**
     * 设置静音
     *
     * @param isMute 是否
     */
    public void setMute(boolean isMute) {
        try {
            AudioManager am = (AudioManager) m_ctx.getSystemService(Context.AUDIO_SERVICE);
            // Mutes or unmutes STREAM_MUSIC only, and FLAG_SHOW_UI shows the system volume panel
            // while doing it.
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, isMute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVersion() {
        return EW_SDK_VERSION;
    }

    /**
     * These public static fields copy the ActivityInfo orientation values, for use as the
     * screenOrientation argument of openInGame.
     */
    public static int EW_SCREEN_ORIENTATION_SENSOR_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    public static int EW_SCREEN_ORIENTATION_SENSOR_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    public static int EW_SCREEN_ORIENTATION_SENSOR= ActivityInfo.SCREEN_ORIENTATION_SENSOR;
}
