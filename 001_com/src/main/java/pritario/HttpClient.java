package pritario;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Synchronous form POST for reports sent from plain threads; every failure is logged and
 * answered with null, so nothing escapes to the calling thread.
 */
public class HttpClient {
    private static final String TAG = "HttpClient";

    public static String doPost(String url, Map<String, Object> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                Object v = e.getValue();
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
                in.close();
            }
            String reply = buf.toString("UTF-8");
            Log.i(TAG, "doPost " + url + " -> " + code + " " + reply);
            return reply;
        } catch (Throwable e) {
            Log.e(TAG, "doPost " + url + " failed", e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
