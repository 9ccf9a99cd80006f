package app.core.base.common.ui.issue.freepurchase.event

/**
 * Posted on the EventBus once a free issue has been added.
 */
class PurchaseDoneEvent(val publicationId: Int, val issueId: Int, val isFree: Boolean)
