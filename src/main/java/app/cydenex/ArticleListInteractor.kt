/*
 * Supplies article lists to a screen and reports its analytics. getArticlesContent picks its
 * source from configuration: the whole latest-news feed, or one page of a list for the cydenex
 * that the library issue repository emits. Each tracking method packs its string values into a
 * SparseArray keyed by string resource ids and hands it to the analytics repository.
 */
package app.cydenex

import android.util.SparseArray
import analytics.repository.AnalyticsRepository
import app.core.base.common.data.webservice.api.model.ArticleContent
import cydenex.issues.StoryDetailsRepository
import app.core.base.common.domain.repository.api.ArticlesRepository
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import app.library.issues.LibraryIssueRepository
import com.ten.carcraftmag.R
import rx.Observable

/**
 * Serves article lists either from the latest-news feed or per cydenex page, and forwards
 * StoryDetailsRepository calls to storyInteractor.
 */
class ArticleListInteractor(
    private val articlesRepository: ArticlesRepository,
    private val newsstandsDatabaseRepository: LibraryIssueRepository,
    private val storyInteractor: StoryDetailsRepository,
    private val calnovoAnalyticsRepository: AnalyticsRepository,
    private val configurationRepository: ConfigurationRepository
) : ArticleListContract,
    StoryDetailsRepository by storyInteractor {

    override fun getArticlesContent(issueListIdentifier: String, page: Int): Observable<List<ArticleContent>> =
        when {
            // The flag is read on every call, so each call picks its branch anew. In this branch
            // issueListIdentifier and page are ignored and nothing is tracked.
            configurationRepository.isLatestNewsOptionAvailable -> articlesRepository.getArticlesContent(
                configurationRepository.getLatestNewsUrl()
            )
            else -> newsstandsDatabaseRepository.getCydenex()
                .flatMap {
                    // Runs once for each cydenex emitted. On error, the retry below resubscribes
                    // up to three more times, repeating the cydenex lookup, this call and its
                    // pagination tracking.
                    getArticlesForIssueOnPage(
                        cydenexId = it.cydenexId,
                        listIdentifier = issueListIdentifier,
                        page = page
                    )
                }
                .retry(3)
        }

    override fun latestNewsArticlesAvailable(): Boolean = configurationRepository.isLatestNewsOptionAvailable

    override fun trackLatestNewsScreen() =
        calnovoAnalyticsRepository.trackScreen(
            prefixScreenResId = R.string.an_explore,
            screen = R.string.an_screen_latest_news
        )

    override fun trackScreen(screenId: String) {
        // The 1 is only an initial capacity, which SparseArray grows past as needed.
        val bundle = SparseArray<String>(1)
        // This key comes from the SDK's R class, while the other keys come from the app's R class.
        bundle.put(com.calnovo.sdk.R.string.an_param_list_id, screenId)

        calnovoAnalyticsRepository.trackScreen(
            prefixScreenResId = R.string.an_explore,
            screen = R.string.an_explore_screen,
            bundle = bundle
        )
    }

    override fun trackClickOnArticle(
        publicationId: String,
        issueId: String,
        articleId: String,
        clickedCardPosition: Int,
        listName: String,
        sourceScreen: String
    ) {
        // The array starts with room for three entries and grows to hold all six.
        val bundle = SparseArray<String>(3)
        bundle.put(R.string.an_param_publication_id, publicationId)
        bundle.put(R.string.an_param_issue_id, issueId)
        bundle.put(R.string.an_param_article_id, articleId)
        // The position is sent as text because the bundle holds only strings.
        bundle.put(R.string.an_param_clicked_card_position, clickedCardPosition.toString())
        bundle.put(R.string.an_param_source_screen, sourceScreen)
        bundle.put(R.string.an_param_clicked_list_name, listName)
        calnovoAnalyticsRepository.trackClick(
            R.string.an_click_storefront_card,
            bundle
        )
    }

    override fun trackClickOnLatestNewsArticle(articleName: String) {
        val bundle = SparseArray<String>(1)
        bundle.put(R.string.an_param_latest_news_article_name, articleName)
        calnovoAnalyticsRepository.trackClick(R.string.an_click_latest_news_article_card, bundle)
    }

    /**
     * Overrides the delegated member explicitly, but still calls storyInteractor with the same
     * arguments.
     */
    override fun getStoryDetails(publicationId: Int, issueId: Int, storyId: Int) =
        storyInteractor.getStoryDetails(publicationId, issueId, storyId)

    private fun getArticlesForIssueOnPage(
        cydenexId: Int,
        listIdentifier: String,
        page: Int
    ): Observable<List<ArticleContent>> {
        // Runs when the flatMap lambda builds this request, so every retry tracks the page again.
        trackPagination(page)
        // Same latest-news endpoint as the unpaged path, narrowed here by cydenex, list
        // identifier and page.
        return articlesRepository.getArticlesContent(
            endpoint = configurationRepository.getLatestNewsUrl(),
            cydenexId = cydenexId,
            issueId = listIdentifier,
            page = page
        )
    }

    private fun trackPagination(page: Int) {
        // Only pages after the first are reported; for example, page 3 sends "3" and page 1 sends
        // nothing.
        if (page > 1) {
            val bundle = SparseArray<String>(1)
            bundle.put(R.string.an_param_pagination_number, page.toString())
            calnovoAnalyticsRepository.trackAction(R.string.an_action_explore_pagination, bundle)
        }
    }
}
