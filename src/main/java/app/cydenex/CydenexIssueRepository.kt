/*
 * Builds issue detail data for the newsstand flow from three sources: the stored cydenex
 * preferences, currency resolution and newsstand API calls. Simpler queries are passed straight on
 * to injected interactors and repositories. Both detail paths take the cydenex currency code and
 * convert it twice, first to a local code and then to the code associated with the user's country.
 * They then fetch the issue and its publication with that code and zip the two into a
 * MagazineProfileDto. The latest-issue path first requests the publication to learn its latest
 * issue id, and then runs the same fetch.
 */
package app.cydenex

import app.data.api.model.Issue
import com.cydenex.base.common.data.api.model.dto.MagazineProfileDto
import com.cydenex.base.common.data.api.model.dto.PublicationDetails
import com.calnovo.baseapplication.common.domain.model.CydenexInfo
import com.cydenex.base.common.domain.repository.api.ApiSearchMiddlewareRepository
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import app.library.issues.AuthenticationDatabaseRepository
import app.library.issues.LibraryIssueRepository
import app.library.user.UserManagerRepository
import issue.model.IssueDetailView
import issue.model.PriceView
import issue.model.SubscriptionView
import com.calnovo.baseapplication.common.presentation.common.model.mapping.NewsstandsConverter
import rx.Observable
import rx.functions.Func1
import rx.functions.Func2

