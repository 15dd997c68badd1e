/*
 * Unity host activity that passes each lifecycle and system callback to PluginWrapper before the
 * Unity base class handles it. onCreate requests a runtime permission, initialises the plugins and
 * stores the screen size as a landscape pair. It then starts a background thread that posts a
 * device report to a server chosen by region; the report is built from manifest meta-data and
 * PritaRio device fields. The manifest meta-data key "Nation" selects that server and the
 * crash-report ids. Permission answers are kept in a private SharedPreferences file, and a
 * permission with a stored answer is not asked for again. On rotation the Unity view is resized
 * from the stored pair, and the real display size is sent to Unity.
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
import android.graphics.Point;
import android.os.Bundle;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.game.framework.PluginWrapper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pritario.HttpClient;
import pritario.StorageUtils;
import pritario.PritaRio;

public class MainActivity extends UnityPlayerActivity {
    static {
        // Runs once per process when the class is first initialised, so the PluginProtocol native
        // library is loaded before onCreate or any other method of this activity runs.
        System.loadLibrary("PluginProtocol");
    }

    private String EXCEPTION_TAG = "u3d-c#";
    private String version = "1.1.6.1";
    private String testString=null;
    private int width;
    private int height;
    /**
     * Alias of this activity; onBackPressed uses it to ask for the calling package.
     */
    private MainActivity testClass = this;
    private static String LogTag = "Unity_" + MainActivity.class.getSimpleName();
    /**
     * Sent with every permission request; onRequestPermissionsResult only stores results that
     * carry this code.
     */
    private final int PermissionRequestCode = 100;
    private static String TAG="#####";
    /**
     * Name of the private SharedPreferences file whose keys are permission names; the presence of
     * a key means that permission was already answered.
     */
    private static final String PermissionStateStoreFileName = "PermissionStateStore";
    /**
     * Set in onCreate and never cleared in this class, so getInstance returns null before the
     * first onCreate and otherwise the most recently created activity.
     */
    private static MainActivity instance;

    public MainActivity(){
    }

    public static MainActivity getInstance() {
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

    /**
     * Reads an integer meta-data value as text, e.g. a Channel_ID of 1001 gives "1001". A missing
     * key gives "0" because Bundle.getInt defaults to 0, and a failed package lookup gives "".
     */
    public String GetMetaData_IntToString(String name) {
        String value = "";
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            value = String.valueOf(appInfo.metaData.getInt(name));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    //测试打印设备内存存储空间大小
    void LogDeviceMemorySize() {
        boolean isExistSdCard = false;
        List<StorageUtils.Volume> storageVolumes = StorageUtils.getVolume(this);
        Log.i(LogTag, "\u951f\u501f\u5907\u951f\u82a5\u50a8\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7:" + storageVolumes.size());
        for (int i = 0; i < storageVolumes.size(); i++) {
            String path = storageVolumes.get(i).getPath();
            StatFs fs = new StatFs(path);
            long blockSize = fs.getBlockSizeLong();
            long blockCount = fs.getBlockCountLong();
            long availableCount = fs.getAvailableBlocksLong();
            // Bytes are block size times block count, turned into MiB by two divisions by 1024 in
            // long arithmetic; e.g. 4096-byte blocks × 262144 blocks = 1073741824 bytes = 1024
            // MiB.
            long totalMemory = blockSize * blockCount / 1024 / 1024;
            long availableMemory = blockSize * availableCount / 1024 / 1024;
            Log.i(LogTag, i + "path:" + path + "----removable:"
                    + storageVolumes.get(i).isRemovable() + "---state:"
                    + storageVolumes.get(i).getState() + "---totalMemory:"
                    + totalMemory + "---availableMemory:" + availableMemory);
            // A volume whose path contains "sdcard" sets the flag, and so does every volume on a
            // device reporting more than one, whatever the paths.
            if (path.contains("sdcard") || storageVolumes.size() > 1) {
                isExistSdCard = true;
            }
        }
        if (isExistSdCard) {
            Log.i(LogTag, "\u951f\u501f\u5907\u951f\u65a4\u62f7SD\u951f\u65a4\u62f7");
        } else {
            Log.i(LogTag, "\u951f\u501f\u5907\u6ca1\u951f\u65a4\u62f7SD\u951f\u65a4\u62f7");
        }
    }

    //主动触发空指针异常，用于测试崩溃上报
    public void TestBugRpt(){
        testString.length();
    }

    /**
     * Maps Nation "taiwan" and "oversea" to their own crash-report ids and any other value to the
     * default id; the meta-data is read again for each comparison.
     */
    public String GetBuglyAppId(){
        if(GetMetaData("Nation").equals("taiwan"))
        {   //台湾
            return "YOUR_BUGLY_APP_ID_TW";
        }
        else if(GetMetaData("Nation").equals("oversea"))
        {   //海外
            return "YOUR_BUGLY_APP_ID_OVERSEA";
        }
        else
        {
            return "YOUR_BUGLY_APP_ID";
        }
    }

    /**
     * Every branch returns the same id, so the result does not depend on Nation.
     */
    public String GetBugRptAppId(){
        if(GetMetaData("Nation").equals("taiwan"))
        {   //台湾
            return "YOUR_BUGRPT_APP_ID";
        }
        else if(GetMetaData("Nation").equals("oversea"))
        {   //海外
            return "YOUR_BUGRPT_APP_ID";
        }
        else
        {
            return "YOUR_BUGRPT_APP_ID";
        }
    }

    /**
     * Picks the device-report server with the same three-way Nation split as GetBuglyAppId; the
     * default server differs from the other two in scheme and port.
     */
    public String GetNewdeviceServer(){
        if(GetMetaData("Nation").equals("taiwan"))
        {   //台湾
            return "https://device-tw.example/";
        }
        else if(GetMetaData("Nation").equals("oversea"))
        {   //海外
            return "https://device-intl.example/";
        }
        else
        {
            return "http://device-main.example:8005/";
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Unity base activity creates mUnityPlayer here, which onConfigurationChanged later
        // resizes, so this call must stay first.
        super.onCreate(savedInstanceState);
        // Set before plugin initialisation, so getInstance already returns this activity while
        // PluginWrapper.init and the native plugin load run.
        instance = this;

        //请求动态权限
        GCloudSDKRequestDynamicPermissions();

        //初始化插件
        PluginWrapper.init(this);
        GameActivity.nativeLoadPlugins();
        //获取分辨率信息
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Kept as the landscape size (longer side as width) whatever orientation the activity
        // starts in. onConfigurationChanged swaps the pair for portrait.
        width = Math.max(dm.widthPixels, dm.heightPixels);
        // e.g. a portrait start at 1080×2340 pixels stores width 2340 and height 1080.
        height = Math.min(dm.widthPixels, dm.heightPixels);

        // The runnable reads the meta-data and PritaRio values itself, so it needs nothing from
        // onCreate beyond this activity.
        Runnable newdeviceRunnable= new Runnable(){
            public void run() {
                Log.i(LogTag, "\u951f\u8857\u4f19\u62f7\u54c1\u951f\u65a4\u62f7:" + PritaRio.getDeviceBrand());
                Log.i(LogTag, "\u951f\u8857\u4f19\u62f7\u951f\u9175\u7334\u62f7:" + PritaRio.getSystemModel());
                Log.i(LogTag, "\u951f\u65a4\u62f7\u524d\u951f\u8857\u4f19\u62f7\u7cfb\u7edf\u951f\u82a5\u672c\u951f\u65a4\u62f7" + PritaRio.getSystemVersion());
                Log.i(LogTag, "\u951f\u65a4\u62f7\u524d\u951f\u8857\u4f19\u62f7\u7cfb\u7edf\u951f\u65a4\u62f7\u951f\u65a4\u62f7:" + PritaRio.getSystemLanguage());

                // Channel_ID is read as an integer, so an absent key yields "0".
                String channelid = GetMetaData_IntToString("Channel_ID");
                String Nation = GetMetaData("Nation");
                Log.i(LogTag, "\u951f\u65a4\u62f7\u524d\u951f\u65a4\u62f7\u951f\u65a4\u62f7:" + Nation);
                String serverurl = GetNewdeviceServer();
                // Only timestamp, channel_id, device_id, localversion and the phone_* keys vary;
                // every other key is a fixed string on each request.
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
                getMap.put("gid", "2");//游戏id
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
        // A new thread is started on each onCreate call, so each recreation of the activity sends
        // another report.
        new Thread(newdeviceRunnable).start();

    }

    /**
     * Asks only for MODIFY_AUDIO_SETTINGS, through RequestPermission.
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
        SharedPreferences sharedPref = MainActivity.this.getSharedPreferences(
                PermissionStateStoreFileName, Context.MODE_PRIVATE);
        for(int i=0; i<permissionInfos.size(); i++)
        {
            String permission = permissionInfos.get(i);
            int permissionState = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission);
            // Only the key's presence is tested, so a stored denial blocks further prompts just as
            // a stored grant does.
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

    //权限请求回调函数
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "requestCode = " + requestCode);
        Log.i(TAG, "onRequestPermissionsResult");
        // Results with another code are only logged. An empty result, as when the dialog is
        // dismissed, stores nothing, so that permission is asked for again on the next request.
        if(requestCode == PermissionRequestCode && grantResults != null && permissions != null) {
            SharedPreferences sharedPref = MainActivity.this.getSharedPreferences(
                    PermissionStateStoreFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            for(int i=0; i<permissions.length; i++)
            {
                Log.i(TAG, permissions[i]+" state is " + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? true : false));
                // Granted and denied answers are both stored, each under the permission name.
                editor.putBoolean(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED ? true : false);
            }
            // commit writes synchronously, so the answers are on disk before this callback
            // returns.
            editor.commit();
        }
    }

    @Override
    protected void onStart() {
        // In every lifecycle override of this class, PluginWrapper is notified before the base
        // class.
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
    protected void onPause() {
        PluginWrapper.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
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
        // Landscape uses the stored pair as is and portrait swaps it, e.g. 2340×1080 becomes
        // 1080×2340; any other orientation value leaves the layout parameters unchanged.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mUnityPlayer.getView().getLayoutParams().width = width;
            mUnityPlayer.getView().getLayoutParams().height = height;
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mUnityPlayer.getView().getLayoutParams().width = height;
            mUnityPlayer.getView().getLayoutParams().height = width;
        }
        mUnityPlayer.configurationChanged(newConfig); //将配置信息交给相关系统
        if(mUnityPlayer != null) {
            // The Unity player view is set as the content again after its layout parameters
            // changed.
            setContentView(mUnityPlayer);
        }

        //将屏幕实际尺寸与方向通知Unity
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        // Sends "x|y|orientation" to method OnConfigurationChanged of the Unity object Main; e.g.
        // a 2340×1080 landscape display sends "2340|1080|2", because ORIENTATION_LANDSCAPE is 2.
        UnityPlayer.UnitySendMessage("Main", "OnConfigurationChanged", point.x+"|"+point.y+"|"+newConfig.orientation);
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
        // getCallingPackage is null unless the activity was started for a result; here the value
        // is only logged.
        String callpkg= testClass.getCallingPackage();
        Log.i(LogTag,"onBackPressed:"+callpkg);
        // Plugins are told before super.onBackPressed, which may finish the activity.
        PluginWrapper.onBackPressed();
        super.onBackPressed();
    }
}
