/*
 * Static helpers around the application context stored by init, which must run before getAppId or
 * getFile. readFile returns null and writeFile returns false on any exception, and both close
 * their stream through Utils.closeQuietly in every case.
 */
package com.dalvolin.gamemaster;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

/**
 * App-level facts and the files of the package, kept in the app's files dir.
 */
final class AppEnvironment {

    private static Context context;

    static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    static String getDeviceId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is replaced by an empty string before Utils.md5Bytes, so the hash step
        // is never given null.
        return Utils.toHex(Utils.md5Bytes(id == null ? "" : id));
    }

    static String getAppId() {
        return context.getPackageName();
    }

    static File getFile(String name) {
        return new File(context.getFilesDir(), name);
    }

    static byte[] readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reading stops at the first read that returns 0 or less; for a file stream with a
            // non-empty buffer, only -1 at end of file does that.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // An empty file gives an empty array, so null signals only a failure such as a missing
            // file.
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            Utils.closeQuietly(in);
        }
    }

    static boolean writeFile(File file, byte[] data, boolean append) {
        OutputStream out = null;
        try {
            // With append false the file is truncated first; with true the data goes after the
            // existing bytes.
            out = new FileOutputStream(file, append);
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            Utils.closeQuietly(out);
        }
    }

    static Executor getExecutor() {
        // This is the shared AsyncTask pool, so work here competes with any other AsyncTask jobs
        // in the process.
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }
}
