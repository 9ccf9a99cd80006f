package app.purchase

import app.cydenex.IssuePurchaseRepository
import app.data.billing.PurchaseDto
import app.data.dto.OrderResult
import issue.model.PriceView
import network.api.payment.request.GoogleIapOrderRequest
import network.api.payment.request.OrderRequest
import network.api.payment.request.PromoOrderRequest
import rx.Observable
import java.util.Date

/**
 * Places orders: a plain order for a price, a promo order when a coupon is applied, and a Google
 * Play order carrying the purchase token (the back end checks it before it grants anything).
 */
class PurchaseManager(private val issuePurchaseRepository: IssuePurchaseRepository) {

    @JvmOverloads
    fun makePurchase(userId: Long, countryCode: String, stateCode: String?, currency: String, productId: Int,
                     priceId: Int, coupon: PriceView.Coupon? = null, nonce: String? = null): Observable<OrderResult> =
        if (coupon != null) issuePurchaseRepository.postPromoOrder(PromoOrderRequest(userId, productId,
            coupon.campaignCode, 0, priceId, countryCode, stateCode, currency, nonce))
        else issuePurchaseRepository.postOrder(OrderRequest(userId, productId, priceId, 0, countryCode, stateCode, currency, nonce))

    fun makeGoogleIapPurchase(userId: Long, countryCode: String?, stateCode: String?, currency: String,
                              transactedDate: Date, productId: Int, priceId: Int, purchase: PurchaseDto,
                              price: Double): Observable<OrderResult> =
        issuePurchaseRepository.postGoogleIapOrder(
            GoogleIapOrderRequest(userId, productId, purchase.productId, purchase.purchaseToken, 0, 0,
                priceId, countryCode, stateCode, currency, price, transactedDate.time, purchase.orderId))
}
