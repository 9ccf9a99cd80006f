/*
 * Domain contracts and aliases used across the app: a base for paged newsstand queries, storing
 * the payment profile's location, product prices, issue entitlement validation, the
 * forgot-password flow, and article lists with their tracking. The aliases let one contract be
 * used under another name, so an implementation of the original also serves the alias.
 */
package app.cydenex

import app.core.base.common.data.webservice.api.model.ArticleContent
import app.library.issues.LibraryIssueRepository
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import cydenex.issues.StoryDetailsRepository
import issue.model.PriceView
import issue.model.SubscriptionView
import rx.Observable

/** The same contract as LibrarySyncRepository: one page of the library synced into the database. */
typealias LibraryIssuesSyncDBInteractor = LibrarySyncRepository

/** A paged query over the newsstand API that reads the cydenex from the local database. */
abstract class CachedApiUseCase<T>(
    protected val newsstandsApiRepository: NewsstandsApiRepository,
    protected val newsstandsDatabaseRepository: LibraryIssueRepository
) : QueryExecutor<T> {
    /**
     * Subclasses return one page of type T for the given list identifier and page number.
     * additionalParameter may be null.
     */
    abstract override fun execute(issueListIdentifier: String, page: Int, campaignCode: String, additionalParameter: String?): Observable<T>
}

/**
 * Both methods take a country code and an optional province code, and emit a Boolean result.
 */
interface PaymentInfoStorageInteractor {
    fun storeUserPaymentProfileCountryAndStateCode(countryCode: String, provinceCode: String?): Observable<Boolean>
}

interface PaymentProfileMatchCountryInteractor {
    fun savePaymentProfileMatchedCountry(countryCode: String, provinceCode: String?): Observable<Boolean>
    fun overridePaymentProfileMatchedCountry(countryCode: String, provinceCode: String?): Observable<Boolean>
}

/**
 * Country plus an optional province; provinceCode is null where none applies.
 */
data class ProfileLocation(val countryCode: String, val provinceCode: String?)

interface ProductPriceContract {
    /**
     * campaignCode has a default value, so callers without a campaign may leave it out.
     */
    fun getProductPrice(productId: Long, countryCode: String, stateCode: String, campaignCode: String = ""): Observable<PriceView>
    fun getFreeTrialProductPrice(productId: Long): Observable<PriceView>
}

/** Entitlement, subscription and price state of an issue. */
interface IssueValidationStateInteractor {
    fun userHasActiveSubscriptions(userId: Long): Observable<Boolean>
    fun userHasAutoRenewableSubscriptions(): Observable<Boolean>
    /**
     * Emits the reader state paired with the issue status. Either price or subscription view may
     * be passed as null.
     */
    fun validateStatus(issueId: Long, productType: Int, verificationType: Int, singlePurchasePriceView: PriceView?,
                       subscriptionView: SubscriptionView?, isMultiSubscription: Boolean): Observable<Pair<IssueReaderState, IssueStatus>>
}

/** The part of IssueValidationStateInteractor that SubscriptionStatusInteractor uses. */
typealias SubscriptionStatusApi = IssueValidationStateInteractor

/** The same contract as StorefrontInteractor (the storefront, view-all tracking and story details). */
typealias StorefrontRepository = StorefrontInteractor

interface ForgotPasswordInteractor {
    fun validateEmailLength(email: String): Boolean
    fun validateEmail(email: String): Boolean
    /**
     * Emits a nullable Void, so subscribers only learn of completion or an error.
     */
    fun execute(email: String): Observable<Void?>
}

interface ArticleListContract : StoryDetailsRepository {
    fun getArticlesContent(issueListIdentifier: String, page: Int): Observable<List<ArticleContent>>
    fun latestNewsArticlesAvailable(): Boolean
    fun trackLatestNewsScreen()
    fun trackScreen(screenId: String)
    fun trackClickOnArticle(publicationId: String, issueId: String, articleId: String, clickedCardPosition: Int,
                            listName: String, sourceScreen: String)
    fun trackClickOnLatestNewsArticle(articleName: String)
}
