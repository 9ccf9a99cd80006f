/*
 * Turns resource ids into text and forwards screens, events and clicks to the Analytics client.
 * Every parameter map is built by params, so each event carries cydenex_id once setCydenexId has
 * run. The view-all and purchase methods add literal keys on top of that map. Session starts go
 * out as a session_start event unless a flag in the private localytics preferences file says
 * otherwise.
 */
package analytics.repository

import android.content.Context
import android.util.SparseArray
import app.model.analytics.PurchaseEvent
import com.app.base.common.domain.repository.localytics.LocalyticsRepository
import core.app.analytics.client.tracking.Analytics

/**
 * Resolves the resource ids and tracks through [Analytics]; parameters without a value are left
 * out.
 */
class AnalyticsRepositoryImpl(private val context: Context) : AnalyticsRepository, LocalyticsRepository {

    /**
     * Null until setCydenexId is called, and params leaves cydenex_id out while it is null. A
     * later call replaces the value for all events tracked after it.
     */
    private var cydenexId: Int? = null

    override fun getString(resId: Int): String = context.getString(resId)

    override fun trackScreen(prefixScreenResId: Int, screen: Int, bundle: SparseArray<out String?>?) =
        Analytics.trackScreen(getString(prefixScreenResId), getString(screen), params(bundle))

    override fun trackEvent(resId: Int, params: SparseArray<out String?>?) =
        Analytics.trackEvent(getString(resId), params(params))

    override fun trackClick(resId: Int, params: SparseArray<out String?>?) =
        Analytics.trackClick(getString(resId), params(params))

    /**
     * The + puts publication_id after the params entries, so it replaces a resolved key with the
     * same text. For example, id 42 sends publication_id=42.
     */
    override fun trackViewAllClicked(publicationId: Int, params: SparseArray<out String?>) =
        Analytics.trackClick("view_all", params(params) + ("publication_id" to publicationId.toString()))

    /**
     * The four item keys override same-named keys from params(null), which holds at most
     * cydenex_id.
     */
    override fun trackPurchase(resId: Int, purchase: PurchaseEvent) =
        Analytics.trackEvent(getString(resId), params(null) + mapOf(
            "item_name" to purchase.itemName, "item_id" to purchase.itemId,
            "item_type" to purchase.itemType, "amount" to purchase.amount.toString()))

    override fun setCydenexId(cydenexId: Int) {
        this.cydenexId = cydenexId
    }

    private val localytics = context.getSharedPreferences("localytics", Context.MODE_PRIVATE)

    override fun registerSessionStart() {
        // Once disableSessionTracking has stored true in preferences, no later session start is
        // sent, including after a restart.
        if (!localytics.getBoolean(SESSION_TRACKING_DISABLED, false)) Analytics.trackEvent("session_start", params(null))
    }

    override fun disableSessionTracking() = localytics.edit().putBoolean(SESSION_TRACKING_DISABLED, true).apply()

    /**
     * Keys are resolved through getString, so two resource ids with the same text collide and the
     * higher index wins. Entries with a null value are dropped: {k1:"a", k2:null} gives one pair,
     * plus cydenex_id when it is set.
     */
    private fun params(bundle: SparseArray<out String?>?): Map<String, String> {
        val map = HashMap<String, String>()
        cydenexId?.let { map["cydenex_id"] = it.toString() }
        for (i in 0 until (bundle?.size() ?: 0)) {
            // The !! cannot throw here: a null bundle gives a range of zero, so the loop body
            // never runs.
            bundle!!.valueAt(i)?.let { map[getString(bundle.keyAt(i))] = it }
        }
        return map
    }

    private companion object {
        const val SESSION_TRACKING_DISABLED = "session_tracking_disabled"
    }
}
