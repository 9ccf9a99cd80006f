package com.calnovo.baseapplication.common.data.webservice.api.model

/** The project configuration: countries that require consent, and each country's default currency. */
class ProjectConfigurationDto(val countriesRequiringConsent: List<String> = emptyList(),
                              val countriesDefaultCurrencies: Map<String, String> = emptyMap())

/** The lowest app core version the back end accepts, as "major.minor.patch". */
class MinVersionDto(val minVersion: String)

/** The signed-in user as the authentication API returns it. */
class AuthResponse(val userId: Long, val email: String)

/** The back end's account of a device (udid). */
class ZenithAccountDto(val udid: String, val id: Long)

class ExchangeRateDto(val currency: String, val exchangeRate: Double)

/** A country a publication is restricted to. */
class CountryRestrictionDto(val country: Country) {
    class Country(val code: String)
}
