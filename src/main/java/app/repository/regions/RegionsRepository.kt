package app.repository.regions

import java.util.Locale
import rx.Observable

/**
 * Names of countries and states for display. Country names come from the platform's locale
 * data; there is no table of state names, so a state shows as its code.
 */
class RegionsRepository {

    fun getCountryName(countryCode: String?): Observable<String> =
        Observable.just(if (countryCode.isNullOrEmpty()) "" else Locale("", countryCode).displayCountry)

    fun getStateName(provinceCode: String?, countryCode: String?): Observable<String> =
        Observable.just(provinceCode.orEmpty())
}
