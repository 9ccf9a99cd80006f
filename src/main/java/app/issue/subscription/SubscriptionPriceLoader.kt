/*
 * Turns a subscription view into an observable of one SubscriptionOption. It fetches the store
 * price for the view's first SKU and zips it with the view through SubscriptionOptionZipper.
 */
package app.issue.subscription

import com.calnovo.baseapplication.common.presentation.issue.view.custom.SubscriptionOption
import issue.model.SubscriptionView
import rx.Observable
import rx.functions.Func1

internal class SubscriptionPriceLoader(val presenter: MagazineProfilePresenter) : Func1<SubscriptionView, Observable<SubscriptionOption>> {
    override fun call(subscriptionView: SubscriptionView): Observable<SubscriptionOption> {
        // Empty prices end the stream with an error instead of failing on prices[0] below.
        if (subscriptionView.prices.isEmpty())
            return Observable.error(Throwable("Subscription prices empty"))
        val subscriptionViewObservable = Observable.just(subscriptionView)
        return Observable.zip(subscriptionViewObservable, presenter.googleIapRepository.requestGoogleSubscriptionPrice(subscriptionView.prices[0].sku), SubscriptionOptionZipper(this))
    }
}
