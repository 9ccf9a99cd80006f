/*
 * Stores the project configuration in a private SharedPreferences file. The consent countries go
 * under one key as a set, and each country's currency goes under "currency_" plus its code. Writes
 * use commit, so the Observable emits whether the write reached storage.
 */
package com.calnovo.baseapplication.common.data.configuration

import android.content.Context
import app.library.issues.ProjectConfigurationRepository
import rx.Observable

/**
 * The project configuration in SharedPreferences: countries that require consent, and each
 * country's default currency.
 */
class ProjectConfigurationRepositoryImpl(context: Context) : ProjectConfigurationRepository {

    private val prefs = context.getSharedPreferences("project_configuration", Context.MODE_PRIVATE)

    /**
     * Reading is deferred until subscription. For example, "FR" reads "currency_FR", and an
     * unknown country gives "".
     */
    override fun getDefaultCurrencyForCountry(countryCode: String): Observable<String> =
        Observable.fromCallable { prefs.getString(CURRENCY + countryCode, "") }

    /**
     * The commit runs when this method is called, not on subscription, because Observable.just
     * takes a value already computed.
     */
    override fun insertCountriesConsentRequired(countryCodes: List<String>): Observable<Boolean> =
        Observable.just(prefs.edit().putStringSet("consent_countries", countryCodes.toSet()).commit())

    override fun insertCountriesDefaultCurrency(currencyByCountry: Map<String, String>): Observable<Boolean> =
        Observable.just(prefs.edit().apply { currencyByCountry.forEach { (country, currency) -> putString(CURRENCY + country, currency) } }.commit())

    private companion object {
        const val CURRENCY = "currency_"
    }
}
