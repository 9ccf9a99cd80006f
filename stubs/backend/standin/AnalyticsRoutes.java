/*
 * The stand-in's endpoints of the analytics kit (part of the stand-in back end, not the real
 * services): the SAC event collector, the IAB consent documents and the RATAS ad key-values. The
 * data's "analytics" object holds the documents served and the payloads received.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class AnalyticsRoutes {

    private AnalyticsRoutes() {
    }

    static void register(StandInBackend b) {
        // POST {analytics_tracking_url}sat20.json: refused (503) while "refuse" counts down, as when
        // the collector is down; otherwise the payload is kept
        b.route("POST", "/sac/sat20\\.json", r -> {
            JsonObject analytics = analytics(b);
            int refuse = analytics.has("refuse") ? analytics.get("refuse").getAsInt() : 0;
            if (refuse > 0) {
                analytics.addProperty("refuse", refuse - 1);
                return new StandInBackend.Reply(503, "{}");
            }
            analytics.getAsJsonArray("received").add(JsonParser.parseString(r.body));
            return StandInBackend.Reply.ok(new JsonObject());
        });
        // GET {analytics_consent_url}consent_yes.json or consent_no.json
        b.route("GET", "/consent/consent_(yes|no)\\.json",
                r -> StandInBackend.Reply.ok(analytics(b).getAsJsonObject("consent").get(r.path.group(1))));
        // GET {analytics_ratas_url}shogun/{id} or -/-; the client's User-Agent is kept
        b.route("GET", "/ratas/(shogun/[^/]+|-/-)", r -> {
            analytics(b).addProperty("ratasUserAgent", r.headers.getFirst("User-Agent"));
            return StandInBackend.Reply.ok(analytics(b).get("ratas"));
        });
    }

    /** The SAC payloads received so far. */
    public static JsonArray received(StandInBackend b) {
        synchronized (b.data) {
            return analytics(b).getAsJsonArray("received").deepCopy();
        }
    }

    /** The User-Agent of the last RATAS request. */
    public static String ratasUserAgent(StandInBackend b) {
        synchronized (b.data) {
            com.google.gson.JsonElement userAgent = analytics(b).get("ratasUserAgent");
            return userAgent == null || userAgent.isJsonNull() ? null : userAgent.getAsString();
        }
    }

    /** Refuses the next count SAC posts. */
    public static void refuseTracking(StandInBackend b, int count) {
        synchronized (b.data) {
            analytics(b).addProperty("refuse", count);
        }
    }

    private static JsonObject analytics(StandInBackend b) {
        JsonObject analytics = b.data.getAsJsonObject("analytics");
        if (!analytics.has("received")) {
            analytics.add("received", new JsonArray());
        }
        return analytics;
    }
}
