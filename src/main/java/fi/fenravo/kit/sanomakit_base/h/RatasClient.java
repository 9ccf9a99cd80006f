/*
 * Fetches targeting key-value pairs from a configured RATAS server and hands them to a listener on
 * the main thread. requestKeyValues starts a RatasTask, which builds the request URL, puts cookies
 * into this client's CookieManager, runs the HTTP call in the background and parses the JSON body
 * into a map. onPostExecute then passes each entry to the listener. Each request saves its
 * arguments and posts a repeat two hours later after cancelling any earlier one, so the newest
 * arguments are requested again every two hours.
 */
package fi.fenravo.kit.sanomakit_base.h;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fi.fenravo.kit.sanomakit_base.InitializationException;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.FenravoLog;
import fi.fenravo.kit.sanomakit_base.network.OkHttpClientFactory;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RatasClient {
    private KeyValueListener listener;

    private String shogunId;
    private String androidId;
    private Location location;
    private String ratasUrl;
    private String[] targets;
    /**
     * Main-looper handler that carries only the pending refresh, which is why
     * removeCallbacksAndMessages(null) can clear it completely.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Calls requestKeyValues with the last saved arguments, and that call posts the next repeat,
     * which keeps the two-hour cycle going.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            requestKeyValues(ratasUrl, shogunId, androidId, location, listener, targets);
        }
    };
    private final long refreshInterval = TimeUnit.HOURS.toMillis(2);

    /**
     * Set once an advertising ID lookup has been tried, so this client does not try the lookup
     * again.
     */
    private boolean advertisingIdFetched = false;

    private String userAgent;

    /**
     * Shared by every task of this client and passed to the client factory. ACCEPT_ALL lets it
     * store cookies for any host.
     */
    private CookieManager cookieManager = new CookieManager();

    private OkHttpClient client;

    public RatasClient() {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        client = OkHttpClientFactory.createClient(cookieManager);
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public interface KeyValueListener {
        void onKeyValue(String key, String value);
    }

    /**
     * The values are the target codes passed as targets. "bt" among them changes the URL path
     * built in RatasTask.
     */
    public enum TargetType{
        BEHAVIORAL_TARGETING("bt"),
        LOCATION("loc1");

        private String value;

        TargetType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * With no targets, varargs gives an empty array, and the opt-out cookie value then joins to
     * nothing.
     */
    public void requestKeyValues(String ratasUrl, String shogunId, String androidId,
                                 Location location, KeyValueListener listener, String... targets) {
        // Clears the pending repeat so only one two-hour timer is live, whether this call comes
        // from outside or from the repeat itself.
        handler.removeCallbacksAndMessages(null);

        // A new task is made for each call, since an AsyncTask can execute only once.
        RatasTask task = new RatasTask();
        task.setShogunId(shogunId);
        task.setAndroidId(androidId);
        task.setLocation(location);
        task.setListener(listener);
        task.setRatasUrl(ratasUrl);

        task.setTargets(targets);
        task.execute();

        // The task has its own copies of these values, so saving them here for the repeat does not
        // change a running request.
        this.ratasUrl = ratasUrl;
        this.shogunId = shogunId;
        this.androidId = androidId;
        this.location = location;
        this.listener = listener;
        this.targets = targets;

        handler.postDelayed(refreshTask, refreshInterval);
    }

    /**
     * Parameters arrive through the setters before execute rather than as params. doInBackground
     * runs on a worker thread, and its map reaches onPostExecute on the main thread.
     */
    private class RatasTask extends AsyncTask<Object, Integer, Map<String, String>> {

        private KeyValueListener listener;

        private volatile String shogunId;
        private volatile String androidId;
        private volatile Location location;
        private volatile String ratasUrl;
        private volatile String[] targets;

        public void setListener(KeyValueListener listener) {
            this.listener = listener;
        }

        public void setShogunId(String shogunId) {
            this.shogunId = shogunId;
        }

        public void setAndroidId(String androidId) {
            this.androidId = androidId;
        }

        public void setRatasUrl(String ratasUrl) {
            this.ratasUrl = ratasUrl;
        }

        @Override
        protected Map<String, String> doInBackground(Object... params) {

            if (TextUtils.isEmpty(this.ratasUrl)) {
                FenravoLog.log(FenravoLog.LogLevel.WARNING, "RATAS URL is empty. Won't perform RATAS calls.");
                return null;
            }

            StringBuilder urlBuilder = new StringBuilder(ratasUrl);
            // The slash is added only when missing, so the path segments below join to the base
            // with exactly one slash.
            if (!ratasUrl.endsWith("/")) {
                urlBuilder.append("/");
            }

            boolean adsPresent = false;
            // adsPresent becomes true if any target equals "bt".
            for (String target : targets) {
                if (TargetType.BEHAVIORAL_TARGETING.value.equals(target)) {
                    adsPresent = true;
                }
            }

            // Example: with an id and targets {"loc1"} the path is shogun/<id>; with targets
            // {"bt"} it is -/- even when an id is given.
            if (shogunId != null && !adsPresent) {
                urlBuilder.append("shogun");
                urlBuilder.append("/");
                urlBuilder.append(shogunId);
            } else {
                urlBuilder.append("-");
                urlBuilder.append("/");
                urlBuilder.append("-");
            }

            // The coordinates are appended as plain double text in the query string.
            if (location != null) {
                urlBuilder.append("?");
                urlBuilder.append("lat=");
                urlBuilder.append(location.getLatitude());
                urlBuilder.append("&");
                urlBuilder.append("long=");
                urlBuilder.append(location.getLongitude());
            }

            Request.Builder builder = new Request.Builder()
                    .url(urlBuilder.toString());

            // The same string is parsed as a URI only to key the cookie store. If parsing fails
            // the request is still sent, but no cookies are added.
            URI uri = null;
            try {
                uri = new URI(urlBuilder.toString());
            } catch (URISyntaxException e) {
                FenravoLog.log(FenravoLog.LogLevel.ERROR, e.getLocalizedMessage(), e);
            }

            // The device-ID cookies are added only when an Android ID was given.
            if (uri != null && androidId != null) {
                addCookies(uri, cookieManager);
            }

            if (uri != null) {
                // Example: targets {"bt","loc1"} give the opt-out cookie value "bt,loc1".
                String join = TextUtils.join(",", targets);
                HttpCookie optOutCookie = new HttpCookie("FenravoOO", join);
                cookieManager.getCookieStore().add(uri, optOutCookie);
            }

            if (userAgent != null) {
                builder.addHeader("User-Agent", userAgent);
            }

            Map<String, String> map = null;
            Request request = builder.build();
            try{
                logRequest(request);

                // Any exception from the call or the parsing is logged and leaves the map null,
                // which onPostExecute ignores.
                map = handleResponse(request,
                        FirebasePerfOkHttpClient.execute(client.newCall(request)));
            } catch (Exception e) {
                FenravoLog.log(FenravoLog.LogLevel.ERROR, e.getLocalizedMessage(), e);
            }
            return map;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public void setTargets(String[] targets) {
            this.targets = targets;
        }

        private void logRequest(Request request) {
            // Headers and URL are logged only while kit logging is enabled.
            if (FenravoKit.loggingEnabled) {
                if (request.headers() != null) {
                    for (String key : request.headers().names()) {
                        FenravoLog.log(FenravoLog.LogLevel.DEBUG, "Setting header: " + key + "=" + request.headers().get(key));
                    }
                }
                FenravoLog.log(FenravoLog.LogLevel.DEBUG, "Executing url: " + request.url());
            }
        }

        private Map<String, String> handleResponse(Request request, Response response) {
            // Only a successful response is parsed. string() reads the whole body and closes it,
            // while a failed response is closed explicitly below.
            if (response != null && response.isSuccessful()) {
                FenravoLog.log(FenravoLog.LogLevel.DEBUG, "Got response " + response);
                try {
                    String body = response.body().string();
                    return parseBody(body);
                } catch (IOException e) {
                    FenravoLog.log(FenravoLog.LogLevel.ERROR, e.getLocalizedMessage(), e);
                }
            } else {

                String failure;
                if (response == null) {
                    failure = "No response for request: " + request.toString();
                } else {
                    failure = response.toString();
                    response.close();
                }

                FenravoLog.log(FenravoLog.LogLevel.ERROR, "Failed to get response: " + failure);
            }
            return null;
        }

        private void addCookies(URI uri, CookieManager cookieManager) {
            // The AndroidID cookie is added first. The advertising ID comes from the kit, and
            // AppUtils looks it up only when the kit has none and this client has not tried yet.
            HttpCookie androidId = new HttpCookie("AndroidID", this.androidId);
            cookieManager.getCookieStore().add(uri, androidId);

            try {
                String adId = FenravoKit.getInstance().getDeviceId();
                if (adId == null && !advertisingIdFetched) {
                    advertisingIdFetched = true;
                    adId = AppUtils.getAdvertisingId(FenravoKit.getInstance().getContext());
                }
                if (adId != null) {
                    // Stores the ID in the kit so that later requests find it there and skip the
                    // lookup.
                    FenravoKit.getInstance().setDeviceId(adId);
                    HttpCookie cookie = new HttpCookie("AndroidAdvertisingID", adId);
                    cookieManager.getCookieStore().add(uri, cookie);
                }
            } catch (InitializationException e) {
                FenravoLog.log(FenravoLog.LogLevel.ERROR, e.getLocalizedMessage(), e);
            }
        }

        /**
         * A body with a non-empty "a" object becomes a single "adkv" entry. Any other body, or a
         * Gson failure, is read as a flat JSON object. A body that parses neither way gives an
         * empty map, not null.
         */
        private Map<String, String> parseBody(String body) {
            HashMap<String, String> parsed = new HashMap<>();
            try{
                Gson gson = new GsonBuilder().create();
                RatasResponse ratasResponse = gson.fromJson(body, RatasResponse.class);
                if (ratasResponse != null && ratasResponse.getKeyValues() != null && !ratasResponse.getKeyValues().isEmpty()) {
                    putAdKeyValues(ratasResponse.getKeyValues(), parsed);
                } else {
                    parseJson(body, parsed);
                }
            } catch (Exception e) {
                FenravoLog.log(FenravoLog.LogLevel.ERROR, e.getLocalizedMessage(), e);
                parseJson(body, parsed);
            }

            return parsed;
        }

        /**
         * Example: {"x":"1","y":"2"} gives adkv = "x=1;y=2", in the map's iteration order.
         */
        private void putAdKeyValues(Map<String,String> keyValues, HashMap<String, String> parsed) {
            if (keyValues != null && !keyValues.isEmpty()) {
                List<String> pairs = new ArrayList<>();
                for (Map.Entry<String, String> entry : keyValues.entrySet()) {
                    pairs.add(entry.getKey() + "=" + entry.getValue());
                }
                parsed.put("adkv",TextUtils.join(";", pairs));
            }
        }

        private void parseJson(String json, HashMap<String, String> parsed) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getString turns non-string values into text, so numbers and nested objects
                    // arrive as their JSON text.
                    String val = jsonObject.getString(key);
                    parsed.put(key, val);
                }
            } catch (JSONException e) {
                FenravoLog.log(FenravoLog.LogLevel.ERROR, e.getLocalizedMessage(), e);
            }
        }

        @Override
        protected void onPostExecute(Map<String, String> map) {
            // Runs on the main thread. A null map, from an empty URL or a failed call, sends
            // nothing.
            if (listener != null && map != null) {

                for (Map.Entry<String, String> entry : map.entrySet()) {
                    listener.onKeyValue(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
