package app.cydenex

import com.calnovo.baseapplication.common.domain.model.CydenexInfo as NewsstandInfo
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import app.library.issues.LibraryIssueRepository
import app.library.user.UserManagerRepository
import issue.model.PriceView
import com.calnovo.baseapplication.common.data.webservice.mapper.mapping.mapPriceView
import rx.Observable

/**
 * Prices a product by chaining cydenex lookup, currency resolution and the price API call.
 */
class ProductPriceInteractor(
    private val countryCurrencyInteractor: CountryCurrencyInteractor,
    private val newsstandsDatabaseRepository: LibraryIssueRepository,
    private val newsstandsApiRepository: NewsstandsApiRepository,
    private val userManagerRepository: UserManagerRepository
) : ProductPriceContract {

    /**
     * The countryCode argument is shadowed by the let lambda, so the country sent is always
     * derived from the cydenex locale.
     */
    override fun getProductPrice(
        productId: Long,
        countryCode: String,
        stateCode: String,
        campaignCode: String
    ): Observable<PriceView> =
        countryCurrencyInteractor.getCountryCode(userManagerRepository.getCydenexLocaleCode())
            .let { countryCode ->
                newsstandsDatabaseRepository.getCydenex()
                    .flatMap { getCurrencyCode(it) }
                    .flatMap { getAssociatedCountryCurrencyCode(countryCode, it) }
                    .flatMap {
                        // Currency is resolved twice: from the cydenex, then replaced by the one
                        // associated with the country. Only priceDtos[0] is mapped; an empty list
                        // throws inside map and reaches subscribers as onError.
                        newsstandsApiRepository.getProductPrice(
                            it.cydenexInfo.cydenexId,
                            productId,
                            countryCode,
                            stateCode,
                            it.currencyCode,
                            campaignCode
                        )
                    }
                    .map { mapPriceView(it.priceDtos[0]) }
            }

    /**
     * Free-trial prices take the state from the payment profile and send an empty campaign code.
     */
    override fun getFreeTrialProductPrice(productId: Long): Observable<PriceView> =
        countryCurrencyInteractor.getCountryCode(userManagerRepository.getCydenexLocaleCode())
            .let { countryCode ->
                newsstandsDatabaseRepository.getCydenex()
                    .flatMap { getCurrencyCode(it) }
                    .flatMap { getAssociatedCountryCurrencyCode(countryCode, it) }
                    .flatMap {
                        newsstandsApiRepository.getProductPrice(
                            it.cydenexInfo.cydenexId,
                            productId,
                            countryCode,
                            userManagerRepository.getPaymentProfileStateCode(),
                            it.currencyCode,
                            ""
                        )
                    }
                    .map { mapPriceView(it.priceDtos[0]) }
            }

    private fun getCurrencyCode(cydenexInfo: NewsstandInfo) =
        countryCurrencyInteractor.getCurrencyCode(cydenexInfo.currencyCode)
            .map { currencyCode ->
                CydenexAndCurrency(
                    cydenexInfo,
                    currencyCode
                )
            }

    /**
     * Keeps the cydenex info and swaps in the country-associated currency.
     */
    private fun getAssociatedCountryCurrencyCode(countryCode: String, cydenexAndCurrency: CydenexAndCurrency) =
        countryCurrencyInteractor.getAssociatedCountryCurrencyObservable(
            countryCode,
            cydenexAndCurrency.currencyCode
        )
            .map { currencyCode ->
                CydenexAndCurrency(
                    cydenexAndCurrency.cydenexInfo,
                    currencyCode
                )
            }

    /**
     * Carries the cydenex and its current currency between flatMap steps.
     */
    data class CydenexAndCurrency(
        val cydenexInfo: NewsstandInfo,
        val currencyCode: String
    )
}
