/*
 * Stand-in for the anti-cheat backend at api.service.example (port 80) used by 002_com's
 * HttpComm/SimNetStream: POST /anticheat/{action} with a body DES-encrypted as GalsaVo's SimCoder does
 * (key = first 8 characters of the udid in the query), replies encrypted the same way.
 * Actions: "anticheat" (cheat data files), "updatecheat" (SDK jar and so, offered when the published
 * SDK version is newer than the request's sdkVerison) and the report action (SET_P1 of the prop asset).
 * Also serves the published files under /files/{name}, or what serve gave for a name (a download cut
 * short or lost).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class AntiCheatServer {

    public static final String URL = "http://api.service.example";

    /** name -> bytes of the files served under /files/. */
    private static final Map<String, byte[]> FILES = new HashMap<>();

    /** name -> bytes served under /files/ instead of the published ones (null: not found). */
    private static final Map<String, byte[]> SERVED = new HashMap<>();

    /** SDK version whose FjsSDK.jar and libSecneoShops.so are published. */
    private static float sdkVersion;

    private static String reportAction;

    /** Contents of the reports received, in order. */
    public static final List<JSONObject> REPORTS = new ArrayList<>();

    private AntiCheatServer() {
    }

    /** Starts serving; reportAction is the action name the clients' prop asset gives (SET_P1). */
    public static synchronized void start(String reportAction) throws IOException {
        AntiCheatServer.reportAction = reportAction;
        LocalServer.handle(80, "/anticheat/", AntiCheatServer::post);
        LocalServer.handle(80, "/files/", ex -> {
            byte[] data;
            synchronized (AntiCheatServer.class) {
                String name = ex.getRequestURI().getPath().substring("/files/".length());
                data = SERVED.containsKey(name) ? SERVED.get(name) : FILES.get(name);
            }
            LocalServer.reply(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
        });
    }

    /** Publishes a file: pk2svd, main.svd, FjsSDK.jar or libSecneoShops.so (null: withdraws it). */
    public static synchronized void publish(String name, byte[] data) {
        if (data == null) FILES.remove(name);
        else FILES.put(name, data);
        SERVED.remove(name);
    }

    /** Until name is published again, its download answers data instead (null: not found). */
    public static synchronized void serve(String name, byte[] data) {
        SERVED.put(name, data);
    }

    /** Publishes the SDK version that FjsSDK.jar and libSecneoShops.so belong to. */
    public static synchronized void publishSdk(float version, byte[] jar, byte[] so) {
        sdkVersion = version;
        FILES.put("FjsSDK.jar", jar);
        FILES.put("libSecneoShops.so", so);
        SERVED.remove("FjsSDK.jar");
        SERVED.remove("libSecneoShops.so");
    }

    private static void post(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring("/anticheat/".length());
        String udid = LocalServer.form(ex.getRequestURI().getRawQuery()).get("udid");
        if (!"POST".equals(ex.getRequestMethod()) || udid == null || udid.length() < 8) {
            LocalServer.reply(ex, 400, new byte[0]);
            return;
        }
        String key = udid.substring(0, 8);
        try {
            JSONObject env = new JSONObject(new String(des(Cipher.DECRYPT_MODE, key, ex.getRequestBody().readAllBytes()), "UTF-8"));
            JSONObject content = env.optJSONObject("content");
            JSONObject out = new JSONObject();
            synchronized (AntiCheatServer.class) {
                if ("anticheat".equals(action)) {
                    out.put("result", FILES.containsKey("pk2svd") || FILES.containsKey("main.svd") ? 1 : 0);
                    offer(out, "pk2svd", "pk2svdMd5", "pk2svdUrl");
                    offer(out, "main.svd", "mainsvdMd5", "mainsvdUrl");
                } else if ("updatecheat".equals(action)) {
                    float have = content == null ? 0 : (float) content.optDouble("sdkVerison", 0);
                    boolean newer = FILES.containsKey("FjsSDK.jar") && sdkVersion > have;
                    out.put("result", newer ? 1 : 0);
                    if (newer) {
                        offer(out, "FjsSDK.jar", "JarMd5", "JarUrl");
                        offer(out, "libSecneoShops.so", "SoMd5", "SoUrl");
                        out.put("LogEnabled", 0);
                    }
                } else if (action.equals(reportAction) && content != null) {
                    REPORTS.add(content);
                    AntiCheatServer.class.notifyAll();
                    out.put("result", 1);
                } else {
                    LocalServer.reply(ex, 404, new byte[0]);
                    return;
                }
            }
            LocalServer.reply(ex, 200, des(Cipher.ENCRYPT_MODE, key, out.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            LocalServer.reply(ex, 400, new byte[0]);
        }
    }

    private static void offer(JSONObject out, String name, String md5Key, String urlKey) throws Exception {
        byte[] data = FILES.get(name);
        if (data == null) return;
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        out.put(md5Key, sb.toString());
        out.put(urlKey, URL + "/files/" + name);
    }

    private static byte[] des(int mode, String key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
        return c.doFinal(data);
    }
}
