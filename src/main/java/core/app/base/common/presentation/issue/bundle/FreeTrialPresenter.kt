package core.app.base.common.presentation.issue.bundle

import app.cydenex.SubscriptionRepository
import app.navigation.Navigator
import app.ui.helpers.ErrorClassifier
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import issue.model.PriceView
import rx.Scheduler

/**
 * The free-trial page: a signed-in user with no active subscription is offered the trial of the
 * product; anyone else signs in first, or is sent back to the shop.
 */
class FreeTrialPresenter(
    private val view: FreeTrialView,
    private val navigator: Navigator,
    private val subscriptionRepository: SubscriptionRepository,
    observeOn: Scheduler,
    subscribeOn: Scheduler
) : BasePresenter(observeOn, subscribeOn) {

    private var trialPrice: PriceView? = null

    fun validateFreeTrialAction(productId: Long) {
        if (subscriptionRepository.isUserLogged()) checkUserActiveSubscriptionsForTrialAction(productId)
        else navigator.navigateToSignInForResult(view.getSignInTitle(), view.getSourceScreen())
    }

    fun checkUserActiveSubscriptionsForTrialAction(productId: Long) {
        view.showLoading()
        addSubscription(subscriptionRepository.userHasActiveSubscriptions()
            .flatMap { active ->
                if (active) rx.Observable.just(null) else subscriptionRepository.getFreeTrialProductPrice(productId)
            }
            .subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler)
            .subscribe({ price ->
                view.hideLoading()
                trialPrice = price
                if (price == null) view.showSubscriptionAlert()
                else view.showFreeTrialInformationAlert(price.displayPrice, price.displayCurrency.code)
            }, {
                view.hideLoading()
                if (ErrorClassifier.isNetworkError(it)) view.onNetworkError() else view.onUnexpectedError()
            }))
    }

    fun performFreeTrialAction() {
        trialPrice?.let { navigator.navigateToAycrPurchaseSummary(it, true) }
    }

    fun navigateToShop() = navigator.navigateToHomeAndSelectShopTab()
}
