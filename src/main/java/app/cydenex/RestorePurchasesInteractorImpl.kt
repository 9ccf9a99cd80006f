/*
 * Restores a user's store purchases, then saves the sync library with false and tracks a restore
 * action.
 */
package app.cydenex

import analytics.repository.AnalyticsRepository

import com.ten.carcraftmag.R

class RestorePurchasesInteractorImpl(
    private val googleInAppPurchaseInteractor: StoreSessionRepository,
    private val issuesInteractor: IssuesInteractor,
    private val calnovoAnalyticsRepository: AnalyticsRepository
) : PurchaseRestorer {

    /**
     * If restorePurchases throws, the save and tracking steps are skipped.
     */
    override suspend fun restorePurchases(userId: Long) {
        googleInAppPurchaseInteractor.restorePurchases(userId)
        issuesInteractor.saveSyncLibrary(false)
        calnovoAnalyticsRepository.trackAction(R.string.an_action_restore_purchases)
    }
}
