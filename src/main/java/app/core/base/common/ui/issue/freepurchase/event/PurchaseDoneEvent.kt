package app.core.base.common.ui.issue.freepurchase.event

/**
 * Posted (sticky) on the EventBus once a free issue has been added or an order is done; the library reloads on it.
 */
class PurchaseDoneEvent(val publicationId: Int, val issueId: Int, val isFree: Boolean)
