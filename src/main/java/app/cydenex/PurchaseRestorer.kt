/*
 * Declares restoring a user's purchases as a suspending call that returns nothing.
 */
package app.cydenex

interface PurchaseRestorer {
    suspend fun restorePurchases(userId: Long)
}
