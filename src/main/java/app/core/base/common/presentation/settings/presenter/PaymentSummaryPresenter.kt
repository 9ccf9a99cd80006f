/*
 * Presenter for the payment summary screen. Each action runs one interactor call on
 * subscribeOnScheduler, delivers results on observeOnScheduler and passes the subscription to
 * addSubscription. A fetch shows the saved profile or the add-payment call to action.
 * fetchAutoRenewableSubscriptions chooses between an alert and the delete confirmation dialog, and
 * deletePaymentMethod does the removal. Failures are split into network errors and everything
 * else, each with its own view callback.
 */
package app.core.base.common.presentation.settings.presenter

import app.cydenex.IssueValidationStateInteractor
import app.cydenex.PaymentInformationInteractor
import app.library.user.UserManagerRepository
import app.navigation.Navigator
import com.calnovo.baseapplication.common.data.webservice.configuration.exception.RetrofitException
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import rx.Scheduler

/**
 * Shows the signed-in user's payment profile (an empty one: the call to action to add one) and
 * deletes it, unless an auto-renewable subscription still needs it.
 */
class PaymentSummaryPresenter(private val view: PaymentSummaryView,
                              private val paymentInteractor: PaymentInformationInteractor,
                              private val subscriptionInteractor: IssueValidationStateInteractor,
                              private val userManagerRepository: UserManagerRepository,
                              private val navigator: Navigator,
                              observeOn: Scheduler, subscribeOn: Scheduler) :
    BasePresenter(observeOn, subscribeOn), FreePurchasePresenter {

    override fun fetchUserPaymentProfile() {
        // Only the branch with a real profile calls hideLoading. The call-to-action and error
        // branches go to their own view callbacks without it.
        view.showLoading()
        // An id above zero marks a saved profile. An id of 0 or below takes the call-to-action
        // branch.
        addSubscription(paymentInteractor.getUserPaymentProfile(userManagerRepository.userId)
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
            .subscribe({ profile ->
                if (profile.id > 0) {
                    view.onPaymentProfileReceived(profile)
                    view.hideLoading()
                } else view.showPaymentMethodCallToAction()
            }, { error -> if (isNetworkError(error)) view.onNetworkError() else view.onUnexpectedError() }))
    }

    override fun fetchAutoRenewableSubscriptions() {
        // True means the user has an auto-renewable subscription, so the alert replaces the delete
        // confirmation. Errors here go to the delete callbacks, not to onNetworkError or
        // onUnexpectedError.
        addSubscription(subscriptionInteractor.userHasAutoRenewableSubscriptions()
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
            .subscribe({ renewing ->
                if (renewing) view.showAutoRenewableSubscriptionAlert() else view.showDeleteConfirmationDialog()
            }, { error ->
                if (isNetworkError(error)) view.onDeletePaymentMethodNetworkError() else view.onDeletePaymentMethodUnexpectedError()
            }))
    }

    override fun deletePaymentMethod(profileId: Long, profileType: String) {
        // A false result is reported like an unexpected error; only true reaches
        // onPaymentMethodDeleted.
        addSubscription(paymentInteractor.deletePaymentInformation(profileId, profileType)
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
            .subscribe({ deleted ->
                if (deleted) view.onPaymentMethodDeleted() else view.onDeletePaymentMethodUnexpectedError()
            }, { error ->
                if (isNetworkError(error)) view.onDeletePaymentMethodNetworkError() else view.onDeletePaymentMethodUnexpectedError()
            }))
    }

    /**
     * actionKey and sourceScreen are passed to the navigator unchanged.
     */
    override fun navigateToUpdatePaymentInfo(actionKey: Int, sourceScreen: String) =
        navigator.navigateToPaymentInformationForResult(actionKey, sourceScreen)

    /**
     * as? gives null for any other throwable, and null never equals NETWORK. So only a
     * RetrofitException of the NETWORK kind counts as a network error; everything else is
     * unexpected.
     */
    private fun isNetworkError(error: Throwable) = (error as? RetrofitException)?.kind == RetrofitException.NETWORK
}
