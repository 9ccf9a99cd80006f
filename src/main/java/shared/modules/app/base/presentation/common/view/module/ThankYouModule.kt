/*
 * Holds the screen's view and builds its ThankYouPresenter from the dependencies the component
 * passes in.
 */
package shared.modules.app.base.presentation.common.view.module

import analytics.repository.AnalyticsRepository
import app.cydenex.IssueManager
import app.cydenex.RecommendationTracker
import app.library.user.UserManagerRepository
import app.navigation.Navigator
import com.calnovo.sdk.common.ReaderCoroutineDispatchers
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import shared.modules.app.base.presentation.issue.thankyou.ThankYouPresenter
import shared.modules.app.base.presentation.issue.thankyou.ThankYouView

/**
 * The captured view goes into each presenter this module builds.
 */
class ThankYouModule(private val view: ThankYouView) {

    /**
     * Adds the Rx schedulers itself: results are observed on the Android main thread and work is
     * subscribed on the io scheduler. They go in that argument order, after the coroutine
     * dispatchers.
     */
    fun provideThankYouPresenter(
        navigator: Navigator, issueManager: IssueManager, analyticsRepository: AnalyticsRepository,
        recommendationTracker: RecommendationTracker, userManagerRepository: UserManagerRepository,
        coroutineDispatchers: ReaderCoroutineDispatchers, purchaseAnalyticsTracker: app.cydenex.PurchaseAnalyticsTracker
    ) = ThankYouPresenter(view, navigator, issueManager, analyticsRepository, recommendationTracker, userManagerRepository,
        coroutineDispatchers, AndroidSchedulers.mainThread(), Schedulers.io(), purchaseAnalyticsTracker)
}
