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
	fun getRecommendationsObservable(userId: Int,
									 projectId: Int, issueId: Int,
									 screenName: String): Observable<List<PublicationIssue>>?

	suspend fun getRecommendations(userId: Int,
						   projectId: Int, issueId: Int,
						   screenName: String): List<PublicationIssue>?

	/**
	 * Returns true if the Recommendations components are enabled
	 */
	val areRecommendationsEnabled : Boolean

	// Tracking-interface

	suspend fun trackShowRecommendActionEvent(sourceScreen: String?, ctaIds: List<Int>)


	suspend fun trackRecClickEvent(scenarioId: String?, sourceCydenexId: Int, recId: Int?)

	suspend fun trackViewEvent(issueId: Int)

	suspend fun trackReadEvent(issueId: Int, userId: Int)

	/**
	 * userId is nullable here, unlike in the read, buy and subscribe events.
	 */
	suspend fun trackBuyInitEvent(issueId: Int, userId: Int?, projectId: Int)

	/**
	 * projectId is a nullable String here, while trackBuyInitEvent takes an Int.
	 */
	suspend fun trackBuyEvent(issueId: Int, userId: Int, price: Double, currency: String)

	suspend fun trackSubscribeEvent(issueId: Int, price: Double, currency: String, userId: Int)
}
