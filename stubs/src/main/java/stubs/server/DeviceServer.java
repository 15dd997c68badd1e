/*
 * Stand-in for the device-start report server of 001_com (MainActivity/XYMainActivity.GetNewdeviceServer():
 * http://device-main.example:8005/ and http://device-cn.example:8005/): takes the form POST
 * method=Device.getStart, records the posted fields and answers a JSON computed from them
 * (whether the device_id is new to this server, and how many starts it has reported).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class DeviceServer {

    public static final int PORT = 8005;

    /** Posted forms of the reports received, in order. */
    public static final List<Map<String, String>> REPORTS = new ArrayList<>();

    /** device_id -> starts reported. */
    private static final Map<String, Integer> STARTS = new HashMap<>();

    private DeviceServer() {
    }

    public static void start() throws IOException {
        LocalServer.handle(PORT, "/", DeviceServer::post);
    }

    /** Waits up to timeoutMs for the report number count (1-based); null when it does not come. */
    public static synchronized Map<String, String> awaitReport(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (REPORTS.size() < count && System.currentTimeMillis() < end) {
            DeviceServer.class.wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return REPORTS.size() >= count ? REPORTS.get(count - 1) : null;
    }

    private static void post(HttpExchange ex) throws IOException {
        Map<String, String> form = LocalServer.form(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
        String deviceId = form.get("device_id");
        if (!"POST".equals(ex.getRequestMethod()) || !"Device.getStart".equals(form.get("method")) || deviceId == null) {
            reply(ex, 400, "{\"status\":\"fail\",\"error\":\"bad request\"}");
            return;
        }
        JSONObject out = new JSONObject();
        synchronized (DeviceServer.class) {
            int starts = STARTS.getOrDefault(deviceId, 0) + 1;
            STARTS.put(deviceId, starts);
            REPORTS.add(form);
            DeviceServer.class.notifyAll();
            try {
                out.put("status", "ok");
                out.put("device_id", deviceId);
                out.put("gid", form.get("gid"));
                out.put("channel_id", form.get("channel_id"));
                out.put("is_new", starts == 1 ? 1 : 0);
                out.put("starts", starts);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        reply(ex, 200, out.toString());
    }


    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        LocalServer.reply(ex, code, body.getBytes("UTF-8"));
    }
}
