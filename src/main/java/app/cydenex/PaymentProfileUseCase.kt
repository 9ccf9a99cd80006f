package app.cydenex

import rx.Observable

interface PaymentProfileUseCase {
    /**
     * Emits whether saving the country and state for countryId succeeded.
     */
    fun saveCountryAndStateToUserPaymentProfile(countryId: Long): Observable<Boolean>
}
