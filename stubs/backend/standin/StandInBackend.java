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
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInBackend {

    private final HttpServer server;
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> refusals = new java.util.concurrent.ConcurrentHashMap<>();
    /** The data set, changed in place by the requests that write. */
    final JsonObject data;

    /** One request as a handler sees it: the path's regex groups, the query, the body and the headers. */
    public static final class Request {
        public final String method;
        public final Matcher path;
        public final Map<String, String> query;
        public final String body;
        public com.sun.net.httpserver.Headers headers;

        Request(String method, Matcher path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    /** Answers a request: an HTTP status and a JSON body (or an image). */
    public interface Handler {
        Reply handle(Request request);
    }

    public static final class Reply {
        final int status;
        final String json;
        /** A JPEG image served instead of the JSON, or null. */
        byte[] jpeg;

        public Reply(int status, String json) {
            this.status = status;
            this.json = json;
        }

        public static Reply ok(Object body) {
            return new Reply(200, new Gson().toJson(body));
        }

        public static Reply jpeg(byte[] image) {
            Reply reply = new Reply(200, "");
            reply.jpeg = image;
            return reply;
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private StandInBackend(JsonObject data) throws IOException {
        this.data = data;
        // each part of the program registers the endpoints it calls here
        AnalyticsRoutes.register(this);
        SdkRoutes.register(this);
        AccountRoutes.register(this);
        AppRoutes.register(this);
        ListsRoutes.register(this);
        ShopRoutes.register(this);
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

    /** The data set the handlers serve; a test changes it under its lock. */
    public JsonObject data() {
        return data;
    }

    /** "METHOD /path?query" of every request served so far. */
    public List<String> requests() {
        return new ArrayList<>(seen);
    }

    /**
     * Points the app's base-URL settings (app.api.ServerSettings) at this server, one path prefix
     * a service. Call it before the Application is created (in a @BeforeClass).
     */
    public void pointAppAtIt() {
        System.setProperty("analytics_tracking_url", url() + "sac/");
        System.setProperty("analytics_consent_url", url() + "consent/");
        System.setProperty("analytics_ratas_url", url() + "ratas/");
        System.setProperty("calnovo_sdk_host", url() + "sdk/");
        for (String[] service : AppRoutes.SERVICES) System.setProperty(service[0], url() + service[1] + "/");
        System.setProperty("fh_login_url", url() + "authentication/fh/login");
    }

    /** Serves METHOD on the paths that match the regex whole. */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    /** Refuses (503, as when the service is down) the next count requests "METHOD /path". */
    public void refuse(String request, int count) {
        refusals.put(request, count);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String method = exchange.getRequestMethod();
        seen.add(method + " " + path + (query == null ? "" : "?" + query));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (refusals.getOrDefault(method + " " + path, 0) > 0) {
            refusals.merge(method + " " + path, -1, Integer::sum);
            reply(exchange, 503, "{}");
            return;
        }
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equals(method) && matcher.matches()) {
                Reply reply;
                synchronized (data) {
                    Request request = new Request(method, matcher, parseQuery(query), body);
                    request.headers = exchange.getRequestHeaders();
                    reply = route.handler.handle(request);
                }
                if (reply.jpeg != null) send(exchange, reply.status, "image/jpeg", reply.jpeg);
                else reply(exchange, reply.status, reply.json);
                return;
            }
        }
        reply(exchange, 404, "{\"error\":\"not found\"}");
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> out = new java.util.HashMap<>();
        if (query == null) return out;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(java.net.URLDecoder.decode(key, StandardCharsets.UTF_8),
                    java.net.URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json.startsWith("<") ? "text/html" : "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
