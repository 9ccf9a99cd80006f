/*
 * Stand-in back end: the app's own services (newsstand, authentication, settings, commerce,
 * entitlement, fulfillment, catalog, search middleware, recommendations), one path prefix a service, on the data under "app" in
 * seed.json. Not the real services.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import standin.StandInBackend.Reply;
import standin.StandInBackend.Request;

final class AppRoutes {

    /** The base-URL string resources of the app and the path prefix each is served under. */
    static final String[][] SERVICES = {
        {"newsstand_api_url", "newsstand"}, {"authentication_api_url", "authentication"},
        {"settings_api_url", "settings"}, {"commerce_api_url", "commerce"},
        {"entitlement_api_url", "entitlement"}, {"fulfillment_api_url", "fulfillment"},
        {"catalog_api_url", "catalog"}, {"search_api_url", "search"},
        {"recommendations_api_url", "recommendations"},
    };

    private static final int PAGE_SIZE = 20;
    private static final String ID = "(\\d+)";

    private final JsonObject app;

    private AppRoutes(JsonObject app) {
        this.app = app;
    }

    static void register(StandInBackend b) {
        AppRoutes r = new AppRoutes(b.data.getAsJsonObject("app"));
        String n = "/newsstand/", c = n + "cydenex/" + ID + "/";
        b.route("GET", n + "cydenex", q -> ok(r.cydenexFor(q.query.get("country"))));
        b.route("GET", n + "configuration", q -> ok(r.app.get("configuration")));
        b.route("GET", c + "issues/" + ID, q -> r.issue(num(q, 2)));
        b.route("GET", c + "publications/" + ID, q -> r.publication(num(q, 2), q.query.get("campaign")));
        b.route("GET", c + "storefront", q -> ok(r.app.get("storefront")));
        b.route("GET", c + "categories", q -> ok(r.categories()));
        b.route("GET", c + "lists/([^/]+)/issues", q -> r.categoryIssues(q.path.group(2), Integer.parseInt(q.query.get("page"))));
        b.route("GET", c + "users/" + ID + "/library", q -> ok(r.library(num(q, 2), Integer.parseInt(q.query.get("page")), q.query.get("since"))));
        b.route("GET", c + "products/" + ID + "/prices", q -> r.prices(num(q, 2)));
        b.route("GET", c + "emails", q -> ok(r.verification(r.find("users", u -> u.get("email").getAsString().equals(q.query.get("email"))))));
        b.route("GET", c + "issues/" + ID + "/stories/" + ID, q -> r.story(num(q, 2), num(q, 3)));
        b.route("GET", n + "payment-profiles/countries/([A-Z]{2})", q -> ok(r.countryProfiles(q.path.group(1))));

        String a = "/authentication/";
        b.route("POST", a + "sign-in", q -> r.signIn(form(q.body)));
        b.route("POST", a + "password/forgot", q -> r.user(form(q.body).get("email")) == null
                ? error(404, "user_not_found", "No account for this email") : ok(new JsonObject()));
        b.route("POST", a + "password", q -> r.changePassword(form(q.body)));
        b.route("GET", a + "cydenex/" + ID + "/remote-users/([^/]+)", q -> ok(r.verification(
                r.find("users", u -> u.has("remoteId") && u.get("remoteId").getAsString().equals(q.path.group(2))))));
        b.route("GET", a + "devices", q -> ok(r.filter("devices", d -> d.get("udid").getAsString().equals(q.query.get("udid")))));
        b.route("POST", a + "devices", q -> ok(r.createDevice(form(q.body).get("udid"))));
        b.route("POST", a + "users/" + ID + "/merge", q -> ok(r.merge(Long.parseLong(form(q.body).get("guestUserId")), num(q, 1))));
        b.route("POST", a + "sync", q -> ok(new JsonObject()));
        b.route("PUT", a + "projects/" + ID + "/users/" + ID + "/preferences", q -> r.setLocale(num(q, 2), form(q.body).get("locale")));

        b.route("GET", "/settings/min-version", q -> ok(object("minVersion", r.app.get("minVersion"))));

        String m = "/commerce/";
        b.route("GET", m + "users/" + ID + "/payment-profiles", q -> ok(r.filter("paymentProfiles", p -> p.get("userId").getAsLong() == num(q, 1))));
        b.route("GET", m + "users/" + ID + "/braintree-token", q -> ok(object("token", new Gson().toJsonTree("sandbox-token-" + num(q, 1)))));
        b.route("DELETE", m + "payment-profiles/" + ID, q -> ok(r.array("paymentProfiles").remove(r.find("paymentProfiles", p -> p.get("id").getAsLong() == num(q, 1)))));
        b.route("POST", m + "payment-profiles", q -> r.addPaymentProfile(json(q.body)));
        b.route("POST", m + "orders", q -> r.order(json(q.body), null));
        b.route("POST", m + "orders/promo", q -> r.order(json(q.body), json(q.body).get("couponCode").getAsString()));
        b.route("POST", m + "orders/google", q -> r.googleOrder(json(q.body)));
        b.route("POST", m + "orders/google/restore", q -> {
            r.googleOrder(json(q.body));
            return ok(new JsonObject());
        });
        b.route("GET", m + "exchange-rates/([A-Z]{3})", q -> ok(r.exchangeRates(q.path.group(1))));

        String e = "/entitlement/users/" + ID + "/";
        b.route("GET", e + "issues/" + ID + "/verification", q -> ok(r.entitlementStatus(num(q, 1), num(q, 2))));
        b.route("POST", e + "publications/" + ID + "/issues/" + ID + "/checkout", q -> ok(r.checkout(num(q, 1), num(q, 3))));
        b.route("DELETE", e + "publications/" + ID + "/issues/" + ID + "/checkout", q -> ok(r.giveBack(num(q, 1), num(q, 3))));
        b.route("GET", e + "access-validations", q -> ok(r.filter("accessValidations", v -> v.get("userId").getAsLong() == num(q, 1))));

        String f = "/fulfillment/users/" + ID + "/";
        b.route("GET", f + "subscriptions/(bundles|issues)/auto-renewable", q -> ok(r.filter("subscriptions",
                s -> s.get("userId").getAsLong() == num(q, 1) && s.get("kind").getAsString().equals(q.path.group(2)) && s.get("autoRenewable").getAsBoolean())));
        b.route("GET", f + "publications/" + ID + "/subscriptions", q -> ok(r.filter("subscriptions",
                s -> s.get("userId").getAsLong() == num(q, 1) && s.get("publicationId").getAsLong() == num(q, 2))));

        b.route("GET", "/search/issues/" + ID + "/toc", q -> r.toc(num(q, 1)));

        b.route("GET", "/recommendations/recommendations", q -> ok(r.recommendations(Integer.parseInt(q.query.get("pageSize")),
                Integer.parseInt(q.query.get("page")))));
        b.route("POST", "/recommendations/events/([a-z-]+)", q -> {
            JsonObject event = object("type", new Gson().toJsonTree(q.path.group(1)));
            form(q.body).forEach(event::addProperty);
            r.array("recommendationEvents").add(event);
            return ok(new JsonObject());
        });

        b.route("GET", "/catalog/publications/" + ID + "/country-restrictions", q -> ok(r.restrictions(num(q, 1), q.query.get("country"))));
        b.route("GET", n + "newsstands", q -> ok(r.newsstands()));
    }

    /** Each newsstand of "cydenex" once (several countries may share one). */
    private JsonArray newsstands() {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> newsstand : app.getAsJsonObject("cydenex").entrySet()) {
            if (!out.contains(newsstand.getValue())) out.add(newsstand.getValue());
        }
        return out;
    }

    // newsstand

    private JsonElement cydenexFor(String country) {
        JsonObject all = app.getAsJsonObject("cydenex");
        return all.has(country) ? all.get(country) : all.get("default");
    }

    private JsonObject issueDto(JsonObject issue) {
        JsonObject dto = issue.deepCopy();
        dto.add("priceDtos", dto.remove("prices"));
        dto.remove("stories");
        dto.addProperty("shareUrl", app.get("shareUrl").getAsString() + issue.get("id").getAsString());
        return dto;
    }

    private Reply issue(long id) {
        JsonObject issue = find("issues", i -> i.get("id").getAsLong() == id);
        return issue == null ? error(404, "issue_not_found", "No issue " + id) : ok(issueDto(issue));
    }

    private Reply publication(long id, String campaign) {
        JsonObject publication = find("publications", p -> p.get("id").getAsLong() == id);
        if (publication == null) return error(404, "publication_not_found", "No publication " + id);
        JsonObject latest = null;
        for (JsonElement e : filter("issues", i -> i.get("publicationId").getAsLong() == id)) {
            JsonObject issue = e.getAsJsonObject();
            if (latest == null || issue.get("publishDate").getAsLong() > latest.get("publishDate").getAsLong()) latest = issue;
        }
        JsonObject dto = publication.deepCopy();
        dto.add("latestIssue", latest == null ? null : issueDto(latest));
        dto.add("subscriptionDtos", dto.remove("subscriptions"));
        JsonObject coupons = app.getAsJsonObject("coupons");
        for (JsonElement s : campaign != null && coupons.has(campaign) ? dto.getAsJsonArray("subscriptionDtos") : new JsonArray()) {
            for (JsonElement p : s.getAsJsonObject().getAsJsonArray("prices")) applyCoupon(p.getAsJsonObject(), campaign, coupons.get(campaign).getAsDouble());
        }
        JsonArray recent = new JsonArray(), special = new JsonArray();
        for (JsonElement e : filter("issues", i -> i.get("publicationId").getAsLong() == id)) {
            boolean isSpecial = e.getAsJsonObject().has("special") && e.getAsJsonObject().get("special").getAsBoolean();
            (isSpecial ? special : recent).add(issueDto(e.getAsJsonObject()));
        }
        dto.add("recentIssues", recent);
        dto.add("specialIssues", special);
        return ok(dto);
    }

    /** The campaign's coupon on a price, with the prices after it. */
    private static void applyCoupon(JsonObject price, String campaign, double discount) {
        JsonObject coupon = object("id", new Gson().toJsonTree(campaign.hashCode()));
        for (String key : new String[] {"name", "campaignCode", "campaignShortCode"}) coupon.addProperty(key, campaign);
        coupon.addProperty("amountOne", discount);
        price.add("coupon", coupon);
        price.addProperty("displayPriceAfterCoupon", price.get("displayPrice").getAsDouble() * (1 - discount));
        price.addProperty("taxInclusiveDisplayPriceAfterCoupon", price.get("taxInclusiveDisplayPrice").getAsDouble() * (1 - discount));
    }

    private JsonArray categories() {
        JsonArray out = new JsonArray();
        for (JsonElement category : array("categories")) {
            JsonObject dto = object("id", category.getAsJsonObject().get("id"));
            dto.add("name", category.getAsJsonObject().get("name"));
            out.add(dto);
        }
        return out;
    }

    private Reply categoryIssues(String listId, int page) {
        JsonObject category = find("categories", x -> x.get("id").getAsString().equals(listId));
        if (category == null) return error(404, "list_not_found", "No list " + listId);
        JsonArray out = new JsonArray();
        JsonArray ids = category.getAsJsonArray("issueIds");
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(ids.size(), page * PAGE_SIZE); i++) {
            long id = ids.get(i).getAsLong();
            out.add(issueDto(find("issues", x -> x.get("id").getAsLong() == id)));
        }
        return ok(out);
    }

    /** One page of the user's entitlements granted since the given UTC time, as library items (status 1, or the entitlement's own). */
    private JsonArray library(long userId, int page, String since) {
        long from = parseUtc(since);
        JsonArray owned = filter("entitlements", x -> x.get("userId").getAsLong() == userId && x.get("entitledAt").getAsLong() >= from);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(owned.size(), page * PAGE_SIZE); i++) {
            JsonObject entitlement = owned.get(i).getAsJsonObject();
            JsonObject issue = find("issues", x -> x.get("id").getAsLong() == entitlement.get("issueId").getAsLong());
            JsonObject publication = find("publications", p -> p.get("id").getAsLong() == issue.get("publicationId").getAsLong());
            JsonObject item = object("id", issue.get("id"));
            item.addProperty("status", entitlement.has("status") ? entitlement.get("status").getAsInt() : 1);
            item.addProperty("isCheckout", entitlement.has("checkedOut"));
            item.add("checkout", entitlement.has("checkedOut") ? object("isCheckedOut", entitlement.get("checkedOut")) : null);
            item.add("publication", publication.deepCopy());
            item.add("publishDate", issue.get("publishDate"));
            item.add("entitledAt", entitlement.get("entitledAt"));
            item.add("name", issue.get("name"));
            item.addProperty("isAnExpiredCheckout", entitlement.has("checkedOut") && !hasActiveAccess(userId));
            out.add(item);
        }
        return out;
    }

    /** The prices of a product: an issue (its id is the product's), or a publication's subscription or bundle. */
    private Reply prices(long productId) {
        JsonObject issue = find("issues", i -> i.get("id").getAsLong() == productId);
        return issue != null ? ok(object("priceDtos", issue.get("prices"))) : subscriptionPrices(productId);
    }

    private Reply subscriptionPrices(long productId) {
        for (JsonElement publication : array("publications")) {
            for (JsonElement s : publication.getAsJsonObject().getAsJsonArray("subscriptions")) {
                if (s.getAsJsonObject().get("productId").getAsLong() == productId) return ok(object("priceDtos", s.getAsJsonObject().get("prices")));
            }
        }
        return error(404, "product_not_found", "No product " + productId);
    }

    private Reply story(long issueId, long storyId) {
        JsonObject issue = find("issues", i -> i.get("id").getAsLong() == issueId);
        JsonObject story = null;
        for (JsonElement s : issue == null ? new JsonArray() : issue.getAsJsonArray("stories")) {
            if (s.getAsJsonObject().get("id").getAsLong() == storyId) story = s.getAsJsonObject();
        }
        return story == null ? error(404, "story_not_found", "No story " + storyId) : ok(story);
    }

    private JsonArray countryProfiles(String country) {
        JsonArray out = new JsonArray();
        if (app.getAsJsonObject("configuration").getAsJsonObject("countriesDefaultCurrencies").has(country)) {
            out.add(object("countryCode", new Gson().toJsonTree(country)));
        }
        return out;
    }

    // authentication

    private JsonObject user(String email) {
        return find("users", u -> u.get("email").getAsString().equalsIgnoreCase(email));
    }

    private static JsonObject authResponse(JsonObject user) {
        JsonObject out = object("userId", user.get("id"));
        out.add("email", user.get("email"));
        return out;
    }

    private Reply signIn(Map<String, String> form) {
        JsonObject user = user(form.get("email"));
        return user != null && user.get("password").getAsString().equals(form.get("password"))
                ? ok(authResponse(user)) : error(401, "invalid_credentials", "Wrong email or password");
    }

    private Reply changePassword(Map<String, String> form) {
        JsonObject user = user(form.get("email"));
        if (user == null || !user.get("password").getAsString().equals(form.get("oldPassword"))) {
            return error(401, "invalid_credentials", "Wrong email or password");
        }
        user.addProperty("password", form.get("newPassword"));
        return ok(authResponse(user));
    }

    private JsonObject verification(JsonObject user) {
        JsonObject out = object("isRegistered", new Gson().toJsonTree(user != null));
        out.addProperty("userId", user == null ? 0 : user.get("id").getAsLong());
        return out;
    }

    private JsonObject createDevice(String udid) {
        JsonObject device = object("udid", new Gson().toJsonTree(udid));
        device.addProperty("id", 9000 + array("devices").size());
        array("devices").add(device);
        return device;
    }

    /** Moves the guest's entitlements to the user. */
    private JsonObject merge(long guestUserId, long userId) {
        for (JsonElement entitlement : filter("entitlements", x -> x.get("userId").getAsLong() == guestUserId)) {
            entitlement.getAsJsonObject().addProperty("userId", userId);
        }
        return new JsonObject();
    }

    private Reply setLocale(long userId, String locale) {
        JsonObject user = find("users", u -> u.get("id").getAsLong() == userId);
        if (user == null) return error(404, "user_not_found", "No user " + userId);
        user.addProperty("locale", locale);
        return ok(new JsonObject());
    }

    // commerce

    /** Adds the user's card profile with its holder and billing address, or replaces the one the user has (an edit); the card nonce names its last digits. */
    private Reply addPaymentProfile(JsonObject request) {
        JsonObject profile = object("id", new Gson().toJsonTree(100 + array("paymentProfiles").size()));
        for (String key : new String[] {"userId", "countryCode", "provinceCode", "firstName", "lastName", "address", "city"}) profile.add(key, request.get(key));
        profile.addProperty("type", "card");
        profile.addProperty("provider", "braintree");
        String nonce = request.has("paymentMethodNonce") ? request.get("paymentMethodNonce").getAsString() : "";
        if (nonce.startsWith("card-nonce-")) profile.addProperty("last", nonce.substring(11, 15));
        for (JsonElement old : filter("paymentProfiles", p -> p.get("userId").getAsLong() == request.get("userId").getAsLong())) {
            array("paymentProfiles").remove(old);
        }
        array("paymentProfiles").add(profile);
        return ok(profile);
    }

    /**
     * An order of one product: an issue (its id is the product's), a publication's subscription or
     * the all-you-can-read bundle; paid with the user's payment profile at the price priceId, or with a
     * known coupon. An issue adds its entitlement, a subscription the subscription and the entitlement
     * of the publication's latest issue, a bundle the subscription and an active access validation.
     */
    private Reply order(JsonObject request, String couponCode) {
        long userId = request.get("userId").getAsLong();
        long productId = request.get("productId").getAsLong();
        JsonObject issue = find("issues", i -> i.get("id").getAsLong() == productId);
        JsonObject[] subscription = subscription(productId);
        if (issue == null && subscription == null) return error(404, "product_not_found", "No product " + productId);
        JsonArray prices = issue != null ? issue.getAsJsonArray("prices") : subscription[1].getAsJsonArray("prices");
        JsonObject price = prices.get(0).getAsJsonObject();
        double total = price.get("taxInclusiveDisplayPrice").getAsDouble();
        if (couponCode != null) {
            JsonObject coupons = app.getAsJsonObject("coupons");
            if (!coupons.has(couponCode)) return error(400, "invalid_coupon", "Unknown coupon");
            total = Math.max(0, total * (1 - coupons.get(couponCode).getAsDouble()));
        } else if (total > 0 && filter("paymentProfiles", p -> p.get("userId").getAsLong() == userId).size() == 0) {
            return error(402, "no_payment_profile", "No payment method");
        } else if (request.get("priceId").getAsLong() != price.get("id").getAsLong()) {
            return error(400, "invalid_price", "Unknown price");
        }
        if (issue != null) grant(userId, productId);
        else subscribe(userId, subscription);
        JsonObject result = object("id", new Gson().toJsonTree(array("orders").size() + 1));
        result.addProperty("total", total);
        result.add("currency", object("code", price.getAsJsonObject("displayCurrency").get("code")));
        JsonObject recorded = result.deepCopy();
        recorded.add("request", request);
        array("orders").add(recorded);
        return ok(result);
    }

    /** The publication and its subscription (or bundle) of that product, or null. */
    private JsonObject[] subscription(long productId) {
        for (JsonElement publication : array("publications")) {
            for (JsonElement s : publication.getAsJsonObject().getAsJsonArray("subscriptions")) {
                if (s.getAsJsonObject().get("productId").getAsLong() == productId) return new JsonObject[] {publication.getAsJsonObject(), s.getAsJsonObject()};
            }
        }
        return null;
    }

    private void grant(long userId, long issueId) {
        JsonObject entitlement = object("userId", new Gson().toJsonTree(userId));
        entitlement.addProperty("issueId", issueId);
        entitlement.addProperty("entitledAt", System.currentTimeMillis());
        array("entitlements").add(entitlement);
    }

    private void subscribe(long userId, JsonObject[] subscription) {
        long publicationId = subscription[0].get("id").getAsLong();
        boolean bundle = subscription[1].getAsJsonObject("product").get("type").getAsInt() == 4;
        JsonObject record = object("userId", new Gson().toJsonTree(userId));
        record.addProperty("publicationId", publicationId);
        record.add("productId", subscription[1].get("productId"));
        record.addProperty("kind", bundle ? "bundles" : "issues");
        record.addProperty("autoRenewable", true);
        record.addProperty("status", 1);
        array("subscriptions").add(record);
        if (bundle) {
            JsonObject access = object("userId", new Gson().toJsonTree(userId));
            access.addProperty("status", "ACTIVE");
            access.add("productId", subscription[1].get("productId"));
            array("accessValidations").add(access);
            return;
        }
        JsonObject latest = null;
        for (JsonElement e : filter("issues", i -> i.get("publicationId").getAsLong() == publicationId)) {
            if (latest == null || e.getAsJsonObject().get("publishDate").getAsLong() > latest.get("publishDate").getAsLong()) latest = e.getAsJsonObject();
        }
        if (latest != null) grant(userId, latest.get("id").getAsLong());
    }

    /**
     * A Play order: the stand-in cannot check the purchase token with the store, so the order is
     * recorded as posted and grants nothing.
     */
    private Reply googleOrder(JsonObject request) {
        JsonObject recorded = object("id", new Gson().toJsonTree(array("orders").size() + 1));
        recorded.addProperty("status", "posted");
        recorded.add("request", request);
        array("orders").add(recorded);
        JsonObject result = object("id", recorded.get("id"));
        result.addProperty("total", 0);
        result.add("currency", object("code", new Gson().toJsonTree("GBP")));
        return ok(result);
    }

    private JsonArray exchangeRates(String currency) {
        JsonObject rates = app.getAsJsonObject("exchangeRates");
        JsonArray out = new JsonArray();
        if (rates.has(currency)) {
            JsonObject rate = object("currency", new Gson().toJsonTree(currency));
            rate.add("exchangeRate", rates.get(currency));
            out.add(rate);
        }
        return out;
    }

    // entitlement, catalog

    /**
     * An owned issue is an ENTITLEMENT; with an active all-you-can-read access, any other issue is
     * a CHECKOUT, allowed and checked out once the user checks it out. A checkout is allowed only
     * while that access is active.
     */
    private JsonObject entitlementStatus(long userId, long issueId) {
        JsonObject owned = find("entitlements", x -> x.get("userId").getAsLong() == userId && x.get("issueId").getAsLong() == issueId);
        boolean checkout = owned == null ? hasActiveAccess(userId) : owned.has("checkedOut");
        JsonObject out = object("accessType", new Gson().toJsonTree(checkout ? "CHECKOUT" : "ENTITLEMENT"));
        out.addProperty("isAllow", checkout ? hasActiveAccess(userId) : owned != null);
        out.addProperty("isCheckedOut", owned != null && checkout && owned.get("checkedOut").getAsBoolean());
        out.add("accessValidations", filter("accessValidations", v -> v.get("userId").getAsLong() == userId));
        return out;
    }

    private boolean hasActiveAccess(long userId) {
        return find("accessValidations", v -> v.get("userId").getAsLong() == userId && v.get("status").getAsString().equals("ACTIVE")) != null;
    }

    private JsonObject checkedOut(long userId, long issueId) {
        return find("entitlements", x -> x.get("userId").getAsLong() == userId && x.get("issueId").getAsLong() == issueId && x.has("checkedOut"));
    }

    /** Checks the issue out for a user with an active all-you-can-read access. */
    private boolean checkout(long userId, long issueId) {
        JsonObject held = checkedOut(userId, issueId);
        if (held != null && held.get("checkedOut").getAsBoolean()) return true;
        if (!hasActiveAccess(userId)) return false;
        if (held != null) return markCheckedOut(held, true);
        JsonObject entitlement = object("userId", new Gson().toJsonTree(userId));
        entitlement.addProperty("issueId", issueId);
        entitlement.addProperty("entitledAt", System.currentTimeMillis());
        entitlement.addProperty("checkedOut", true);
        array("entitlements").add(entitlement);
        return true;
    }

    /** Gives a checked-out issue back: the library then reports it as no longer checked out. */
    private boolean giveBack(long userId, long issueId) {
        JsonObject held = checkedOut(userId, issueId);
        return held != null && markCheckedOut(held, false);
    }

    private boolean markCheckedOut(JsonObject held, boolean checkedOut) {
        held.addProperty("checkedOut", checkedOut);
        held.addProperty("entitledAt", System.currentTimeMillis());
        return true;
    }

    // search, recommendations

    private Reply toc(long issueId) {
        JsonObject issue = find("issues", i -> i.get("id").getAsLong() == issueId);
        if (issue == null) return error(404, "issue_not_found", "No issue " + issueId);
        JsonArray items = new JsonArray();
        for (JsonElement story : issue.getAsJsonArray("stories")) {
            JsonObject item = object("id", story.getAsJsonObject().get("id"));
            item.add("name", story.getAsJsonObject().get("title"));
            item.add("excerpt", story.getAsJsonObject().get("body"));
            items.add(item);
        }
        return ok(object("items", items));
    }

    /** The newest issues first, paged, as recommendations. */
    private JsonArray recommendations(int pageSize, int page) {
        List<JsonObject> issues = new ArrayList<>();
        for (JsonElement issue : array("issues")) issues.add(issue.getAsJsonObject());
        issues.sort((a, b) -> Long.compare(b.get("publishDate").getAsLong(), a.get("publishDate").getAsLong()));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(issues.size(), page * pageSize); i++) {
            JsonObject issue = issues.get(i);
            JsonObject item = object("id", issue.get("id"));
            item.addProperty("publicationId", issue.get("publicationId").getAsString());
            item.add("name", issue.get("name"));
            item.add("coverImage", issue.get("coverImage"));
            item.add("publication", object("name", find("publications", p -> p.get("id").getAsLong() == issue.get("publicationId").getAsLong()).get("name")));
            out.add(item);
        }
        return out;
    }

    private JsonArray restrictions(long publicationId, String country) {
        JsonObject publication = find("publications", p -> p.get("id").getAsLong() == publicationId);
        JsonArray out = new JsonArray();
        for (JsonElement code : publication == null ? new JsonArray() : publication.getAsJsonArray("restrictedTo")) {
            if (code.getAsString().equals(country)) out.add(object("country", object("code", code)));
        }
        return out;
    }

    // helpers

    private JsonArray array(String name) {
        return app.getAsJsonArray(name);
    }

    private JsonObject find(String name, Predicate<JsonObject> test) {
        JsonArray found = filter(name, test);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    /** The matching objects themselves (not copies), so a handler may change them in place. */
    private JsonArray filter(String name, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(name)) {
            if (test.test(e.getAsJsonObject())) out.add(e);
        }
        return out;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(key, value);
        return out;
    }

    private static long num(Request q, int group) {
        return Long.parseLong(q.path.group(group));
    }

    private static JsonObject json(String body) {
        return new Gson().fromJson(body, JsonObject.class);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return out;
    }

    private static long parseUtc(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return time == null ? 0 : format.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static Reply ok(Object body) {
        return Reply.ok(body);
    }

    private static Reply error(int status, String code, String message) {
        JsonObject error = object("internalCode", new Gson().toJsonTree(code));
        error.addProperty("message", message);
        return new Reply(status, object("error", error).toString());
    }
}
