/*
 * Adds a payment profile through the commerce API, tracks the addition, and then stores the new
 * profile's country and province. addPaymentProfile chains the API call, trackActionPaymentMethod
 * and the country override of PaymentProfileMatchCountryInteractor. It emits the profile returned
 * by the API once the override emits. It calls the override rather than the save, so the
 * matched-flag check does not apply here.
 */
package app.cydenex

import analytics.repository.AnalyticsRepository
import android.util.SparseArray
import app.library.api.CommerceApiRepository
import app.library.issues.AuthenticationDatabaseRepository
import com.ten.carcraftmag.R
import data.remote.commerce.dto.PaymentProfileDto
import data.remote.commerce.dto.PaymentProfileRequestDto
import rx.Observable
import rx.functions.Func1

class PaymentProfileInteractorImpl(
        commerceApiRepository: CommerceApiRepository,
        authenticationDatabaseRepository: AuthenticationDatabaseRepository,
        private val calnovoAnalyticsRepository: AnalyticsRepository,
        private val paymentProfileMatchCountryInteractor: PaymentProfileMatchCountryInteractor,
        cydenexId: Int) : CommerceRepositoryBase(commerceApiRepository, authenticationDatabaseRepository, cydenexId), PaymentProfileInteractor {

    /**
     * Tracking runs before the country check, so a profile whose countryCode is null is still
     * tracked and then fails with a bare Throwable. A profile with a country code is re-emitted
     * once for each Boolean the override emits.
     */
    override fun addPaymentProfile(bodyDto: PaymentProfileRequestDto,
                                   paymentProfileAction: Int,
                                   sourceScreen: String): Observable<PaymentProfileDto> =
            commerceApiRepository.addUserPaymentProfile(bodyDto).
                    flatMap { trackActionPaymentMethod(it, paymentProfileAction, sourceScreen) }.
                    flatMap { profile ->
                        profile?.takeUnless { it.countryCode == null }?.let { validProfile ->
                            paymentProfileMatchCountryInteractor.overridePaymentProfileMatchedCountry(
                                    validProfile.countryCode,validProfile.provinceCode).
                                    map(ReturnProfileData(profile))
                        } ?: Observable.error(Throwable())
                    }

    private fun trackActionPaymentMethod(paymentProfileDto: PaymentProfileDto,
                                         paymentProfileAction: Int,
                                         sourceScreen: String?): Observable<PaymentProfileDto> {
        // The type is preferred, and the provider is used only when the type is null; if both are
        // null, the parameter is null.
        var profileType: String? = paymentProfileDto.type

        if (profileType == null) {
            profileType = paymentProfileDto.provider
        }

        // Holds two entries, payment method type and source screen, keyed by string resource ids.
        val params = SparseArray<String>(1)
        params.put(R.string.an_param_payment_method_type, profileType)
        params.put(R.string.an_param_source_screen, sourceScreen)
        // paymentProfileAction is passed as the action name resource, so callers supply a resource
        // id as the other trackAction calls do.
        calnovoAnalyticsRepository.trackAction(paymentProfileAction, params)

        return Observable.just(paymentProfileDto)
    }

    /**
     * Ignores the override's Boolean, even false, and always returns the captured profile.
     */
    private class ReturnProfileData(
            private val profile: PaymentProfileDto) : Func1<Boolean, PaymentProfileDto> {

        override fun call(success: Boolean?): PaymentProfileDto {
            return profile
        }
    }

}
