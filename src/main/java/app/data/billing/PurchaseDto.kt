package app.data.billing

/** A Google Play purchase: its sku (productId), token and purchase time (epoch ms, as text). */
class PurchaseDto(val productId: String, val purchaseToken: String, val transactedDate: String,
                  val packageName: String, val orderId: String)
