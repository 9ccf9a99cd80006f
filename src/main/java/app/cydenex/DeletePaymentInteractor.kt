/*
 * Deletes a payment profile through the commerce API held by CommerceRepositoryBase and records an
 * analytics action only when the API reports success. The API's Boolean is re-emitted unchanged,
 * so callers see the same result whether or not tracking ran.
 */
package app.cydenex

import analytics.repository.AnalyticsRepository
import android.util.SparseArray
import app.library.api.CommerceApiRepository
import app.library.issues.AuthenticationDatabaseRepository
import com.ten.carcraftmag.R
import rx.Observable

class DeletePaymentInteractor(
        commerceApiRepository: CommerceApiRepository,
        authenticationDatabaseRepository: AuthenticationDatabaseRepository,
        private val calnovoAnalyticsRepository: AnalyticsRepository,
        cydenexId: Int) : CommerceRepositoryBase(commerceApiRepository,
        authenticationDatabaseRepository, cydenexId), PaymentInformationInteractor {

    /**
     * Each emitted Boolean is tracked only when it is true. A false result passes through
     * untracked, and an API error propagates with no tracking. paymentProfileType is used only as
     * an analytics parameter.
     */
    override fun deletePaymentInformation(profileId: Long,
                                          paymentProfileType: String): Observable<Boolean> =
        commerceApiRepository.deletePaymentProfile(profileId).flatMap { success ->
            if (success) {
                // Holds one entry, keyed by a string resource id.
                val params = SparseArray<String>(1)
                params.put(R.string.an_param_payment_method_type, paymentProfileType)
                calnovoAnalyticsRepository.trackAction(R.string.
                        an_action_delete_payment_method, params)
            }
            Observable.just(success)
        }
}
