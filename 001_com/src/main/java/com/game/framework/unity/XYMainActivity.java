/*
 * Unity host activity that passes each lifecycle and system callback to PluginWrapper before the
 * Unity base class. onCreate requests a permission, initialises plugins, stores a landscape screen
 * size and posts a device report from a background thread. Region choices compare the Nation
 * meta-data with the constant first, and Channel_ID is read as a string. The class also
 * initialises crash reporting with the region's app id. It has a native-library loader that tries
 * a plugin utility class by reflection before System.loadLibrary. On rotation it resizes and
 * re-attaches the Unity view and logs the new size, but sends nothing to Unity.
 */
package com.game.framework.unity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.game.framework.PluginWrapper;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pritario.HttpClient;
import pritario.StorageUtils;
import pritario.PritaRio;

public class XYMainActivity extends UnityPlayerActivity {
    static {
        // Loads the PluginProtocol native library once per process, when the class is initialised
        // and before onCreate runs.
        System.loadLibrary("PluginProtocol");
    }

    private String EXCEPTION_TAG = "u3d-c#";
    private String version = "1.1.6.1";
    private String testString=null;
    private int width;
    private int height;
    /**
     * Alias of this activity, used only by onBackPressed.
     */
    private XYMainActivity testClass = this;
    private static String LogTag = "Unity_MainActivity";
    /**
     * Code attached to every permission request; results carrying another code are not stored.
     */
    private final int PermissionRequestCode = 100;
    private static String TAG="#####";
    /**
     * SharedPreferences file keyed by permission name; a key that is present means the permission
     * was already answered.
     */
    private static final String PermissionStateStoreFileName = "PermissionStateStore";
    /**
     * Assigned in onCreate and never reset here, so getInstance is null until the first onCreate
     * and then returns the latest activity.
     */
    private static XYMainActivity instance;

    public XYMainActivity(){
    }
    public static XYMainActivity getInstance() {
        return instance;
    }

