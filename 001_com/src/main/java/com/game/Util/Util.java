/*
 * Static helpers that build signed or keyed POST requests to the SDK servers and pass each result
 * back to a caller's SdkHttpListener. Each request starts from Wrapper.getChannelInfo(), adds
 * keys, and sends through one shared SdkHttpTask that its callbacks clear to null. Payment orders
 * go through a primary/standby loop: getPayOrderId, getSwitchStatus and a "status" flag in the
 * "switch" SharedPreferences file pass control to each other and retry with the request stored in
 * mInfo. getDomain, replaceDomain, getMd5 and getPluginVersion do the string and lookup work for
 * them.
 */
package com.game.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.game.framework.NativeInvoker;
import com.game.framework.PluginHelper;
import com.game.framework.PluginWrapper;
import com.game.framework.UserWrapper;
import com.game.framework.Wrapper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Util {
    private static final String TAG = "Util";
    /**
     * Last request passed to getPayOrderId, kept so the switch callbacks can resend it; each call
     * overwrites it.
     */
    private static Hashtable<String, String> mInfo;
    /**
     * Shared by every request method; a new request replaces it, and the callbacks set it back to
     * null.
     */
    private static SdkHttpTask sSdkHttpTask = null;

    /**
     * Edits the caller's map in place: drops server_url, adds version, login and channel fields,
     * then posts it to the native login server IP.
     */
    public static void getAccessToken(Context curContext, Hashtable<String, String> map, final SdkHttpListener curListener) {
        try {
            Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
            String nativeLoginServerIP = UserWrapper.getNativeLoginServerIP();
            if (map.containsKey("server_url")) {
                map.remove("server_url");
            }
            map.put("framework_version", NativeInvoker.getFrameworkVersion());
            if (map.containsKey("plugin_id")) {
                map.put("plugin_version", getPluginVersion(map.get("plugin_id")));
            } else {
                map.put("plugin_version", "2.2.5");
            }
            // Copies all native login info except server_url and server_id into one JSON string;
            // server_id is sent as its own field.
            Hashtable<String, String> nativeLoginInfo = UserWrapper.getNativeLoginInfo();
            JSONObject jsonObject = new JSONObject();
            for (String key : nativeLoginInfo.keySet()) {
                if (!key.equals("server_url") && !key.equals("server_id")) {
                    jsonObject.put(key, nativeLoginInfo.get(key));
                }
            }
            map.put("server_ext_for_login", jsonObject.toString());
            map.put("server_id", UserWrapper.getNativeLoginServerID());
            String serverExtForClient = channelInfo.get("serverExtForClient");
            if (serverExtForClient == null) {
                serverExtForClient = "";
            }
            map.put("server_ext_for_client", serverExtForClient);
            // Logged before private_key, uapi_key and uapi_secret are added, so the logged map has
            // none of those three.
            PluginHelper.logD(TAG, "send:" + map.toString());
            // Hashtable rejects null values, so a missing channel key throws NullPointerException
            // here, and the catch reports onError.
            map.put("private_key", channelInfo.get("private_key"));
            map.put("uapi_key", channelInfo.get("uApiKey"));
            map.put("uapi_secret", channelInfo.get("uApiSecret"));
            sSdkHttpTask = new SdkHttpTask(curContext);
            sSdkHttpTask.doPost(new SdkHttpListener() {
                public void onError() {
                    curListener.onError();
                    sSdkHttpTask = null;
                }

                public void onResponse(String response) {
                    curListener.onResponse(response);
                    sSdkHttpTask = null;
                }
            }, map, nativeLoginServerIP, 60000);
        } catch (Exception e) {
            PluginHelper.logE(TAG, "", e);
            curListener.onError();
        }
    }

    /**
     * Posts uapi_key and private_key to the ad-tracking query URL on a host picked in this order:
     * domainNameOfEE if set, else the scheme and host of order_url, else "".
     */
    public static void getAdTrackingClassName(final Context curContext, final SdkHttpListener curListener) {
        try {
            String domain;
            Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
            if (!channelInfo.containsKey("domainNameOfEE") || channelInfo.get("domainNameOfEE").isEmpty()) {
                PluginHelper.logD(TAG, "please go to Client to set up the enterprise edition of the domain name");
                domain = (channelInfo.containsKey("order_url") && !channelInfo.get("order_url").isEmpty()) ? getDomain(channelInfo.get("order_url")) : "";
            } else {
                domain = channelInfo.get("domainNameOfEE");
            }
            Hashtable<String, String> map = new Hashtable<>();
            map.put("uapi_key", channelInfo.get("uApiKey"));
            map.put("private_key", channelInfo.get("private_key"));

            sSdkHttpTask = new SdkHttpTask(curContext);
            sSdkHttpTask.doPost(new SdkHttpListener() {
                public void onError() {
                    curListener.onError();
                    sSdkHttpTask = null;
                }

                public void onResponse(String response) {
                    curListener.onResponse(response);
                }
            }, map, replaceDomain(Config.QUERY_AD_TRACKING_URL, domain), 60000);
        } catch (Exception e) {
            PluginHelper.logE(TAG, "", e);
            curListener.onError();
            sSdkHttpTask = null;
        }
    }

    public static String getDomain(String url) {
        String domain = "";
        try {
            Matcher matcher = Pattern.compile("([a-zA-Z]+://)([^//]+)([^#]*)").matcher(url);
            while (matcher.find()) {
                domain = matcher.group(1) + matcher.group(2);
            }
            PluginHelper.logD("getDomain", domain);
        } catch (Exception e) {
            PluginHelper.logE(TAG, "", e);
        }
        return domain;
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes, or the input unchanged if MD5
     * or UTF-8 is unavailable.
     */
    public static String getMd5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking turns a signed byte into 0..255, e.g. -1 becomes 255, written as "ff".
                int value = digest[i] & 255;
                // Pads to two digits, so a byte of 10 is written as "0a", not "a".
                if (value < 16) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(value));
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            PluginHelper.logE(TAG, "", e);
        } catch (UnsupportedEncodingException e) {
            PluginHelper.logE(TAG, "", e);
        }
        return str;
    }

    /**
     * Picks the key whose idPlugin is smallest by String.compareTo, so "10" sorts before "9"; an
     * empty vector returns "".
     */
    public static String getMinSDKForAdTracking(Vector<String> vector, Hashtable<String, Hashtable<String, String>> hashtable) {
        String result = "";
        String minId = "";
        for (int i = 0; i < vector.size(); i++) {
            String key = vector.get(i);
            String id = hashtable.get(key).get("idPlugin");
            if (i == 0 || id.compareTo(minId) < 0) {
                result = key;
                minId = id;
            }
        }
        PluginHelper.logD("idSDK:", minId);
        return result;
    }

    /**
     * Sends a signed order request to the primary order URL, or to the standby domain when the
     * stored switch is "on", and handles the switch replies.
     */
    public static void getPayOrderId(final Context curContext, Hashtable<String, String> info, final SdkHttpListener curListener) {
        mInfo = info;
        try {
            info.put("framework_version", NativeInvoker.getFrameworkVersion());
            if (info.containsKey("plugin_id")) {
                info.put("plugin_version", getPluginVersion(info.get("plugin_id")));
            } else {
                info.put("plugin_version", "2.2.5");
            }
            Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
            if (info.containsKey("uapi_secret")) {
                info.remove("uapi_secret");
            }
            PluginHelper.logD(TAG, "send:" + info.toString());
            info.put("uapi_key", channelInfo.get("uApiKey"));
            // json_data is the Base64 of the whole info map as JSON, uapi_key included, taken
            // before signing.
            String jsonData = Base64.encodeToString(new JSONObject(info).toString().getBytes(), Base64.NO_WRAP);
            int size = info.size();
            String[] keys = new String[size];
            Object[] keyArray = info.keySet().toArray();
            for (int i = 0; i < keyArray.length; i++) {
                keys[i] = keyArray[i].toString();
            }
            // Sorting the keys fixes the order of values in the signature, e.g. {b:"2", a:"1"}
            // gives "12" before private_key is appended.
            Arrays.sort(keys);
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < size; i++) {
                stringBuffer.append(info.get(keys[i]));
            }
            String signSource = stringBuffer.toString() + channelInfo.get("private_key");
            String md5 = getMd5(signSource);
            Hashtable<String, String> map = new Hashtable<>();
            map.put("token", md5);
            map.put("json_data", jsonData);
            map.put("flag", "custom");

            sSdkHttpTask = new SdkHttpTask(curContext);

            if (channelInfo.containsKey("order_url") && !channelInfo.get("order_url").isEmpty()) {
                // A non-empty order_url in the channel info overwrites the shared Config value, so
                // later calls also use it.
                Config.SERVER_URL_GET_ORDER = channelInfo.get("order_url");
            }

            String orderUrl = Config.SERVER_URL_GET_ORDER;
            // "on" means the standby domain is in use; hb_switch marks the request so the server
            // can tell.
            if (readSharedPreferences().equals("on")) {
                map.put("hb_switch", "on");
                orderUrl = replaceDomain(Config.SERVER_URL_GET_ORDER, channelInfo.get("standby_domain_name"));
            }
            PluginHelper.logD("SERVER_URL_GET_ORDER", orderUrl);

            sSdkHttpTask.doPost(new SdkHttpListener() {
                public void onError() {
                    // With the switch still "off", a failed primary request asks getSwitchStatus
                    // whether to move to the standby domain; with "on", the error goes straight to
                    // the caller.
                    if (readSharedPreferences().equals("off")) {
                        getSwitchStatus(curContext, curListener);
                    } else {
                        curListener.onError();
                    }
                    sSdkHttpTask = null;
                }

                public void onResponse(String response) {
                    // A reply of "off" while on standby stores "off" and resends mInfo, which then
                    // goes to the primary order URL.
                    if (response.equals("off") && readSharedPreferences().equals("on")) {
                        writeSharedPreferences(response);
                        getPayOrderId(curContext, mInfo, curListener);
                    } else {
                        curListener.onResponse(response);
                    }
                    sSdkHttpTask = null;
                }
            }, map, orderUrl, 60000);
        } catch (Exception e) {
            PluginHelper.logE(TAG, "", e);
            curListener.onError();
        }
    }

    /**
     * Scans all plugin entries and keeps the version of the last one whose idPlugin matches;
     * returns "" if none match. An entry without idPlugin throws, which is logged, and the version
     * found so far is returned.
     */
    public static String getPluginVersion(String pluginId) {
        String version = "";
        try {
            Hashtable<String, Hashtable<String, String>> pluginInfo = Wrapper.getPluginInfo();
            Iterator<String> it = pluginInfo.keySet().iterator();
            while (it.hasNext()) {
                Hashtable<String, String> hashtable = pluginInfo.get(it.next());
                if (hashtable.get("idPlugin").equals(pluginId)) {
                    version = hashtable.get("version");
                }
            }
        } catch (Exception e) {
            PluginHelper.logE(TAG, "", e);
        }
        return version;
    }

    /**
     * Asks the standby domain's switch URL which server to use; only the reply "on" leads to a new
     * order attempt.
     */
    public static void getSwitchStatus(final Context curContext, final SdkHttpListener curListener) {
        try {
            Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
            Hashtable<String, String> map = new Hashtable<>();
            map.put("uapi_key", channelInfo.get("uApiKey"));

            sSdkHttpTask = new SdkHttpTask(curContext);
            sSdkHttpTask.doPost(new SdkHttpListener() {
                @Override
                public void onError() {
                    curListener.onError();
                    sSdkHttpTask = null;
                }

                @Override
                public void onResponse(String status) {
                    PluginHelper.logD("onResponse", status);
                    if (status.equals("off")) {
                        // Storing "off" means the next getPayOrderId starts at the primary URL
                        // again.
                        writeSharedPreferences("off");
                        curListener.onError();
                    } else if (status.equals("on")) {
                        writeSharedPreferences("on");
                        // Resends the stored request; with "on" now stored, it goes to the standby
                        // domain.
                        getPayOrderId(curContext, mInfo, curListener);
                    } else {
                        curListener.onError();
                    }
                    sSdkHttpTask = null;
                }
            }, map, replaceDomain(Config.STANDBY_SWITCH_URL, channelInfo.get("standby_domain_name")), 60000);
        } catch (Exception e) {
            PluginHelper.logE(TAG, "", e);
            curListener.onError();
            sSdkHttpTask = null;
        }
    }

    /**
     * Takes the target URL out of the caller's map under server_url and posts the rest of the map
     * there.
     */
    public static void pluginHttp(Context curContext, Hashtable<String, String> map, final SdkHttpListener curListener) {
        try {
            String serverUrl = map.get("server_url");
            map.remove("server_url");
            sSdkHttpTask = new SdkHttpTask(curContext);
            PluginHelper.logD(TAG, "send:" + map.toString());
            sSdkHttpTask.doPost(new SdkHttpListener() {
                public void onError() {
                    curListener.onError();
                    sSdkHttpTask = null;
                }

                public void onResponse(String response) {
                    curListener.onResponse(response);
                    sSdkHttpTask = null;
                }
            }, map, serverUrl, 60000);
        } catch (Exception e) {
            PluginHelper.logE(TAG, "", e);
            curListener.onError();
        }
    }

    /**
     * Returns the stored switch value, "off" when none is stored, or "" if reading the preferences
     * throws.
     */
    public static String readSharedPreferences() {
        String status = "";
        try {
            Context context = PluginWrapper.getContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences("switch", Context.MODE_PRIVATE);
            // 作用：跟据key取value值,如果value不存在就返回默认值
            // 第一个参数就是key,第二个参数就是如果取不到值value就默认值
            status = sharedPreferences.getString("status", "off");
            PluginHelper.logD("SharedPreferences", status);
        } catch (Exception e) {
            PluginHelper.logE(TAG, "", e);
        }
        return status;
    }

    public static String replaceDomain(String url, String newDomain) {
        try {
            if (!newDomain.startsWith("http")) {
                newDomain = "https://" + newDomain;
            }
            if (newDomain.endsWith("/")) {
                newDomain = newDomain.substring(0, newDomain.length() - 1);
            }
            Matcher matcher = Pattern.compile("([a-zA-Z]+://)([^//]+)([^#]*)").matcher(url);
            // Only the last match counts; if nothing matches, url is returned unchanged, as it is
            // when newDomain is null and the call above throws.
            while (matcher.find()) {
                if (newDomain != null) {
                    url = newDomain + matcher.group(3);
                }
            }
            PluginHelper.logD("replaceDomain", url);
        } catch (Exception e) {
            PluginHelper.logE(TAG, "", e);
        }
        return url;
    }

    /**
     * Ends the process with System.exit(0) when the channel info holds a privateKey that differs
     * from the given value. The check is skipped when the channel id is "999999" or no privateKey
     * is present.
     */
    public static void setPackage(String privateKeyValue) {
        Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
        if (!Wrapper.getChannelId().equals("999999") && channelInfo.containsKey("privateKey") && !privateKeyValue.equals(channelInfo.get("privateKey"))) {
            PluginHelper.logE("check", " the params(appKey、appSecret、privateKey) are wrong ");
            System.exit(0);
        }
    }

    /**
     * Stores the given value as "status"; commit writes it synchronously, so readSharedPreferences
     * sees it right away.
     */
    public static void writeSharedPreferences(String value) {
        try {
            PluginHelper.logD("SharedPreferences", value);
            Context context = PluginWrapper.getContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences("switch", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();//获取编辑器
            edit.putString("status", value);
            edit.commit(); //提交修改
        } catch (Exception e) {
            PluginHelper.logE(TAG, "", e);
        }
    }
}
