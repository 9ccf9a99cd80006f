/*
 * Combines a subscription view with its store SkuInfo into a SubscriptionOption through the
 * loader's presenter. It takes price, currency, free trial period and title from the SkuInfo and
 * always sets the mode to FREE_PURCHASE.
 */
package app.issue.subscription

import data.billing.SkuInfo
import com.calnovo.baseapplication.common.presentation.issue.view.custom.SubscriptionOption
import issue.model.SubscriptionView
import rx.functions.Func2

internal class SubscriptionOptionZipper(private val loader: SubscriptionPriceLoader) : Func2<SubscriptionView, SkuInfo, SubscriptionOption> {
    override fun call(subscriptionView: SubscriptionView, skuInfo: SkuInfo): SubscriptionOption {
        return loader.presenter.mapSubscriptionOption(subscriptionView, PurchaseModeResolver.PurchaseMode.FREE_PURCHASE, skuInfo.price, skuInfo.currencyCode, skuInfo.freeTrialPeriod, skuInfo.title)
    }
}
