package app.cydenex

import data.remote.newsstand.model.PublicationIssue
import rx.Observable

/**
 * Interface to interact with the Recommendation tracking component
 *
 */
interface RecommendationTracker {

	/**
	 * Observable form of getRecommendations. The suspend form below can return null, which is
	 * distinct from an empty list.
	 */
	fun getRecommendationsObservable(publicationId: Int,
									 pageSize: Int, page: Int,
									 scenarioId: String): Observable<List<PublicationIssue>>?

	suspend fun getRecommendations(publicationId: Int,
						   pageSize: Int, page: Int,
						   scenarioId: String): List<PublicationIssue>?

	/**
	 * Returns true if the Recommendations components are enabled
	 */
	val areRecommendationsEnabled : Boolean

	// Tracking-interface

	suspend fun trackShowRecommendActionEvent(scenarioId: String?, issueIds: List<Int>)


	suspend fun trackRecClickEvent(scenarioId: String?, publicationId: Int, issueId: Int?)

	suspend fun trackViewEvent(issueId: Int)

	suspend fun trackReadEvent(publicationId: Int, issueId: Int)

	/**
	 * issueId is nullable here, for a subscription rather than a single issue.
	 */
	suspend fun trackBuyInitEvent(publicationId: Int, issueId: Int?, userId: Int)

	suspend fun trackBuyEvent(publicationId: Int, issueId: Int, price: Double, currency: String)

	suspend fun trackSubscribeEvent(publicationId: Int, price: Double, currency: String, issueId: Int)
}
