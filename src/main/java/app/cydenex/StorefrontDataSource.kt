/*
 * Builds the storefront list and also serves story details and view-all analytics. getStorefront
 * reads the cydenex record from the library database and fetches its storefront DTO from the
 * newsstands API. When isYuspEnabled is set, it zips in a recommendations section built from the
 * recommendations repository. The DTO is then converted to StorefrontElement items, and banners
 * meant for guests are dropped for logged-in users. The nested Func classes keep a back reference
 * to the data source so they can reach its private repositories and helpers.
 */
package app.cydenex

import analytics.repository.AnalyticsRepository
import android.util.SparseArray
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository as ConfigurationRepository2
import app.library.issues.LibraryIssueRepository
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import app.repository.recommendations.RecommendationsRepository
import com.calnovo.baseapplication.common.domain.repository.resources.ResourcesRepository
import app.library.user.UserManagerRepository
import com.calnovo.baseapplication.common.domain.model.Banner
import app.model.BannerGroup
import com.calnovo.baseapplication.common.domain.model.DeepLinkBanner
import com.calnovo.baseapplication.common.domain.model.CydenexInfo as NewsstandInfo
import com.calnovo.baseapplication.common.domain.model.StaticBanner
import com.calnovo.baseapplication.common.domain.model.StorefrontElement
import cydenex.issues.StoryDetailsRepository
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.data.webservice.configuration.exception.ZenithException
import com.calnovo.baseapplication.common.presentation.common.model.mapping.NewsstandsConverter
import data.remote.newsstand.model.CompactListDto
import data.remote.newsstand.model.PublicationIssue
import data.remote.newsstand.model.StorefrontDto
import app.stories.model.StoryDetails
import rx.Observable
import rx.functions.Func1
import rx.functions.Func2

