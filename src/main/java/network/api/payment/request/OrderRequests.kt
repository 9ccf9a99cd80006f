package network.api.payment.request

/** An order paid with the user's payment profile (the card nonce when 3-D Secure verified it); the cydenex id is stamped in before it is sent. */
class OrderRequest(val userId: Long, val productId: Int, val priceId: Int, var cydenexId: Int = 0,
                   val countryCode: String? = null, val stateCode: String? = null, val currency: String? = null,
                   val paymentMethodNonce: String? = null)

/** An order paid with a promo (coupon) code. */
class PromoOrderRequest(val userId: Long, val productId: Int, val couponCode: String, var cydenexId: Int = 0,
                        val priceId: Int = 0, val countryCode: String? = null, val stateCode: String? = null,
                        val currency: String? = null, val paymentMethodNonce: String? = null)

/** An order paid through Google Play, with its purchase token. */
class GoogleIapOrderRequest(val userId: Long, val productId: Int, val sku: String, val purchaseToken: String,
                            var cydenexId: Int = 0, var sourceProjectId: Int = 0, val priceId: Int = 0,
                            val countryCode: String? = null, val stateCode: String? = null, val currency: String? = null,
                            val price: Double = 0.0, val transactedDate: Long = 0, val orderId: String? = null)
