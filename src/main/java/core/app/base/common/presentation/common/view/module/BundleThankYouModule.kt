/*
 * Creates a new bundle thank-you presenter on each call from the navigator and analytics
 * repository the caller passes.
 */
package core.app.base.common.presentation.common.view.module

import analytics.repository.AnalyticsRepository
import app.navigation.Navigator
import core.app.base.common.presentation.issue.bundle.BundleThankYouPresenter
import core.app.base.common.presentation.issue.bundle.BundleThankYouView

class BundleThankYouModule(private val view: BundleThankYouView) {

    fun provideBundleThankYouPresenter(navigator: Navigator, analyticsRepository: AnalyticsRepository) =
        BundleThankYouPresenter(navigator, analyticsRepository)
}
