/*
 * Classifies the active connection into a short text label. It asks the connectivity service for
 * the active network and, for mobile links, maps the radio subtype to a generation. The single
 * static method keeps no state.
 */
package com.cyrinex.ewsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class EwNetWork {

    private final static String TAG = "SlugNetWork";


    /**
     * Returns "WIFI", "2G", "3G", "4G" or "5G", "NO NETWORK" when nothing is active, "UNKNOWN NETWORK"
     * for other connection types, and null if any lookup throws, so callers must handle null.
     */
    public static String getNetworkType(Context context) {
        try {
            // 获取手机的连接服务管理器，这里是连接管理器类
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
            // getActiveNetworkInfo returns null when no default network is up, and that is the
            // only case reported as NO NETWORK.
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                return "NO NETWORK";
            }
            // Only the legacy WIFI and MOBILE type codes are tested, so any other active type,
            // such as ethernet or a VPN, ends in UNKNOWN NETWORK.
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The subtype is a TelephonyManager NETWORK_TYPE_* code, tested from the newest
                // generation down.
                int subType = ni.getSubtype();
                // The telephony manager is used only by the CDMA roaming test below.
                TelephonyManager teleManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
                // Roaming does not change the generation.
                if (subType == TelephonyManager.NETWORK_TYPE_NR) {
                    return "5G";
                }
                else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return "4G";
                }
                else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA || subType == TelephonyManager.NETWORK_TYPE_HSUPA || subType == TelephonyManager.NETWORK_TYPE_HSPA || subType == TelephonyManager.NETWORK_TYPE_HSPAP
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType == TelephonyManager.NETWORK_TYPE_EVDO_B || subType == TelephonyManager.NETWORK_TYPE_EHRPD || subType == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
                    return "3G";
                }
                else if (subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE || (subType == TelephonyManager.NETWORK_TYPE_CDMA && !teleManager.isNetworkRoaming())) {
                    // A roaming CDMA link fails this test but then reaches the final return, so it
                    // is still labelled 2G. Any unlisted subtype, such as an unknown code, is
                    // labelled 2G the same way.
                    return "2G";
                }
                // any other mobile subtype is reported as 2G as well
                return "2G";
            }
            else {
                return "UNKNOWN NETWORK";
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
