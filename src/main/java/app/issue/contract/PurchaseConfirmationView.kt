/*
 * Declares what the purchase confirmation screen shows and reports back: item summaries, loading
 * and rotation locks, errors, billing and payment profile details, prices and taxes, coupon
 * results, completion notices, and the payment verification and token steps.
 */
package app.issue.contract

import app.payment.model.UserPaymentProfile
import com.braintreepayments.api.p.i0

interface PurchaseConfirmationView {
    fun showSingleIssueInfo(coverImage: String?, publicationName: String?, issueName: String?)
    fun showMagazineSubscriptionInfo(coverImage: String?, publicationName: String?, numberOfIssues: Int)
    fun showBundleInfo()
    fun getSignInTitle(): String
    fun getSourceScreen(): String
    fun getPaymentUpdateSourceScreen(): String
    /**
     * Rotation blocking and the non-dismissable loading each come as an on and off pair of calls.
     */
    fun blockRotationUI()
    fun allowRotationUI()
    fun showBlockingLoadingNonDismissable()
    fun hideBlockingLoadingNonDismissable()
    fun showLoading()
    fun hideLoading()
    fun onPurchaseUnexpectedError()
    fun onPurchaseNetworkError()
    fun showPurchaseError(error: Throwable, internalCode: String?, message: String?)
    fun onPaymentProfileNetworkError()
    fun onPaymentProfileUnexpectedError()
    fun showPriceError()
    fun onCouponUnexpectedError()
    /**
     * Coupon values arrive already formatted as Strings, while showPriceInfo takes raw Doubles
     * with a currency code.
     */
    fun onCouponApplied(campaignShortCode: String, formattedDiscount: String, finalPrice: String)
    fun onCouponNotApplied()
    fun showDisclaimerPublicationRestricted()
    fun showBillingInfo(address: String?, city: String?, stateName: String?, countryName: String?)
    fun hideState(hide: Boolean)
    fun showPaypalPaymentProfile(email: String)
    fun showCreditCardPaymentProfile(userProfile: UserPaymentProfile)
    fun showPriceInfo(priceAfterDiscount: Double, taxes: Double, currencyCode: String, price: Double)
    fun showTaxRate(tax: Double, isTaxInteger: Boolean)
    fun notifyIssuePurchaseDone(publicationId: Int, issueId: Int)
    fun notifyMagazineSubscriptionPurchaseDone(publicationId: Int, issueId: Int)
    fun isInPayPalMode(): Boolean
    fun performPaymentVerification(validationRequest: i0)
    fun onBrainTreeTokenReceived(token: String)
}
