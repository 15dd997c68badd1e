/*
 * Static helpers used across the package: hex and MD5 for bytes and strings, quiet closing of
 * streams, airplane-mode and version-name lookups, and the digit and IPv4 checks that
 * AccelNodeList.readNodeMap applies to each node line.
 */
package com.dalvolin.gamemaster;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 工具函数类
 *
 */
class Utils {

    /**
     * 以HEX方式返回字节数组
     *
     * @param bytes 待处理的字节数组
     * @return 字符串
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return "";
        // Two lowercase hex digits per byte, padded with '0' below 0x10: bytes {10, -1} give
        // "0aff".
        StringBuilder builder = new StringBuilder(bytes.length << 1);
        for (byte b : bytes) {
            int v = b & 0xFF;
            if (v < 0x10) {
                builder.append('0');
            }
            builder.append(Integer.toHexString(v));
        }
        return builder.toString();
    }

    /**
     * 安静地关闭Closeable对象，如果有异常，只打印其堆栈，不会抛出任何异常
     *
     * @param f 被关闭的文件对象
     */
    public static void closeQuietly(Closeable f) {
        if (f == null)
            return;
        try {
            f.close();
        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    /**
     * 是否处于飞行模式
     *
     * @param contentResolver ContentResolver对象
     * @return true如果飞行模式打开
     */
    private static boolean isAirplaneModeEnabled(ContentResolver contentResolver) {
        try {
            // A missing setting counts as off.
            return Settings.System.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON) != 0;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /**
     * 是否处于飞行模式
     *
     * @param context Context对象
     * @return true如果飞行模式打开
     */
    public static boolean isAirplaneModeOn(Context context) {
        return isAirplaneModeEnabled(context.getContentResolver());
    }

    public static boolean equalsNullSafe(String a, String b) {
        // Both null counts as equal; exactly one null does not.
        if (a == b)
            return true;
        return a != null && b != null && a.equals(b);
    }

    public static byte[] md5Bytes(String text) {
        // Null or empty text returns null rather than the digest of no bytes; otherwise the
        // 16-byte MD5 of the UTF-8 encoding is returned.
        if (TextUtils.isEmpty(text))
            return null;
        try {
            byte[] source = text.getBytes("UTF-8");
            return md5(source);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String getVersionName(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packageInfo;

        try {
            packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null when the package manager cannot find this app's own package.
            return null;
        }
        return packageInfo.versionName;
    }

    public static boolean isAllDigits(String s) {
        // Accepts only ASCII '0' to '9'; null or empty is false, and there is no length limit.
        if (s == null)
            return false;
        int charCount = s.length();
        if (charCount == 0)
            return false;
        for (int i = 0; i < charCount; ++i) {
            char c = s.charAt(i);
            if (c < '0' || c > '9')
                return false;
        }
        return true;
    }

    private static byte[] md5(byte[] source) {
        MessageDigest md;
        try {
            // Returns null when the platform offers no MD5 implementation.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return md.digest(source);
    }

    public static boolean isValidIpv4(String s) {
        if (s == null)
            return false;
        int len = s.length();
        if (len < 7)
            return false;
        int start = 0;
        int parts = 0;
        while (start < len) {
            // 本段结束位置（'.'所在位置或串尾），-1表示本段无效
            int end = -1;
            int v = 0;
            // Scans one segment: end is set at a '.' after at least one digit or at the end of the
            // string; an empty segment, a non-digit or a value above 255 leaves end at -1. The 255
            // check also stops v growing on long digit runs.
            for (int i = start; ; ++i) {
                if (i >= len) {
                    end = len;
                    break;
                }
                char c = s.charAt(i);
                if (c == '.') {
                    if (i != start)
                        end = i;
                    break;
                }
                if (c < '0' || c > '9')
                    break;
                v = v * 10 + (c - '0');
                if (v > 255)
                    break;
            }
            if (end < 0)
                return false;
            if (++parts < 4) {
                start = end + 1; // 跳过'.'
                continue;
            }
            return end == len;
        }
        // Reached when the string ends after fewer than four segments, e.g. "10.20.30".
        return false;
    }

}
