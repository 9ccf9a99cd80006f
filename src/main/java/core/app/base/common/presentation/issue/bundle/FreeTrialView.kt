/*
 * Callbacks FreeTrialPresenter uses: texts for the sign-in request, the loading indicator, error
 * reports and its two dialogs.
 */
package core.app.base.common.presentation.issue.bundle

interface FreeTrialView {
    fun getSignInTitle(): String
    fun getSourceScreen(): String
    fun onNetworkError()
    fun onUnexpectedError()
    fun showFreeTrialInformationAlert(price: Double, displayCurrency: String)
    fun showSubscriptionAlert()
    fun showLoading()
    fun hideLoading()
}
