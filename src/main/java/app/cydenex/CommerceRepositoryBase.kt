/*
 * Provides the shared payment-repository behaviour on top of a commerce API and the stored
 * authentication user. The user is read directly from the database repository. Payment profiles
 * are fetched, converted to views and reduced to a single view. Braintree tokens are requested
 * with the fixed project id and unwrapped to their token string. Subclasses can reach the API
 * repository, but not the database repository or the project id.
 */
package app.cydenex

import com.cydenex.base.common.data.api.model.dto.BraintreeTokenDto
import data.remote.commerce.dto.PaymentProfileDto
import app.library.api.CommerceApiRepository
import app.library.issues.AuthenticationDatabaseRepository
import app.payment.model.UserPaymentProfile as UserPaymentProfileView
import com.cydenex.base.common.presentation.payment.model.convertUserPaymentProfileDtoToView
import rx.Observable
import rx.functions.Func1

abstract class CommerceRepositoryBase(
    protected val commerceApiRepository: CommerceApiRepository,
    private val authenticationDatabaseRepository: AuthenticationDatabaseRepository,
    private val projectId: Int
) : PaymentRepository {

    override fun getUserInfo() = authenticationDatabaseRepository.user

    /**
     * On an error the fetch is resubscribed up to three more times, so at most four requests reach
     * the API before the error is passed on.
     */
    override fun getUserPaymentProfile(userId: Long): Observable<UserPaymentProfileView> =
        commerceApiRepository.getUserPaymentProfile(userId)
            .retry(3L)
            .map(PaymentProfileListMapper())
            .map { getUserPaymentProfileViewFrom(it) }

    override fun getBrainTreeToken(userId: Long, paymentHandler: String,
                                   planCode: String?): Observable<String> =
        commerceApiRepository.getBraintreeToken(userId, projectId, paymentHandler, planCode)
            .map(BraintreeTokenMapper())

    /**
     * A null or empty list produces a new default view instead of an error, and if there are two
     * profiles only the first one is kept.
     */
    private fun getUserPaymentProfileViewFrom(listUserViews: List<UserPaymentProfileView>?)
            : UserPaymentProfileView = listUserViews?.takeIf { it.isNotEmpty() }?.get(0) ?:
            UserPaymentProfileView()

    private class PaymentProfileListMapper : Func1<List<PaymentProfileDto>?, List<UserPaymentProfileView>> {

        override fun call(paymentProfiles: List<PaymentProfileDto>?): List<UserPaymentProfileView> =
            convertUserPaymentProfileDtoToView(paymentProfiles)
    }

    private class BraintreeTokenMapper : Func1<BraintreeTokenDto, String> {

        override fun call(braintreeTokenDto: BraintreeTokenDto): String = braintreeTokenDto.token
    }
}
