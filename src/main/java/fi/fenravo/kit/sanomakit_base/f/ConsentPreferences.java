/*
 * Wraps the app's default shared preferences for consent: the kit's own SKit_ keys for the update
 * time, IAB use and the under-consent flag, and IABConsent_ keys for the consent values. It
 * registers itself on those preferences and forwards changes to the IAB-use and consent-string
 * keys to every added listener, whatever code wrote them. Writes go through apply, which makes
 * them visible to reads at once while the disk write happens later.
 */
package fi.fenravo.kit.sanomakit_base.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_base.ConsentListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ConsentPreferences implements SharedPreferences.OnSharedPreferenceChangeListener{

    private static final String LAST_UPDATE_TIME = "SKit_Consent_LAST_UPDATE_TIME";
    private static final String USE_IAB = "SKit_Consent_USE_IAB";
    private static final String USER_UNDER_CONSENT = "SKit_Consent_USER_UNDER_CONSENT";
    private static final String SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR";
    private static final String CMP_PRESENT = "IABConsent_CMPPresent";
    private static final String CONSENT_STRING = "IABConsent_ConsentString";

    /**
     * Android holds registered change listeners weakly, so this object keeps getting callbacks
     * only while something, here ConsentManager, holds a reference to it.
     */
    private SharedPreferences prefs;

    private List<ConsentListener> listeners = new ArrayList<>();
    private boolean useIabDefault;

    ConsentPreferences(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Passing null removes the key, which getLastUpdateTime then reports as null.
     */
    void saveLastUpdateTime(Date date) {
        SharedPreferences.Editor editor = this.prefs.edit();
        if(date != null) {
            editor.putLong(LAST_UPDATE_TIME, date.getTime());
        } else {
            editor.remove(LAST_UPDATE_TIME);
        }
        editor.apply();
    }

    Date getLastUpdateTime() {
        long lastUpdateTime = this.prefs.getLong(LAST_UPDATE_TIME, 0L);
        Date date = null;
        // A stored 0 or negative value reads as null, the same as a missing key.
        if (lastUpdateTime > 0) {
            date = new Date(lastUpdateTime);
        }
        return date;
    }

    /**
     * The stored preference, or the kit's setting while none is stored.
     */
    boolean isUseIab() {
        return this.prefs.getBoolean(USE_IAB, useIabDefault);
    }

    void setUseIabDefault(boolean useIabDefault) {
        this.useIabDefault = useIabDefault;
    }

    void addListener(ConsentListener listener) {
        listeners.add(listener);
    }

    boolean isUserUnderConsent() {
        // Defaults to true when the key is not stored.
        return this.prefs.getBoolean(USER_UNDER_CONSENT, true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Every listener hears every matching change, and other keys are ignored. A removed
        // USE_IAB key is reported as false here, not as useIabDefault.
        if (listeners != null && !listeners.isEmpty()) {
            for (ConsentListener listener : listeners) {
                if (USE_IAB.equals(key)) {
                    listener.onUseIabChanged(prefs.getBoolean(USE_IAB, false));
                } else if (CONSENT_STRING.equals(key)) {
                    // A removed consent string is passed on as an empty string.
                    listener.onConsentStringChanged(prefs.getString(CONSENT_STRING, ""));
                }
            }
        }
    }

    void saveSubjectToGdpr(String info) {
        this.prefs.edit().putString(SUBJECT_TO_GDPR, info).apply();
    }

    void saveCmpPresent(boolean info) {
        this.prefs.edit().putBoolean(CMP_PRESENT, info).apply();
    }

    String getConsentString() {
        return this.prefs.getString(CONSENT_STRING, "");
    }

    void saveConsentString(String consentString) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // Null or empty removes the key, so getConsentString falls back to its empty default.
        if (TextUtils.isEmpty(consentString)) {
            editor.remove(CONSENT_STRING);
        } else {
            editor.putString(CONSENT_STRING, consentString);
        }
        editor.apply();
    }
}
