/*
 * Opens HTTP connections for GET and form-encoded POST requests, and routes them through the
 * system default proxy when the active network is not Wi-Fi. get and post store the caller's
 * timeout in a shared static field. openConnection then picks a proxy via getProxyHttpHost, and
 * setHttpParams applies that timeout to both connect and read. Neither method reads a response:
 * get returns an unconnected connection, and post returns one whose body is already written, so
 * the request goes out when the caller asks for the response code or stream.
 */
package com.game.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpUtils {
    /**
     * Milliseconds, as URLConnection takes them; shared by all calls and overwritten by every get
     * and post, so the timeout applied is that of the most recent call.
     */
    private static int connectTimeout = 60;
    private static String charset = "utf-8";

    public static class NullHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Delegates to the platform default verifier, so host names are checked exactly as
            // they would be without this class.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    public static HttpURLConnection get(Context curContext, String url, int timeOut) throws Exception {
        connectTimeout = timeOut;
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) openConnection(curContext, u);
        conn.setRequestProperty("Accept-Charset", charset);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return conn;
    }

    public static Proxy getProxyHttpHost(Context context) {
        Proxy proxy = null;
        // Returns null when there is no context, no active network, a Wi-Fi network or no default
        // proxy host, and callers then connect directly.
        if (context == null) {
            return proxy;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
        String proxyHost = null;
        int proxyPort = 0;
        /**
         * netWorkInfo == null 网络不可用
         * netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE 当前使用2G/3G/4G网络
         * netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI   当前使用无线网络
         */
        if (netWorkInfo != null && netWorkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            // 获取Host
            proxyHost = android.net.Proxy.getDefaultHost();
            // 获取端口
            proxyPort = android.net.Proxy.getDefaultPort();
        }
        if (proxyHost != null) {
            // 封装Proxy 对象
            proxy = new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(proxyHost, proxyPort));
        }
        return proxy;
    }

    private static URLConnection openConnection(Context curContext, URL u) throws Exception {
        URLConnection conn = null;

        Proxy mProxy = getProxyHttpHost(curContext);

        if (mProxy != null) {
            conn = u.openConnection(mProxy);
        } else {
            conn = u.openConnection();
        }
        return setHttpParams(conn);
    }

    public static HttpURLConnection post(Context curContext, String url, Map params, int timeOut) throws Exception {
        connectTimeout = timeOut;
        URLConnection conn = null;
        StringBuffer param = new StringBuffer();
        if (params != null) {
            // Builds key=value pairs joined by &, URL-encoding only the values, with a null value
            // sent as empty; for {a: "x y"} the body is a=x+y.
            Iterator it = params.keySet().iterator();

            while (it.hasNext()) {
                String key = (String) it.next();
                String value = params.get(key) != null ? (String) params.get(key) : "";
                param.append(key).append("=")
                        .append(URLEncoder.encode(value, charset));
                if (it.hasNext()) {
                    param.append("&");
                }
            }
        }

        // Only spaces are escaped in the URL, so any other special characters must already be
        // encoded by the caller.
        String urlStr = url.replaceAll(" ", "%20");
        URL u = new URL(urlStr);
        conn = openConnection(curContext, u);

        // setDoOutput must come before getOutputStream, which otherwise throws ProtocolException.
        conn.setDoOutput(true);
        ((HttpURLConnection) conn).setRequestMethod("POST");
        conn.setRequestProperty("Accept-Charset", charset);
        conn.setRequestProperty("Content-Length",
                String.valueOf(param.length()));

        OutputStream outputStream = conn.getOutputStream();
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                outputStream);
        // Flushing pushes the body into the connection; the request completes when the caller
        // reads the response.
        outputStreamWriter.write(param.toString());
        outputStreamWriter.flush();

        return (HttpURLConnection) conn;
    }

    private static URLConnection setHttpParams(URLConnection conn) {
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(connectTimeout);
        return conn;
    }
}
