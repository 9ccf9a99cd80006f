/*
 * Holds the log tag, which is PurchaseConfirmationPresenter's simple name, and which ErrorLogger
 * uses.
 */
package app.issue.subscription

object LogTag {
    internal val TAG = PurchaseConfirmationPresenter::class.java.simpleName
}
