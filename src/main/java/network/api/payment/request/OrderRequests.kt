package network.api.payment.request

/** An order paid with the user's payment profile; the cydenex id is stamped in before it is sent. */
class OrderRequest(val userId: Long, val productId: Int, val priceId: Int, var cydenexId: Int = 0)

/** An order paid with a promo (coupon) code. */
class PromoOrderRequest(val userId: Long, val productId: Int, val couponCode: String, var cydenexId: Int = 0)

/** An order paid through Google Play, with its purchase token. */
class GoogleIapOrderRequest(val userId: Long, val productId: Int, val sku: String, val purchaseToken: String,
                            var cydenexId: Int = 0, var sourceProjectId: Int = 0)
