/*
 * Picks the display price of a subscription. The same logic is reachable as a top-level function,
 * as an extension on a nullable receiver exposed to Java as subscriptionPriceViewOf, and through a
 * singleton wrapper, all delegating to one implementation.
 */
package app.cydenex

import app.navigation.util.StringUtils
import issue.model.PriceView
import issue.model.SubscriptionView

private const val PRICE_DEFAULT = -1.0

private const val PRICE_ZERO = 0.0


/**
 * Scans every price and keeps the last one whose distributionPlatform is 1 and for which
 * StringUtils.isEmptyOrNull is false on the currency symbol. Example: [A(1,"$"), B(2,"€"),
 * C(1,"£")] gives C. A null subscription, null prices or no match gives null.
 */
fun getSubscriptionPriceView(subscription: SubscriptionView?): PriceView? {
    var result: PriceView? = null
    for (price in subscription?.prices ?: emptyList()) {
        val displayCurrency = price.displayCurrency
        if (price.distributionPlatform == 1
                && !StringUtils.isEmptyOrNull(displayCurrency?.symbol)) {
            // There is no break, so a later match overwrites an earlier one.
            result = price
        }
    }
    return result
}

@JvmName("subscriptionPriceViewOf")
fun SubscriptionView?.getSubscriptionPriceView(): PriceView? = getSubscriptionPriceView(this)

object SubscriptionPriceUtils {
    // The fully qualified name calls the top-level function instead of this method itself.
    fun getSubscriptionPriceView(subscription: SubscriptionView?): PriceView? = app.cydenex.getSubscriptionPriceView(subscription)
}
