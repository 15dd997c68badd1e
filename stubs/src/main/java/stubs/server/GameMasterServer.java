/*
 * Stand-in for the GameMaster servers at api.example: the node-list service on port 8084
 * (/get/version, /nodelist) and the user-action collector on port 8081 (/sdkAction).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GameMasterServer {

    /** ip -> region code of the served accelerator nodes. */
    private static final Map<String, Integer> NODES = new LinkedHashMap<>();

    private static long version;

    /** Bodies of the user-action uploads received, in order. */
    public static final List<String> ACTIONS = new ArrayList<>();

    private GameMasterServer() {
    }

    public static synchronized void start() throws IOException {
        LocalServer.handle(8084, "/get/version", ex -> {
            long v;
            synchronized (GameMasterServer.class) {
                v = version;
            }
            reply(ex, 200, "{\"NodeList\":" + v + "}");
        });
        LocalServer.handle(8084, "/nodelist", ex -> {
            StringBuilder sb = new StringBuilder();
            synchronized (GameMasterServer.class) {
                for (Map.Entry<String, Integer> e : NODES.entrySet()) {
                    sb.append(e.getValue()).append(',').append(e.getKey()).append('\n');
                }
            }
            reply(ex, 200, sb.toString());
        });
        LocalServer.handle(8081, "/sdkAction", ex -> {
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (ACTIONS) {
                ACTIONS.add(body);
                ACTIONS.notifyAll();
            }
            reply(ex, 200, "");
        });
    }

    /** Replaces the served node list; the version becomes the time of the change in seconds. */
    public static synchronized void setNodes(Map<String, Integer> nodes) {
        NODES.clear();
        NODES.putAll(nodes);
        version = System.currentTimeMillis() / 1000;
    }


    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        LocalServer.reply(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }
}
