/*
 * Answers string facts about the device and app, each read fresh on every call: build fields,
 * locale language, time, a hashed ANDROID_ID and the version code. The two methods that need a
 * Context take it from PluginWrapper, and they fall back to a fixed string when any exception
 * occurs.
 */
package pritario;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.game.Util.Util;
import com.game.framework.PluginWrapper;

import java.util.Locale;

/**
 * Device and app facts for the device-start report.
 */
public class PritaRio {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceManfacturer() {
        return Build.MANUFACTURER;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemLanguage() {
        // Only the language part of the default locale is returned, without the country, so
        // "en_US" gives "en".
        return Locale.getDefault().getLanguage();
    }

    /** Seconds since the epoch. */
    public static String getTimeStamp() {
        // Integer division drops the milliseconds, so 12345 ms gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** MD5 hex of ANDROID_ID, "" if the id cannot be read. */
    public static String deviceUniqueIdentifier() {
        try {
            Context context = PluginWrapper.getContext();
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null id is answered with "" before hashing, so Util.getMd5 never receives null.
            if (androidId == null) return "";
            return Util.getMd5(androidId);
        } catch (Exception e) {
            return "";
        }
    }

    /** versionCode of this app, "0" if it cannot be read. */
    public static String getAppVersionCode() {
        try {
            Context context = PluginWrapper.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The int versionCode is returned as decimal text, so 42 gives "42".
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "0";
        }
    }
}
