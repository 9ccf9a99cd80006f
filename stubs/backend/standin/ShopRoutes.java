/*
 * Stand-in back end: what the shop, explore and search tabs ask beyond the newsstand's own routes:
 * the search middleware's query (publications and stories matching a text, from the issues under
 * "app") and the explore tab's articles page by page (under "shop" in seed.json). Not the real services.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import standin.StandInBackend.Reply;

final class ShopRoutes {

    /** One article a page, so that the seed's articles take more than one page. */
    private static final int ARTICLES_PAGE_SIZE = 1;

    private ShopRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject app = b.data.getAsJsonObject("app");
        JsonObject shop = b.data.getAsJsonObject("shop");
        b.route("GET", "/search/query", q -> Reply.ok(search(app, q.query.getOrDefault("q", ""))));
        b.route("GET", "/newsstand/", q -> {
            JsonElement articles = shop.getAsJsonObject("articles").get(q.query.getOrDefault("issueId", ""));
            if (articles == null) return new Reply(404, "{\"error\":{\"internalCode\":\"list_not_found\"}}");
            JsonArray page = new JsonArray();
            int from = (Integer.parseInt(q.query.getOrDefault("page", "1")) - 1) * ARTICLES_PAGE_SIZE;
            for (int n = Math.max(from, 0); n < Math.min(articles.getAsJsonArray().size(), from + ARTICLES_PAGE_SIZE); n++) {
                page.add(articles.getAsJsonArray().get(n));
            }
            return Reply.ok(page);
        });
    }

    /** The issues whose name or publication's name holds the text, and the stories whose title does. */
    private static JsonObject search(JsonObject app, String text) {
        String needle = text.toLowerCase(Locale.ROOT);
        JsonArray publications = new JsonArray();
        JsonArray stories = new JsonArray();
        for (JsonElement element : app.getAsJsonArray("issues")) {
            JsonObject issue = element.getAsJsonObject();
            JsonObject view = issueView(app, issue);
            String publicationName = view.get("publicationName").getAsString();
            if (issue.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle)
                    || publicationName.toLowerCase(Locale.ROOT).contains(needle)) {
                publications.add(view);
            }
            if (!issue.has("stories")) continue;
            for (JsonElement s : issue.getAsJsonArray("stories")) {
                JsonObject story = s.getAsJsonObject();
                if (story.get("title").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                    JsonObject row = new JsonObject();
                    row.add("id", story.get("id"));
                    row.add("title", story.get("title"));
                    row.addProperty("thumbnail", "");
                    row.add("relatedIssue", view);
                    stories.add(row);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("publications", publications);
        out.add("stories", stories);
        return out;
    }

    private static JsonObject issueView(JsonObject app, JsonObject issue) {
        JsonObject view = new JsonObject();
        view.add("id", issue.get("id"));
        view.add("publicationId", issue.get("publicationId"));
        view.add("name", issue.get("name"));
        view.add("coverImage", issue.get("coverImage"));
        String publicationName = "";
        for (JsonElement p : app.getAsJsonArray("publications")) {
            if (p.getAsJsonObject().get("id").getAsInt() == issue.get("publicationId").getAsInt()) {
                publicationName = p.getAsJsonObject().get("name").getAsString();
            }
        }
        view.addProperty("publicationName", publicationName);
        return view;
    }
}
