/*
 * Stand-in host for the project's servers: one HTTP server on this machine's loopback per port,
 * shared by the stand-in servers of every host name (stubs/hosts maps those names to 127.0.0.1).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class LocalServer {

    private static final Map<Integer, HttpServer> SERVERS = new HashMap<>();

    private LocalServer() {
    }

    /** Serves path (and what lies below it) on the loopback port; a path served already stays as it is. */
    public static synchronized void handle(int port, String path, HttpHandler handler) throws IOException {
        HttpServer server = SERVERS.get(port);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server-" + port);
                t.setDaemon(true);
                return t;
            }));
            server.start();
            SERVERS.put(port, server);
        }
        try {
            server.createContext(path, handler);
        } catch (IllegalArgumentException servedAlready) {
            // the first handler of a path keeps it
        }
    }

    /** The decoded fields of a form body or query ("a=1&b=2"), in order; none for null. */
    public static Map<String, String> form(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Answers with code and data (no body when data is empty) and ends the exchange. */
    public static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }
}
