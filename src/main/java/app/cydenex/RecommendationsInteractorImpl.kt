/*
 * Forwards tracking events and recommendation requests to the recommendations repository, but only
 * while the configuration's isYuspEnabled flag is on. Each tracking method reads the flag at call
 * time and does nothing when it is off. Both fetch methods return null when it is off, so callers
 * must treat null as "disabled", which is not the same as an empty list.
 */
package app.cydenex

import data.remote.newsstand.model.PublicationIssue
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import app.repository.recommendations.RecommendationsRepository
import rx.Observable

class RecommendationsInteractorImpl(
    private val recommendationsRepository: RecommendationsRepository,
    private val configurationRepository: ConfigurationRepository
) :
    RecommendationTracker {

    /**
     * This is read once, when the object is built, so it can disagree with the later per-call
     * checks if the configuration changes.
     */
    override val areRecommendationsEnabled: Boolean = configurationRepository.isYuspEnabled

    override suspend fun trackBuyEvent(
        publicationId: Int,
        issueId: Int,
        price: Double,
        currency: String
    ) {
        if (configurationRepository.isYuspEnabled) {
            // The return only ends the method after the suspending call finishes; the method
            // yields Unit either way.
            return recommendationsRepository.trackBuyEvent(publicationId, issueId, price, currency)
        }
    }

    /**
     * Here issueId comes last, and it is passed on in that same order.
     */
    override suspend fun trackSubscribeEvent(
        publicationId: Int,
        price: Double,
        currency: String,
        issueId: Int
    ) {
        if (configurationRepository.isYuspEnabled) {
            return recommendationsRepository.trackSubscribeEvent(publicationId, price, currency, issueId)
        }
    }

    /**
     * A null scenarioId or issueId is passed through unchanged.
     */
    override suspend fun trackRecClickEvent(scenarioId: String?, publicationId: Int, issueId: Int?) {
        if (configurationRepository.isYuspEnabled) {
            return recommendationsRepository.trackRecClickEvent(scenarioId, publicationId, issueId)
        }
    }

    override suspend fun trackViewEvent(issueId: Int) {
        if (configurationRepository.isYuspEnabled) {
            return recommendationsRepository.trackViewEvent(issueId)
        }
    }

    override suspend fun trackShowRecommendActionEvent(scenarioId: String?, issueIds: List<Int>) {
        if (configurationRepository.isYuspEnabled) {
            return recommendationsRepository.trackShowRecommendActionEvent(scenarioId, issueIds)
        }
    }

    /**
     * userId is an Int here, while the purchase interactor works with Long user ids.
     */
    override suspend fun trackBuyInitEvent(publicationId: Int, issueId: Int?, userId: Int) {
        if (configurationRepository.isYuspEnabled) {
            return recommendationsRepository.trackBuyInitEvent(publicationId, issueId, userId)
        }
    }

    override suspend fun trackReadEvent(publicationId: Int, issueId: Int) {
        if (configurationRepository.isYuspEnabled) {
            return recommendationsRepository.trackReadEvent(publicationId, issueId)
        }
    }

    override suspend fun getRecommendations(
        publicationId: Int,
        pageSize: Int,
        page: Int,
        scenarioId: String
    ): List<PublicationIssue>? {
        // Disabled recommendations give null, never an empty list.
        if (!configurationRepository.isYuspEnabled) {
            return null
        }
        // The repository takes pageSize first and publicationId last, unlike this method.
        return recommendationsRepository.getIssueRecommendations(pageSize, page, scenarioId, publicationId)
    }

    override fun getRecommendationsObservable(
        publicationId: Int,
        pageSize: Int,
        page: Int,
        scenarioId: String
    ): Observable<List<PublicationIssue>>? {
        if (!configurationRepository.isYuspEnabled) {
            return null
        }
        // The arguments are reordered here in the same way as in getRecommendations.
        return recommendationsRepository.getIssueRecommendationsObservable(pageSize, page, scenarioId, publicationId)
    }
}
