/*
 * Callbacks a presenter drives on the free purchase screen: a loading indicator, separate errors
 * for loading and for purchasing, rotation, the finished purchase and the issue's description.
 */
package app.core.base.common.ui.issue.freepurchase

interface FreePurchaseView {
    fun showLoading()
    fun hideLoading()
    fun onNetworkError()
    fun onUnexpectedError()
    fun onPurchaseUnexpectedError()
    fun onPurchaseNetworkError()
    fun showPurchaseError(e: Throwable, internalError: String, error: String)
    fun showForbiddenDownloadError(exception: Throwable)
    fun allowRotationUI()
    fun notifyPurchaseDone(publicationId: Int, issueId: Int, isFree: Boolean)
    fun showIssueDescription(cover: String, publicationName: String, issueName: String)
}
