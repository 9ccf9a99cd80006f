/*
 * Keeps the IAB consent values in shared preferences fresh by downloading a JSON consent document
 * and scheduling the next download itself. init must run first, because it sets the context and
 * preferences that every other method uses and registers the manager for preference changes.
 * refresh skips the download while a non-empty consent string is younger than three days.
 * Otherwise it downloads on a background thread, stores the result and posts the next refresh on
 * the main looper. Turning IAB off, or a download reporting no CMP, clears the stored values
 * instead.
 */
package fi.fenravo.kit.sanomakit_base.f;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.api.ServerSettings;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ten.carcraftmag.R;

import fi.fenravo.kit.sanomakit_base.ConsentListener;
import fi.fenravo.kit.sanomakit_base.FenravoLog;
import fi.fenravo.kit.sanomakit_base.network.OkHttpClientFactory;
import fi.fenravo.kit.sanomakit_base.util.PropertiesLoader;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Manages the consent information download and provides the stored consent string.
 */

public class ConsentManager implements ConsentListener {

    /**
     * Created lazily by getInstance and null until the first call.
     */
    private static ConsentManager instance;
    private ConsentPreferences preferences;
    private Context context;

    //The time between each cache refresh (in milliseconds)
    private final static long cacheDuration = TimeUnit.DAYS.toMillis(3);

    /**
     * Private so that instances come only from getInstance.
     */
    private ConsentManager() {
    }

    /**
     * Writes the cleared state: no CMP, the consent string key removed (saveConsentString removes
     * it for null), and "Nil" as the subject-to-GDPR value. The last update time is left as it
     * was.
     */
    private void resetConsent() {
        preferences.saveCmpPresent(false);
        preferences.saveConsentString(null);
        preferences.saveSubjectToGdpr("Nil");
    }

    /**
     * @return the downloaded consent information, or null if the response has no body
     * @throws IOException If there are problems downloading the consent information, or the server
     * answers with an error or a body that is not JSON.
     */
    private ConsentInfo downloadConsentInfo() throws IOException {
        String url;
        // The stored under-consent flag defaults to true, so consent_yes.json is fetched when
        // nothing is stored.
        if (isUserUnderConsent()) {
            url = ServerSettings.url(context, R.string.analytics_consent_url) + "consent_yes.json";
        } else {
            url = ServerSettings.url(context, R.string.analytics_consent_url) + "consent_no.json";
        }

        Request request = new Request.Builder().url(url).build();
        Call call = OkHttpClientFactory.createClient().newCall(request);
        // Blocks until the server answers, so this method runs off the main thread, as refresh
        // arranges through AsyncTask.
        Response response = FirebasePerfOkHttpClient.execute(call);

        if (response != null && response.body() != null) {
            // The body is read and logged before the status check, so error bodies are logged as
            // well.
            String jsonData = response.body().string();

            FenravoLog.log(FenravoLog.LogLevel.INFO, "Consent info downloaded: " + jsonData);
            if (!response.isSuccessful()) {
                throw new IOException("Consent download failed: " + response);
            }

            Gson gson = new Gson();
            // Gson reports malformed JSON with an unchecked exception; it fails the download too.
            try {
                return gson.fromJson(jsonData, ConsentInfo.class);
            } catch (JsonParseException e) {
                throw new IOException("Consent info is not JSON", e);
            }
        }
        // applyConsentInfo treats null by logging an error and leaving the stored values alone.
        return null;
    }

    /**
     * A missing update time counts as exactly one cache duration, so the cache reads as expired.
     * Example: an update one day ago gives 86400000 ms.
     */
    private long getTimeSinceLastUpdate() {
        long timeSinceUpdate;
        Date lastUpdateTime = preferences.getLastUpdateTime();
        if (lastUpdateTime == null) {
            timeSinceUpdate = cacheDuration;
        } else {
            Date now = new Date();
            timeSinceUpdate = now.getTime() - lastUpdateTime.getTime();
        }
        return timeSinceUpdate;
    }

