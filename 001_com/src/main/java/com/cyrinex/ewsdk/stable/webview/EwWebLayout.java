/*
 * Builds a vertical LinearLayout that hosts an activity's content and keeps it clear of a display
 * cutout. The constructor probes the device for a cutout through a chain of vendor-specific checks
 * and records the cutout height in pixels. It then asks the window by reflection to lay out into
 * the short-edge cutout area and turns on sticky immersive full-screen flags. Callers add views
 * through addViewForLayoutParams, which pads each child by the cutout height on both short sides
 * for the current orientation, and install the layout with setLayoutToContentView. Every step
 * catches its own exceptions and only prints them, so failures leave defaults instead of throwing.
 */
package com.cyrinex.ewsdk.stable.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cyrinex.ewsdk.util.EwLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class EwWebLayout {

    private static final String TAG = "SlugLayout";

    /**
     * Root container created in initLayout; it receives every view added through
     * addViewForLayoutParams and is what setLayoutToContentView installs.
     */
    private LinearLayout m_layout;

	private Activity act;

	private int backgroundColor;
	/**
	 * Cutout height in pixels, 0 when no cutout is found; getLayoutParams may overwrite a
	 * non-positive value with 90, which getNotchHeight then reports.
	 */
	private int notchHeight;

	/**
	 * Result of the vendor probe chain, fixed once at construction.
	 */
	private boolean notchScreen;

	private static final int WEBVIEW_ID = 1;

	/**
	 * Keeps the activity for later calls and builds the layout at once, so the activity's window
	 * must already exist; any failure is printed and leaves the fields at their defaults.
	 */
	public EwWebLayout(Activity act) {
		try {
			this.act = act;
			initLayout();
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initLayout() {
		try {
			m_layout = new LinearLayout(act);
			m_layout.setOrientation(LinearLayout.VERTICAL);
			m_layout.setBackgroundColor(backgroundColor);

			// Detection must come first because the height lookup and the cutout-mode change below
			// only run when a cutout was found.
			notchScreen = getNotchScreen(act);

			if (notchScreen) {
				notchHeight = getNotchHeight(act);
                try {
                    //更改lp的layoutInDisplayCutoutMode属性值
                    Window window = act.getWindow();
                    // Changes are made on the window's attribute object and only take effect once
                    // it is passed back through setAttributes.
                    final WindowManager.LayoutParams attributes = window.getAttributes();
                    Class attrCls = WindowManager.LayoutParams.class;
                    // The field is looked up by name, so on platform versions that lack it the
                    // lookup throws and the catch prints it. The window then keeps its default
                    // cutout behaviour, while the immersive flags are still set afterwards.
                    final Field layoutInDisplayCutoutMode = attrCls.getDeclaredField(LAYOUT_INDISPLAYCUTOUTMODE);
                    layoutInDisplayCutoutMode.setInt(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                    window.setAttributes(attributes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}

			// 设置沉浸模式
			act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

    /**
     * Builds full-size parameters whose margins equal the cutout height on both short edges: left
     * and right in landscape, top and bottom otherwise. For example, a portrait cutout of 80 px
     * gives topMargin 80 and bottomMargin 80; with no cutout the height is 0 and no margins are
     * set. A detected cutout with no usable height is first rewritten to 90, and that write stays
     * in the field.
     */
    public LinearLayout.LayoutParams getLayoutParams(){

        LinearLayout.LayoutParams params = null;

        try {

            if(notchScreen && notchHeight <= 0){
                // 无法获取刘海高度的设备，统一默认高度
                notchHeight = 90;
            }

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // Orientation is read on each call, so params built before a rotation keep the old
            // margin sides.
            if(act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

                params.leftMargin = notchHeight;
                params.rightMargin = notchHeight;

            }else{
                params.topMargin = notchHeight;
                params.bottomMargin = notchHeight;
            }

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return params;
    }

    /**
     * Installs the root layout as the activity's whole content view at full width and height; call
     * it after the constructor.
     */
    public void setLayoutToContentView() {
        try {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            act.setContentView(m_layout, params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Adds the view to the root layout with the cutout margins computed for the orientation at
     * this moment; any exception is printed, not thrown.
     */
    public void addViewForLayoutParams(View view){

        try {
            m_layout.addView(view, getLayoutParams());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public ViewGroup getView(){
        return m_layout;
    }

    public int getNotchHeight() {
        return notchHeight;
    }

    public boolean isNotchScreen() {
        return notchScreen;
    }

    private static final String LAYOUT_INDISPLAYCUTOUTMODE = "layoutInDisplayCutoutMode";

    /**
     * 判断是否存在凹口(刘海)
     */
    private boolean getNotchScreen(Context context) {
        // The probes run in order and stop at the first that reports a cutout; each returns false
        // on any exception, so an unrecognised device ends as no cutout.
        return hasNotchAtXiaomi(context) || hasNotchAtHuawei(context) || hasNotchAtOppo(context) || hasNotchAtVivo(context)
                || hasNotchAtOnePlus(context);
    }

    private static final String RO_MIUI_NOTCH = "ro.miui.notch";
    private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";
    private static final String METHOD_GETINT = "getInt";
    private static final String MANUFACTURER_XIAOMI = "Xiaomi";

    /**
     * 判断小米是否有凹口(刘海)
     */
    private boolean hasNotchAtXiaomi(Context context) {

        // Runs the probe only when Build.MANUFACTURER equals the first manufacturer constant,
        // ignoring case. It reads the system property named by the property constant through
        // SystemProperties.getInt, loaded by reflection, with 0 as the default, and treats only a
        // value of exactly 1 as a cutout. Any other value, another manufacturer or a reflection
        // failure leaves 0 and yields false.
        int hasNotch = 0;

        try {
            if (MANUFACTURER_XIAOMI.equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                ClassLoader classLoader = context.getClassLoader();
                Class SystemProperties = classLoader.loadClass(SYSTEM_PROPERTIES);

                //参数类型
                Class[] typeParams = new Class[2];
                typeParams[0] = String.class;
                typeParams[1] = int.class;
                Method getInt = SystemProperties.getMethod(METHOD_GETINT, typeParams);

                //参数
                Object[] valueParams = new Object[2];
                valueParams[0] = RO_MIUI_NOTCH;
                valueParams[1] = new Integer(0);
                hasNotch = (Integer) getInt.invoke(SystemProperties, valueParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1 == hasNotch;
    }

    private static final String HW_NOTCHSIZEUTIL = "com.huawei.android.util.HwNotchSizeUtil";
    private static final String METHOD_HASNOTCHINSCREEN = "hasNotchInScreen";

    /**
     * 判断华为是否有凹口(刘海)
     */
    private boolean hasNotchAtHuawei(Context context) {

        // There is no manufacturer check here: on devices without the helper class, loadClass
        // throws, the exception is printed and the result stays false. Otherwise the class's
        // no-argument hasNotchInScreen is invoked and its boolean returned.
        boolean hasNotch = false;

        try {
            ClassLoader classLoader = context.getClassLoader();
            final Class HwNotchSizeUtil = classLoader.loadClass(HW_NOTCHSIZEUTIL);
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod(METHOD_HASNOTCHINSCREEN);
            hasNotch = (boolean) hasNotchInScreen.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNotch;
    }

    private static final String OPPO_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";

    /**
     * 判断OPPO是否有凹口(刘海)
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private boolean hasNotchAtOppo(Context context) {
        // Asks the package manager whether the system declares the feature named by the constant
        // above; false on any exception.
        try {
            return context.getPackageManager().hasSystemFeature(OPPO_HETEROMORPHISM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static final String VIVO_FTFEATURE = "android.util.FtFeature";
    private static final int VIVO_NOTCH = 0x00000020;
    private static final String METHOD_ISFEATURESUPPORT = "isFeatureSupport";

    /**
     * 判断Vivo是否有凹口(刘海)
     */
    private boolean hasNotchAtVivo(Context context) {

        // Loads the platform feature class by reflection and calls isFeatureSupport with the flag
        // constant above; a missing class or method leaves false.
        boolean hasNotch = false;

        try {
            ClassLoader classLoader = context.getClassLoader();
            final Class ftFeature = classLoader.loadClass(VIVO_FTFEATURE);

            Class[] typeParams = new Class[1];
            typeParams[0] = int.class;
            Method isFeatureSupport = ftFeature.getMethod(METHOD_ISFEATURESUPPORT, typeParams);

            Object[] valueParams = new Object[1];
            valueParams[0] = new Integer(VIVO_NOTCH);

            hasNotch = (boolean) isFeatureSupport.invoke(ftFeature, valueParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNotch;
    }

    /**
     * 判断一加是否有凹口(刘海)
     */
    private boolean hasNotchAtOnePlus(Context context) {
        // Matches Build.MODEL against three fixed model substrings instead of querying the system;
        // any other model returns false.
        try {
            EwLog.i("start hasNotchAtOnePlus");
            String model = android.os.Build.MODEL;
            if (model.contains("ONEPLUS A6000") || model.contains("ONEPLUS A6010") || model.contains("GM1900")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static final String METHOD_GETNOTCHSIZE = "getNotchSize";

    private static final String MANUFACTURER_HUAWEI = "huawei";
    private static final String MANUFACTURER_OPPO = "oppo";
    private static final String MANUFACTURER_VIVO = "vivo";

    /**
     * 获取凹口(刘海)大小
     */
    private int getNotchHeight(Context context) {

        // Picks a height source by Build.MANUFACTURER, compared ignoring case, in the same vendor
        // order as detection. Any branch that finds nothing falls through to 90, as do an
        // unmatched manufacturer and an exception, so the result is positive except on the
        // model-matched path, which can return 0. For example, at density 3.0 the 27 dp branch
        // gives (int)(81.0 + 0.5) = 81 px.
        try {
            if (MANUFACTURER_XIAOMI.equalsIgnoreCase(android.os.Build.MANUFACTURER)) {

                // getIdentifier returns 0 when the framework resource is absent, which sends
                // control to the final return of 90.
                int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");

                if (resourceId > 0) {
                    //刘海高度
                    return context.getResources().getDimensionPixelSize(resourceId);
                }

            } else if (MANUFACTURER_HUAWEI.equalsIgnoreCase(android.os.Build.MANUFACTURER)) {

                try {

                    ClassLoader cl = context.getClassLoader();
                    final Class HwNotchSizeUtil = cl.loadClass(HW_NOTCHSIZEUTIL);
                    Method get = HwNotchSizeUtil.getMethod(METHOD_GETNOTCHSIZE);
                    // A result array shorter than 2 or with a zero height also falls through to
                    // 90.
                    int[] ret = (int[]) get.invoke(HwNotchSizeUtil);

                    if(ret.length > 1 && ret[1] > 0){
                        // 第一个整数是刘海宽度，第二个整数才是高度
                        return ret[1];
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (MANUFACTURER_OPPO.equalsIgnoreCase(android.os.Build.MANUFACTURER)) {

                // Fixed pixel value for this manufacturer, independent of screen density.
                return 80;

            } else if (MANUFACTURER_VIVO.equalsIgnoreCase(android.os.Build.MANUFACTURER)) {

                // 27dp 转换为像素
                return (int) (context.getResources().getDisplayMetrics().density * 27.0F + 0.5F);

            } else if (hasNotchAtOnePlus(context)) {

                // Reached only for model-matched devices whose manufacturer matched none of the
                // branches above; uses the status bar height as the cutout height, or 0 if the
                // resource is missing, which getLayoutParams later replaces with 90.
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

                if (resourceId > 0) {
                    return context.getResources().getDimensionPixelSize(resourceId);
                }
                else{
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 90;
    }
}
