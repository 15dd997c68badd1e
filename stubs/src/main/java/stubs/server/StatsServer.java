/*
 * Stand-in for the plug-in framework's statistics server at stats.example (port 80): takes the
 * GET /k.js?appid=..&data=.. that com.game.framework.Statistics sends, where data is one event as
 * "[key=value, key=value]", and records each event's fields together with the appid.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StatsServer {

    /** Fields of the events received, in order. */
    public static final List<Map<String, String>> EVENTS = new ArrayList<>();

    private StatsServer() {
    }

    public static void start() throws IOException {
        LocalServer.handle(80, "/k.js", StatsServer::get);
    }

    /** Waits up to timeoutMs for an event from number from on (0-based) with this action and, if given, plug-in. */
    public static synchronized Map<String, String> await(int from, String action, String plugin, long timeoutMs)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Map<String, String> e : EVENTS.subList(from, EVENTS.size())) {
                if (action.equals(e.get("action")) && (plugin == null || plugin.equals(e.get("plugin_name")))) {
                    return e;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            StatsServer.class.wait(left);
        }
    }

    private static void get(HttpExchange ex) throws IOException {
        Map<String, String> query = LocalServer.form(ex.getRequestURI().getRawQuery());
        String data = query.get("data");
        if (data == null || !data.startsWith("[") || !data.endsWith("]") || query.get("appid") == null) {
            LocalServer.reply(ex, 400, new byte[0]);
            return;
        }
        Map<String, String> event = new HashMap<>();
        event.put("appid", query.get("appid"));
        for (String field : data.substring(1, data.length() - 1).split(", ")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                event.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        synchronized (StatsServer.class) {
            EVENTS.add(event);
            StatsServer.class.notifyAll();
        }
        LocalServer.reply(ex, 200, new byte[0]);
    }
}
