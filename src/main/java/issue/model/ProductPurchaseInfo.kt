package issue.model

/**
 * What the purchase confirmation screen is buying: a single issue, a subscription or a bundle,
 * with its product, price and the buyer's country, state and currency once known.
 */
class ProductPurchaseInfo(
    val type: PurchaseType,
    var productId: Int,
    var priceId: Int?,
    val issuePurchaseInfo: IssuePurchaseInfo?,
    val subscriptionPurchaseInfo: SubscriptionPurchaseInfo? = null,
    var bundlePurchaseInfo: BundlePurchaseInfo? = null
) {
    var countryCode: String? = null
    var stateCode: String? = null
    var countryCurrency: String? = null
}

sealed class PurchaseType {
    object Issue : PurchaseType()
    object Subscription : PurchaseType()
    object Bundle : PurchaseType()
}

class IssuePurchaseInfo(val issueDetailView: IssueDetailView)

class SubscriptionPurchaseInfo(val magazineInfo: IssueDetailView, val campaignCode: String?)

class BundlePurchaseInfo(var coupon: PriceView.Coupon?)
