/*
 * Keeps user, session, payment and sync settings in the private SharedPreferences file
 * "user_manager". Most writes go through put, which picks the typed setter from the value's
 * runtime type, removes the key on null and saves with apply. A read right after a write therefore
 * sees the new value while the disk write may still be pending. Reads fall back to fixed defaults:
 * -1 for user ids, 0 for the cydenex id, false for flags, and "" or null for strings.
 */
package com.calnovo.baseapplication.common.data.preferences

import android.content.Context
import app.cydenex.PaymentInfoStorageInteractor
import app.library.user.UserManagerRepository
import java.util.Date
import rx.Observable

/**
 * The user's and the session's settings in SharedPreferences. A user id above 0 means signed in.
 */
class UserManagerRepositoryImpl(context: Context) : UserManagerRepository, PaymentInfoStorageInteractor {

    private val prefs = context.getSharedPreferences("user_manager", Context.MODE_PRIVATE)

    /**
     * Turns a missing key into "" so these getters never return null.
     */
    private fun string(key: String) = prefs.getString(key, "") ?: ""

    /**
     * Each call opens and applies its own editor, so paired puts are separate writes. Any type
     * other than Boolean, Int or Long is stored as its toString text and must be read back with
     * getString.
     */
    private fun put(key: String, value: Any?) = prefs.edit().apply {
        when (value) {
            null -> remove(key)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            else -> putString(key, value.toString())
        }
    }.apply()

    /**
     * The default -1 counts as signed out, as does 0; a stored id of 42 means signed in.
     */
    override fun isUserLogged() = getUserId() > 0

    override fun getUserId() = prefs.getLong(USER_ID, -1L)

    override fun setUserId(userId: Long) = put(USER_ID, userId)

    /**
     * Returns -1 when no guest id is stored. removeGuestUserId deletes the key, so this default
     * comes back.
     */
    override fun getGuestUserId() = prefs.getLong(GUEST_USER_ID, -1L)

    override fun removeGuestUserId() = put(GUEST_USER_ID, null)

    override fun hasSeenOnboarding() = prefs.getBoolean("onboarding_seen", false)

    override fun setOnboardingSeen() = prefs.edit().putBoolean("onboarding_seen", true).apply()

    override fun getCydenexId() = prefs.getInt("cydenex_id", 0)

    override fun setCydenexId(cydenexId: Int) = put("cydenex_id", cydenexId)

    /**
     * Returns null, not "", when no locale was stored, unlike the string helper.
     */
    override fun getCydenexLocaleCode() = prefs.getString("cydenex_locale", null)

    override fun setCydenexLocaleCode(localeCode: String) = put("cydenex_locale", localeCode)

    override fun getPaymentProfileCountryCode() = string(PAYMENT_COUNTRY)

    override fun getPaymentProfileStateCode() = prefs.getString(PAYMENT_STATE, null)

    override fun storeUserPaymentProfileCountryAndStateCode(countryCode: String, provinceCode: String?): Observable<Boolean> {
        put(PAYMENT_COUNTRY, countryCode)
        // put removes the key on null, so a country stored without a province clears any earlier
        // state, and getPaymentProfileStateCode then returns null.
        put(PAYMENT_STATE, provinceCode)
        // Emits true without waiting for the writes, since apply returns at once.
        return Observable.just(true)
    }

    override fun isPaymentProfileCountryMatched() = prefs.getBoolean("payment_country_matched", false)

    override fun setPaymentProfileCountryMatched() = put("payment_country_matched", true)

    override fun saveLastIssueToPurchaseInfo(publicationId: Int, issueId: Int) {
        put("last_purchase_publication", publicationId)
        put("last_purchase_issue", issueId)
    }

    override fun removeLastIssueToPurchaseInfo() {
        put("last_purchase_publication", null)
        put("last_purchase_issue", null)
    }

    override fun hasMigratedIssueDates() = prefs.getBoolean("issue_dates_migrated", false)

    override fun setIssueDatesMigrationCompleted(completed: Boolean) = put("issue_dates_migrated", completed)

    /**
     * Reading is deferred until subscription. With nothing stored it gives Date(0), the epoch,
     * which is earlier than any real request time.
     */
    override fun getLastTimeLibraryRequested(): Observable<Date> =
        Observable.fromCallable { Date(prefs.getLong(LIBRARY_REQUESTED, 0L)) }

    /**
     * Stores wall-clock milliseconds, so a change to the device clock shifts any later comparison
     * against this time.
     */
    override fun updateLastTimeLibraryRequested() = put(LIBRARY_REQUESTED, System.currentTimeMillis())

    override fun removeLastTimeLibraryRequested() = put(LIBRARY_REQUESTED, null)

    override fun getRemoteIdentifier() = string("remote_identifier")

    override fun getExternalAppId() = string("external_app_id")

    override fun getExternalHandler() = string("external_handler")

    override fun getAnalyticsSignInType() = string("analytics_sign_in_type")

    override fun getAnalyticsSignUpType() = string("analytics_sign_up_type")

    override fun setAnalyticsSignInType(type: String) = put("analytics_sign_in_type", type)

    override fun setAnalyticsSignUpType(type: String) = put("analytics_sign_up_type", type)

    /**
     * USER_ID, GUEST_USER_ID and the payment keys are public so other code can use the same key
     * names; LIBRARY_REQUESTED stays private.
     */
    companion object {
        const val USER_ID = "user_id"
        const val GUEST_USER_ID = "guest_user_id"
        const val PAYMENT_COUNTRY = "payment_profile_country"
        const val PAYMENT_STATE = "payment_profile_state"
        private const val LIBRARY_REQUESTED = "library_requested"
    }
}
