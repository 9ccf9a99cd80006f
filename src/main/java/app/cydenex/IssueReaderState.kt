package app.cydenex

import app.api.entitlement.dto.AccessType

/** What the user can do with an issue: read it, check it out, buy it at a price, or nothing. */
sealed class IssueReaderState {
    class EntitlementAccess(val accessType: AccessType) : IssueReaderState()
    class CheckoutToAccess : IssueReaderState()
    class SinglePurchasePriceView(priceView: String, val isFree: Boolean, val hasVat: Boolean,
                                  val googleIapPrice: Double? = null) : IssueReaderState() {
        /** The formatted price (given as priceView). */
        val priceText = priceView
    }
    class AccessExpired : IssueReaderState()
    class UnknownIssue : IssueReaderState()
    class NoAccess : IssueReaderState()
}

typealias IssueState = IssueReaderState
