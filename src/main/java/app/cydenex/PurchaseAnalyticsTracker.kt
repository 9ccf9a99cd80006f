package app.cydenex

import rx.Observable

interface PurchaseAnalyticsTracker {

    /**
     * freeTrial is nullable, so an unknown trial state can be reported apart from false.
     */
    fun trackSubscriptionPurchase(
        id: Int,
        name: String,
        totalPrice: Double,
        currencyIsoCode: String,
        subscriptionId: String,
        purchaseToken: String?,
        orderId: String,
        freeTrial: Boolean?
    ): Observable<Boolean>

    /**
     * The price paid is a Double, paired with an ISO currency code.
     */
    fun trackSingleIssuePurchase(
        itemId: Int,
        managedItemId: String,
        itemDurationId: Int,
        itemDurationCode: String,
        pricePaid: Double,
        currencyIsoCode: String,
        purchaseToken: String
    ): Observable<Boolean>

    fun cleanUpLastIssueProfileToPurchaseData()
}
