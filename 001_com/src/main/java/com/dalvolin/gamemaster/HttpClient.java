/*
 * Sends one request per call over HttpURLConnection with 15-second connect and read timeouts, plus
 * an AppKey header when a key is given. A null body means GET; otherwise the body is sent as a
 * POST with a JSON content type. The full response body is read into the HttpResponse, from the
 * error stream for status 400 and above. Any exception gives null, and the connection is
 * disconnected in every case.
 */
package com.dalvolin.gamemaster;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection GET/POST. Returns null on an IO error.
 */
final class HttpClient {

    /**
     * Only key and url are used to build the request.
     */
    static HttpRequest createRequest(String key, String unused, String url, Object unused2) {
        return new HttpRequest(key, url);
    }

    static HttpResponse execute(HttpRequest request) {
        return send(request, null);
    }

    static HttpResponse post(HttpRequest request, byte[] body) {
        return send(request, body);
    }

    private static HttpResponse send(HttpRequest request, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (request.key != null) {
                conn.setRequestProperty("AppKey", request.key);
            }
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // Bodies for status 400 and up come from the error stream, because getInputStream
            // throws for those codes.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // getErrorStream can be null when the server sent no body; the response then holds an
            // empty array.
            if (in != null) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            return new HttpResponse(code, buf.toByteArray());
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
