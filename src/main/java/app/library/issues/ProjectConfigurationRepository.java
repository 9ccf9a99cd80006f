package app.library.issues;

import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * The project configuration from the newsstand API. The inserts write at once.
 */
public interface ProjectConfigurationRepository {

    Observable<String> getDefaultCurrencyForCountry(String countryCode);

    Observable<Boolean> insertCountriesConsentRequired(List<String> countryCodes);

    Observable<Boolean> insertCountriesDefaultCurrency(Map<String, String> currencyByCountry);
}
