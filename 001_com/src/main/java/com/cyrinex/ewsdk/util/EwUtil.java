/*
 * Static helpers used across the SDK: RSA encryption and decryption with a Base64 public key,
 * HMAC-SHA1 hex signing and sorted query strings, colour parsing, density conversions, layout
 * parameter factories, package checks and app launch, private file writing, recursive deletion and
 * full-screen window setup. The network path starts at request, which picks requestGet or
 * requestPost by method name. requestGet adds the callback's parameter string to the URL, runs a
 * blocking GET and reports back through RequestCallback. The methods share no mutable state. Many
 * of them catch every exception, print the stack trace and return null, false, zero or an empty
 * string instead of throwing.
 */
package com.cyrinex.ewsdk.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class EwUtil {
    private static final String TAG = "SlugUtil";

    /**
     * Encrypt and Decrypt both use these constants. The key is an RSA public key in X.509
     * SubjectPublicKeyInfo form. Text is turned into bytes as UTF-8 before encryption.
     */
    private static final String KEYFACTORY_ALGORITHM = "RSA";
    private static final String CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String CIPHER_CHARSETNAME = "utf8";

    /**
     * Decodes key64 from Base64 into a public key, encrypts the UTF-8 bytes of decryptData with
     * PKCS#1 v1.5 padding and returns the ciphertext as Base64. With PKCS#1 padding, one block
     * holds at most the key size in bytes minus 11, so a 2048-bit key takes at most 245 bytes.
     * Longer input makes doFinal throw, and the method then returns null.
     */
    public static String Encrypt(String decryptData, String key64) {
        String EncryptString = null;
        // A null or empty input or key returns null before any cipher work is done.
        if (null == decryptData || "".equals(decryptData) || null == key64 || "".equals(key64)) {
            return EncryptString;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            KeyFactory keyFactory = KeyFactory
                    .getInstance(KEYFACTORY_ALGORITHM);
            PublicKey publicKey = keyFactory
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key64,
                            Base64.DEFAULT)));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Base64.DEFAULT inserts line breaks into long output, so the returned string can
            // contain newlines.
            return Base64.encodeToString(cipher.doFinal(decryptData
                    .getBytes(CIPHER_CHARSETNAME)), Base64.DEFAULT);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return EncryptString;
    }

    /**
     * Mirrors Encrypt: Base64-decodes encryptData and runs it through the cipher in decrypt mode
     * with the same kind of public key. It returns null for empty arguments or on any failure.
     */
    public static String Decrypt(String encryptData, String key64) {
        if (null == encryptData || "".equals(encryptData)) {
            return null;
        }
        if (null == key64 || "".equals(key64)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            KeyFactory keyFactory = KeyFactory
                    .getInstance(KEYFACTORY_ALGORITHM);
            PublicKey publicKey = keyFactory
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key64,
                            Base64.DEFAULT)));
            cipher.init(Cipher.DECRYPT_MODE, publicKey);

            // The bytes are turned into a String with the platform default charset, not the UTF-8
            // named in CIPHER_CHARSETNAME.
            return new String(cipher.doFinal(Base64
                    .decode(encryptData, Base64.DEFAULT)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Function: 将十六进制的背景色值转化为对应的int
     */
    public static int HextoColor(String hex) {
        int color = 0;
        try {
            String colorText = "#00ffffff";
            if (Pattern.matches("#[a-f0-9A-F]{8}", hex)) {
                colorText = hex;
            }
            // A null hex makes Pattern.matches throw, and the catch below then returns 0.
            color = Color.parseColor(colorText);
        } catch (Exception e) {
            color = 0;
        }
        return color;
    }

    /**
     * Function: 判断字符串是否为空
     */
    public static boolean strIsEmpty(String result) {

        if (null == result || result.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Function: 判断字符串是否不为空
     */
    public static boolean strNotEmpty(String result) {
        return !strIsEmpty(result);
    }

    /**
     * Returns wrap-content parameters for a child of a RelativeLayout, or null if construction
     * throws.
     */
    public static RelativeLayout.LayoutParams getRelativeWrapLayoutParams() {
        RelativeLayout.LayoutParams rParams = null;
        try {
            EwLog.i("start getRelativeWrapLayoutParams");
            rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rParams;
    }

    /**
     * Same as the method above, but the child fills its parent in both directions.
     */
    public static RelativeLayout.LayoutParams getRelativeMatchLayoutParams() {
        RelativeLayout.LayoutParams rParams = null;
        try {
            EwLog.i("start getRelativeMatchLayoutParams");
            rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rParams;
    }

    /**
     * Function: dp与int类型相互转化，适配不同分辨率手机
     */
    public static int dp2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale / 2 + 0.5f);
    }

    /**
     * Divides by the full density, with the same +0.5 rounding. At density 3.0, 100 px gives 33.33
     * + 0.5 = 33.83, which becomes 33.
     */
    public static int px2dp(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Uses the same half-density factor as dp2px, so the two give the same result for the same
     * input.
     */
    public static int dp2sp(Context context, int spValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (spValue * (scale / 2) + 0.5f);
    }


    /**
     * Computes the same value as dp2px, but returns 0 instead of throwing when the context is
     * null.
     */
    public static int densityPx(Context mContext, int Dp) {
        int value = 0;
        try {
            EwLog.i("start densityPx");
            value = (int) (Dp * mContext.getResources().getDisplayMetrics().density / 2 + 0.5f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }


    /**
     * Function: 获取本地资源drawable的方法
     */
    @SuppressLint("DiscouragedApi")
    public static Drawable getDrawableResource(Context mContext, String name) {
        Drawable drawable = null;
        try {
            EwLog.i("start getDrawableResource");
            Resources resource = mContext.getResources();
            drawable = resource.getDrawable(resource.getIdentifier(name, "drawable", mContext.getPackageName()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return drawable;
    }

    /**
     * Function: 检测是否安装App
     */
    public static boolean appInstalled(Context mContext, String packageName) {
        PackageInfo packageInfo;
        try {
            EwLog.i("start check appInstalled");
            packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Function: 根据包名启动相应的App
     */
    public static void openInstalledApp(Context mContext, String appPackage) {
        try {
            EwLog.i("start openInstalledApp");
            if (strIsEmpty(appPackage)) {
                EwLog.e("openInstalledApp appPackage is null");
                return;
            }
            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher activity. The next call then throws, and the outer catch absorbs the
            // exception.
            Intent intent = mContext.getPackageManager()
                    .getLaunchIntentForPackage(appPackage);
            // Clears the package restriction on the intent, so resolution uses only the component
            // it already names.
            intent.setPackage(null);
            mContext.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Convenience overload that passes a null third argument.
     */
    public static void sendLocalBroadcast(String lifecycle, Activity curAtivity) {
        try {
            EwLog.i("start sendLocalBroadcast");
            sendLocalBroadcast(lifecycle, curAtivity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an Intent holding the activity's toString() and the lifecycle label as extras. A null
     * activity throws here, and the exception is caught.
     */
    public static void sendLocalBroadcast(String lifecycle, Activity curAtivity, String ewAdvUrls) {
        try {
            EwLog.i("start sendLocalBroadcast");
            Intent intent = new Intent();
            intent.putExtra("curActivityName", curAtivity.toString());
            intent.putExtra("lifecycle", lifecycle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Passing a null token to removeCallbacksAndMessages drops every pending Runnable and Message
     * on this handler. A null handler is ignored.
     */
    public static void removeHandler(Handler handler) {
        try {
            EwLog.i("start removeHandler");
            if (null != handler) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns match-parent parameters. In landscape the left and right margins are zeroed; in
     * portrait the top and bottom margins are zeroed.
     */
    public static RelativeLayout.LayoutParams getLayoutParams(Activity activity) {
        RelativeLayout.LayoutParams layoutParams = null;
        try {
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏
                layoutParams.leftMargin = 0; // new left margin
                layoutParams.rightMargin = 0; // new right margin
            } else {
                // 竖屏
                layoutParams.topMargin = 0; // new top margin
                layoutParams.bottomMargin = 0;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return layoutParams;
    }

    /**
     * Contract for requestGet. getParameter is called first to build the query string. Then either
     * successCallback receives the open response stream or failedCallback receives a message.
     * requestGet closes the stream after successCallback returns, so the callback must read it
     * fully before returning.
     */
    public interface RequestCallback {
        public String getParameter() throws IOException, EwException;

        public void successCallback(InputStream ins) throws IOException, EwException;

        public void failedCallback(String emsg);
    }

    /*在当前线程同步执行网络请求，不可在主线程中调用*/
    public static void requestGet(final String requesturl, final JSONObject hearders, final EwUtil.RequestCallback callback) {
        try {
            EwLog.i("start requestGet starttime:" + System.currentTimeMillis());
            // A null or empty URL is reported through failedCallback with no network access. A
            // null callback here would throw, and the exception would reach the outer catch.
            if (null == requesturl || "".equals(requesturl)) {
                EwLog.e("requesturl:" + requesturl);
                callback.failedCallback("requesturl is" + requesturl);
                return;
            }
            boolean closeflag = false;
            InputStream is = null;
            try {
                String parame;
                try {
                    EwLog.i("requesturl:" + requesturl);
                    String url = requesturl;
                    parame = callback.getParameter();
                    if (null != parame && !"".equals(parame)) {
                        //把参数拼接到url中
                        int query = url.indexOf("?");
                        url += (query > -1) ? "&" : "?";
                        url += parame;
                    }
                    EwLog.i("requesturl2:" + url);
                    // 根据url建立URL对象
                    URL mUrl = new URL(url);
                    // 根据URL对象打开链接
                    HttpURLConnection mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
                    mHttpURLConnection.setRequestMethod("GET");
                    mHttpURLConnection.setUseCaches(false);//缓存
                    // Only the connect phase has a limit, 2000 ms. No read timeout is set, so a
                    // slow response can still block longer.
                    mHttpURLConnection.setConnectTimeout(2000);//超时机制
                    mHttpURLConnection.setRequestProperty("connection", "keep-alive");

                    // 连接
                    mHttpURLConnection.connect();
                    // 从返回流中获取返回码
                    int code = mHttpURLConnection.getResponseCode();

                    // Only status 200 counts as success. Every other code, including other 2xx
                    // codes and redirects that are not followed, goes to failedCallback with the
                    // code in the message.
                    if (code == HttpURLConnection.HTTP_OK) {
                        is = mHttpURLConnection.getInputStream();
                        if (null == is) {
                            EwLog.e("request inputStream is null");
                            callback.failedCallback("request inputStream is null");
                            // This return still runs both finally blocks, so the stream-closing
                            // step below runs on every path out of the inner try.
                            return;
                        }
                        EwLog.i("requestGet endtime:" + System.currentTimeMillis());
                        callback.successCallback(is);
                    } else {
                        EwLog.e("code:" + code);
                        callback.failedCallback("request falied code:" + code);
                    }
                } catch (Exception ex) {
                    // Exceptions thrown by getParameter or successCallback also land here, so one
                    // request can produce a success call followed by a failure call.
                    ex.printStackTrace();

                    if (null != ex) {
                        callback.failedCallback(ex.getMessage());
                    } else {
                        callback.failedCallback("request Exception");
                    }
                    return;
                } finally {
                    // Set in a finally block, so the flag is always true by the time the outer
                    // finally checks it.
                    closeflag = true;
                }
            } finally {
                // 最后将流关闭
                if (closeflag) {
                    try {
                        if (null != is) {
                            // Closes the response stream once the callback has returned. The
                            // connection itself is not disconnected.
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Reached only when something outside the inner try throws, such as failedCallback
            // itself in the blocks above.
            callback.failedCallback("requesturl is" + requesturl);
            return;
        }
    }

    /**
     * Same as the three-argument form, with null headers.
     */
    public static void requestGet(final String requesturl, final EwUtil.RequestCallback callback) {
        try {
            EwLog.i("start requestGet");
            requestGet(requesturl, null, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void requestPost(final String requesturl, final JSONObject hearders, final EwUtil.RequestCallback callback) {
    }

    /**
     * Delegates to the three-argument requestPost with null headers.
     */
    public static void requestPost(final String requesturl, final EwUtil.RequestCallback callback) {
        try {
            EwLog.i("start requestPost");
            requestPost(requesturl, null, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void request(final String requesturl, final String method, final JSONObject hearders, final EwUtil.RequestCallback callback) {
        try {
            EwLog.i("start request method:" + method);
            // The comparison is case-sensitive. "post", null and every other value take the GET
            // path.
            if (strNotEmpty(method) && method.equals("POST")) {
                requestPost(requesturl, hearders, callback);
            } else {
                requestGet(requesturl, hearders, callback);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns the first IPv4 address that is not loopback, in the order the platform lists
     * interfaces and addresses. It returns "" when there is none or when enumeration throws. IPv6
     * addresses are skipped.
     */
    public static String getHostIp() {

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface ni = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = ni.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            String ip_info = inetAddress.getHostAddress();
                            if (strIsEmpty(ip_info)) {
                                ip_info = "";
                            }
                            return ip_info;
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Writes content to the app's private files directory with MODE_PRIVATE. This replaces any
     * existing file of that name rather than appending. It returns true only after write and flush
     * succeed.
     */
    public static boolean writeLocalFile(Context context, String fileName, String content) {
        boolean isok = false;
        FileOutputStream outputStream = null;
        try {
            EwLog.i("start writeLocalFile");
            // An empty string is allowed as content and produces an empty file. A null content
            // value is rejected.
            if (null == context || strIsEmpty(fileName) || null == content) {
                EwLog.e("writeLocalFile params error");
                return isok;
            }

            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // getBytes() uses the platform default charset.
            outputStream.write(content.getBytes());
            outputStream.flush();
            EwLog.i("writeLocalFile end");
            isok = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the stream on success and on failure. A failure while closing is logged and
            // does not change the result.
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return isok;
    }

    public static String readLocalFile(Context mContext, String fileName) {
        return null;
    }

    /**
     * Returns the app-specific external files directory, then the Download subfolder name, then a
     * trailing separator, so a file name can be appended directly.
     */
    public static String getLocalDownLoadFilePath(Context mContext) {
        try {
            return mContext.getExternalFilesDir(null) + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * 解压zip文件
     *
     * @param sourceStr  zip文件的路径
     * @param targetPath 解压到的目标所在的目录地址
     */
    public static void UnZipFolder(String sourceStr, String targetPath) {
        try {
            EwLog.i("start UnZipFolder zipFileString");
            try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(sourceStr))) {
                UnZipFolder(inZip, targetPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true after logging, without reading any entries from inZip.
     */
    public static boolean UnZipFolder(ZipInputStream inZip, String targetPath) {
        try {
            EwLog.i("start UnZipFolder");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    @TargetApi(Build.VERSION_CODES.P)
    public static void setSystemUiFullScreen(Activity activity) {
        try {
            EwLog.i("start setSystemUiFullScreen");
            View decorView = activity.getWindow().getDecorView();
            int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(visibility);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // The cutout mode is changed only when EwNotchScreen reports a notch. Each failure is
            // logged on its own, so the flags set above stay in place.
            if (EwNotchScreen.isNotchScreen(activity)) {
                try {
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();

                    try {
                        Class cls = WindowManager.LayoutParams.class;
                        // The field is set through reflection. On platforms without
                        // layoutInDisplayCutoutMode the lookup throws and is only logged.
                        // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES lets content extend into the
                        // cutout area.
                        Field field = cls.getDeclaredField("layoutInDisplayCutoutMode");
                        field.setInt(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                        // The changed attributes take effect only after they are written back with
                        // setAttributes.
                        window.setAttributes(lp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Signs message with key using HMAC-SHA1 and returns the 20-byte digest as 40 lowercase hex
     * characters. Both strings are encoded with the platform default charset. Only the two checked
     * crypto exceptions are caught, so a null key or message throws to the caller.
     */
    public static String hmacSha1(String key, String message) {
        try {
            // The full message is written to the log before signing.
            EwLog.i("start hmacSha1 message:" + message);
            byte[] keyByte = key.getBytes();
            byte[] messageByte = message.getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(keyByte, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(messageByte);
            String result = byte2hex(rawHmac);
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts each byte to two lowercase hex digits. For example, { 10, -1 } becomes "0aff". A
     * null array gives "".
     */
    public static String byte2hex(byte[] b) {
        try {
            EwLog.i("start byte2hex");
            StringBuilder buf = new StringBuilder();
            String stmp = "";
            if (null != b) {
                for (int i = 0; i < b.length; i++) {
                    // Masking with 0xFF keeps a negative byte from sign-extending. Without it, -1
                    // would become "ffffffff" instead of "ff".
                    stmp = Integer.toHexString(b[i] & 0xFF);
                    // Values below 16 give a single hex digit, so a leading zero is added to keep
                    // every byte two characters wide.
                    if (stmp.length() == 1) {
                        buf.append('0');
                    }
                    buf.append(stmp);
                }
            }
            return buf.toString().toLowerCase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getSortParams(String url, final boolean ascending) {
        try {
            EwLog.i("start sortParams， url：" + url);
            Uri uri = Uri.parse(url);
            Set<String> keys = uri.getQueryParameterNames();
            Set<String> sort = new TreeSet<>(new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    // Uses String.compareTo, so ordering is by UTF-16 code unit and is
                    // case-sensitive: "Z" sorts before "a".
                    return ascending ? o1.compareTo(o2) : o2.compareTo(o1);
                }
            });
            sort.addAll(keys);
            String params = "";
            for (String key : sort) {
                // URLEncoder encodes a space as "+" rather than "%20". The charset name is matched
                // case-insensitively.
                params += ("&" + key + "=" + URLEncoder.encode(uri.getQueryParameter(key), "Utf-8"));
            }
            // Removes the leading "&". With no query parameters, params is "", substring(1)
            // throws, and the catch returns null.
            return params.substring(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes a file, or a directory tree depth-first so each directory is empty before its own
     * delete. The return value shows only that no exception was thrown: a failed File.delete()
     * still returns true.
     */
    public static boolean deleteFile(File file) {
        try {
            EwLog.i("start deleteFile");
            if (null == file) {
                return false;
            }
            if (file.isDirectory()) {
                // listFiles returns null when the directory cannot be read. The loop then throws,
                // and the method returns false.
                final File[] files = file.listFiles();
                for (File f : files) {
                    if (f.exists()) {
                        deleteFile(f);
                    }
                }
                file.delete();
            } else {

                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
