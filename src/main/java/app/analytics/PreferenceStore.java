/*
 * Keeps the login id, login type and a user ad id in a private SharedPreferences file, behind a
 * lazily created single instance. init(Context) must run before any read or write takes effect;
 * until then the getters return LOGIN_TYPE_NONE or an empty string and the setters do nothing. The
 * login type is stored as its enum ordinal and turned back into a constant by index.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

class PreferenceStore
{
    private static PreferenceStore instance;
    private SharedPreferences preferences;

    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    void init(Context context) {
        String prefName = "SKit_SKAnalytics_Preferences";
        preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    AnalyticsEngine.LoginType getLoginType() {
        AnalyticsEngine.LoginType loginType = AnalyticsEngine.LoginType.LOGIN_TYPE_NONE;
        if (preferences == null) {
            return loginType;
        }

        // The stored int indexes LoginType.values(), so it must lie between 0 and 4; reordering
        // the constants changes what saved values mean.
        int loginTypeIndex = preferences.getInt("SKAnalytics_Key_LoginType", loginType.ordinal());
        return AnalyticsEngine.LoginType.values()[loginTypeIndex];
    }

    String getUserAdId() {
        if(preferences == null) {
            return "";
        }
        return preferences.getString("SKAnalytics_Key_FenravoAdId", "");
    }

    String getLoginId() {
        if (preferences == null) {
            return "";
        }
        return preferences.getString("SKAnalytics_Key_LoginId", "");
    }

    void setLoginId(String loginId) {
        if (preferences == null) {
            return;
        }
        preferences.edit().putString("SKAnalytics_Key_LoginId", loginId).apply();
    }

    void setLoginType(AnalyticsEngine.LoginType loginType) {
        if (preferences == null) {
            return;
        }
        // A null type is saved as LOGIN_TYPE_NONE, ordinal 0, so the getter never meets a missing
        // constant.
        if (loginType == null) {
            loginType = AnalyticsEngine.LoginType.LOGIN_TYPE_NONE;
        }
        preferences.edit().putInt("SKAnalytics_Key_LoginType", loginType.ordinal()).apply();
    }

}
