package app.model.analytics

/**
 * A completed purchase as analytics reports it; the amount is in the tracking currency.
 */
data class PurchaseEvent(
    val itemName: String,
    val itemId: String,
    val itemType: String,
    val amount: Double
)
