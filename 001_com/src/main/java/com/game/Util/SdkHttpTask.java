/*
 * Runs one HTTP GET or POST per call on a background thread and reports the body or a failure to a
 * listener, showing a progress dialog meanwhile. doGet and doPost store the listener, method,
 * parameters and timeout in instance fields and reset the retry flag before executeHttp starts the
 * worker, so these fields describe the latest request. The dialog is a single static field shared
 * by every instance, created on the main thread and cleared by closeProgress. Listener callbacks
 * run on the worker thread.
 */
package com.game.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;

import com.game.framework.PluginHelper;
import com.game.framework.PluginWrapper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Map;

public class SdkHttpTask {
    private static final String TAG = "SdkHttpTask";
    /**
     * Shared across all instances; a non-null value stops executeHttp from opening a second
     * dialog, so closeProgress must null it before a new one can appear.
     */
    private static ProgressDialog mProgress = null;
    /**
     * Set after the first non-200 status so each request is retried at most once; doGet and doPost
     * clear it.
     */
    private boolean mIsRetry = false;
    private boolean mIsHttpPost;
    private Map<String, String> mParameterMap;
    private Context mContext = null;
    private int mTimeOut = 0;
    private SdkHttpListener mListener;

    public SdkHttpTask(Context context) {
        this.mContext = context;
    }

    /**
     * 进度框
     */
    public static void closeProgress() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the main thread; setting the field to null here lets the next
                    // request show a fresh dialog.
                    if (mProgress != null) {
                        mProgress.dismiss();
                        mProgress = null;
                    }
                } catch (Exception e) {
                    PluginHelper.logE(TAG, "", e);
                }
            }
        });
    }

    private void executeHttp(final Context curContext, final String curUri) {
        // No dialog is shown when getCocosPlayBridge returns non-null, but the request still runs.
        if (PluginWrapper.getCocosPlayBridge() == null) {
            PluginWrapper.runOnMainThread(new Runnable() {
                public void run() {
                    if (mProgress == null && mContext != null) {
                        Resources resource = mContext.getResources();
                        // The title and message come from string resources looked up by name in
                        // mContext's package, while the dialog itself is built on curContext.
                        String waiting = resource.getString(resource.getIdentifier("plugin_waiting", "string", mContext.getPackageName()));
                        String data = resource.getString(resource.getIdentifier("plugin_data", "string", mContext.getPackageName()));

                        mProgress = showProgress(curContext, waiting, data, false, false);
                    }
                }
            });
        }

        new Thread() {
            public void run() {
                try {
                    HttpURLConnection conn = null;
                    if (mIsHttpPost) {
                        conn = HttpUtils.post(curContext, curUri, mParameterMap, mTimeOut);
                    } else {
                        conn = HttpUtils.get(curContext, curUri, mTimeOut);
                    }

                    StringBuffer response = new StringBuffer();
                    int status = conn.getResponseCode();
                    if (status == 200) {
                        InputStream in = null;
                        InputStreamReader reader = null;
                        BufferedReader bufferedReader = null;
                        try {
                            in = conn.getInputStream();
                            reader = new InputStreamReader(in);
                            bufferedReader = new BufferedReader(reader);

                            String line;
                            // readLine drops line breaks, so a multi-line body reaches the
                            // listener as one joined string.
                            while ((line = bufferedReader.readLine()) != null) {
                                response.append(line);
                            }
                            bufferedReader.close();
                            reader.close();
                            if (in != null) {
                                in.close();
                            }

                            PluginHelper.logD(TAG, "response:" + response);
                            mListener.onResponse(response.toString());
                        } finally {
                            // Closes the streams when reading fails part way; on the normal path
                            // they were already closed above.
                            if (bufferedReader != null) {
                                bufferedReader.close();
                            }
                            if (reader != null) {
                                reader.close();
                            }
                            if (in != null) {
                                in.close();
                            }
                        }
                    } else {
                        PluginHelper.logD(TAG, " http status" + String.valueOf(status));
                        // On the first failure, retries by starting a fresh worker on the same URI
                        // without closing the dialog, then returns so this thread skips
                        // closeProgress; a second non-200 status in a row ends in onError.
                        if (!mIsRetry) {
                            mIsRetry = true;
                            executeHttp(curContext, curUri);
                        } else {
                            mListener.onError();
                            closeProgress();
                        }
                        return;
                    }
                } catch (Exception e) {
                    // Exceptions, such as a failed connect or a timeout, go straight to onError
                    // with no retry.
                    mListener.onError();
                    PluginHelper.logE(TAG, "", e);
                }
                // Reached after a 200 response or an exception, since both non-200 branches
                // returned earlier.
                closeProgress();
            }
        }.start();
    }

    /**
     * 进度框
     */
    public static ProgressDialog showProgress(Context curContext, CharSequence title,
                                              CharSequence message, boolean indeterminate, boolean cancelable) {
        // Returns null only if the constructor throws; if a later call such as show throws, the
        // unshown dialog is still returned.
        ProgressDialog pgs = null;
        try {
            pgs = new ProgressDialog(curContext);
            pgs.setTitle(title);
            pgs.setMessage(message);
            pgs.setIndeterminate(indeterminate);
            pgs.setCancelable(cancelable);
            pgs.show();
        } catch (Exception e) {
            PluginHelper.logE(TAG, "", e);
        }
        return pgs;
    }

    public void doGet(SdkHttpListener listener, final String curUri, int timeOut) {

        this.mListener = listener;

        mIsHttpPost = false;
        mTimeOut = timeOut;
        mIsRetry = false;
        executeHttp(mContext, curUri);
    }

    public void doPost(SdkHttpListener listener, Map<String, String> parameterMap, final String curUri, int timeOut) {

        this.mListener = listener;
        mIsHttpPost = true;
        this.mParameterMap = parameterMap;
        mTimeOut = timeOut;
        mIsRetry = false;
        executeHttp(mContext, curUri);
    }

}
