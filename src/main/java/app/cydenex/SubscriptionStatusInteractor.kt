/*
 * Answers subscription questions by delegating. Trial prices come from productPriceInteractor,
 * login state and the user id from userManagerRepository, and active-subscription checks from
 * issueValidationStateInteractor.
 */
package app.cydenex

import app.library.user.UserManagerRepository
import issue.model.PriceView
import rx.Observable

class SubscriptionStatusInteractor(
	private val issueValidationStateInteractor: SubscriptionStatusApi,
	private val productPriceInteractor: ProductPriceContract,
	private val userManagerRepository: UserManagerRepository
) : SubscriptionRepository {

	override fun getFreeTrialProductPrice(productId: Long): Observable<PriceView> {
		return productPriceInteractor.getFreeTrialProductPrice(productId)
	}

	override fun isUserLogged(): Boolean {
		return userManagerRepository.isUserLogged
	}

	override fun userHasActiveSubscriptions(): Observable<Boolean> {
		// Read when this method is called, not when the returned observable is subscribed.
		val userId = userManagerRepository.userId
		return issueValidationStateInteractor.userHasActiveSubscriptions(userId)
	}
}
