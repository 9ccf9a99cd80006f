/*
 * Drives the thank-you page from an OrderResultView set by setOrderDetailData. That call must come
 * first, because order is lateinit and every other handler reads it. Opening the reader and
 * purchase tracking run as Rx subscriptions registered with addSubscription; they work on the io
 * scheduler and are observed on the main one. The recommendation events run through launchTask on
 * the coroutine dispatchers.
 */
package shared.modules.app.base.presentation.issue.thankyou

import analytics.repository.AnalyticsRepository
import app.cydenex.IssueManager
import app.cydenex.PurchaseAnalyticsTracker
import app.cydenex.RecommendationTracker
import app.library.user.UserManagerRepository
import app.navigation.Navigator
import app.ui.helpers.ErrorClassifier
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import com.calnovo.sdk.common.ReaderCoroutineDispatchers
import com.calnovo.sdk.common.launchTask
import com.ten.carcraftmag.R
import issue.model.OrderResultView
import rx.Scheduler

/**
 * The thank-you page after an order: what was bought, reading it, going back to the shop, and the
 * purchase tracking.
 */
class ThankYouPresenter(
    private val view: ThankYouView,
    private val navigator: Navigator,
    private val issueManager: IssueManager,
    private val analyticsRepository: AnalyticsRepository,
    private val recommendationTracker: RecommendationTracker,
    private val userManagerRepository: UserManagerRepository,
    private val coroutineDispatchers: ReaderCoroutineDispatchers,
    observeOn: Scheduler,
    subscribeOn: Scheduler,
    private val purchaseAnalyticsTracker: PurchaseAnalyticsTracker
) : BasePresenter(observeOn, subscribeOn) {

    /**
     * Reading it before setOrderDetailData throws UninitializedPropertyAccessException.
     */
    private lateinit var order: OrderResultView

    fun setOrderDetailData(orderResultView: OrderResultView) {
        order = orderResultView
        if (order.isSinglePurchase) view.showSingleIssueData() else view.showSubscriptionData()
    }

    fun clickOnReadButton() {
        view.showLoading()
        // The loading indicator shows before the reader opens. Success hides it, and failure goes
        // to onError, which also hides it and picks the message.
        addSubscription(issueManager.openReader(order.issueId)
            .subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler)
            .subscribe({ view.hideLoading() }, { onError(it) }))
    }

    fun clickOnBackToShopButton() = navigator.navigateToHomeAndSelectShopTab()

    fun onReaderOpenError(publicationId: Int, issueId: Int, exception: Throwable) {
        // Reader errors can arrive for any issue, but only those for the ordered issue are shown.
        // For example, an error for issue 7 is dropped when the order is for issue 9.
        if (issueId == order.issueId) onError(exception)
    }

    private fun onError(throwable: Throwable) {
        view.hideLoading()
        // Order matters: a forbidden-download error is checked before the network test, and
        // anything else gets the generic error.
        when {
            ErrorClassifier.isForbiddenDownloadError(throwable) -> view.showForbiddenDownloadError(throwable)
            ErrorClassifier.isNetworkError(throwable) -> view.onNetworkError()
            else -> view.onUnexpectedError()
        }
    }

    /** Tracks the subscription with its amount in the exchange rate of its currency. */
    fun trackSubscriptionPurchase(itemType: String, campaignCode: String?, freeTrial: Boolean? = null) = track(
        purchaseAnalyticsTracker.trackSubscriptionPurchase(order.publicationId, order.publicationName, order.orderAmount,
            itemType, order.currencyCode, campaignCode, order.numberOfIssues.toString(), freeTrial))

    fun trackSingleIssuePurchase(itemType: String) = track(purchaseAnalyticsTracker.trackSingleIssuePurchase(order.issueId,
        order.issueName, order.publicationId, order.publicationName, order.orderAmount, itemType, order.currencyCode))

    private fun track(tracking: rx.Observable<Boolean>) {
        // Both callbacks are empty, so tracking results and errors never reach the view.
        addSubscription(tracking.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler).subscribe({}, {}))
    }

    fun trackSubscribeEventYusp(publicationId: Int, amount: Double, currency: String, numberOfIssues: Int) {
        // The user id is read inside the task and converted from Long to Int with toInt.
        launchTask(task = {
            recommendationTracker.trackSubscribeEvent(publicationId, amount, currency, userManagerRepository.getUserId().toInt())
        }, coroutineDispatchers = coroutineDispatchers)
    }

    fun trackBuyEventYusp(publicationId: Int, issueId: Int, amount: Double, currency: String) {
        launchTask(task = {
            recommendationTracker.trackBuyEvent(issueId, userManagerRepository.getUserId().toInt(), amount, currency)
        }, coroutineDispatchers = coroutineDispatchers)
    }
}
