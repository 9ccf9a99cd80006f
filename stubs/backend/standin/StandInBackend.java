/*
 * Stand-in back end (not the real services): one small HTTP server on 127.0.0.1 that serves the
 * endpoints the app, its reader SDK and its analytics kit call, with state kept in memory and
 * seeded from seed.json beside this file. Used by the launcher and the tests only.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandInBackend {

    private final HttpServer server;
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    /** The data set, changed in place by the requests that write. */
    final JsonObject data;

    private StandInBackend(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1, seeded from seed.json. */
    public static StandInBackend start() {
        try (InputStreamReader in = new InputStreamReader(
                StandInBackend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            return new StandInBackend(new Gson().fromJson(in, JsonObject.class));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The base URL, ending with a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** "METHOD /path?query" of every request served so far. */
    public List<String> requests() {
        return new ArrayList<>(seen);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        seen.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        reply(exchange, 404, "{\"error\":\"not found\"}");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
