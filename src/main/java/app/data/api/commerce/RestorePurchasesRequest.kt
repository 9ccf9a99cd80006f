package app.data.api.commerce

/** One Google Play purchase to restore. */
class PurchaseRequestItem(val productId: String, val purchaseToken: String, val transactedDate: String)

/** The user's Google Play purchases, sent to the commerce API to restore their entitlements. */
class RestorePurchasesRequest(val userId: Long, val distributionPlatform: Int, val sourceProjectId: Int,
                              val campaignId: Int, val cydenexId: Int, val countryCode: String,
                              val paymentType: Int, val purchases: List<PurchaseRequestItem>)