class CydenexIssueRepository(
    private val authenticationDatabaseRepository: AuthenticationDatabaseRepository,
    private val userManagerRepository: UserManagerRepository,
    private val configurationRepository: ConfigurationRepository,
    private val newsstandsDatabaseRepository: LibraryIssueRepository,
    private val calnovoSdkInteractor: IssueManager,
    private val newsstandsApiRepository: NewsstandsApiRepository,
    private val countryCurrencyInteractor: CountryCurrencyInteractor,
    private val checkoutInteractor: IssueCheckoutUseCase,
    private val issueValidationStateInteractor: IssueValidationStateInteractor,
    private val apiSearchMiddlewareRepository: ApiSearchMiddlewareRepository
) : IssueRepository {

    override fun getUserInfo() = authenticationDatabaseRepository.user

    override val isUserLogged: Boolean get() = userManagerRepository.isUserLogged()

    /**
     * Computed again on every read, from the user manager's locale code through the currency
     * interactor.
     */
    override val countryCode: String get() =
        countryCurrencyInteractor.getCountryCode(userManagerRepository.cydenexLocaleCode)

    override val userId: Long get() = userManagerRepository.userId

    /**
     * A missing payment-profile state code becomes an empty string, so callers never receive null.
     */
    override val stateCode: String get() = userManagerRepository.paymentProfileStateCode ?: ""

    override fun getIssueInformation(issueId: Int) =
        calnovoSdkInteractor.getIssueInformation(issueId)

    /**
     * All six arguments are passed through unchanged, and the price and subscription views may be
     * null.
     */
    override fun getIssueStatus(userId: Long, publicationId: Int, issueId: Int, priceView: PriceView?,
                                subscriptionView: SubscriptionView?, isMultipleSubscription: Boolean) =
        issueValidationStateInteractor.validateStatus(userId, publicationId, issueId, priceView,
            subscriptionView, isMultipleSubscription)

    override fun getIssueTocInformationList(issueId: Int) =
        apiSearchMiddlewareRepository.getIssueTocInformationList(issueId)

    override fun mapIssueDetailView(magazineProfileDto: MagazineProfileDto, issueId: Int): IssueDetailView =
        NewsstandsConverter.transform(magazineProfileDto, issueId)

    override fun openReader(issueId: Int): Observable<Boolean> =
        calnovoSdkInteractor.openReader(issueId)

    /**
     * retry(3) resubscribes the whole chain on error, so there are up to four attempts. Each
     * attempt re-reads the cydenex and repeats both currency lookups and both API calls.
     */
    override fun getIssueDetails(publicationId: Int, issueId: Int, campaignCode: String): Observable<MagazineProfileDto> {
        // flatMap starts a separate detail fetch for each cydenex value that is emitted.
        return newsstandsDatabaseRepository.cydenex
            .flatMap { cydenexPrefsInfo ->
                    getMagazineProfileDtoObservable(cydenexPrefsInfo, issueId, publicationId,
                        campaignCode)
            }.retry(3L)
    }

    override fun getLastRecentIssueDetailsFromPublication(publication: Int, campaignCode: String): Observable<MagazineProfileDto> {
        // The retry at the end resubscribes both the latest-issue lookup and the detail fetch, so
        // a failure in either one repeats the whole chain.
        val lastRecentPublication = getLastRecentIssueFromPublication(publication, campaignCode)
        // The cydenex is read twice: once inside getLastRecentIssueFromPublication and once
        // here. zipWith pairs the first latest issue with the first cydenex value, and that
        // issue's id is then used as the issue to fetch.
        return lastRecentPublication.zipWith(newsstandsDatabaseRepository.cydenex,
            {latestIssue, cydenexPrefs -> IssueDetailsParams(cydenexPrefs, latestIssue.id)})
            .flatMap{issueDetails ->
                getMagazineProfileDtoObservable(issueDetails.cydenexInfo, issueDetails.latestIssueId,
                    publication, campaignCode)
            }
            .retry(3L)
    }

    override fun checkOutIssue(publicationId: Int, issueId: Int) =
        checkoutInteractor.checkout(publicationId, issueId)

    private fun getCurrencyCode(currencyCode: String) =
        countryCurrencyInteractor.getCurrencyCode(currencyCode)

    private fun getAssociatedCountryCurrencyObservable(countryCode: String?, currencyCode: String) =
        countryCurrencyInteractor.getAssociatedCountryCurrencyObservable(countryCode, currencyCode)

    // Resolves the cydenex's currency, requests the publication with it and keeps its latest issue
    private fun getLastRecentIssueFromPublication(publication: Int, campaignCode: String):
            Observable<Issue> {
        // These values are captured once, when the chain is built. Retries and later subscriptions
        // reuse them even if the user's locale or payment profile has changed since then.
        val countryCode = this.countryCode
        val stateCode = this.stateCode
        // Each step overwrites the request's mutable currencyCode in place. The stored code is
        // replaced first by its local code and then by the country-associated code, and only that
        // final value reaches getPublication.
        val listIssues =
            newsstandsDatabaseRepository.cydenex.map(PublicationRequestMapper())
                .flatMap { publicationRequest ->
                    Observable.zip(
                        Observable.just(publicationRequest),
                        getCurrencyCode(publicationRequest.currencyCode), {
                            // Because the request comes from a single-element just, the zip pairs
                            // it with the first currency result only. If the lookup emits nothing,
                            // the zip completes empty and no publication request is made.
                            request, response ->
                        request.currencyCode = response
                        request
                    }
                    )
                }
                .flatMap { publicationRequest ->
                    Observable.zip(
                        Observable.just(publicationRequest),
                        getAssociatedCountryCurrencyObservable(countryCode, publicationRequest.currencyCode), {
                            request, response ->
                        request.currencyCode = response
                        request
                    }
                    )
                }
                .flatMap { publicationRequest ->
                    newsstandsApiRepository.getPublication(
                        publicationRequest.cydenexId, publication,
                        configurationRepository.getCurrentDistributionPlatform(), countryCode, stateCode,
                        publicationRequest.currencyCode, campaignCode
                    )
                }

        // Only the publication's latestIssue is passed on. The rest of the publication details are
        // dropped and are fetched again afterwards.
        return listIssues.map(LatestIssueMapper())
    }

    // Fetches the issue and its publication with the resolved currency and combines both
    private fun getMagazineProfileDtoObservable(cydenexPrefs: CydenexInfo, issueId: Int,
                                                publicationId: Int, campaignCode: String): Observable<MagazineProfileDto> {
        // These values are captured at call time and shared by the issue request and the
        // publication request below.
        val countryCode = this.countryCode
        val stateCode = this.stateCode
        // The currency is resolved separately for the issue and for the publication, so each
        // subscription runs both currency lookups twice, once for each request.
        val issueObservable = getCurrencyCode(cydenexPrefs.currencyCode)
            .flatMap { currencyLocalCode -> getAssociatedCountryCurrencyObservable(countryCode,
                currencyLocalCode) }
            .flatMap(IssueFetcher(this, cydenexPrefs, issueId, countryCode, stateCode, campaignCode))
        val publicationObservable = getCurrencyCode(cydenexPrefs.currencyCode)
            .flatMap { currencyLocalCode -> getAssociatedCountryCurrencyObservable(countryCode,
                currencyLocalCode) }
            .flatMap { currencyLocalCode ->
                    newsstandsApiRepository.getPublication(
                        cydenexPrefs.cydenexId, publicationId,
                        configurationRepository.getCurrentDistributionPlatform(),
                        countryCode, stateCode, currencyLocalCode, campaignCode
                    )
            }
        // The zip emits one DTO for each issue and publication pair. An error in either request
        // fails the result, and an empty request makes it complete with no DTO.
        return Observable.zip(issueObservable, publicationObservable, IssueDetailsZipper())
    }

    /**
     * currencyCode is a var so the chain can overwrite it after each currency lookup, while
     * cydenexId stays fixed.
     */
    data class PublicationRequest(val cydenexId: Int, var currencyCode: String)

    private class PublicationRequestMapper : Func1<CydenexInfo, PublicationRequest> {

        override fun call(cydenex: CydenexInfo): PublicationRequest =
            PublicationRequest(cydenex.cydenexId, cydenex.currencyCode)
    }

    private class LatestIssueMapper : Func1<PublicationDetails, Issue> {

        override fun call(publicationDetails: PublicationDetails): Issue = publicationDetails.latestIssue
    }

    /**
     * Holds the values captured at call time so the issue request can be made once the currency
     * code arrives. It uses the passed repository to reach that repository's private API and
     * configuration fields.
     */
    private class IssueFetcher(val repository: CydenexIssueRepository,
                               val cydenexPrefs: CydenexInfo, val issueId: Int,
                               val countryCode: String?, val stateCode: String?,
                               val campaignCode: String) : Func1<String, Observable<Issue>> {

        override fun call(currencyLocalCode: String): Observable<Issue> =
            repository.newsstandsApiRepository.getIssue(cydenexPrefs.cydenexId, issueId,
                repository.configurationRepository.getCurrentDistributionPlatform(), countryCode, stateCode,
                currencyLocalCode, campaignCode)
    }

    /**
     * Combines one issue and one publication into the DTO, in the order the zip supplies them.
     */
    private class IssueDetailsZipper : Func2<Issue, PublicationDetails, MagazineProfileDto> {

        override fun call(issue: Issue, publication: PublicationDetails): MagazineProfileDto =
            MagazineProfileDto(issue, publication)
    }

    /**
     * Carries the cydenex and the latest issue id together, so the next flatMap has both.
     */
    data class IssueDetailsParams(val cydenexInfo: CydenexInfo, val latestIssueId: Int)
}
