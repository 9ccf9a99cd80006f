/*
 * Declares suspending calls to restore a user's purchases and to look up a device id.
 */
package app.cydenex

interface StoreSessionRepository {
  suspend fun restorePurchases(userId: Long)

  suspend fun getDeviceId(udid: String): Long
}