    //获取渠道号以及区域
    public String GetMetaData(String name) {
        String value = "";
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    //测试打印设备内存存储空间大小
    void LogDeviceMemorySize() {
        boolean isExistSdCard = false;
        List<StorageUtils.Volume> storageVolumes = StorageUtils.getVolume(this);
        // Each volume's path is measured with StatFs, and the figures are only logged.
        Log.i(LogTag, "设备存储盘数量:" + storageVolumes.size());
        for (int i = 0; i < storageVolumes.size(); i++) {
            String path = storageVolumes.get(i).getPath();
            StatFs fs = new StatFs(path);
            long blockSize = fs.getBlockSizeLong();
            long blockCount = fs.getBlockCountLong();
            long availableCount = fs.getAvailableBlocksLong();
            // MiB come from bytes divided twice by 1024, e.g. 4096-byte blocks × 131072 blocks =
            // 536870912 bytes = 512 MiB.
            long totalMemory = blockSize * blockCount / 1024 / 1024;
            long availableMemory = blockSize * availableCount / 1024 / 1024;
            Log.i(LogTag, i + "path:" + path + "----removable:"
                    + storageVolumes.get(i).isRemovable() + "---state:"
                    + storageVolumes.get(i).getState() + "---totalMemory:"
                    + totalMemory + "---availableMemory:" + availableMemory);
            // The SD-card flag is set by a path containing "sdcard", or by any volume at all when
            // more than one volume is reported.
            if (path.contains("sdcard") || storageVolumes.size() > 1) {
                isExistSdCard = true;
            }
        }
        if (isExistSdCard) {
            Log.i(LogTag, "设备有SD卡");
        } else {
            Log.i(LogTag, "设备没有SD卡");
        }
    }

    //主动触发空指针异常，用于测试崩溃上报
    public void TestBugRpt(){
        testString.length();
    }

    public String GetBuglyAppId(){
        // Because the constant is on the left, a missing Nation (null) falls through to the
        // default id instead of throwing.
        if("taiwan".equals(GetMetaData("Nation")))
        {   //台湾
            return "YOUR_BUGLY_APP_ID_TW";
        }
        else if("oversea".equals(GetMetaData("Nation")))
        {   //海外
            return "YOUR_BUGLY_APP_ID_OVERSEA";
        }
        else
        {
            return "YOUR_BUGLY_APP_ID";
        }
    }

    /**
     * All three branches return the same id, whatever Nation holds.
     */
    public String GetBugRptAppId(){
        if(GetMetaData("Nation") == "taiwan")
        {   //台湾
            return "YOUR_BUGRPT_APP_ID";
        }
        else if(GetMetaData("Nation") == "oversea")
        {   //海外
            return "YOUR_BUGRPT_APP_ID";
        }
        else
        {
            return "YOUR_BUGRPT_APP_ID";
        }
    }

    public String GetNewdeviceServer(){
        // Same null-tolerant Nation split as GetBuglyAppId; only the default server uses a
        // different scheme and port.
        if("taiwan".equals(GetMetaData("Nation")))
        {   //台湾
            return "https://device-tw.example/";
        }
        else if("oversea".equals(GetMetaData("Nation")))
        {   //海外
            return "https://device-intl.example/";
        }
        else
        {
            return "http://device-cn.example:8005/";
        }
    }

    void InitBuglyCrash(){
        // Uses the application context and the Nation-dependent id from GetBuglyAppId; the false
        // argument turns off the reporter's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), XYMainActivity.this.GetBuglyAppId(), false);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Unity base activity sets up mUnityPlayer here, and onConfigurationChanged relies on
        // it later.
        super.onCreate(savedInstanceState);
        // Published before PluginWrapper.init and the native plugin load, so getInstance already
        // returns this activity during those calls.
        instance = this;
        //请求动态权限
        GCloudSDKRequestDynamicPermissions();

        //初始化插件
        PluginWrapper.init(this);
        GameActivity.nativeLoadPlugins();
        //获取分辨率信息
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Kept as the landscape size whatever the start orientation; swapped by
        // onConfigurationChanged for portrait.
        width = Math.max(dm.widthPixels, dm.heightPixels);
        // e.g. a portrait start at 720×1600 stores width 1600 and height 720.
        height = Math.min(dm.widthPixels, dm.heightPixels);

        Runnable newdeviceRunnable= new Runnable(){
            public void run() {
                Log.i(LogTag, "手机品牌:" + PritaRio.getDeviceBrand());
                Log.i(LogTag, "手机制造商:" + PritaRio.getDeviceManfacturer());
                Log.i(LogTag, "手机型号:" + PritaRio.getSystemModel());
                Log.i(LogTag, "当前手机系统版本号" + PritaRio.getSystemVersion());
                Log.i(LogTag, "当前手机系统语言:" + PritaRio.getSystemLanguage());

                // Read with getString, so a Channel_ID the manifest stores as an integer comes
                // back as null.
                String channelid = GetMetaData("Channel_ID");
                Log.i(LogTag, "当前渠道:" + channelid);
                String Nation = GetMetaData("Nation");
                Log.i(LogTag, "当前区域:" + Nation);
                String serverurl = GetNewdeviceServer();


                // Apart from timestamp, channel_id, device_id, localversion and the phone_* keys,
                // every value in this request is a fixed string.
                Map<String, Object> getMap = new HashMap<String, Object>();
                getMap.put("method", "Device.getStart");
                getMap.put("platform", "android");
                getMap.put("ltype", "1000");
                getMap.put("timestamp", PritaRio.getTimeStamp());
                getMap.put("isnewpassport", "0");
                getMap.put("player_id", "0");
                getMap.put("uuid", "0");
                if(channelid == "")
                    getMap.put("channel_id", "0");
                else
                    getMap.put("channel_id", channelid);
                getMap.put("gid", "3");//游戏id

                //获取设备ID
                getMap.put("device_id", PritaRio.deviceUniqueIdentifier());
                getMap.put("localversion", PritaRio.getAppVersionCode());
                getMap.put("version_code", "0");
                getMap.put("update_version", "0");
                getMap.put("update_version_code", "0");
                getMap.put("tdid", "0");
                getMap.put("hdid", "0");
                getMap.put("idfa", "0");
                getMap.put("afid", "0");
                getMap.put("phone_brand", PritaRio.getDeviceBrand());
                getMap.put("phone_maker", PritaRio.getDeviceManfacturer());
                getMap.put("phone_model", PritaRio.getSystemModel());
                getMap.put("phone_version", PritaRio.getSystemVersion());
                getMap.put("phone_language", PritaRio.getSystemLanguage());
                HttpClient.doPost(serverurl, getMap);
            }
        };
        // Each onCreate starts its own thread, so every recreation posts the report again.
        new Thread(newdeviceRunnable).start();
    }

    /**
     * Requests MODIFY_AUDIO_SETTINGS only, using the shared request code.
     */
    private void GCloudSDKRequestDynamicPermissions() {
        List<String> permissionInfos = new ArrayList<String>();
        permissionInfos.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        RequestPermission(this, permissionInfos, PermissionRequestCode);
    }

    // 请求权限 实际开发中请加入兼容性判断
    private void RequestPermission(Activity activity, List<String> permissionInfos, int requestCode) {
        if(activity == null || permissionInfos == null ){
            return;
        }
        List<String> isNeed = new ArrayList<String>();
        SharedPreferences sharedPref = XYMainActivity.this.getSharedPreferences(
                PermissionStateStoreFileName, Context.MODE_PRIVATE);
        for(int i=0; i<permissionInfos.size(); i++)
        {
            String permission = permissionInfos.get(i);
            int permissionState = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission);
            // Presence of the key alone suppresses the prompt, so a stored denial is never asked
            // about again.
            if (permissionState != PackageManager.PERMISSION_GRANTED && !sharedPref.contains(permission))
            {
                isNeed.add(permission);
            }
        }
        if(isNeed.size() > 0)
        {
            ActivityCompat.requestPermissions(activity, isNeed.toArray(new String[isNeed.size()]), PermissionRequestCode);
        }
    }

