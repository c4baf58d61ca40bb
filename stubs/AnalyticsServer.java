/*
 * Stand-in for the analytics server, which is outside code. It accepts each bulk payload that
 * CoreService POSTs to /events, keeps it, and prints how many events it held and the payload.
 * Start it with `java stubs/AnalyticsServer.java`; it listens on port 8089, the port of
 * Config.BASE_URL's default.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class AnalyticsServer {
    public static final int PORT = 8089;

    /** The payloads received, oldest first. */
    public final BlockingQueue<String> payloads = new LinkedBlockingQueue<>();

    private final HttpServer server;

    public AnalyticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/events", exchange -> {
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (post) {
                String payload = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                payloads.add(payload);
                System.out.println("Received a payload of " + countEvents(payload) + " events: " + payload);
            }
            exchange.sendResponseHeaders(post ? 204 : 405, -1);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Counts the objects directly inside the payload's JSON array, skipping what strings hold. */
    static int countEvents(String payload) {
        int count = 0;
        int depth = 0;
        boolean inString = false;
        boolean escaped = false;
        for (char c : payload.toCharArray()) {
            if (inString) {
                if (escaped) {
                    escaped = false;
                } else if (c == '\\') {
                    escaped = true;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                if (c == '{' && depth == 1) {
                    count++;
                }
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }
        return count;
    }

    public static void main(String[] args) throws IOException {
        new AnalyticsServer(PORT);
        System.out.println("Stand-in analytics server listening on http://localhost:" + PORT + "/events");
    }
}
