/*
 * Declares the purchase confirmation presenter's operations: setting the item, loading the payment
 * profile and price, applying or removing a coupon, and purchasing.
 */
package app.issue.contract

import issue.model.IssueDetailView
import issue.model.PriceView

interface PurchaseConfirmationContract {
    fun setSingleIssueInfo(issueDetailView: IssueDetailView)
    fun setMagazineSubscriptionInfo(issueDetailView: IssueDetailView, campaignCode: String)
    fun setBundleInfo(price: PriceView, coupon: PriceView.Coupon?, isFreeTrial: Boolean)
    fun getPaymentProfile(isFreeTrial: Boolean, updatePrice: Boolean)
    fun checkPriceWithCouponCode(couponCode: String)
    fun checkPriceAfterRemovingCouponCode()
    fun getUpdatedPrice(isFreeTrial: Boolean)
    /**
     * purchaseNonce defaults to null, so callers may leave it out.
     */
    fun doPurchase(isFreeTrial: Boolean, purchaseNonce: String? = null)
    fun clickEditPaymentProfile()
    fun onClickPurchaseButton(isFreeTrial: Boolean)
    fun getUserPaymentToken()
}
