/*
 * Sends the user home and records a purchase-confirm event. Its parameters are keyed by string
 * resource ids: the item type, looked up through the analytics repository, and the free-trial flag
 * as "true" or "false".
 */
package core.app.base.common.presentation.issue.bundle

import analytics.repository.AnalyticsRepository
import android.util.SparseArray
import app.navigation.Navigator
import com.ten.carcraftmag.R
import issue.model.BundleResult

/**
 * The thank-you page after an all-you-can-read bundle: its tracking and the way back home.
 */
class BundleThankYouPresenter(
    private val navigator: Navigator,
    private val analyticsRepository: AnalyticsRepository
) {

    fun goToHome() = navigator.navigateToHome()

    fun trackBundlePurchase(bundleResult: BundleResult, isFreeTrial: Boolean) {
        // SparseArray uses the resource ids themselves as keys, and values may be null.
        val params = SparseArray<String?>()
        params.put(R.string.an_param_item_type, analyticsRepository.getAnalyticsValue(R.string.an_param_item_type_access_bundle))
        params.put(R.string.an_param_free_trial, isFreeTrial.toString())
        analyticsRepository.trackEvent(R.string.an_click_confirm_purchase, params)
    }
}