    public static ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    /**
     * Example: an update one day ago gives 3 days minus 1 day, logged as 172800 seconds. With no
     * stored time the difference is 0, and the 5 second fallback below applies.
     */
    private void scheduleUpdate() {
        long timeSinceUpdate = getTimeSinceLastUpdate();
        long timeToNextUpdate = cacheDuration - timeSinceUpdate;

        long timeToNextUpdateSeconds = TimeUnit.MILLISECONDS.toSeconds(timeToNextUpdate);
        FenravoLog.log(FenravoLog.LogLevel.INFO, "Next update will be in " + timeToNextUpdateSeconds + " seconds.");

        // The logged value may be zero or negative, because the clamp affects only the delay.
        if (timeToNextUpdate <= 0) {
            //the update is overdue, retry after 5 seconds
            timeToNextUpdate = TimeUnit.SECONDS.toMillis(5);
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // The delayed refresh(false) checks the cache again, so if the cache is still valid it
        // only reschedules.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh(false);
            }
        }, timeToNextUpdate);
    }

    /**
     * A missing update time fails the age test, because it counts as exactly cacheDuration and the
     * comparison is strict.
     */
    private boolean isCacheValid() {
        String consentString = getConsentString();
        if (TextUtils.isEmpty(consentString)) {
            return false;
        }

        return getTimeSinceLastUpdate() < cacheDuration;
    }

    public boolean isUserUnderConsent() {
        return preferences.isUserUnderConsent();
    }

    /**
     * Loads the consent preferences and triggers {@link #refresh(boolean)} if IAB is in use,
     * otherwise resets the stored consent.
     *
     * @param context Application context
     */
    public void init(Context context) {
        // Both fields must be set before refresh or resetConsent runs below, since they read them.
        this.context = context;
        this.preferences = new ConsentPreferences(context);
        // The default must be set before isUseIab is read, because it is the answer when no value
        // is stored.
        preferences.setUseIabDefault(readUseIabSetting(context));
        // From here on, writes to the IAB-use and consent-string keys call back into
        // onUseIabChanged and onConsentStringChanged.
        preferences.addListener(this);
        if (preferences.isUseIab()) {
            refresh(false);
        } else {
            resetConsent();
        }
    }

    /**
     * setting.consent.useIab of the kit's FenravoKit.properties; false without it.
     */
    private static boolean readUseIabSetting(Context context) {
        try {
            Properties properties = PropertiesLoader.load("FenravoKit.properties", context);
            // A null Properties, a missing key or any text other than "true" (any case) all give
            // false.
            return properties != null && Boolean.parseBoolean(properties.getProperty("setting.consent.useIab"));
        } catch (IOException e) {
            FenravoLog.log(FenravoLog.LogLevel.ERROR, "Failed to read FenravoKit.properties", e);
            return false;
        }
    }

    /**
     * Turning IAB on downloads the consent (unless the cache is valid); turning it off resets it.
     */
    @Override
    public void onUseIabChanged(boolean useIab) {
        if (useIab) {
            refresh(false);
        } else {
            resetConsent();
        }
    }

    /**
     * A consent string stored by other code (a consent tool) counts as fresh: the three days of
     * the cache start again.
     */
    @Override
    public void onConsentStringChanged(String consentString) {
        // An empty value, which is how a removed key arrives (for example from resetConsent),
        // leaves the update time unchanged.
        if (!TextUtils.isEmpty(consentString)) {
            preferences.saveLastUpdateTime(new Date());
        }
    }

    public String getConsentString() {
        return preferences.getConsentString();
    }

    private void refresh(boolean forced) {

        // A forced refresh would skip the cache check, but every call shown passes false.
        if(!forced && isCacheValid()) {
            scheduleUpdate();
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on an AsyncTask worker thread, as the blocking download requires.
                    ConsentInfo consentInfo = downloadConsentInfo();
                    applyConsentInfo(consentInfo);
                    // Reached only after a download without an exception. On an IOException the
                    // error is logged and no next update is posted from here.
                    scheduleUpdate();
                } catch (IOException e) {
                    FenravoLog.log(FenravoLog.LogLevel.ERROR, "Failed to download consent information", e);
                }
            }
        };
        AsyncTask.execute(runnable);
    }

    private void applyConsentInfo(ConsentInfo consentInfo) {
        if (consentInfo != null) {
            // Saved for any parsed response, even one without a consent string. scheduleUpdate
            // then places the next refresh about three days out.
            preferences.saveLastUpdateTime(new Date());
            if (TextUtils.isEmpty(consentInfo.getConsentString())) {
                FenravoLog.log(FenravoLog.LogLevel.ERROR, "Consent string is not available in ConsentInfo.");
            } else {
                boolean cmpPresent = consentInfo.isCmpPresent();
                // A response reporting no CMP clears the stored values rather than storing its
                // own.
                if (!cmpPresent) {
                    resetConsent();
                } else {
                    preferences.saveCmpPresent(consentInfo.isCmpPresent());
                    preferences.saveConsentString(consentInfo.getConsentString());
                    preferences.saveSubjectToGdpr(consentInfo.getSubjectToGdpr());
                }
            }
        } else {
            FenravoLog.log(FenravoLog.LogLevel.ERROR, "ConsentInfo is not available.");
        }
    }
}
