/*
 * Stand-in back end: account creation and the web login page. The app signs a new reader up through
 * the sign-in endpoint with the names filled in; this route, served before the app's own, makes the
 * account (names, country and language kept) for an unknown email and refuses a registered one, and
 * otherwise answers as the sign-in does (the password must match). The web ("FH") login page signs
 * in through the same endpoint and logs the result to the console, where the app reads it. Not the
 * real service.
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
            boolean signUp = !form.getOrDefault("firstName", "").isEmpty();
            if (signUp && user != null) {
                return error(409, "email_already_registered", "This email is already registered");
            }
            if (signUp && !password.isEmpty()) {
                long id = 1;
                for (JsonElement u : users) id = Math.max(id, u.getAsJsonObject().get("id").getAsLong() + 1);
                user = new JsonObject();
                user.addProperty("id", id);
                for (String key : new String[] {"email", "password", "firstName", "lastName", "country", "language"}) {
                    user.addProperty(key, form.get(key));
                }
                users.add(user);
            }
            if (user == null || !user.get("password").getAsString().equals(password)) {
                return error(401, "invalid_credentials", "Wrong email or password");
            }
            JsonObject out = new JsonObject();
            out.add("userId", user.get("id"));
            out.add("email", user.get("email"));
            return Reply.ok(out);
        });
        b.route("GET", "/authentication/fh/login", q -> new Reply(200, LOGIN_PAGE));
    }

    /** The web login: it posts the form to the sign-in endpoint and logs the account or the reason. */
    private static final String LOGIN_PAGE = "<!DOCTYPE html><html><body><form id=\"f\">"
            + "<input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\"><button>Sign in</button></form>"
            + "<script>document.getElementById('f').onsubmit = function (e) { e.preventDefault();"
            + " fetch('../sign-in', {method: 'POST', body: new URLSearchParams(new FormData(this))})"
            + ".then(function (r) { return r.json().then(function (j) {"
            + " console.log(r.ok ? 'fh_login_success:' + JSON.stringify(j) : 'fh_login_error:' + j.error.message); }); }); };"
            + "</script></body></html>";

    private static Reply error(int status, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("internalCode", code);
        error.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.add("error", error);
        return new Reply(status, out.toString());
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
