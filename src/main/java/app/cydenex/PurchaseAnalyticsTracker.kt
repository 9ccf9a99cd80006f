/*
 * Declares purchase analytics for subscriptions and single issues, each reporting through an
 * Observable<Boolean>, plus a cleanup call for stored issue purchase data.
 */
package app.cydenex

import rx.Observable

interface PurchaseAnalyticsTracker {

    /**
     * appliedCampaignCode and freeTrial may be null, and numberOfIssues is passed as a String.
     */
    fun trackSubscriptionPurchase(
        publicationId: Int,
        publicationName: String,
        amount: Double,
        itemType: String,
        targetCurrency: String,
        appliedCampaignCode: String?,
        numberOfIssues: String,
        freeTrial: Boolean?
    ): Observable<Boolean>

    /**
     * The amount is a Double in targetCurrency, an ISO currency code.
     */
    fun trackSingleIssuePurchase(
        issueId: Int,
        issueName: String,
        publicationId: Int,
        publicationName: String,
        amount: Double,
        itemType: String,
        targetCurrency: String
    ): Observable<Boolean>

    fun cleanUpLastIssueProfileToPurchaseData()
}
