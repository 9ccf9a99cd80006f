package com.calnovo.sdk

/**
 * Whose issues and bookmarks the SDK handles: a signed-in user, else a guest.
 */
interface CalnovoProAuth {
    fun signIn(userId: Long)
    fun signInGuest(guestId: Long)
    fun signOut()
    fun signOutGuest()
}
