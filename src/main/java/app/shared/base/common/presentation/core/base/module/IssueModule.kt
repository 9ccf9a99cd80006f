/*
 * Builds the issue profile presenter for the view given at construction. The component passes in
 * the repositories, navigator, analytics, issue manager, tracker and dispatchers. This method adds
 * the view, a purchase manager and the two Rx schedulers.
 */
package app.shared.base.common.presentation.core.base.module

import analytics.repository.AnalyticsRepository
import app.cydenex.IssueManager
import app.cydenex.IssuePurchaseRepository
import app.cydenex.IssueRepository2
import app.cydenex.RecommendationTracker
import app.cydenex.StoreSessionRepository
import app.issue.contract.IssueDetailPresenter
import app.issue.contract.MagazineProfileView
import app.issue.subscription.MagazineProfilePresenter
import app.library.user.UserManagerRepository
import app.navigation.Navigator
import app.purchase.PurchaseManager
import app.repository.iap.GoogleIapRepository
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import com.calnovo.sdk.common.ReaderCoroutineDispatchers
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The view is fixed here, so every presenter this module builds talks to the same profile view.
 */
class IssueModule(private val view: MagazineProfileView) {

    /**
     * Each call makes a new PurchaseManager around the same purchase repository that is also
     * passed on its own. The main-thread and io schedulers are positional and share one type, so
     * their order must match the presenter's constructor; a swap would still compile.
     */
    fun provideIssueDetailPresenter(
        issueRepository: IssueRepository2, storeSessionRepository: StoreSessionRepository,
        googleIapRepository: GoogleIapRepository, purchaseRepository: IssuePurchaseRepository,
        userManagerRepository: UserManagerRepository, configurationRepository: ConfigurationRepository,
        navigator: Navigator, analyticsRepository: AnalyticsRepository, issueManager: IssueManager,
        recommendationTracker: RecommendationTracker, coroutineDispatchers: ReaderCoroutineDispatchers
    ): IssueDetailPresenter = MagazineProfilePresenter(
        view, issueRepository, storeSessionRepository, googleIapRepository, purchaseRepository,
        PurchaseManager(purchaseRepository), userManagerRepository, configurationRepository,
        AndroidSchedulers.mainThread(), Schedulers.io(), navigator, analyticsRepository, issueManager,
        recommendationTracker, coroutineDispatchers
    )
}
