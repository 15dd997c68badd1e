/*
 * Detects a display notch on the running device through vendor system classes and settings reached
 * by reflection, and reports its size in pixels to the Unity scene object "NotchAdapt".
 * StartNotchAdapt is the entry point. It reads the manufacturer string, picks a branch by
 * substring match, and then either changes window layout flags or runs a check that may send a
 * message. The adaptation and size paths read UnityPlayer.currentActivity or a passed Context, so
 * they need a live activity. Reflection failures are caught and logged; the checks then answer
 * false, and getNotchSize_huawei answers {0, 0}.
 */
package pritario;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class NotchSupport {

    /**
     * Tag for the Log calls in this class; failures in the package checks go to printStackTrace
     * instead.
     */
    private static String LogTag = "NotchSupport";
    /**
     * Feature id passed to FtFeature.isFeatureSupport in HasNotchInScreen_vivo; only a result
     * whose text is "true" in any case counts as a notch.
     */
    private static final int NOTCH_IN_SCREEN_VIVO = 32;
    /**
     * Result of manufacturer matching in GetAndroidPhoneType. StartNotchAdapt acts only on HuaWei,
     * OPPO and VIVO, so XiaoMi and NONE leave the window unchanged and send nothing.
     */
    public enum AndroidPhoneType {
        NONE,
        HuaWei,
        XiaoMi,
        OPPO,
        VIVO
    }

    /**
     * Fills a DisplayMetrics from the activity's default display and returns widthPixels; the
     * height is only logged. vivoNotchAdaptation appends this width to its message.
     */
    public static int GetPixelsWidth()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        Log.i(LogTag, "screenWidth:"+screenWidth + ",screenHeight:"+screenHeight);
        return screenWidth;
    }

    /**
     * Upper-cases the input and tests substrings in a fixed order, so the first match wins. For
     * example, "Xiaomi" becomes "XIAOMI" and yields XiaoMi, while text containing none of the four
     * words yields NONE. A null argument throws at toUpperCase.
     */
    private static AndroidPhoneType GetAndroidPhoneType(String phoneModel)
    {
        AndroidPhoneType type = AndroidPhoneType.NONE;
        String phoneUpperModel = phoneModel.toUpperCase();
        Log.i(LogTag, "phoneUpperModel:" + phoneUpperModel);
        if (phoneUpperModel.contains("HUAWEI"))
        {
            type = AndroidPhoneType.HuaWei;
        }else if (phoneUpperModel.contains("XIAOMI"))
        {
            type = AndroidPhoneType.XiaoMi;
        }else if (phoneUpperModel.contains("OPPO"))
        {
            type = AndroidPhoneType.OPPO;
        }else if(phoneUpperModel.contains("VIVO"))
        {
            type = AndroidPhoneType.VIVO;
        }
        else
        {
            type = AndroidPhoneType.NONE;
        }
        Log.i(LogTag, "type:" + type);
        return type;
    }

    /**
     * Returns Build.MANUFACTURER unchanged after logging it; StartNotchAdapt matches on this
     * value, not on the model name.
     */
    private static String GetManufature()
    {
        String manufacturer = Build.MANUFACTURER;
		Log.i(LogTag, "手机制造商" + manufacturer);
		return manufacturer;

    }

    /**
     * The HuaWei branch clears FLAG_NOTCH_SUPPORT on the current window's layout params and sends
     * nothing to Unity. The OPPO and VIVO branches run checks that may send the notch size. The
     * switch has no default, so every other value does nothing.
     */
    public static void StartNotchAdapt()
    {
        String manufature = GetManufature();
        AndroidPhoneType type = GetAndroidPhoneType(manufature);
        switch (type) {
            case HuaWei:
                setNotFullScreenWindowLayoutInDisplayCutout(UnityPlayer.currentActivity.getWindow());
                break;
            case OPPO:
                oppoNotchAdaptation(UnityPlayer.currentActivity);
                break;
            case VIVO:
                vivoNotchAdaptation(UnityPlayer.currentActivity);
                break;
        }
    }

    /**
     * Loads ColorDisplayCompatUtils by name, gets its instance through the static getInstance
     * (hence invoke with null), and calls shouldCompatAdjustForPkg with the package name. Any
     * exception, including a missing class or a null pkgName failing at getClass, is printed and
     * leaves ob null, which gives false. Otherwise the result counts as true only when its
     * toString equals "true" ignoring case, so Boolean.TRUE gives true.
     */
    public static boolean shouldCompatAdjustForPkg(String pkgName){
        Object ob = null;
        try {
            Class cls = Class.forName("com.color.util.ColorDisplayCompatUtils");
            Object obj = cls.getMethod("getInstance").invoke(null);
            ob = cls.getMethod("shouldCompatAdjustForPkg", pkgName.getClass()).invoke(obj, pkgName);
            Log.i(LogTag, "shouldCompatAdjustForPkg object:" + ob);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ob != null){
            String str = ob.toString();

            Log.i(LogTag, "shouldCompatAdjustForPkg object str:" + str);
            if ("true".equalsIgnoreCase(str)){
                return true;
            }
        }
        return  false;
    }

    /**
     * Acts only when the package manager reports the screen.heteromorphism system feature. When
     * shouldNonImmersiveAdjustForPkg answers false for this package, it sends the status bar
     * height to NotchAdapt.OnNotchAdapt as a decimal string; for example, a 72-pixel bar sends
     * "72". When it answers true, nothing is sent.
     */
    private static void oppoNotchAdaptation(Context mContext) {
        if (mContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
            String packageName = mContext.getPackageName();
            boolean isSupport = shouldNonImmersiveAdjustForPkg(packageName);
            if (!isSupport) {
                //App可以显示在刘海区域，需要开发者进行刘海屏的适配
                int notchHeight = getNotchSize_oppo(mContext);
                UnityPlayer.UnitySendMessage("NotchAdapt", "OnNotchAdapt", String.valueOf(notchHeight));
                Log.i(LogTag, "oppo是刘海屏:" + notchHeight + ",packageName:"+packageName + ",isSupportNotch:"+isSupport);

            }
        } else {
            Log.i(LogTag, "不是刘海屏");
            // 非刘海屏手机
        }
    }

    /**
     * Uses the same reflective lookup as shouldCompatAdjustForPkg but calls
     * shouldNonImmersiveAdjustForPkg. Any error or non-"true" result gives false, and in
     * oppoNotchAdaptation false is the case that sends the height.
     */
    public static boolean shouldNonImmersiveAdjustForPkg(String pkgName){
        Object ob = null;
        try {
            Class cls = Class.forName("com.color.util.ColorDisplayCompatUtils");
            Object obj = cls.getMethod("getInstance").invoke(null);
            ob = cls.getMethod("shouldNonImmersiveAdjustForPkg", pkgName.getClass()).invoke(obj, pkgName);
            Log.i(LogTag, "shouldNonImmersiveAdjustForPkg object:" + ob);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ob != null){
            String str = ob.toString();

            Log.i(LogTag, "shouldNonImmersiveAdjustForPkg object str:" + str);
            if ("true".equalsIgnoreCase(str)){
                return true;
            }
        }
        return  false;
    }



    /**
     * Uses the platform status_bar_height dimension as the notch height. getIdentifier answers 0
     * when no such resource exists, which makes this return 0.
     */
    public static int getNotchSize_oppo(Context mContext) {
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    /**
     * Same status bar height lookup as getNotchSize_oppo, giving 0 when the dimension is absent.
     */
    public static int getNotchSize_xiaomi(Context mContext) {
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Sends the status bar height to NotchAdapt.OnNotchAdapt only when the ro.miui.notch property
     * is "1" and the global setting force_black is not 1. A missing setting reads as the default 0
     * and so allows sending.
     */
    private static void xiaomiNotchAdaptation( Context mContext)
    {
        boolean hasNotch = HasNotchInScreen_xiaomi(mContext);
        if (hasNotch) {
            if (Settings.Global.getInt(mContext.getContentResolver(), "force_black", 0) != 1) {
                int notchHeight = getNotchSize_xiaomi(mContext);
                UnityPlayer.UnitySendMessage("NotchAdapt", "OnNotchAdapt", String.valueOf(notchHeight));
                Log.i(LogTag, "是刘海屏:" + notchHeight);
            }
        } else {
            Log.i(LogTag, "不是刘海屏");
            // 非刘海屏手机
        }
    }

    /**
     * Calls the static SystemProperties.get(String) by reflection; the Class object passed as
     * receiver is ignored for a static method. Only the exact string "1" counts as a notch.
     * Because the return sits in finally, any exception or error thrown in the try ends with the
     * current ret, which stays false unless already set.
     */
    public static boolean HasNotchInScreen_xiaomi(Context mContext)
    {
        boolean ret = false;
        try {
            Class systemPropertiesClass = mContext.getClassLoader().loadClass("android.os.SystemProperties");
            Object notchProperty = systemPropertiesClass.getMethod("get", new Class[]{String.class}).invoke(systemPropertiesClass, new Object[]{"ro.miui.notch"});
            if (notchProperty != null) {
                if ("1".equals(notchProperty)) {
                    ret = true;
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    private static void setNotFullScreenWindowLayoutInDisplayCutout_xiaomi() {
    }

    /**
     * Reads the notch size only after HasNotchInScreen_huawei answers true, then reads the Secure
     * setting named by DISPLAY_NOTCH_STATUS with default 0. Both size elements are logged, but
     * only a setting value of 1 sends notchSize[1] to NotchAdapt.OnNotchAdapt.
     */
    private static void huaweiNotchAdaptation(Context mContext) {

        boolean hasNotch = HasNotchInScreen_huawei();

        if (hasNotch) {
            int[] notchSize = getNotchSize_huawei();
            int mIsNotchSwitchOpen = Settings.Secure.getInt(mContext.getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            Log.i(LogTag, notchSize[0] + "|" + notchSize[1]+",mIsNotchSwitchOpen:"+mIsNotchSwitchOpen);


            if (mIsNotchSwitchOpen == 1) {//开启设置里面的华为刘海屏区域显示开关
                //App可以显示在刘海区域，需要开发者进行刘海屏的适配
                UnityPlayer.UnitySendMessage("NotchAdapt", "OnNotchAdapt", String.valueOf(notchSize[1]));
                Log.i(LogTag, "是刘海屏:"+notchSize[1]);
            }
        } else {
            Log.i(LogTag, "不是刘海屏");
            // 非刘海屏手机
        }
    }

    /**
     * Sends OnNotchAdaptByPixels two numbers joined by "|": the status bar height and the display
     * width from GetPixelsWidth. For example, 80 and 1080 give "80|1080".
     */
    private static void vivoNotchAdaptation(Context mContext) {
        boolean hasNotch = HasNotchInScreen_vivo(mContext);
        if (hasNotch) {
            int notchHeight = getNotchSize_vivo(mContext);
            String ret = String.valueOf(notchHeight);
            int screenWidth = GetPixelsWidth();
            UnityPlayer.UnitySendMessage("NotchAdapt", "OnNotchAdaptByPixels",
            		ret+"|"+String.valueOf(screenWidth));
        	Log.i(LogTag, "是刘海屏:"+notchHeight);
        } else {
            Log.i(LogTag, "不是刘海屏");
            // 非刘海屏手机
        }
    }

    public static void androidPAdaptation() {
        UnityPlayer.currentActivity.getWindow().getAttributes();
    }


    /**
     * Asks FtFeature.isFeatureSupport(int) statically with NOTCH_IN_SCREEN_VIVO; a result whose
     * text upper-cases to "TRUE" sets ret. The return in finally ends every failure with false.
     */
    private static boolean HasNotchInScreen_vivo(Context mContext) {

        boolean ret = false;
        try {
            Class ftFeatureClass = mContext.getClassLoader().loadClass("android.util.FtFeature");
            Object notchSupported = ftFeatureClass.getMethod("isFeatureSupport", new Class[]{int.class}).invoke(ftFeatureClass, new Object[]{NOTCH_IN_SCREEN_VIVO});
            if (notchSupported != null) {
                if (notchSupported.toString().toUpperCase().equals("TRUE")) {
                    ret = true;
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "hasNotchInScreen Exception");
        } finally {
            return ret;
        }

    }


    /**
     * Answers 0 when getIdentifier finds no such dimension, the same as getNotchSize_oppo.
     */
    public static int getNotchSize_vivo(Context mContext) {

        //通过 dimen 资源 id 获取状态栏高度
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    /**
     * 华为手机适配刘海屏的相关方法
     */
    //设置应用窗口在华为刘海屏手机使用刘海区
    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;
    /**
     * Secure settings key read by huaweiNotchAdaptation; only the value 1 lets it send the notch
     * size.
     */
    public static final String DISPLAY_NOTCH_STATUS = "display_notch_staus";

    /**
     * 设置应用窗口可以显示到刘海屏区域，开发者根据判断
     * 刘海屏的尺寸进行ui布局的适配
     * @param window 应用页面window对象
     */
    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window == null) {
            return;
        }
        // Wraps the window's LayoutParams in a LayoutParamsEx built by reflection and calls
        // addHwFlags with FLAG_NOTCH_SUPPORT on that wrapper. A missing class is logged separately
        // from any other failure, and neither failure is rethrown.
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "hw add notch screen flag Exception");
        } catch (Exception e) {
            Log.e(LogTag, "hw add notch screen flag other Exception");
        }
    }

    /**
     * 设置应用窗口不可以显示到刘海屏幕区域
     * @param window 应用页面window对象
     */
    public static void setNotFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window == null) {
            return;
        }
        // Mirrors setFullScreenWindowLayoutInDisplayCutout but calls clearHwFlags; StartNotchAdapt
        // uses this method for the HuaWei branch.
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("clearHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "hw clear notch screen flag Exception");
        } catch (Exception e) {
            Log.e(LogTag, "hw clear notch screen flag other Exception");
        }
    }


    public static int[] getNotchSize_huawei() {
        // Starts from {0, 0} so a failed lookup answers two zeros. On success, the array from the
        // static HwNotchSizeUtil.getNotchSize replaces it.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = UnityPlayer.currentActivity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "getNotchSize Exception");
        } finally {
            return ret;
        }
    }


    /**
     * Calls the static HwNotchSizeUtil.hasNotchInScreen. The result counts only when its text is
     * "true" in any case, and the return in finally turns every failure into false.
     */
    public static boolean HasNotchInScreen_huawei() {

        boolean ret = false;
        try {
            ClassLoader cl = UnityPlayer.currentActivity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            Object hasNotch = get.invoke(HwNotchSizeUtil);
            if (hasNotch != null) {
                if (hasNotch.toString().toUpperCase().equals("TRUE")) {
                    ret = true;
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "hasNotchInScreen Exception");
        } finally {
            return ret;
        }

    }

}
