/*
 * Stand-in back end: the issue lists the list screens page through (storefront lists, categories,
 * campaigns, a publication's issues), on the data under "issueLists" and "app" in seed.json. Not
 * the real services.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.StandInBackend.Reply;

final class ListsRoutes {

    private static final int PAGE_SIZE = 2;

    private ListsRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject lists = b.data.getAsJsonObject("issueLists");
        JsonObject app = b.data.getAsJsonObject("app");
        String c = "/newsstand/cydenex/(\\d+)/";
        b.route("GET", c + "lists/([^/]+)", q -> {
            JsonObject list = lists.getAsJsonObject(q.path.group(2));
            if (list == null) return new Reply(404, "{\"error\":{\"internalCode\":\"list_not_found\"}}");
            JsonObject out = new JsonObject();
            out.addProperty("code", q.path.group(2));
            out.add("title", list.get("title"));
            out.add("items", page(list.getAsJsonArray("issueIds"), Integer.parseInt(q.query.get("page")), app, true));
            return Reply.ok(out);
        });
        b.route("GET", c + "publications/(\\d+)/issues", q -> {
            JsonArray ids = new JsonArray();
            for (JsonElement issue : app.getAsJsonArray("issues")) {
                JsonObject i = issue.getAsJsonObject();
                boolean special = i.has("special") && i.get("special").getAsBoolean();
                if (i.get("publicationId").getAsString().equals(q.path.group(2))
                        && special == !"0".equals(q.query.get("classification"))) ids.add(i.get("id"));
            }
            return Reply.ok(page(ids, Integer.parseInt(q.query.get("page")), app, false));
        });
    }

    /** One page of the issues, as storefront list items (compact) or as publication issues. */
    private static JsonArray page(JsonArray ids, int page, JsonObject app, boolean compact) {
        JsonArray out = new JsonArray();
        for (int n = (page - 1) * PAGE_SIZE; n >= 0 && n < Math.min(ids.size(), page * PAGE_SIZE); n++) {
            JsonObject issue = byId(app.getAsJsonArray("issues"), ids.get(n).getAsLong());
            JsonObject publication = byId(app.getAsJsonArray("publications"), issue.get("publicationId").getAsLong());
            JsonObject item = new JsonObject();
            if (compact) {
                item.add("id", issue.get("publicationId"));
                item.addProperty("actionObjectId", issue.get("id").getAsString());
                item.add("title", publication.get("name"));
                item.add("subtitle", issue.get("name"));
                item.add("image", issue.get("coverImage"));
                item.addProperty("action", "view_publication");
            } else {
                item.add("id", issue.get("id"));
                item.addProperty("publicationId", issue.get("publicationId").getAsString());
                item.add("name", issue.get("name"));
                item.add("coverImage", issue.get("coverImage"));
                JsonObject name = new JsonObject();
                name.add("name", publication.get("name"));
                item.add("publication", name);
            }
            out.add(item);
        }
        return out;
    }

    private static JsonObject byId(JsonArray array, long id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }
}
