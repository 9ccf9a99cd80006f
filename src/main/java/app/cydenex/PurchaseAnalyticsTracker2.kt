/*
 * Logs purchase analytics for single issues and subscriptions after converting the price with an
 * exchange rate fetched for the target currency. Each track method requests the rate, divides the
 * amount by the first returned rate, and builds a parameter map keyed by string resource ids. It
 * then sends an action plus a purchase event, first under the specific purchase action and then
 * under the purchase-complete action. The returned observable emits true after logging, or false
 * with nothing logged when the rate list is empty; request errors reach the subscriber. The guest
 * user id is added to the parameters only when it is not -1.
 */
package app.cydenex

import android.util.SparseArray
import app.ui.helpers.formatPrice
import analytics.repository.AnalyticsRepository as CalnovoAnalyticsRepository
import app.library.user.UserManagerRepository
import app.library.api.CommerceApiRepository
import app.model.analytics.PurchaseEvent
import com.ten.carcraftmag.R
import rx.Observable

class PurchaseAnalyticsTracker2(
    private val commerceApiRepository: CommerceApiRepository,
    private val calnovoAnalyticsRepository: CalnovoAnalyticsRepository,
    private val userManagerRepository: UserManagerRepository
) : PurchaseAnalyticsTracker {

    /**
     * Converts by division: a rate of 1.25 and an amount of 10.0 give 8.0. Because this is Double
     * division, a zero rate gives Infinity or NaN rather than an exception.
     */
    private fun exchangeAmount(currencyRate: Double, amount: Double): Double {
        return amount.div(currencyRate)
    }

    override fun trackSingleIssuePurchase(issueId: Int, issueName: String, publicationId: Int, publicationName: String, amount: Double, itemType: String, targetCurrency: String): Observable<Boolean> {
        // Nothing is logged until the rate response arrives.
        return commerceApiRepository.getExchangedRate(targetCurrency)
            .flatMap { response ->
                if (response.isNotEmpty()) {
                    // Only the first entry is used; any further rates are ignored.
                    val exchangeRate = response[0].exchangeRate
                    val exchangedAmount = exchangeAmount(exchangeRate, amount)
                    // The parameters carry the converted amount, labelled with the target
                    // currency.
                    val params = getTrackSinglePurchaseParams(issueId, issueName, publicationId, publicationName, exchangedAmount, targetCurrency, itemType)

                    // Two action-and-event pairs share the same parameters and equal events: the
                    // issue-purchase pair comes first, then purchase-complete.
                    calnovoAnalyticsRepository.trackAction(R.string.an_action_purchase_issue, params)
                    calnovoAnalyticsRepository.trackPurchase(R.string.an_action_purchase_issue,
                        PurchaseEvent(
                            itemName = issueName,
                            itemId = issueId.toString(),
                            itemType = itemType,
                            exchangedAmount
                        )
                    )

                    calnovoAnalyticsRepository.trackAction(R.string.an_action_purchase_complete, params)
                    calnovoAnalyticsRepository.trackPurchase(R.string.an_action_purchase_complete,
                        PurchaseEvent(
                            itemName = issueName,
                            itemId = issueId.toString(),
                            itemType = itemType,
                            exchangedAmount
                        )
                    )
                    Observable.just(true)
                } else {
                    // An empty rate response emits false and logs nothing.
                    Observable.just(false)
                }
            }
    }

    override fun trackSubscriptionPurchase(publicationId: Int, publicationName: String, amount: Double, itemType: String, targetCurrency: String, appliedCampaignCode: String?, numberOfIssues: String, freeTrial: Boolean?): Observable<Boolean> {
        return commerceApiRepository.getExchangedRate(targetCurrency)
            .flatMap { response ->
                if (response.isNotEmpty()) {
                    val exchangeRate = response[0].exchangeRate
                    val exchangedAmount = exchangeAmount(exchangeRate, amount)
                    val params = getTrackSubscriptionParams(
                        publicationId,
                        publicationName,
                        exchangedAmount,
                        targetCurrency,
                        itemType,
                        appliedCampaignCode,
                        numberOfIssues,
                        freeTrial
                    )

                    // Same order as for single issues: the subscription action and event, then
                    // purchase-complete.
                    calnovoAnalyticsRepository.trackAction(R.string.an_action_purchase_subs, params)
                    calnovoAnalyticsRepository.trackPurchase(R.string.an_action_purchase_subs,
                        PurchaseEvent(
                            itemName = publicationName,
                            itemId = publicationId.toString(),
                            itemType = itemType,
                            exchangedAmount
                        )
                    )

                    calnovoAnalyticsRepository.trackAction(R.string.an_action_purchase_complete, params)
                    calnovoAnalyticsRepository.trackPurchase(R.string.an_action_purchase_complete,
                        PurchaseEvent(
                            itemName = publicationName,
                            itemId = publicationId.toString(),
                            itemType = itemType,
                            exchangedAmount
                        )
                    )
                    Observable.just(true)
                } else {
                    Observable.just(false)
                }
            }
    }

    /**
     * The price is formatted from the converted amount through the currency string's formatPrice
     * extension. The timestamp is taken when the map is built, in epoch milliseconds.
     */
    private fun getTrackSinglePurchaseParams(
        issueId: Int,
        issueName: String,
        publicationId: Int,
        publicationName: String,
        amount: Double,
        currency: String,
        type: String
    ): SparseArray<String> {
        val params: SparseArray<String> = SparseArray()
        val price = currency.formatPrice(amount)
        params.put(R.string.an_param_issue_id, issueId.toString())
        params.put(R.string.an_param_issue_name, issueName)
        params.put(R.string.an_param_publication_id, publicationId.toString())
        params.put(R.string.an_param_publication_name, publicationName)
        params.put(R.string.an_param_item_type, type)
        params.put(R.string.an_param_price, price)
        params.put(R.string.an_param_timestamp, System.currentTimeMillis().toString())
        val userId = userManagerRepository.getGuestUserId()
        // A value of -1 marks no guest id, and in that case the device id parameter is left out.
        if (userId != -1L) {
            params.put(R.string.an_param_device_id, userId.toString())
        }
        return params
    }

    private fun getTrackSubscriptionParams(
        publicationId: Int,
        publicationName: String,
        amount: Double,
        currency: String,
        type: String,
        offerCode: String?,
        subscriptionPeriodDesc: String,
        isFreeTrialOffer: Boolean?
    ): SparseArray<String> {
        val params: SparseArray<String> = SparseArray()
        val price = currency.formatPrice(amount)
        params.put(R.string.an_param_publication_id, publicationId.toString())
        params.put(R.string.an_param_publication_name, publicationName)
        params.put(R.string.an_param_item_type, type)
        params.put(R.string.an_param_price, price)
        params.put(R.string.an_param_timestamp, System.currentTimeMillis().toString())
        // The caller's number-of-issues text is stored under the campaign issues key.
        params.put(R.string.an_param_campaign_num_issues, subscriptionPeriodDesc)
        // A null freeTrial is sent as the text null, since Kotlin's toString on a null reference
        // returns that.
        params.put(R.string.an_param_free_trial, isFreeTrialOffer.toString())
        // A null or empty offer code leaves the campaign id parameter out.
        if (!offerCode.isNullOrEmpty()) {
            params.put(R.string.an_param_banner_campaign_id, offerCode)
        }
        val userId = userManagerRepository.getGuestUserId()
        if (userId != -1L) {
            params.put(R.string.an_param_device_id, userId.toString())
        }
        return params
    }

    override fun cleanUpLastIssueProfileToPurchaseData() {
        // Only clears the stored last-issue purchase info; no analytics call is made.
        userManagerRepository.removeLastIssueToPurchaseInfo()
    }
}
