package app.cydenex;

import rx.Observable;

/**
 * Countries and currencies: the country of a locale code, and the currency to show in a country.
 */
public interface CountryCurrencyInteractor {

    String getCountryCode(String localeCode);

    Observable<String> getCurrencyCode(String currencyCode);

    Observable<String> getAssociatedCountryCurrencyObservable(String countryCode, String currencyCode);
}
