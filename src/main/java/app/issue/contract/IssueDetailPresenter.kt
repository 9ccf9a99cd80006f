/*
 * Declares the issue detail presenter's operations: loading an issue's detail, contents and
 * recommendations, opening related screens, handlers for the purchase and subscription buttons,
 * tracking calls, and the Google Play billing results.
 */
package app.issue.contract

import android.view.View
import app.data.billing.PurchaseDto
import app.issue.subscription.PurchaseModeResolver.PurchaseMode
import issue.model.IssueView

interface IssueDetailPresenter {
    fun getIssueDetail(publicationId: Int, campaignCode: String)
    /**
     * Overload of the call above that also takes an issue id.
     */
    fun getIssueDetail(publicationId: Int, issueId: Int, campaignCode: String)
    fun getIssueTocInformationList(issueId: Int)
    fun getRecommendations(publicationId: Int)
    fun openIssueDetail(issueView: IssueView, sharedView: View, sourceScreen: String, position: Int, listName: String)
    fun openIssueCover(sharedImageView: View)
    fun openIssueMoreInfo()
    fun shareIssue()
    fun openPublicationIssueList(offset: Int)
    fun openRecommendationsList(title: String)
    fun openIssueCategory(type: Int, categoryTitle: String, issueId: String, publicationId: String)
    fun openTocList()
    fun openTocStory(issueId: Int, articleId: Int, position: Int, listName: String, sourceScreen: String)
    fun openIssue()
    fun onClickFreePurchase()
    fun onClickSinglePurchase()
    fun onClickMagazineSubscriptionButton()
    fun onClickFreeTrial()
    fun onClickAycrSubscription()
    fun onClickCheckOut()
    fun onClickCheckOutAndRead()
    fun onClickMagazineSubscriptionDialogOption(productId: Int)
    /**
     * Unlike the option above, this also takes a PurchaseMode and a nullable SKU id.
     */
    fun onClickGoogleIapMagazineSubscriptionDialogOption(productId: Int, purchaseMode: PurchaseMode, skuId: String?)
    fun onClickTermsConditions()
    fun onClickPrivacyPolicy()
    /**
     * The tracking calls take ids only, and the scenario and recommendation ids may be null.
     */
    fun trackRecClickEventYusp(scenarioId: String?, publicationId: Int, recId: Int?)
    fun trackBuyInitEventYusp(publicationId: Int, issueId: Int?, productType: Int)
    fun trackReadEventYusp(publicationId: Int, issueId: Int)
    fun trackShowRecommendActionEventYusp(scenarioId: String?, publicationIds: List<Int>)
    fun trackViewEventYusp(publicationId: Int)
    fun handleGoogleIapPurchaseFlow(googleEmail: String)
    /**
     * Billing success arrives as a list of PurchaseDto, and failure arrives as an Int result code.
     */
    fun processBillingSuccessFlow(purchases: List<PurchaseDto>)
    fun processBillingErrorFlow(billingResultCode: Int)
    fun shouldHandleGooglePurchase(): Boolean
}
