package app.cydenex

import java.util.Currency
import java.util.Locale
import rx.Observable

/**
 * The country of a locale code ("en_GB" gives "GB"; none gives the device's), and the currency to
 * use: the given one, else the country's own, else the device's.
 */
class CountryCurrencyInteractorImpl : CountryCurrencyInteractor {

    override fun getCountryCode(localeCode: String?): String =
        localeCode?.split('_', '-')?.getOrNull(1)?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().country

    override fun getCurrencyCode(currencyCode: String?): Observable<String> =
        Observable.just(currencyCode?.takeIf { it.isNotEmpty() } ?: currencyOf(Locale.getDefault().country))

    override fun getAssociatedCountryCurrencyObservable(countryCode: String?, currencyCode: String?): Observable<String> =
        Observable.just(currencyCode?.takeIf { it.isNotEmpty() } ?: currencyOf(countryCode.orEmpty()))

    private fun currencyOf(countryCode: String): String =
        runCatching { Currency.getInstance(Locale("", countryCode)).currencyCode }.getOrNull()
            ?: Currency.getInstance(Locale.getDefault()).currencyCode
}