class StorefrontDataSource(
        private val storyInteractor: StoryDetailsRepository,
        private val newsstandsApiRepository: NewsstandsApiRepository,
        private val recommedationsRepository: RecommendationsRepository,
        private val newsstandsDatabaseRepository: LibraryIssueRepository,
        private val userManagerRepository: UserManagerRepository,
        private val calnovoAnalyticsRepository: AnalyticsRepository,
        private val resourcesRepository: ResourcesRepository,
        private val configurationRepository: ConfigurationRepository2
) : StorefrontRepository {

    /**
     * Pipeline: cydenex, then storefront DTO (optionally merged with recommendations), then null
     * check, list conversion and banner filtering. retry(3) resubscribes everything above it,
     * including the cydenex lookup, up to three more times. A null DTO is turned into an error
     * before the retry, so it is retried too.
     */
    override fun getStorefront(): Observable<List<StorefrontElement>> =
            newsstandsDatabaseRepository.getCydenex()
                    .flatMap(CydenexStorefrontMapper(this))
                    .flatMap { extractStorefrontData(it) }
                    .retry(3)
                    .map(StorefrontToListFunc())
                    .map { filterAvailableBanners(it) }

    override fun getStoryDetails(publicationId: Int, issueId: Int, storyId: Int): Observable<StoryDetails> =
            storyInteractor.getStoryDetails(publicationId, issueId, storyId)

    override fun trackOnViewAllClicked(publicationId: Int, trackParams: SparseArray<String>) {
        calnovoAnalyticsRepository.trackViewAllClicked(publicationId, trackParams)
    }

    /**
     * Wraps a non-null DTO in a one-item Observable so flatMap passes it on unchanged.
     */
    private fun extractStorefrontData(storefrontDto: StorefrontDto?): Observable<StorefrontDto> {
        return when (storefrontDto) {
            null -> Observable.error(ZenithException.emptyDataException())
            else -> Observable.just(storefrontDto)
        }
    }

    // Logged-in users get no static banners and no sign-up deep link banners
    private fun filterAvailableBanners(listElements: List<StorefrontElement>): List<StorefrontElement> {
        // A new list is built on each call, and the input list is left as it is.
        val availableBanners = ArrayList<StorefrontElement>()

        // isUserLogged is read on every emission, so a later subscription after login or logout
        // filters differently.
        when {
            userManagerRepository.isUserLogged() -> {
                listElements
                        .forEach { storefrontElement ->
                            when (storefrontElement) {
                                is BannerGroup -> {
                                    // Example: a group holding a StaticBanner, a DeepLinkBanner to
                                    // "/signup" and a DeepLinkBanner to "/offers" keeps only the
                                    // last. A group whose banners are all removed is dropped
                                    // rather than left empty.
                                    val banners = storefrontElement.banners.filter { bannerIsAvailableForLoggedUser(it) }
                                    if (banners.isNotEmpty()) availableBanners.add(BannerGroup(banners))
                                }
                                else -> availableBanners.add(storefrontElement)
                            }
                        }
            }
            else -> {
                // Guests get every element unchanged, including static and sign-up banners.
                availableBanners.addAll(listElements)
            }
        }
        return availableBanners
    }

    private fun bannerIsAvailableForLoggedUser(banner: Banner): Boolean =
            banner !is StaticBanner && !isAuthenticationDeepLinkBanner(banner)

    /**
     * contains is a case-sensitive substring test, so "/signup" and "/signUp" are listed
     * separately. "/fhSignUp" matches neither of those and needs its own check, while "/SIGNUP"
     * matches none of the three.
     */
    private fun isAuthenticationDeepLinkBanner(banner: Banner) =
            banner is DeepLinkBanner
                    && (banner.targetKey.contains("/signup")
                    || banner.targetKey.contains("/signUp")
                    || banner.targetKey.contains("/fhSignUp"))

    /**
     * Used by flatMap in getStorefront; for each cydenex record it returns the storefront DTO
     * either as fetched or merged with recommendations.
     */
    internal class CydenexStorefrontMapper(val storefrontDataSource: StorefrontDataSource) : Func1<NewsstandInfo, Observable<StorefrontDto>> {

        override fun call(cydenex: NewsstandInfo): Observable<StorefrontDto> {
            // The flag is read on every call, so each retry uses its current value.
            return if (storefrontDataSource.configurationRepository.isYuspEnabled) {
                // zip emits only once both sides have emitted. Recommendation errors are already
                // turned into an empty list, but an error from the storefront call fails the whole
                // zip and goes on to the retry.
                storefrontDataSource.getRecommendations()
                        .flatMap(RecommendationsToListFunc(this))
                        .let { s ->
                            Observable.zip(storefrontDataSource.newsstandsApiRepository.getStorefront(cydenex.cydenexId),
                                    s, MergeRecommendationsFunc)
                        }
            } else {
                storefrontDataSource.newsstandsApiRepository.getStorefront(cydenex.cydenexId)
            }
        }

        // Adapts transformRecommendationsToCompactListDto to Func1 for flatMap, reaching the data
        // source through the mapper's back reference.
        private class RecommendationsToListFunc(val mapper: CydenexStorefrontMapper) : Func1<List<PublicationIssue>, Observable<CompactListDto<List<CompactListDto<*>>>>> {
            override fun call(items: List<PublicationIssue>): Observable<CompactListDto<List<CompactListDto<*>>>> {
                return mapper.storefrontDataSource.transformRecommendationsToCompactListDto(items)
            }
        }

        // It holds no state, so one object serves every zip.
        object MergeRecommendationsFunc : Func2<StorefrontDto, CompactListDto<List<CompactListDto<*>>>, StorefrontDto> {
            override fun call(storefrontDto: StorefrontDto?,
                              recommendations: CompactListDto<List<CompactListDto<*>>>?): StorefrontDto {
                // Both arguments are nullable here and are passed to the converter unchanged.
                return NewsstandsConverter.mergeRecommendationsIntoStorefrontDto(storefrontDto, recommendations)
            }
        }

    }

    private fun getRecommendations(): Observable<List<PublicationIssue>> {
        // Any error becomes an empty list, so the zip in CydenexStorefrontMapper still gets a
        // value and the storefront loads without recommendations.
        return recommedationsRepository.getIssueRecommendationsObservable(25, 1, "A_MAIN_RECO")
                .onErrorResumeNext(Observable.just(arrayListOf()))
    }

    /**
     * Builds one section DTO with one entry per recommended issue. An empty input still gives the
     * section, with an empty item list.
     */
    private fun transformRecommendationsToCompactListDto(recommendations: List<PublicationIssue>): Observable<CompactListDto<List<CompactListDto<*>>>> {
        val items = ArrayList<CompactListDto<*>>()
        val compactListItemDto = CompactListDto<List<CompactListDto<*>>>()
        compactListItemDto.apply {
            // The code, id and type are fixed for every call. The title comes from string
            // resources, so it follows the app's resource configuration.
            code = "storefront_list_09"
            title = resourcesRepository.getString(R.string.storefront_recommended_issues)
            id = 0
            type = "recommendation"
        }

        for (issueItem in recommendations) {
            // Each entry opens a publication: id takes the publicationId through Integer.valueOf,
            // and actionObjectId takes the issue id as text. Example: issue 42 of publication 7
            // gives id 7 and actionObjectId "42".
            val item = CompactListDto<Any>().apply {
                action = "view_publication"
                image = issueItem.coverImage
                type = "publication"
                title = issueItem.publication.name
                subtitle = issueItem.name
                id = Integer.valueOf(issueItem.publicationId)
                actionObjectId = issueItem.id.toString()
            }
            items.add(item)
        }
        compactListItemDto.items = items
        // Emits the one section and completes, which is what the flatMap in
        // RecommendationsToListFunc needs.
        return Observable.just(compactListItemDto)
    }

    /**
     * Applied by map after retry in getStorefront, so a failure during conversion is not retried.
     */
    internal class StorefrontToListFunc : Func1<StorefrontDto, List<StorefrontElement>> {
        override fun call(storefrontDto: StorefrontDto?): List<StorefrontElement> = NewsstandsConverter.transform(storefrontDto)
    }

}
