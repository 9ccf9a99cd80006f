/*
 * Fetches issue or publication offers priced in a country's default currency, checks country
 * restrictions and entitlement, and posts orders to the commerce API. Every offer lookup and every
 * order post starts by reading the stored cydenex from newsstandsDatabaseRepository, and its
 * cydenexId goes out with the request. The currency comes from the project configuration and then
 * passes through countryCurrencyInteractor before the catalog call is made. The order posts write
 * into the caller's request object inside flatMap, so those fields are set only when the cydenex
 * observable emits.
 */
package app.cydenex

import app.library.api.CatalogApiRepository
import app.library.api.CommerceApiRepository
import app.library.api.EntitlementApiRepository
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import app.library.issues.AuthenticationDatabaseRepository
import app.library.issues.LibraryIssueRepository
import app.library.issues.ProjectConfigurationRepository
import app.library.user.UserManagerRepository
import cydenex.issues.RetryWithDelay
import com.calnovo.baseapplication.common.domain.exception.DomainException
import network.api.payment.request.GoogleIapOrderRequest
import network.api.payment.request.OrderRequest
import network.api.payment.request.PromoOrderRequest
import data.remote.model.dto.IssueOrPublication
import app.data.dto.OrderResult
import rx.Observable

/**
 * Loads issue or publication offers for checkout and posts orders. Each order is stamped with the
 * cydenex id from the locally stored cydenex before it is sent.
 */
