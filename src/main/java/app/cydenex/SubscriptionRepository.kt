/*
 * Declares login, active subscription and free-trial price queries; only the login check is
 * synchronous.
 */
package app.cydenex

import issue.model.PriceView
import rx.Observable

interface SubscriptionRepository {

    fun isUserLogged(): Boolean

    fun userHasActiveSubscriptions(): Observable<Boolean>

    fun getFreeTrialProductPrice(productId: Long): Observable<PriceView>
}
