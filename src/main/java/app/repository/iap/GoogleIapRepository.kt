/*
 * Wraps Google Play Billing in RxJava Observables: the user's purchases of a sku type, and
 * single-sku store prices mapped into the app's price and status models. Every request goes
 * through whenConnected, which runs the query at once if the shared client is ready. Otherwise it
 * starts a connection and runs the query after a successful setup, and a failed setup or a
 * disconnect fails the Observable. Prices are priceAmountMicros divided by a million.
 */
package app.repository.iap

import android.content.Context
import app.cydenex.IssueReaderState
import app.cydenex.IssueStatus
import app.data.billing.PurchaseDto
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import rx.Emitter
import data.billing.SkuInfo
import rx.Observable

/**
 * Google Play Billing: the user's purchases and the store prices of skus. Each call connects
 * first; a failed connection or query fails the Observable.
 */
class GoogleIapRepository(context: Context) {

    /**
     * Purchase updates sent to this listener are ignored; purchases are read only through
     * queryPurchasesAsync.
     */
    private val client = BillingClient.newBuilder(context).setListener(PurchasesUpdatedListener { _, _ -> })
        .enablePendingPurchases().build()

    /**
     * One purchase can cover several skus, and each sku becomes its own PurchaseDto, so a purchase
     * of two skus yields two entries with the same token.
     */
    fun requestPurchasesList(skuType: String): Observable<List<PurchaseDto>> = whenConnected { emitter ->
        client.queryPurchasesAsync(skuType) { result, purchases ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) emitter.onError(BillingException(result))
            else emitter.onNext(purchases.flatMap { purchase -> purchase.skus.map { toDto(it, purchase) } })
            // This runs after an error too; once onError has been called, the emitter ignores the
            // completion.
            emitter.onCompleted()
        }
    }

    fun requestSinglePurchaseGooglePlayPrice(sku: String): Observable<IssueReaderState> =
        skuDetails(BillingClient.SkuType.INAPP, sku).map {
            // For example, 2_990_000 micros gives 2.99. The second argument is true only when the
            // micros amount is zero.
            IssueReaderState.SinglePurchasePriceView(it.price, it.priceAmountMicros == 0L, false, it.priceAmountMicros / MICROS)
        }

    fun requestSubscriptionGooglePlayPrice(sku: String?): Observable<IssueStatus> =
        skuDetails(BillingClient.SkuType.SUBS, sku.orEmpty()).map {
            // A non-empty freeTrialPeriod selects the trial status with the trial length;
            // otherwise the plain subscription status is used.
            if (it.freeTrialPeriod.isNotEmpty()) IssueStatus.TrialWithIap(it.price, it.freeTrialPeriod, it.priceAmountMicros / MICROS)
            else IssueStatus.SubscriptionWithIap(it.price, false, it.priceAmountMicros / MICROS)
        }

    fun requestGoogleSubscriptionPrice(sku: String?): Observable<SkuInfo> =
        skuDetails(BillingClient.SkuType.SUBS, sku.orEmpty()).map {
            SkuInfo(it.priceAmountMicros / MICROS, it.priceCurrencyCode, it.freeTrialPeriod, it.title)
        }

    /** A subscription's price and title in the store of the user's country. */
    fun getInApp(@Suppress("UNUSED_PARAMETER") countryCode: String?, sku: String, @Suppress("UNUSED_PARAMETER") productId: Int):
        Observable<InAppProduct> = skuDetails(BillingClient.SkuType.SUBS, sku).map {
            // The amount is the Double's string form, so 2_990_000 micros gives "2.99" and
            // 5_000_000 gives "5.0".
            InAppProduct(InAppProduct.Price((it.priceAmountMicros / MICROS).toString(), it.priceCurrencyCode), InAppProduct.Description(it.title))
        }

    class InAppProduct(val price: Price, val description: Description) {
        class Price(val amount: String, val currencyCode: String)
        class Description(val title: String)
    }

    private fun skuDetails(skuType: String, sku: String): Observable<SkuDetails> = whenConnected { emitter ->
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(skuType).setSkusList(listOf(sku)).build()) { result, details ->
            val found = details?.firstOrNull { it.sku == sku }
            // The reply is searched for the exact sku requested. If it is absent, the Observable
            // fails even when the response code is OK, and the BillingException then reports that
            // OK code.
            if (result.responseCode != BillingClient.BillingResponseCode.OK || found == null) emitter.onError(BillingException(result))
            else emitter.onNext(found)
            emitter.onCompleted()
        }
    }

    /**
     * BUFFER keeps values emitted from the billing callbacks until the subscriber requests them.
     */
    private fun <T> whenConnected(query: (Emitter<T>) -> Unit): Observable<T> = Observable.create({ emitter ->
        if (client.isReady) query(emitter)
        else client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) =
                if (result.responseCode == BillingClient.BillingResponseCode.OK) query(emitter) else emitter.onError(BillingException(result))

            override fun onBillingServiceDisconnected() = emitter.onError(IllegalStateException("Google Play Billing disconnected"))
        })
    }, Emitter.BackpressureMode.BUFFER)

    /**
     * purchaseTime, in epoch milliseconds, is kept as its decimal string.
     */
    private fun toDto(sku: String, purchase: Purchase) =
        PurchaseDto(sku, purchase.purchaseToken, purchase.purchaseTime.toString(), purchase.packageName, purchase.orderId)

    class BillingException(result: BillingResult) : RuntimeException("Google Play Billing: ${result.responseCode} ${result.debugMessage}")

    private companion object {
        // This is a Double so that dividing Long micros gives a fraction: 2_990_000 / 1_000_000.0
        // is 2.99, where whole-number division would give 2.
        const val MICROS = 1_000_000.0
    }
}
