/*
 * Detects whether the screen has a cutout and estimates its height in pixels, with a separate
 * probe for each manufacturer. Three of the five probes load a system class or property reader by
 * name through the context's class loader and call it by reflection. Any exception in them is
 * printed and read as no cutout. isNotchScreen ORs the probes, and getNotchHeight picks a branch
 * from Build.MANUFACTURER, falling back to 90 pixels. Nothing is cached, so every call repeats the
 * lookups.
 */
package com.cyrinex.ewsdk.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class EwNotchScreen {


    private final static String TAG = "SlugNotchScreen";

    private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";
    private static final String VIVO_FTFEATURE = "android.util.FtFeature";
    private static final String OPPO_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";
    private static final String HW_NOTCHSIZEUTIL = "com.huawei.android.util.HwNotchSizeUtil";

    private static final int VIVO_NOTCH = 0x00000020;

    private static final String MANUFACTURER_HUAWEI = "huawei";
    private static final String MANUFACTURER_XIAOMI = "Xiaomi";
    private static final String MANUFACTURER_OPPO = "oppo";
    private static final String MANUFACTURER_VIVO = "vivo";

    private static final String RO_MIUI_NOTCH = "ro.miui.notch";
    private static final String METHOD_HASNOTCHINSCREEN = "hasNotchInScreen";
    private static final String METHOD_GETNOTCHSIZE = "getNotchSize";
    private static final String METHOD_ISFEATURESUPPORT = "isFeatureSupport";
    private static final String METHOD_GETINT = "getInt";

    /**
     * Stops at the first probe that returns true. The class-loading probes for the other vendors
     * and the feature check are not gated by manufacturer, so they run on every device and simply
     * fail to false where the class or feature is absent.
     */
    public static boolean isNotchScreen(Context context) {
        return hasNotchAtXiaomi(context) || hasNotchAtHuawei(context) || hasNotchAtOppo(context) || hasNotchAtVivo(context) || hasNotchAtOnePlus(context);
    }

    private static boolean hasNotchAtXiaomi(Context context) {
        // The 0 start value means no notch when the manufacturer differs or the lookup throws;
        // only a property value of exactly 1 counts as a notch.
        int result = 0;
        try {
            if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)) {
                ClassLoader cl = context.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = cl.loadClass(SYSTEM_PROPERTIES);
                // The trailing 0 passed to invoke is the default returned when the property is
                // unset. For a static method, the Class object given as the receiver is ignored.
                Method get = SystemProperties.getMethod(METHOD_GETINT, String.class, int.class);
                result = (Integer) get.invoke(SystemProperties, RO_MIUI_NOTCH, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1 == result;
    }

    private static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass(HW_NOTCHSIZEUTIL);
            Method get = HwNotchSizeUtil.getMethod(METHOD_HASNOTCHINSCREEN);
            // The boxed Boolean result is unboxed here. A missing class or method throws before
            // this assignment, so ret stays false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static boolean hasNotchAtOppo(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature(OPPO_HETEROMORPHISM);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass(VIVO_FTFEATURE);
            Method get = FtFeature.getMethod(METHOD_ISFEATURESUPPORT, int.class);
            // VIVO_NOTCH is passed as the feature id to query. On devices without this class, the
            // ClassNotFoundException is caught and false is returned.
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean hasNotchAtOnePlus(Context context) {
        try {
            EwLog.i("start hasNotchAtOnePlus");
            String model = Build.MODEL;
            // Uses a substring match on the model string against three fixed codes, so any longer
            // model name containing one of them also matches.
            if (model.contains("ONEPLUS A6000") || model.contains("ONEPLUS A6010") || model.contains("GM1900")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static int getNotchHeight(Context context) {
        // Pixel fallback, returned when the matching branch finds nothing, when no branch matches,
        // or when anything throws.
        int notchHeight = 90;
        try {
            if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)) {
                int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
                // getIdentifier returns 0 when the framework has no such dimen, and then the
                // 90-pixel default is used.
                if (resourceId > 0) {
                    return context.getResources().getDimensionPixelSize(resourceId);
                }
            } else if (MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)) {
                try {
                    ClassLoader cl = context.getClassLoader();
                    Class HwNotchSizeUtil = cl.loadClass(HW_NOTCHSIZEUTIL);
                    Method get = HwNotchSizeUtil.getMethod(METHOD_GETNOTCHSIZE);
                    int[] ret = (int[]) get.invoke(HwNotchSizeUtil);
                    // Index 1 of the returned array is taken as the height. A shorter array or a
                    // non-positive value falls through to the default.
                    if (ret.length > 1 && ret[1] > 0) {
                        return ret[1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (MANUFACTURER_OPPO.equalsIgnoreCase(Build.MANUFACTURER)) {
                // Fixed pixel count that is not scaled by screen density.
                return 80;
            } else if (MANUFACTURER_VIVO.equalsIgnoreCase(Build.MANUFACTURER)) {
                // Converts 27 dp to pixels with rounding. For example, at density 3.0 the sum 27 *
                // 3.0 + 0.5 = 81.5 truncates to 81.
                return (int) (27f * context.getResources().getDisplayMetrics().density + 0.5f);
            } else if (hasNotchAtOnePlus(context)) {
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    return context.getResources().getDimensionPixelSize(resourceId);
                }
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notchHeight;
    }



}
