/*
 * Collects device details for reporting. getDeviceInfo returns a JSON string holding build fields
 * from android.os.Build, the CPU time of this process and of the whole system, the telephony
 * device id and four memory fields. The CPU times are read from /proc through
 * android.os.Process.readProcFile, found by reflection. getDeviceAssembleInfo joins an OS label
 * and three getters with spaces. Failures inside these methods are caught, giving zeros, empty
 * strings or a partly filled object rather than exceptions.
 */
package com.cyrinex.ewsdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class EwDevice {


    private static final String TAG = "SlugDevice";

    private static final int EXTERNAL_STORAGE_REQUEST_CODE = 2017;

    /**
     * Indices into the long output array filled through PROCESS_STATS_FORMAT, not /proc field
     * numbers; only entries marked PROC_OUT_LONG are stored, in order.
     */
    private static final int PROCESS_STAT_STIME = 3; // stime: in clock ticks
    private static final int PROCESS_STAT_UTIME = 2; // utime: in clock ticks
    private static final int PROC_COMBINE = 0x100; // Combine multiple adjacent + fields;
    private static final int PROC_SPACE_TERM = (int)' '; // Field ends with a space.
    private static final int PROC_PARENS = 0x200; // Field is in parenthesis.
    private static final int PROC_OUT_FLOAT = 0x4000; // Output float number
    private static final int PROC_OUT_LONG = 0x2000; // Output as a long integer

    /**
     * One entry per space-separated field of /proc/<pid>/stat; the second field, the process name,
     * is in parentheses. Entries 9, 11, 13 and 14, counting from 0, output longs into slots 0 to
     * 3, so slot 2 holds field 14 and slot 3 holds field 15, the user and system ticks.
     */
    private final static int[] PROCESS_STATS_FORMAT = new int[] {
            PROC_SPACE_TERM,
            PROC_SPACE_TERM | PROC_PARENS,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM|PROC_OUT_LONG,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM|PROC_OUT_LONG,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM|PROC_OUT_LONG,
            PROC_SPACE_TERM|PROC_OUT_LONG
    };

    /**
     * The first entry skips the cpu label of the aggregate line of /proc/stat, combining the run
     * of spaces after it; the seven fields that follow are stored in sysCpu slots 0 to 6 as
     * listed.
     */
    private static final int[] SYSTEM_CPU_FORMAT = new int[] {
            PROC_SPACE_TERM|PROC_COMBINE,
            PROC_SPACE_TERM|PROC_OUT_LONG,  // 1: user time
            PROC_SPACE_TERM|PROC_OUT_LONG,  // 2: nice time
            PROC_SPACE_TERM|PROC_OUT_LONG,  // 3: sys time
            PROC_SPACE_TERM|PROC_OUT_LONG,  // 4: idle time
            PROC_SPACE_TERM|PROC_OUT_LONG,  // 5: iowait time
            PROC_SPACE_TERM|PROC_OUT_LONG,  // 6: irq time
            PROC_SPACE_TERM|PROC_OUT_LONG   // 7: softirq time
    };

    /**
     * Joins the label and the three getter results with single spaces; string concatenation writes
     * any null part as the text null.
     */
    public static String getDeviceAssembleInfo() {
        String assembleInfo = null;
        try {
            String split = " ";
            assembleInfo = "Android" + split +
                    getSystemVersion() + split +
                    getDeviceBrand() + split +
                    getDeviceModel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return assembleInfo;
    }

    //获取系统版本号
    public static String getSystemVersion() {

        return null;
    }

    /**
     * 获取手机品牌
     */
    public static String getDeviceBrand() {

        return null;
    }

    /**
     * 获取手机型号
     */
    public static String getDeviceModel() {
        return null;
    }

    /**
     * Builds the JSON object step by step; an exception stops further puts, but the fields already
     * added are still returned. The CPU fields are raw tick counts, 0 when the proc read fails,
     * and the memory fields take the local values below.
     */
    public static String getDeviceInfo(Context activity){

        JSONObject obj_info = new JSONObject();
        try {
            obj_info.put("osSystem", "android");
            obj_info.put("deviceModel", android.os.Build.MODEL);
            obj_info.put("deviceName", android.os.Build.MODEL);
            obj_info.put("deviceTradeMark", android.os.Build.BRAND);

            obj_info.put("deviceManufacturer", android.os.Build.MANUFACTURER);
            obj_info.put("processCpuTime", getCpuTimeForPid(android.os.Process.myPid()));//进程占用CPU时间
            obj_info.put("totalCpuTime",getCpuTotalTime());//CPU总时间

            try {
                // getDeviceId can throw, for instance a SecurityException without phone-state
                // permission, and a null manager throws as well; either way uid becomes an empty
                // string and the other fields stay.
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                obj_info.put("uid", tm.getDeviceId());
            } catch (Exception e2) {
                obj_info.put("uid", "");
            }

            //实际占用内存
            int usedMemory = 0;

            //Dalvik使用的内存
            int dalvikMemory = 0;

            //Native使用的内存
            int nativeMemory = 0;

            //其他所占用的内存
            int otherMemory = 0;

            obj_info.put("usedMemory", usedMemory);
            obj_info.put("dalvikMemory", dalvikMemory);
            obj_info.put("nativeMemory", nativeMemory);
            obj_info.put("otherMemory", otherMemory);
        }catch (Exception e){
            e.printStackTrace();
        }

        return obj_info.toString();
    }

    /**
     * Reads this process's stat file and returns user plus system time in clock ticks; for
     * example, utime 120 and stime 30 give 150. A false read or any reflection failure returns 0.
     */
    private static long getCpuTimeForPid(final int pid) {
        final String statFile = "/proc/" + pid + "/stat";
        final long[] statsData = new long[4];
        try {
            Class<?> procClazz = Class.forName("android.os.Process");
            Method readProcFile = procClazz.getMethod("readProcFile",
                    String.class, int[].class, String[].class, long[].class, float[].class);
            Object procInstance = procClazz.newInstance();

            if ((boolean) readProcFile.invoke(procInstance, statFile,
                    PROCESS_STATS_FORMAT, null, statsData, null)) {
                final long userCpuTime = statsData[PROCESS_STAT_UTIME];
                final long sysCpuTime = statsData[PROCESS_STAT_STIME];
                return userCpuTime+sysCpuTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0L;
    }

    /**
     * Sums the aggregate cpu line of /proc/stat in clock ticks using sysCpu slots 0, 1, 2, 3, 5
     * and 6; for example, 100, 5, 40, 800, 2 and 1 give 948. Returns 0 on any failure.
     */
    private static long getCpuTotalTime() {
        final long[] sysCpu = new long[7];
        try {
            Class<?> procClazz = Class.forName("android.os.Process");
            Method readProcFile = procClazz.getMethod("readProcFile",
                    String.class, int[].class, String[].class, long[].class, float[].class);
            Object procInstance = procClazz.newInstance();

            if ((boolean) readProcFile.invoke(procInstance, "/proc/stat",
                    SYSTEM_CPU_FORMAT, null, sysCpu, null)) {

                // User time
                //  user time + nice time
                long usertime =
                        sysCpu[0] + sysCpu[1];

                // System time
                long systemtime =
                        sysCpu[2];

                // Idle time
                long idletime = sysCpu[3];
                long totalTime = usertime + systemtime + idletime
                        + sysCpu[5] + sysCpu[6];
                return totalTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0L;
    }
}
