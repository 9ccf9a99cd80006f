/*
 * Stores the country and province of the user's payment profile.
 * overridePaymentProfileMatchedCountry asks the newsstands API for the profiles matching a country
 * code and takes the first profile's location. On any error, including an empty result, it falls
 * back to the caller's codes, and it then stores the chosen location through
 * paymentInfoStorageInteractor. savePaymentProfileMatchedCountry runs that only for a non-empty
 * code while userManagerRepository's matched flag is unset, and sets the flag afterwards.
 */
package app.cydenex

import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import app.library.user.UserManagerRepository
import data.remote.commerce.dto.PaymentProfileDto
import rx.Observable
import rx.functions.Func1

class PaymentProfileCountryMatcher(
        private val newsstandsApiRepository: NewsstandsApiRepository,
        private val paymentInfoStorageInteractor: PaymentInfoStorageInteractor,
        private val userManagerRepository: UserManagerRepository
) : PaymentProfileMatchCountryInteractor {

    /**
     * The flag is set once for each value the storage step emits, and each value becomes true. If
     * storage fails, the flag stays unset and the error reaches the caller. An empty code or an
     * already set flag returns true at once with no API call.
     */
    override fun savePaymentProfileMatchedCountry(countryCode: String, provinceCode: String?): Observable<Boolean> {
        if (countryCode.isNotEmpty() && !userManagerRepository.isPaymentProfileCountryMatched()) {
            return overridePaymentProfileMatchedCountry(countryCode, provinceCode)
                    .map({ userManagerRepository.setPaymentProfileCountryMatched() }).map(ReturnTrue)
        }
        return Observable.just(true)
    }

    /**
     * Example: an empty list from the API makes CountryCodeMapper fail, so the given ("US", null)
     * is stored; a network error does the same. Only failures before onErrorResumeNext fall back,
     * and storage errors propagate.
     */
    override fun overridePaymentProfileMatchedCountry(countryCode: String,
                                                      provinceCode: String?): Observable<Boolean> =
            newsstandsApiRepository.checkMatchCountry(countryCode).flatMap(CountryCodeMapper)
                    .onErrorResumeNext(LocationFallback(countryCode, provinceCode))
                    .flatMap { paymentInfoStorageInteractor.storeUserPaymentProfileCountryAndStateCode(it.countryCode, it.provinceCode) }


    // Takes the location of the first payment profile; fails when there is none.
    private object CountryCodeMapper : Func1<List<PaymentProfileDto>?,
            Observable<ProfileLocation>> {

        override fun call(paymentProfiles: List<PaymentProfileDto>?): Observable<ProfileLocation> {
            // A null list is treated the same as an empty list.
            val profiles = paymentProfiles ?: emptyList()

            return if (profiles.isNotEmpty()) {
                // Only the first profile is read, and any later profiles are ignored.
                val countryCode = profiles[0].countryCode
                val provinceCode = profiles[0].provinceCode
                Observable.just(ProfileLocation(countryCode, provinceCode))
            } else Observable.error(Throwable())
        }
    }

    // Falls back to the given location when the lookup fails.
    private class LocationFallback(private val countryCode: String,
                                   private val provinceCode: String?) : Func1<Throwable, Observable<out ProfileLocation>> {
        /**
         * The error is discarded, and the caller's codes are emitted.
         */
        override fun call(t: Throwable?): Observable<ProfileLocation> =
                Observable.just(ProfileLocation(countryCode, provinceCode))
    }

    /**
     * Turns the Unit returned by setting the matched flag into true.
     */
    private object ReturnTrue : Func1<Unit, Boolean> {
        override fun call(ignore: Unit?): Boolean = true
    }
}
