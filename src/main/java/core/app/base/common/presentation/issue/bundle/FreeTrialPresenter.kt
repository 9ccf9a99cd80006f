/*
 * Decides which dialog the free-trial screen shows and where its buttons lead.
 * validateFreeTrialAction picks a price source by sign-in state. showTrial subscribes to that
 * source on the inherited schedulers and stores the result in trialPrice, which
 * performFreeTrialAction reads later. Subscriptions are handed to BasePresenter through
 * addSubscription.
 */
package core.app.base.common.presentation.issue.bundle

import app.cydenex.SubscriptionRepository
import app.navigation.Navigator
import app.ui.helpers.ErrorClassifier
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import issue.model.PriceView
import rx.Scheduler

/**
 * The free-trial page: the trial's information with its call to action. A signed-in user with an
 * active subscription is sent back to the shop instead; a signed-out user's call to action asks for
 * sign-in first, after which the page checks again.
 */
class FreeTrialPresenter(
    private val view: FreeTrialView,
    private val navigator: Navigator,
    private val subscriptionRepository: SubscriptionRepository,
    observeOn: Scheduler,
    subscribeOn: Scheduler
) : BasePresenter(observeOn, subscribeOn) {

    /**
     * Null until a price arrives, and set back to null when an active subscription is found; while
     * it is null, performFreeTrialAction does nothing for a signed-in user.
     */
    private var trialPrice: PriceView? = null

    fun validateFreeTrialAction(productId: Long) {
        if (subscriptionRepository.isUserLogged()) checkUserActiveSubscriptionsForTrialAction(productId)
        else showTrial(subscriptionRepository.getFreeTrialProductPrice(productId))
    }

    /**
     * An active subscription maps to a null price, which showTrial turns into the subscription
     * alert; otherwise the trial price request follows in the same chain.
     */
    fun checkUserActiveSubscriptionsForTrialAction(productId: Long) = showTrial(subscriptionRepository.userHasActiveSubscriptions()
        .flatMap { active -> if (active) rx.Observable.just(null) else subscriptionRepository.getFreeTrialProductPrice(productId) })

    private fun showTrial(prices: rx.Observable<out PriceView?>) {
        // Loading is shown before subscribing and hidden in both the value callback and the error
        // callback.
        view.showLoading()
        addSubscription(prices
            .subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler)
            .subscribe({ price ->
                view.hideLoading()
                trialPrice = price
                if (price == null) view.showSubscriptionAlert()
                else view.showFreeTrialInformationAlert(price.displayPrice, price.displayCurrency.code)
            }, {
                view.hideLoading()
                // ErrorClassifier splits failures into network errors and all others.
                if (ErrorClassifier.isNetworkError(it)) view.onNetworkError() else view.onUnexpectedError()
            }))
    }

    fun performFreeTrialAction() {
        // A signed-out user is sent to sign-in for a result, with the view's title and source
        // screen.
        if (!subscriptionRepository.isUserLogged()) navigator.navigateToSignInForResult(view.getSignInTitle(), view.getSourceScreen())
        else trialPrice?.let { navigator.navigateToAycrPurchaseSummary(it, true) }
    }

    fun navigateToShop() = navigator.navigateToHomeAndSelectShopTab()
}
