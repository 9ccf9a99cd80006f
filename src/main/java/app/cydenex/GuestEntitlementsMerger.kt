package app.cydenex

/**
 * Suspending operations that merge a guest's entitlements into the signed-in user's.
 */
interface GuestEntitlementsMerger {
    suspend fun mergeGuestUserEntitlements(sourceScreen: String, guestUserId: Long)
    suspend fun shouldMergeGuestUserEntitlements(sourceScreen: String)
}