    /**
     * Looks up PluginUtils by class name and calls its loadLibrary(String) with the library name.
     * If the class or method is missing or the call throws, the stack trace is printed and
     * System.loadLibrary is tried instead.
     */
    public static void loadPluginByReflection(String strSoName) {
        try {
            Class pluginUtils = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method method = pluginUtils.getDeclaredMethod("loadLibrary", new Class[]{String.class});
            // The class object is passed as the receiver, which reflection ignores only for a
            // static method; otherwise invoke throws and the fallback runs.
            method.invoke(pluginUtils, new Object[]{strSoName});
        } catch (Exception e) {
            e.printStackTrace();

            try {
                System.loadLibrary(strSoName);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    //权限请求回调函数
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "requestCode = " + requestCode);
        Log.i(TAG, "onRequestPermissionsResult");
        // Other request codes are only logged. An empty result, as from a dismissed dialog,
        // records nothing, so the permission is asked for again later.
        if(requestCode == PermissionRequestCode && grantResults != null && permissions != null) {
            SharedPreferences sharedPref = XYMainActivity.this.getSharedPreferences(
                    PermissionStateStoreFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            for(int i=0; i<permissions.length; i++)
            {
                Log.i(TAG, permissions[i]+" state is " + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? true : false));
                // Both outcomes are written under the permission name; RequestPermission only
                // checks that the key exists.
                editor.putBoolean(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED ? true : false);
            }
            // commit is synchronous, so the answers are saved before the callback returns.
            editor.commit();
        }
    }

    @Override
    protected void onStart() {
        // Each lifecycle override in this class notifies PluginWrapper first, then the base class.
        PluginWrapper.onStart();
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        PluginWrapper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        PluginWrapper.onStop();
        super.onStop();
    }

    @Override
    public void onPause() {
        PluginWrapper.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        PluginWrapper.onResume();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        PluginWrapper.onRestart();
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PluginWrapper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        PluginWrapper.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PluginWrapper.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        // Landscape applies the stored pair directly, portrait swaps it, and any other orientation
        // leaves the layout size unchanged.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mUnityPlayer.getView().getLayoutParams().width = width;
            mUnityPlayer.getView().getLayoutParams().height = height;
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mUnityPlayer.getView().getLayoutParams().width = height;
            mUnityPlayer.getView().getLayoutParams().height = width;
        }
        // e.g. portrait with a stored 2340×1080 pair logs width 1080 and height 2340.
        Log.i(LogTag, "onConfigurationChanged width:" + mUnityPlayer.getView().getLayoutParams().width + " height:" + mUnityPlayer.getView().getLayoutParams().height);
        mUnityPlayer.configurationChanged(newConfig); //将配置信息交给相关系统
        if(mUnityPlayer != null) {
            // Re-attaches the Unity player view as the content after its layout parameters
            // changed.
            setContentView(mUnityPlayer);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PluginWrapper.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // getCallingPackage is null unless this activity was started for a result; here it is only
        // logged.
        String callpkg= testClass.getCallingPackage();
        Log.i(LogTag,"onBackPressed:"+callpkg);
        PluginWrapper.onBackPressed();
        super.onBackPressed();
    }
}
