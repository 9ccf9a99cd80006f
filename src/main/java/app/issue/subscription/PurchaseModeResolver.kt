/*
 * Maps stored integer purchase modes to PurchaseMode, whose mode field holds the same numbers. Any
 * other value, such as 3 or -5, becomes NONE_PURCHASE.
 */
package app.issue.subscription

object PurchaseModeResolver {

    enum class PurchaseMode(val mode: Int) {
        SINGLE_PURCHASE(0), SUBSCRIPTION_PURCHASE(1), FREE_PURCHASE(2), NONE_PURCHASE(-1)
    }

    fun getWithValue(value: Int): PurchaseMode {
        return when (value) {
            0 -> PurchaseMode.SINGLE_PURCHASE
            1 -> PurchaseMode.SUBSCRIPTION_PURCHASE
            2 -> PurchaseMode.FREE_PURCHASE
            else -> PurchaseMode.NONE_PURCHASE
        }
    }

}
