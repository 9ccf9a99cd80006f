/*
 * Models the purchase state of an issue as a closed set of cases, which getIssueStatus emits
 * paired with the reader state. The price-view cases carry a nullable PriceView, and the IAP and
 * coupon cases carry price text.
 */
package app.cydenex

import issue.model.PriceView

sealed class IssueStatus {

    class LoadingState : IssueStatus()

    class PriceViewState(val subscriptionPriceView: PriceView?) : IssueStatus()

    class AltPriceViewState(val subscriptionPriceView: PriceView?) : IssueStatus()

    class ErrorPriceViewState(val subscriptionPriceView: PriceView?) : IssueStatus()

    class InitialState : IssueStatus()

    class EmptyState : IssueStatus()

    /**
     * googleIapPrice stays null unless a caller supplies it.
     */
    class TrialWithIap(val subscriptionPriceText: String,
                       val trialPeriod: String,
                       val googleIapPrice: Double? = null) : IssueStatus()

    class SubscriptionWithIap(val subscriptionPriceText: String,
                              val hasVat: Boolean,
                              val googleIapPrice: Double? = null) : IssueStatus()

    /**
     * discPriceText defaults to empty and hasVoucher to false, so only the price text, VAT flag
     * and coupon are required.
     */
    class SubscriptionWithCoupon(val subscriptionPriceText: String,
                                 val discPriceText: String = "",
                                 val hasVat: Boolean,
                                 val coupon: PriceView.Coupon,
                                 val hasVoucher: Boolean = false) : IssueStatus()


}
