/*
 * Looks up resource IDs by name in the package of the context held by Ewsdk, and detects notched
 * (cutout) screens through checks tied to each manufacturer. initNotchScreen must run with an
 * Activity first. Until it does, getNotchHeight() and isNotchScreen() return 0 and false, because
 * they only read the static fields it sets. Notch detection chains several probes that use
 * reflection or system features. Each probe catches its own exceptions, so a vendor class that is
 * absent just yields false. The height lookup picks a path by manufacturer and falls back to 90.
 */
package com.cyrinex.ewsdk.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cyrinex.ewsdk.Ewsdk;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Holds only static state and helpers; the notch fields are shared process-wide and overwritten by
 * each initNotchScreen call.
 */
public class EwUIUtil {
    /**
     * Returns the height cached by initNotchScreen, which stays 0 when no notch was detected or
     * initialization never ran.
     */
    public static int getNotchHeight(){
        return notchHeight;
    }
    public static boolean isNotchScreen(){
        return notchScreen;
    }

    /**
     * Written only by initNotchScreen, so it reflects the last Activity passed there.
     */
    private static boolean notchScreen;
    private final static String MANUFACTURER_HUAWEI = "huawei";
    private final static String MANUFACTURER_XIAOMI = "Xiaomi";
    private final static String MANUFACTURER_OPPO = "oppo";
    private final static String MANUFACTURER_VIVO = "vivo";

    private final static String HW_NOTCHSIZEUTIL = "com.huawei.android.util.HwNotchSizeUtil";
    private final static String METHOD_HASNOTCHINSCREEN = "hasNotchInScreen";
    private final static String METHOD_GETNOTCHSIZE = "getNotchSize";
    private final static String OPPO_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";
    private final static String SYSTEM_PROPERTIES = "android.os.SystemProperties";
    private final static String METHOD_GETINT = "getInt";
    private final static String RO_MIUI_NOTCH = "ro.miui.notch";
    private final static String VIVO_FTFEATURE = "android.util.FtFeature";
    private final static String METHOD_ISFEATURESUPPORT = "isFeatureSupport";
    private final static String LAYOUT_INDISPLAYCUTOUTMODE = "layoutInDisplayCutoutMode";

    // 缺口高度
    private static int notchHeight;

    /**
     * Returns the numeric ID, not the text; getIdentifier yields 0 when no string of that name
     * exists in the package, and that 0 is logged and returned as is.
     */
    public static int getString(String stringIdName) {
        int id = Ewsdk.getInstance().getContext().getResources().getIdentifier(stringIdName, "string", Ewsdk.getInstance().getContext().getPackageName());
        EwLog.d("getString id :" + id);
        return id;
    }

    /**
     * A missing name gives ID 0, and Resources.getString(0) then throws
     * Resources.NotFoundException, which is not caught here.
     */
    public static String getText(String stringIdName) {
        int id = Ewsdk.getInstance().getContext().getResources().getIdentifier(stringIdName, "string", Ewsdk.getInstance().getContext().getPackageName());
        return Ewsdk.getInstance().getContext().getResources().getString(id);
    }

    /**
     * The lookups from here down share one pattern and differ only in the resource type passed to
     * getIdentifier; each returns 0 for an unknown name.
     */
    public static int getDrawable(String drawableName) {
        int id = Ewsdk.getInstance().getContext().getResources().getIdentifier(drawableName, "drawable", Ewsdk.getInstance().getContext().getPackageName());
        return id;
    }

    public static int getId(String idName) {
        int id = Ewsdk.getInstance().getContext().getResources().getIdentifier(idName, "id", Ewsdk.getInstance().getContext().getPackageName());
        return id;
    }
    public static int getLayout(String layoutName) {
        int id = Ewsdk.getInstance().getContext().getResources().getIdentifier(layoutName, "layout", Ewsdk.getInstance().getContext().getPackageName());
        return id;
    }

    public static int getDimen(String dimenName) {
        int id = Ewsdk.getInstance().getContext().getResources().getIdentifier(dimenName, "dimen", Ewsdk.getInstance().getContext().getPackageName());
        return id;
    }

    public static int getStyle(String styleName) {
        int id = Ewsdk.getInstance().getContext().getResources().getIdentifier(styleName, "style", Ewsdk.getInstance().getContext().getPackageName());
        return id;
    }

    public static int getStyleable(String styleName) {
        int id = Ewsdk.getInstance().getContext().getResources().getIdentifier(styleName, "styleable", Ewsdk.getInstance().getContext().getPackageName());
        return id;
    }

    public static int getBool(String boolName) {
        int id = Ewsdk.getInstance().getContext().getResources().getIdentifier(boolName, "bool", Ewsdk.getInstance().getContext().getPackageName());
        return id;
    }

    public static int getArray(String arrayName) {
        int id = Ewsdk.getInstance().getContext().getResources().getIdentifier(arrayName, "array", Ewsdk.getInstance().getContext().getPackageName());
        return id;
    }

    public static int getColor(String colorName) {
        int id = Ewsdk.getInstance().getContext().getResources().getIdentifier(colorName, "color", Ewsdk.getInstance().getContext().getPackageName());
        return id;
    }

