/*
 * Screen callbacks the thank-you presenter drives: which order layout to show, the loading
 * indicator, and the three error displays.
 */
package shared.modules.app.base.presentation.issue.thankyou

interface ThankYouView {
    fun showSubscriptionData()
    fun showSingleIssueData()
    fun showLoading()
    fun hideLoading()
    fun registerToSdkEvents()
    fun unRegisterFromSdkEvents()
    fun showForbiddenDownloadError(exception: Throwable)
    fun onNetworkError()
    fun onUnexpectedError()
}
