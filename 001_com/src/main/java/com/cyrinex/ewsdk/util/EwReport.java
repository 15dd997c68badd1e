/*
 * Builds a JSON failure record from a message, a code and an extra string, then logs it when
 * reporting is enabled. enableReport returns false, so each entry point only logs that reporting
 * is off. The one-argument forms pass null code and extra through to the three-argument report.
 * The thread variants run report on a new thread for each call.
 */
package com.cyrinex.ewsdk.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class EwReport {

    private static final String TAG = "SlugReport";

    private static String reportUrl = "https://app.report.example/report/sentry";


    /**
     * This is the single gate that every public method checks. report checks it again, so threaded
     * calls are gated twice.
     */
    private static boolean enableReport() {

        return false;

    }

    public static void report(String data) {

        try {
            if ( enableReport() == true ) {
                report(data, null, null);
            }
            else {
                EwLog.i ( "enableReport is false" );
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportInNewThread (final String data) {
        try {
            if ( enableReport() == true ) {
                reportInNewThread(data, null, null);
            }
            else {
                EwLog.i ( "enableReport is false" );
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh thread per call and returns at once. Failures inside report are printed on
     * that thread and never reach the caller.
     */
    public static void reportInNewThread (final String message, final String code, final String ex) {
        try {
            if ( enableReport() == true ) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        report(message, code, ex);
                    }
                });
                thread.start();
            }
            else {
                EwLog.i ( "enableReport is false" );
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void report(String message, String code, String ex) {

        if ( enableReport() == true) {

            try {

                String method = "POST";

                JSONObject json = new JSONObject();

                // Nulls are replaced so the record always carries every key. A null code becomes
                // 0, and a null ex or message becomes an empty string.
                if ( code == null) {
                    code = "0";
                }

                if (ex == null) {
                    ex = "";
                }


                try {

                    json.put("method", method);
                    json.put("responseCode", code);
                    // The ex argument is stored under the responseUrl key.
                    json.put("responseUrl", ex);


                    if ( message == null) {
                        message = "";
                    }

                    json.put("msg", message);

                    // The record is wrapped in a one-element records array beside fixed result and
                    // projectId values, for example {result:fail, projectId:Slug,
                    // records:[{method:POST, responseCode:0, responseUrl:"", msg:"..."}]}.
                    JSONArray array = new JSONArray();
                    array.put(json);

                    JSONObject datajson = new JSONObject();
                    datajson.put("result", "fail");

                    datajson.put("projectId", "Slug");

                    datajson.put("records", array);

                    EwLog.i("report:" + datajson.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else {
            EwLog.i ( "enableReport is false" );
        }
    }
}
