/*
 * Stand-in back end: account creation. The app signs a new reader up through the sign-in endpoint
 * with the names filled in; this route, served before the app's own, makes the account for an
 * unknown email first, then answers as the sign-in does (the password must match). Not the real
 * service.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import standin.StandInBackend.Reply;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(StandInBackend b) {
        b.route("POST", "/authentication/sign-in", q -> {
            Map<String, String> form = form(q.body);
            JsonArray users = b.data().getAsJsonObject("app").getAsJsonArray("users");
            JsonObject user = user(users, form.get("email"));
            String password = form.getOrDefault("password", "");
            if (user == null && !form.getOrDefault("firstName", "").isEmpty() && !password.isEmpty()) {
                long id = 1;
                for (JsonElement u : users) id = Math.max(id, u.getAsJsonObject().get("id").getAsLong() + 1);
                user = new JsonObject();
                user.addProperty("id", id);
                user.addProperty("email", form.get("email"));
                user.addProperty("password", password);
                users.add(user);
            }
            if (user == null || !user.get("password").getAsString().equals(password)) {
                JsonObject error = new JsonObject();
                error.addProperty("internalCode", "invalid_credentials");
                error.addProperty("message", "Wrong email or password");
                JsonObject out = new JsonObject();
                out.add("error", error);
                return new Reply(401, out.toString());
            }
            JsonObject out = new JsonObject();
            out.add("userId", user.get("id"));
            out.add("email", user.get("email"));
            return Reply.ok(out);
        });
    }

    private static JsonObject user(JsonArray users, String email) {
        for (JsonElement u : users) {
            if (u.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) return u.getAsJsonObject();
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return out;
    }
}
