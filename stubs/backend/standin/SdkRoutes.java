/*
 * Stand-in back end, the reader SDK's part (not the real service): its OAuth client check, issue
 * details, entitlement verification, issue content and stories, featured articles and previews,
 * the issues' files (a page's thumbnail made here: a small image of one plain colour, its own for
 * each page) and the user's bookmarks. Its OAuth clients and bookmarks are under the "sdk" key of
 * seed.json; the issues, their pages and stories, the entitlements and the cydenex are the app's own
 * (under "app"), so both sides serve one world. Served under sdk/.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import javax.imageio.ImageIO;

final class SdkRoutes {

    private SdkRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject sdk = b.data.getAsJsonObject("sdk");
        JsonObject app = b.data.getAsJsonObject("app");
        String titles = "/sdk/v1/titles/(\\d+)/issues/(\\d+)";

        b.route("POST", "/sdk/oauth/token", r -> {
            JsonObject request = JsonParser.parseString(r.body).getAsJsonObject();
            for (JsonElement client : sdk.getAsJsonArray("clients")) {
                JsonObject c = client.getAsJsonObject();
                if (c.get("clientId").equals(request.get("clientId")) && c.get("clientSecret").equals(request.get("clientSecret"))) {
                    JsonObject token = new JsonObject();
                    token.addProperty("accessToken", UUID.randomUUID().toString());
                    return StandInBackend.Reply.ok(token);
                }
            }
            return error(401, "invalid_client", "Unknown client");
        });

        b.route("GET", titles, r -> {
            JsonObject issue = issue(app, r.path.group(1), r.path.group(2));
            return issue == null ? error(404, "not_found", "No such issue") : StandInBackend.Reply.ok(detail(app, issue));
        });

        b.route("GET", "/sdk/v1/projects/(\\d+)/users/(\\d+)/entitlements/(\\d+)", r -> {
            JsonObject verification = new JsonObject();
            verification.addProperty("userId", Long.parseLong(r.path.group(2)));
            verification.addProperty("issueId", Integer.parseInt(r.path.group(3)));
            verification.addProperty("granted", entitled(app, r.path.group(1), r.path.group(2), r.path.group(3)));
            return StandInBackend.Reply.ok(verification);
        });

        b.route("GET", titles + "/content", r -> {
            JsonObject issue = issue(app, r.path.group(1), r.path.group(2));
            if (issue == null) return error(404, "not_found", "No such issue");
            if (!entitled(app, null, r.query.get("userId"), r.path.group(2))) return error(403, "access_denied", "Not entitled");
            JsonArray pages = new JsonArray();
            for (JsonElement p : issue.getAsJsonArray("pages")) {
                JsonObject page = new JsonObject();
                int number = p.getAsJsonObject().get("number").getAsInt();
                page.addProperty("number", number);
                page.addProperty("url", b.url() + "sdk/files/" + r.path.group(2) + "/page_" + number + ".pdf");
                page.addProperty("thumbnailUrl", b.url() + "sdk/files/" + r.path.group(2) + "/thumb_" + number + ".jpg");
                pages.add(page);
            }
            JsonObject content = new JsonObject();
            content.addProperty("issueId", issue.get("id").getAsInt());
            content.add("pages", pages);
            return StandInBackend.Reply.ok(content);
        });

        b.route("GET", titles + "/stories", r -> {
            JsonObject issue = issue(app, r.path.group(1), r.path.group(2));
            if (issue == null) return error(404, "not_found", "No such issue");
            if (!entitled(app, null, r.query.get("userId"), r.path.group(2))) return error(403, "access_denied", "Not entitled");
            JsonArray stories = new JsonArray();
            for (JsonElement s : issue.getAsJsonArray("stories")) {
                JsonObject story = s.getAsJsonObject().deepCopy();
                story.remove("html");
                story.add("teaser", story.remove("body"));
                story.addProperty("url", b.url() + "sdk/files/" + r.path.group(2) + "/story_" + story.get("id").getAsInt() + ".html");
                stories.add(story);
            }
            return StandInBackend.Reply.ok(stories);
        });

        // a featured story is free to read; any other story only through the issue's content
        b.route("GET", titles + "/stories/(\\d+)", r -> {
            JsonObject issue = issue(app, r.path.group(1), r.path.group(2));
            JsonObject story = issue == null ? null : story(issue, r.path.group(3));
            if (story == null) return error(404, "not_found", "No such story");
            if (!story.get("featured").getAsBoolean()) return error(403, "access_denied", "Not a featured story");
            return StandInBackend.Reply.ok(storyDetails(issue, story, story.get("html").getAsString()));
        });

        b.route("GET", "/sdk/v1/issues/(\\d+)/stories/(\\d+)/preview", r -> {
            JsonObject issue = issue(app, null, r.path.group(1));
            JsonObject story = issue == null ? null : story(issue, r.path.group(2));
            if (story == null) return error(404, "not_found", "No such story");
            return StandInBackend.Reply.ok(storyDetails(issue, story, "<p>" + story.get("body").getAsString() + "</p>"));
        });

        b.route("GET", "/sdk/files/(\\d+)/(page|story)_(\\d+)\\.(pdf|html)", r -> {
            JsonObject issue = issue(app, null, r.path.group(1));
            if (issue == null) return error(404, "not_found", "No such file");
            boolean page = r.path.group(2).equals("page");
            for (JsonElement e : issue.getAsJsonArray(page ? "pages" : "stories")) {
                JsonObject item = e.getAsJsonObject();
                if (item.get(page ? "number" : "id").getAsString().equals(r.path.group(3))) {
                    return new StandInBackend.Reply(200, item.get(page ? "content" : "html").getAsString());
                }
            }
            return error(404, "not_found", "No such file");
        });

        b.route("GET", "/sdk/files/(\\d+)/thumb_(\\d+)\\.jpg", r -> {
            JsonObject issue = issue(app, null, r.path.group(1));
            int number = Integer.parseInt(r.path.group(2));
            if (issue == null || number < 1 || number > issue.getAsJsonArray("pages").size()) return error(404, "not_found", "No such file");
            return StandInBackend.Reply.jpeg(thumbnail(number));
        });

        // the user's bookmarks, or those changed after since (the API's UTC format, so compared as text)
        b.route("GET", "/sdk/v1/users/(\\d+)/bookmarks", r -> {
            JsonArray out = new JsonArray();
            String since = r.query.get("since");
            for (JsonElement e : sdk.getAsJsonArray("bookmarks")) {
                JsonObject bookmark = e.getAsJsonObject();
                if (bookmark.get("userId").getAsString().equals(r.path.group(1))
                        && (since == null || bookmark.get("updatedAt").getAsString().compareTo(since) > 0)) out.add(e);
            }
            return StandInBackend.Reply.ok(out);
        });

        b.route("PUT", "/sdk/v1/bookmarks", r -> {
            for (JsonElement e : JsonParser.parseString(r.body).getAsJsonArray()) {
                removeBookmark(sdk, e.getAsJsonObject().get("bookmarkId"));
                sdk.getAsJsonArray("bookmarks").add(e);
            }
            return StandInBackend.Reply.ok(new JsonArray());
        });

        b.route("DELETE", "/sdk/v1/bookmarks", r -> {
            for (JsonElement e : JsonParser.parseString(r.body).getAsJsonArray()) {
                removeBookmark(sdk, e.getAsJsonObject().get("bookmarkId"));
            }
            return StandInBackend.Reply.ok(new JsonArray());
        });
    }

    /** The issue of that id, and of the app's cydenex (the SDK's title) unless cydenexId is null. */
    private static JsonObject issue(JsonObject app, String cydenexId, String issueId) {
        if (cydenexId != null && !cydenexHas(app, "cydenexId", cydenexId)) return null;
        for (JsonElement e : app.getAsJsonArray("issues")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(issueId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Whether one of the app's cydenex entries has that value under the key. */
    private static boolean cydenexHas(JsonObject app, String key, String value) {
        for (String country : app.getAsJsonObject("cydenex").keySet()) {
            if (app.getAsJsonObject("cydenex").getAsJsonObject(country).get(key).getAsString().equals(value)) return true;
        }
        return false;
    }

    private static boolean flag(JsonObject issue, String key) {
        return issue.has(key) && issue.get(key).getAsBoolean();
    }

    private static JsonObject story(JsonObject issue, String storyId) {
        for (JsonElement e : issue.getAsJsonArray("stories")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(storyId)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * A free issue, or an entitlement of the user to it in the app (bought, checked out or merged),
     * asked in the app's project unless projectId is null.
     */
    private static boolean entitled(JsonObject app, String projectId, String userId, String issueId) {
        JsonObject issue = issue(app, null, issueId);
        if (issue == null || (projectId != null && !cydenexHas(app, "projectId", projectId))) return false;
        if (flag(issue, "free")) return true;
        for (JsonElement e : app.getAsJsonArray("entitlements")) {
            JsonObject entitlement = e.getAsJsonObject();
            if (entitlement.get("userId").getAsString().equals(userId)
                    && entitlement.get("issueId").getAsString().equals(issueId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject detail(JsonObject app, JsonObject issue) {
        JsonObject detail = new JsonObject();
        for (String key : new String[] {"id", "publicationId", "name", "coverImage"}) detail.add(key, issue.get(key));
        for (JsonElement p : app.getAsJsonArray("publications")) {
            if (p.getAsJsonObject().get("id").equals(issue.get("publicationId"))) detail.add("publicationName", p.getAsJsonObject().get("name"));
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        detail.addProperty("publishDate", utc.format(new Date(issue.get("publishDate").getAsLong())));
        detail.addProperty("rightToLeft", flag(issue, "rightToLeft"));
        detail.addProperty("allowHtml", flag(issue, "allowHtml"));
        return detail;
    }

    private static JsonObject storyDetails(JsonObject issue, JsonObject story, String html) {
        JsonObject details = new JsonObject();
        details.add("id", story.get("id"));
        details.add("issueId", issue.get("id"));
        details.add("publicationId", issue.get("publicationId"));
        details.add("title", story.get("title"));
        details.addProperty("html", html);
        return details;
    }

    /** A page's thumbnail: 60 by 80 pixels of one colour, the hue stepping on with the page number. */
    private static byte[] thumbnail(int page) {
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(page * 0.15f, 0.5f, 0.9f));
        g.fillRect(0, 0, 60, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void removeBookmark(JsonObject sdk, JsonElement bookmarkId) {
        JsonArray bookmarks = sdk.getAsJsonArray("bookmarks");
        for (int i = bookmarks.size() - 1; i >= 0; i--) {
            if (bookmarks.get(i).getAsJsonObject().get("bookmarkId").equals(bookmarkId)) bookmarks.remove(i);
        }
    }

    private static StandInBackend.Reply error(int status, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("internalCode", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new StandInBackend.Reply(status, body.toString());
    }
}
