/*
 * Provides file-system helpers and plain HTTP calls keyed by URL. getMd5FileName turns a URL into
 * a local name from the MD5 of the URL without its query plus its last path segment, and
 * getFileExt takes the extension of that segment. requestGet and requestPost take their parameters
 * from a RequestCallback, send them in the query or the body, and hand the response stream to the
 * same callback, whose boolean becomes the result. downloadFile does the same for a plain GET.
 * Most methods catch their own exceptions and return false, null or nothing instead of throwing.
 */
package com.cyrinex.ewsdk.util;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;

public class EwFile {

    private static final String TAG = "SlugFile";

    /**
     * getParameter is called before the request is sent and callback with the response body; the
     * stream is closed once callback returns, so it must be read inside it.
     */
    public interface RequestCallback {
        public String getParameter() throws IOException, EwException;

        public boolean callback(InputStream body) throws IOException, EwException;
    }

    /**
     * Receives the body of a successful download; the stream is closed right after callback
     * returns.
     */
    public interface DownloadCallback {
        public boolean callback(InputStream body) throws IOException, EwException;
    }

    private static String getFileName(String requestUrl) {
        String fileName = null;

        try {
            if (requestUrl != null && !"".equals(requestUrl)) {
                Uri uri = Uri.parse(requestUrl);

                String path = uri.getPath();

                if (path != null && !"".equals(path)) {
                    fileName = uri.getLastPathSegment();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileName;
    }

    public static String getFileMd5(String fileName) {
        try {
            // Reads the whole file into memory before hashing; a missing or unreadable file
            // returns null.
            byte[] hash = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(fileName).toPath()));
            // Signum 1 makes BigInteger treat the digest as unsigned, and %032x restores the
            // leading zeros the number form drops, giving exactly 32 hex digits.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isExist(String fileName) {
        boolean ret = false;

        try {
            // A null or empty name counts as not existing.
            if (fileName != null && !"".equals(fileName)) {
                File file = new File(fileName);

                return file.exists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns the bare names of the entries directly inside the directory, not full paths and not
     * recursive. The result is null for a null or empty path, a missing path or an exception, and
     * an empty list when listFiles returns null, as it does for a regular file.
     */
    public static ArrayList<String> getFilesByDir(String filePath) {
        ArrayList<String> arrFile = new ArrayList<String>();

        try {
            if (filePath != null && !"".equals(filePath)) {

                File file = new File(filePath);

                if (!file.exists()) {
                    return null;
                }

                File[] subFile = file.listFiles();

                int len = 0;

                if (subFile != null) {
                    len = subFile.length;
                }

                for (int i = 0; i < len; i++) {
                    arrFile.add(subFile[i].getName());
                }

                return arrFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }


    public static void deleteFile(String filePath) {
        try {
            if (filePath != null && !"".equals(filePath)) {

                File file = new File(filePath);

                if (file.exists()) {
                    // The boolean result of delete is ignored, so a failed delete, such as on a
                    // non-empty directory, goes unreported.
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the map with Java serialization and replaces any existing file; every key and value
     * must be serializable, or the write fails and the error is only printed.
     */
    public static void writeMapToFile(String filePath, Map contents) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filePath))) {
            out.writeObject(contents);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when the URL and callback are present, the server answers 200 and the
     * callback returns true; any other status or an exception yields false.
     */
    public static boolean downloadFile(String requestUrl, DownloadCallback callback) {
        boolean ret = false;
        HttpURLConnection urlConnection = null;

        if (requestUrl == null || "".equals(requestUrl)
                || callback == null) {
            return ret;
        }

        InputStream is = null;

        try {
            URL url = new URL(requestUrl);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod(REQUESTMETHOD_GET);

            urlConnection.setUseCaches(false);

            // Only a 2 s connect timeout is set here, so reading the body has no timeout of its
            // own.
            urlConnection.setConnectTimeout(2000);

            urlConnection.connect();

            int code = urlConnection.getResponseCode();

            if (code != HttpURLConnection.HTTP_OK) {
                return ret;
            }

            is = urlConnection.getInputStream();

            if (is != null) {
                ret = callback.callback(is);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }


    private static final String REQUESTMETHOD_POST = "POST";
    private static final String REQUESTMETHOD_GET = "GET";
    private static final String KEY_CONNECTION = "connection";
    private static final String VALUE_KEEPALIVE = "keep-alive";
    private static final String KEY_ENCODING = "encoding";
    private static final String VALUE_UTF8 = "UTF-8";


    public static boolean requestGet(String requestUrl, RequestCallback callback) {
        boolean ret = false;

        if (requestUrl == null || "".equals(requestUrl)
                || callback == null) {
            return ret;
        }

        HttpURLConnection conn = null;
        InputStream in = null;

        try {

            EwLog.i("requesturl:" + requestUrl);

            String parame = callback.getParameter();

            if (parame != null && !"".equals(parame)) {
                requestUrl += requestUrl.indexOf("?") > -1 ? "&" : "?";

                requestUrl += parame;
            }

            EwLog.i("requesturl2:" + requestUrl);

            URL url = new URL(requestUrl);

            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod(REQUESTMETHOD_GET);

            conn.setUseCaches(false);

            conn.setConnectTimeout(2000);

            conn.setRequestProperty(KEY_CONNECTION, VALUE_KEEPALIVE);

            conn.setRequestProperty(KEY_ENCODING, VALUE_UTF8);

            //for request to connect
            conn.connect();

            int code = conn.getResponseCode();

            // Non-200 responses are logged in debug mode and return false without calling the
            // callback.
            if (code != HttpURLConnection.HTTP_OK) {
                EwLog.d("code:" + code);

                return ret;
            }

            in = conn.getInputStream();

            if (in != null) {
                ret = callback.callback(in);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Sends the callback's parameter string as the UTF-8 request body and passes the response body
     * to the callback. A null parameter string fails before anything is written, and a 2 s connect
     * or read timeout or an HTTP error status makes a step throw; each case returns false.
     */
    public static boolean requestPost(String requestUrl, RequestCallback callback) {
        boolean ret = false;

        if (requestUrl == null || "".equals(requestUrl)
                || callback == null) {
            return ret;
        }

        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;

        try {
            URL url = new URL(requestUrl);

            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod(REQUESTMETHOD_POST);

            //use caches false
            conn.setUseCaches(false);

            conn.setConnectTimeout(2000);

            conn.setReadTimeout(2000);

            conn.setDoInput(true);

            // Output must be enabled before getOutputStream, which opens the connection and sends
            // the headers.
            conn.setDoOutput(true);

            conn.setRequestProperty(KEY_CONNECTION, VALUE_KEEPALIVE);
            conn.setRequestProperty(KEY_ENCODING, VALUE_UTF8);

            EwLog.d("EwFileOpenPost2");

            os = conn.getOutputStream();

            byte[] parameter = callback.getParameter().getBytes(VALUE_UTF8);

            EwLog.d("EwFileOpenPost3");

            os.write(parameter, 0, parameter.length);

            os.flush();

            // The body stream is closed before the response is read; the finally block may close
            // it again.
            os.close();

            EwLog.d("EwFileOpenPost4");
            is = conn.getInputStream();

            if (is != null) {
                ret = callback.callback(is);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) os.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }



    /**
     * The outcome of renameTo is not checked, so callers cannot tell whether the rename happened.
     */
    public static void renameFile(String oldFileName, String newFileName) {
        try {
            if (isExist(oldFileName)) {
                File oldFile = new File(oldFileName);
                oldFile.renameTo(new File(newFileName));
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }


    public static String getMd5FileName(String requestUrl, String tempTag) throws EwException {

        String md5Url = null;

        try {
            if (requestUrl != null && !"".equals(requestUrl)) {
                String strTag = "";

                if(tempTag != null && !"".equals(tempTag)){
                    strTag = tempTag + "_";
                }

                int startStrip = requestUrl.indexOf("?");

                if (startStrip > -1) {
                    requestUrl = requestUrl.substring(0, startStrip);
                }

                md5Url = md5(requestUrl) + "_" + strTag + getFileName(requestUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5Url;
    }


    /**
     * Hashes the string's bytes in the platform default charset and writes each byte as two
     * lowercase hex digits, padding values under 0x10 with a leading 0, so 0x0a becomes 0a. Throws
     * EwException for null or empty input or when MD5 is unavailable.
     */
    private static String md5(String string) throws EwException {
        if (string == null || "".equals(string)) {
            throw new EwException("md5 string is null");
        }

        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new EwException(e);
        }

        StringBuilder hex = new StringBuilder();
        for (byte aHash : hash) {
            if ((aHash & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(aHash & 0xFF));
        }
        return hex.toString();
    }

    public static String getFileExt(String requestUrl){
        String fileExt = null;

        try {
            String fileName = getFileName(requestUrl);

            if(fileName == null){
                return null;
            }

            int idx = fileName.lastIndexOf(".");

            if(idx > -1){
                fileExt = fileName.substring(idx + 1);
                fileExt = fileExt.toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileExt;
    }
}
