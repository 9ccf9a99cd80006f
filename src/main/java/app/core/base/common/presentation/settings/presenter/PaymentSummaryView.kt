/*
 * Callbacks the payment summary presenter drives: loading state, the profile or its call to
 * action, the delete alert and dialog, and separate network and unexpected errors for fetching and
 * deleting.
 */
package app.core.base.common.presentation.settings.presenter

import app.payment.model.UserPaymentProfile

interface PaymentSummaryView {
    fun onDeletePaymentMethodNetworkError()
    fun onDeletePaymentMethodUnexpectedError()
    fun onNetworkError()
    fun onUnexpectedError()
    fun onPaymentMethodDeleted()
    fun onPaymentProfileReceived(userPaymentProfile: UserPaymentProfile?)
    fun showAutoRenewableSubscriptionAlert()
    fun showDeleteConfirmationDialog()
    fun showPaymentMethodCallToAction()
    fun showLoading()
    fun hideLoading()
}
