package app.cydenex

/**
 * Suspending operations that associate a guest id's entitlements with a user id.
 */
interface GuestEntitlementsMerger {
    suspend fun mergeGuestUserEntitlements(guestId : String, userId: Long)
    suspend fun shouldMergeGuestUserEntitlements(guestId: String)
}