    public static int getAnim(String animName) {
        int id = Ewsdk.getInstance().getContext().getResources().getIdentifier(animName, "anim", Ewsdk.getInstance().getContext().getPackageName());
        return id;
    }
    public static int getFont(String fontName) {
        int id = Ewsdk.getInstance().getContext().getResources().getIdentifier(fontName, "font", Ewsdk.getInstance().getContext().getPackageName());
        return id;
    }
    /**
     * 获取刘海高度，无法确定时返回默认值 90
     */
    public static int getNotchHeight(Context context) {
        // The initial array is replaced by the Huawei reflection result; index 1 of that array is
        // read as the height.
        int[] result = new int[]{0, 0};
        try {
            // The manufacturer check ignores case, so the mixed-case Xiaomi constant also matches
            // a lowercase Build.MANUFACTURER.
            if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)) {//xiaomi
                //判断刘海屏幕高度
                int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
                // If the platform lacks this dimen, the ID is 0 and control falls through to the
                // final return of 90.
                if (resourceId > 0) {
                    return  context.getResources().getDimensionPixelSize(resourceId);
                }
            } else if (MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)) {//huawei
                try {
                    //判断刘海屏幕高度
                    ClassLoader cl = context.getClassLoader();
                    Class HwNotchSizeUtil = cl.loadClass(HW_NOTCHSIZEUTIL);
                    Method get = HwNotchSizeUtil.getMethod(METHOD_GETNOTCHSIZE);
                    result = (int[]) get.invoke(HwNotchSizeUtil);
                    // This needs at least two elements and a positive second one; an empty array
                    // or a zero height also ends at 90.
                    if (result.length > 1 && result[1] > 0) {
                        return   result[1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (MANUFACTURER_OPPO.equalsIgnoreCase(Build.MANUFACTURER)) {//oppo
                // A fixed pixel count that is not scaled by screen density.
                return 80;
            } else if (MANUFACTURER_VIVO.equalsIgnoreCase(Build.MANUFACTURER)) {//vivo
                // Converts 27 dp to pixels with rounding, e.g. density 3.0 gives 27*3+0.5=81.5,
                // truncated to 81.
                return  (int) (27 * context.getResources().getDisplayMetrics().density + 0.5f);
            } else {//其它/未知 (比如一加)
                // Other manufacturers get the status bar height only when the model matches. A
                // matching model without that dimen returns 0, while a non-matching model falls to
                // 90.
                if (hasNotchAtOnePlus(context)) {
                    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        return   context.getResources().getDimensionPixelSize(resourceId);
                    }
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Default for every path that did not return earlier, including any caught exception.
        return 90;
    }

    /**
     * Detection runs before the height lookup, and the height is only recomputed for notched
     * screens. The outer catch keeps a failure here from reaching the caller.
     */
    public static void initNotchScreen(Activity act){
        try {
            notchScreen = getNotchScreen(act);
            if(notchScreen){
                notchHeight = getNotchHeight(act);
                try {
                    Window window = act.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // Reads the cutout-mode field reflectively. The inner catch handles platforms
                    // that lack it, so the system UI flags below are still applied.
                    Field layoutInDisplayCutoutMode = WindowManager.LayoutParams.class.getDeclaredField(LAYOUT_INDISPLAYCUTOUTMODE);
                    layoutInDisplayCutoutMode.setInt(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                    // Pushes the modified params back so the window picks up the short-edges
                    // cutout mode.
                    window.setAttributes(lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sets a full-screen, hidden-navigation, sticky immersive layout for notched and plain
            // screens alike.
            act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The probes short-circuit in this order, and the first one that returns true decides. Only
     * the Xiaomi probe checks the manufacturer. The others rely on a vendor class or feature being
     * absent, or on a model match.
     */
    public static boolean getNotchScreen(Context context) {
        return hasNotchAtXiaomi(context)
                || hasNotchAtHuawei(context)
                || hasNotchAtOppo(context)
                || hasNotchAtVivo(context)
                || hasNotchAtOnePlus(context);
    }

    /**
     * 判断是否处于刘海屏 小米
     */
    private static boolean hasNotchAtXiaomi(Context context) {
        // Stays 0 on other manufacturers or on any reflection failure, which maps to false.
        int ret = 0;
        try {
            if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)) {
                ClassLoader cl = context.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = cl.loadClass(SYSTEM_PROPERTIES);
                //参数类型
                @SuppressWarnings("rawtypes")
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                Method getInt = SystemProperties.getMethod(METHOD_GETINT, paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = RO_MIUI_NOTCH;
                // The default returned when the property is unset; only a value of exactly 1
                // counts as a notch.
                params[1] = new Integer(0);
                ret = (Integer) getInt.invoke(SystemProperties, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1 == ret;
    }

    /**
     * 判断是否处于刘海屏 华为
     */
    private static boolean hasNotchAtHuawei(Context context) {
        // With no manufacturer check here, a device without the Huawei class throws
        // ClassNotFoundException, which is caught, and false is returned.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass(HW_NOTCHSIZEUTIL);
            Method get = HwNotchSizeUtil.getMethod(METHOD_HASNOTCHINSCREEN);
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 判断是否处于刘海屏 OPPO
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static boolean hasNotchAtOppo(Context context) {
        try {
            // True only when the system declares this feature name through PackageManager.
            return context.getPackageManager().hasSystemFeature(OPPO_HETEROMORPHISM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否处于刘海屏 VIVO
     */
    private static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class ftFeature = cl.loadClass(VIVO_FTFEATURE);
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[1];
            paramTypes[0] = int.class;
            Method get = ftFeature.getMethod(METHOD_ISFEATURESUPPORT, paramTypes);
            // The int argument is passed to the vendor method as given. A missing class or method
            // is caught and leaves the result false.
            ret = (boolean) get.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean hasNotchAtOnePlus(Context context) {
        try {
            EwLog.i("start hasNotchAtOnePlus");
            String model = Build.MODEL;
            // Case-sensitive substring match of the device model against the listed model strings.
            boolean hasNotch = model.contains("ONEPLUS A6000")
                    || model.contains("ONEPLUS A6010")
                    || model.contains("GM1900")
                    ;
            return hasNotch;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
