/*
 * Declares what an issue purchase flow needs on top of PaymentRepository: loading the issue or
 * publication for a country, posting standard, promo and Google in-app orders, restriction and
 * entitlement checks, and default currency lookup. Only is3DSecureEnabled and
 * saveLastIssueProfileToPurchaseData are synchronous; every other member returns an rx Observable.
 */
package app.cydenex

import network.api.payment.request.GoogleIapOrderRequest
import network.api.payment.request.OrderRequest
import network.api.payment.request.PromoOrderRequest
import data.remote.model.dto.IssueOrPublication
import app.data.dto.OrderResult
import rx.Observable

interface IssuePurchaseRepository : PaymentRepository {

    fun getIssueOrPublication(issueId: Int, publicationId: Int, countryCode: String,
                              isSingleIssuePurchase: Boolean): Observable<IssueOrPublication>

    /**
     * Takes the same arguments as getIssueOrPublication, plus a campaign code.
     */
    fun getIssueOrPublicationWithCampaignCode(issueId: Int, publicationId: Int, countryCode: String,
                                              isSingleIssuePurchase: Boolean, campaignCode: String): Observable<IssueOrPublication>

    fun postOrder(orderRequest: OrderRequest): Observable<OrderResult>

    fun postPromoOrder(promoOrderRequest: PromoOrderRequest): Observable<OrderResult>

    fun isPublicationForPaymentCountryRestricted(publicationId: Int, paymentCountryCode: String): Observable<Boolean>

    /**
     * Returns true when we want to use the 3D Secure payment feature.
     */
    fun is3DSecureEnabled(): Boolean

    /**
     * Returns nothing, so callers have no result to wait on or check.
     */
    fun saveLastIssueProfileToPurchaseData(publicationId: Int, issueId: Int)

    fun verifyEntitlement(issueId: Int): Observable<Boolean>

    fun postGoogleIapOrder(googleIapOrderRequest: GoogleIapOrderRequest): Observable<OrderResult>

    fun getDefaultCurrencyForCountry(countryCode: String): Observable<String>
}
