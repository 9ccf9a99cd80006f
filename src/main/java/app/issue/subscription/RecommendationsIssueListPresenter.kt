/*
 * Loads recommended issues for a publication list one page at a time, shows them, and reports
 * clicks on recommendations. getNextPageIssueList first checks the 100-item cap.
 * getRecommendations then runs the interactor call through launchTask on the injected dispatchers,
 * maps the result with mapResponse, and hands it to the base class's showData or hideProgress.
 * nextPageNum is shared with the base class and holds the page to request.
 */
package app.issue.subscription

import app.navigation.Navigator
import app.cydenex.QueryExecutor
import app.cydenex.RecommendationTracker
import data.remote.newsstand.model.PublicationIssue
import app.reader.base.common.presentation.issue.view.RecommendationsView
import com.calnovo.baseapplication.common.presentation.common.model.mapping.NewsstandsConverter
import com.calnovo.sdk.common.ReaderCoroutineDispatchers
import com.calnovo.sdk.common.launchTask
import issue.model.IssueView
import javax.inject.Inject
import rx.Scheduler

class RecommendationsIssueListPresenter @Inject constructor(
        private val recommendationsInteractor: RecommendationTracker,
        private val view: RecommendationsView,
        baseIssueListInteractor: QueryExecutor<List<PublicationIssue>>,
        observeOnScheduler: Scheduler,
        subscribeOnScheduler: Scheduler,
        navigator: Navigator, private val coroutineDispatchers: ReaderCoroutineDispatchers) : BaseIssueListPresenter<List<PublicationIssue>>(view, baseIssueListInteractor, subscribeOnScheduler, observeOnScheduler, navigator) {

    /**
     * Converts raw issues into view models; this runs on each recommendations page before it
     * reaches showData.
     */
    override fun mapResponse(data: List<PublicationIssue>): List<IssueView> {
        return NewsstandsConverter.transformPublicationIssueList(data)
    }

    // Pages of 25 recommendations, capped at 100 in total
    private val areMaximumRecommendationsReached: Boolean
        get() {
            // Loading stops once 4 pages (4 × 25 = 100) have loaded.
            val nextLimit = (nextPageNum - 1) * 25
            // With nextPageNum 4 this gives 75, so page 4 still loads; at 5 it gives 100, so
            // loading stops.
            return nextLimit >= 100
        }

    override fun getNextPageIssueList() {
        if (!areMaximumRecommendationsReached) {
            getRecommendations()
        }
    }

    private fun getRecommendations() {
        showLoadingDependingOn(nextPageNum)
        // publicationListIdentifier is parsed with toInt inside the task, so a non-numeric
        // identifier throws NumberFormatException there.
        launchTask(
                {
                    // A null response maps to null, which doOnSuccess treats the same as an empty
                    // page.
                    recommendationsInteractor.getRecommendations(publicationListIdentifier.toInt(),
                            25,
                            nextPageNum,
                            SCENARIO_ID)?.let { recommendationPublicationIssueList ->  mapResponse(recommendationPublicationIssueList)}
                },
                doOnSuccess = { issueViewList ->
                    if ((issueViewList != null && !issueViewList.isEmpty())) {
                        showData(issueViewList)
                        // The page number advances only here, so an empty or null page leaves
                        // nextPageNum unchanged and the next call asks for the same page again.
                        nextPageNum++
                    } else {
                        hideProgress()
                    }
                },
                doOnError = {
                    onRetrieveIssuesError(it)
                    hideProgress()
                },
                coroutineDispatchers = coroutineDispatchers
        )
    }

    /**
     * Reports a click on a recommendation under the given scenario. No success or error handler is
     * passed, so nothing about the result reaches the view.
     */
    fun recClickEvent(scenarioId: String?, publicationId: Int, recId: Int?) {
        launchTask(
                { recommendationsInteractor.trackRecClickEvent(scenarioId = scenarioId, publicationId = publicationId, issueId = recId) },
                coroutineDispatchers = coroutineDispatchers
        )
    }

    companion object {
        /** The scenario the recommendations are asked for and their clicks reported under. */
        const val SCENARIO_ID = "A_MAIN_RECO"
    }
}