class CydenexPurchaseInteractor(
	commerceApiRepository: CommerceApiRepository,
	authenticationDatabaseRepository: AuthenticationDatabaseRepository,
	private val newsstandsApiRepository: NewsstandsApiRepository,
	private val newsstandsDatabaseRepository: LibraryIssueRepository,
	private val entitlementApiRepository: EntitlementApiRepository,
	private val userManagerRepository: UserManagerRepository,
	private val configurationRepository: ConfigurationRepository,
	private val projectConfigurationRepository: ProjectConfigurationRepository,
	private val catalogApiRepository: CatalogApiRepository,
	private val countryCurrencyInteractor: CountryCurrencyInteractor,
	projectId: Int
) : CommerceRepositoryBase(commerceApiRepository,
	authenticationDatabaseRepository, projectId),
	IssuePurchaseRepository {
	/**
	 * Backs is3DSecureEnabled(). It starts as false and no code in this class assigns it.
	 */
	private var is3DSecureEnabled: Boolean = false

	/**
	 * Chains three steps: read the stored cydenex, resolve the country's currency, then fetch
	 * either the issue (isSinglePurchase true, using issueId) or the publication (using
	 * publicationId). The id that is not used is ignored. Each DTO is wrapped in
	 * IssueOrPublication, so callers get one type either way.
	 */
	private fun executeGetIssueOrPublication(
		issueId: Int,
		publicationId: Int,
		countryCode: String,
		isSinglePurchase: Boolean,
		campaignCode: String
	): Observable<IssueOrPublication> {
		return newsstandsDatabaseRepository.cydenex
			.flatMap { cydenexInfo ->
				val stateCode = userManagerRepository.paymentProfileStateCode
				getDefaultCurrencyForCountry(countryCode)
				  .flatMap { defaultCurrency ->
					  if (isSinglePurchase) {
						  newsstandsApiRepository
							.getIssue(cydenexInfo.cydenexId,
							  issueId,
							  configurationRepository.currentDistributionPlatform,
							  countryCode,
							  stateCode,
							  defaultCurrency,
							  campaignCode)
							.flatMap { issueDto ->
								Observable.just(
								  IssueOrPublication(issueDto))
							}

					  } else {
						  newsstandsApiRepository
							.getPublication(cydenexInfo.cydenexId,
							  publicationId,
							  configurationRepository.currentDistributionPlatform,
							  countryCode,
							  stateCode,
							  defaultCurrency,
							  campaignCode)
							.flatMap { publicationDto ->
								Observable.just(
								  IssueOrPublication(publicationDto))
							}

					  }

				  }
			}
	}

	/**
	 * Works in two steps: the project configuration gives a currency code for the country, then
	 * countryCurrencyInteractor takes the country and that code and emits the string used as
	 * defaultCurrency in the offer lookups.
	 */
	override fun getDefaultCurrencyForCountry(countryCode: String): Observable<String> {
		return projectConfigurationRepository.getDefaultCurrencyForCountry(countryCode)
		  .flatMap { currencyCode ->
			  countryCurrencyInteractor.getAssociatedCountryCurrencyObservable(countryCode,
				currencyCode
			  )
		  }
	}

	override fun getIssueOrPublication(issueId: Int,
									   publicationId: Int,
									   countryCode: String,
									   isSingleIssuePurchase: Boolean): Observable<IssueOrPublication> {
		// Same lookup, passing an empty campaign code.
		return executeGetIssueOrPublication(issueId,
		  publicationId,
		  countryCode,
		  isSingleIssuePurchase,
		  "")
	}

	override fun getIssueOrPublicationWithCampaignCode(issueId: Int,
													   publicationId: Int,
													   countryCode: String,
													   isSingleIssuePurchase: Boolean,
													   campaignCode: String): Observable<IssueOrPublication> {
		return executeGetIssueOrPublication(issueId,
		  publicationId,
		  countryCode,
		  isSingleIssuePurchase,
		  campaignCode)
	}

	override fun is3DSecureEnabled(): Boolean {
		return is3DSecureEnabled
	}

	override fun isPublicationForPaymentCountryRestricted(publicationId: Int,
														  paymentCountryCode: String): Observable<Boolean> {
		// Emits true only when the first restriction entry's country code equals
		// paymentCountryCode. For example, restrictions [DE, FR] with payment country DE give
		// true, but with FR they give false, because later entries are never compared. A null or
		// empty list emits false.
		return catalogApiRepository
		  .getCountryRestrictions(publicationId, paymentCountryCode)
		  .flatMap { countryRestrictions ->
			  if (countryRestrictions != null && countryRestrictions.isNotEmpty()) {
				  val countryToCompare = countryRestrictions[0].country.code
				  Observable.just<Boolean>(paymentCountryCode == countryToCompare)
			  } else {
				  Observable.just<Boolean>(false)
			  }
		  }
	}

	/**
	 * Mutates the caller's request object before posting it. Only Google IAP orders also get
	 * sourceProjectId, which comes from the stored cydenex.
	 */
	override fun postGoogleIapOrder(orderRequestDto: GoogleIapOrderRequest): Observable<OrderResult> {
		return newsstandsDatabaseRepository.cydenex
			.flatMap { cydenexInfo ->
				orderRequestDto.cydenexId = cydenexInfo.cydenexId
				orderRequestDto.sourceProjectId = cydenexInfo.projectId
				commerceApiRepository.postGoogleIapOrder(orderRequestDto)
			}
	}

	/**
	 * Overwrites any cydenexId already set on the request with the stored one.
	 */
	override fun postOrder(orderRequestDto: OrderRequest): Observable<OrderResult> {
		return newsstandsDatabaseRepository.cydenex
			.flatMap { cydenexInfo ->
				orderRequestDto.cydenexId = cydenexInfo.cydenexId
				commerceApiRepository.postOrder(orderRequestDto)
			}
	}

	/**
	 * Like postOrder, this stamps only cydenexId onto the caller's request before posting it.
	 */
	override fun postPromoOrder(orderRequestDto: PromoOrderRequest): Observable<OrderResult> {
		return newsstandsDatabaseRepository.cydenex
			.flatMap { cydenexInfo ->
				orderRequestDto.cydenexId = cydenexInfo.cydenexId
				commerceApiRepository.postPromoOrder(orderRequestDto)
			}
	}

	override fun saveLastIssueProfileToPurchaseData(publicationId: Int, issueId: Int) {
		// Delegates straight to userManagerRepository and returns nothing to the caller.
		userManagerRepository.saveLastIssueToPurchaseInfo(publicationId, issueId)
	}

	override fun verifyEntitlement(issueId: Int): Observable<Boolean> {
		// The user id is read once, when this method is called. Retries resubscribe to the same
		// verification observable, so they reuse that id.
		return entitlementApiRepository
		  .verification(userManagerRepository.userId, issueId)
		  .flatMap { status ->
			  if (status != null && status.isAllow) {
				  Observable.just(true)
			  } else {
				  // A null or disallowed status becomes a DomainException so that retryWhen sees a
				  // failure. RetryWithDelay(3, 10000) then decides whether the call is repeated,
				  // so a grant that appears late can still end in true.
				  Observable.error(DomainException())
			  }
		  }
		  .retryWhen(RetryWithDelay(3, 10000))
	}
}
