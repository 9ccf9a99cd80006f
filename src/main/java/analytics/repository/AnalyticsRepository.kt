package analytics.repository

import android.util.SparseArray
import app.model.analytics.PurchaseEvent

/**
 * Tracking by string resource: names and parameter keys are resource ids, resolved to their text
 * before they are sent.
 */
interface AnalyticsRepository {

    fun getString(resId: Int): String

    fun getAnalyticsValue(resId: Int): String = getString(resId)

    fun trackScreen(prefixScreenResId: Int, screen: Int, bundle: SparseArray<out String?>? = null)

    fun trackEvent(resId: Int, params: SparseArray<out String?>? = null)

    fun sendEvent(resId: Int, params: SparseArray<out String?>? = null) = trackEvent(resId, params)

    fun trackAction(resId: Int, params: SparseArray<out String?>? = null) = trackEvent(resId, params)

    fun track(resId: Int, params: SparseArray<out String?>? = null) = trackEvent(resId, params)

    fun trackClick(resId: Int, params: SparseArray<out String?>? = null)

    fun trackViewAllClicked(publicationId: Int, params: SparseArray<out String?>)

    fun trackPurchase(resId: Int, purchase: PurchaseEvent)

    /** The cydenex (store country) every later event is tagged with. */
    fun setCydenexId(cydenexId: Int)
}
