/*
 * Presenter contract: takes issue details, loads the issue or publication, purchases, and is
 * destroyed.
 */
package app.core.base.common.ui.issue.freepurchase

import issue.model.IssueDetailView

interface FreePurchasePresenter {
    fun setPurchaseDetails(issueDetailView: IssueDetailView)
    fun getIssueOrPublication()
    fun doPurchase()
    fun destroy()
}
