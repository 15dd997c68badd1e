/*
 * Stand-in for the game's own back end at pay.example (port 80): the login token exchange
 * (/v5/Unit/oauth_login/), order creation (/v5/Order/getOrderId/), the standby pay switch
 * (/v5/Unit/payment_switch/) and the ad-tracking choice (/v5/Unit/query_ads/). An order sent to the standby
 * domain while the switch is off is answered "off".
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public final class GameServer {

    /** Private key of the game, the same the client signs its orders with. */
    public static final String PRIVATE_KEY = "STANDIN-PRIVATEKEY";
    /** Standby pay switch: "on" sends orders to the standby domain. */
    public static volatile String standbySwitch = "off";
    /** idPlugin of the ad-tracking SDK the back end picks. */
    public static volatile String adTrackingId = "105";

    private static int orderSeq;

    private GameServer() {
    }

    public static void start() throws IOException {
        LocalServer.handle(80, "/v5/Unit/oauth_login/", ex -> json(ex, () -> {
            Map<String, String> form = form(ex);
            String sid = form.get("sid");
            JSONObject json = new JSONObject();
            if (sid == null || sid.isEmpty()) {
                json.put("status", "fail").put("msg", "sid missing");
            } else {
                json.put("status", "ok").put("common", new JSONObject().put("uid", md5(sid).substring(0, 16))
                        .put("channel", form.get("channel"))).put("ext", sid);
            }
            return json.toString();
        }));
        LocalServer.handle(80, "/v5/Order/getOrderId/", ex -> json(ex, () -> {
            Map<String, String> form = form(ex);
            if ("on".equals(form.get("hb_switch")) && !"on".equals(standbySwitch)) {
                return "off";
            }
            JSONObject info = new JSONObject(new String(Base64.getDecoder().decode(form.getOrDefault("json_data", "")),
                    StandardCharsets.UTF_8));
            TreeMap<String, String> sorted = new TreeMap<>();
            for (String k : info.keySet()) {
                sorted.put(k, info.getString(k));
            }
            StringBuilder source = new StringBuilder();
            for (String v : sorted.values()) {
                source.append(v);
            }
            JSONObject json = new JSONObject();
            if (!md5(source + PRIVATE_KEY).equals(form.get("token"))) {
                json.put("status", "fail").put("msg", "bad token");
            } else {
                String orderId;
                synchronized (GameServer.class) {
                    orderId = "GS" + (++orderSeq);
                }
                json.put("status", "ok").put("data", new JSONObject().put("order_id", orderId).put("order_expand",
                        new JSONObject().put("status", "ok").put("sign", md5(orderId + info.optString("money") + PRIVATE_KEY))));
            }
            return json.toString();
        }));
        LocalServer.handle(80, "/v5/Unit/payment_switch/", ex -> json(ex, () -> {
            Map<String, String> form = form(ex);
            return form.containsKey("uapi_key") ? standbySwitch : "off";
        }));
        LocalServer.handle(80, "/v5/Unit/query_ads/", ex -> json(ex, () -> {
            Map<String, String> form = form(ex);
            JSONObject json = new JSONObject();
            if (form.containsKey("uapi_key")) {
                json.put("status", "0").put("idSDK", adTrackingId);
            } else {
                json.put("status", "1");
            }
            return json.toString();
        }));
    }

    private interface Answer {
        String get() throws Exception;
    }

    /** Replies with the handler's answer; a request it cannot read gets status 400. */
    private static void json(HttpExchange ex, Answer answer) throws IOException {
        String body;
        try {
            body = answer.get();
        } catch (Exception e) {
            LocalServer.reply(ex, 400, new byte[0]);
            return;
        }
        LocalServer.reply(ex, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return LocalServer.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 255));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
