/*
 * Sends a form POST through HttpUtils.post with the context from PluginWrapper, reads the whole
 * reply body into memory, logs the status with the reply and returns the reply as text; the
 * connection is disconnected on every path.
 */
package pritario;

import android.util.Log;

import com.game.Util.HttpUtils;
import com.game.framework.PluginWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Synchronous form POST (through HttpUtils.post) for reports sent from plain threads; every
 * failure is logged and answered with null, so nothing escapes to the calling thread.
 */
public class HttpClient {
    private static final String TAG = "HttpClient";

    public static String doPost(String url, Map<String, Object> params) {
        HttpURLConnection conn = null;
        try {
            conn = HttpUtils.post(PluginWrapper.getContext(), url, params, 10000);
            int code = conn.getResponseCode();
            // HttpURLConnection.getInputStream throws for statuses of 400 and above, so those read
            // the error stream instead. A 404 or 500 therefore still returns its body as the
            // reply.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // getErrorStream may be null, for example when there is no body, and then the reply is
            // the empty string.
            if (in != null) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
                in.close();
            }
            // The bytes are decoded as UTF-8 whatever charset the server declares.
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
