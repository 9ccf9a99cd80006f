/*
 * Logs an analytics event for each archive or unarchive request, then writes the archived flag of
 * one issue entitlement through the library issue repository. Each public method picks the archive
 * or unarchive tracker from isArchived, runs the update, and turns the affected row count into a
 * Boolean that is true when at least one row changed. The four-argument variants also tag the
 * event with an access type taken from isInstant; the three-argument variant leaves it out.
 * Tracking runs before the write, so the event is logged even when the write changes nothing or
 * throws.
 */
package app.cydenex

import android.util.SparseArray
import analytics.repository.AnalyticsRepository as CalnovoAnalyticsRepository
import app.library.issues.LibraryIssueRepository
import com.ten.carcraftmag.R
import java.sql.SQLException
import rx.Observable

class ArchiveStateRepository(
    private val newsstandsDatabaseRepository: LibraryIssueRepository,
    private val calnovoAnalyticsRepository: CalnovoAnalyticsRepository
) : ArchiveStateUpdater {

    @Throws(SQLException::class)
    override fun updateArchiveStateSync(
        publicationId: Int,
        issueId: Int,
        isArchived: Boolean,
        isInstant: Boolean
    ): Boolean {
        if (isArchived) trackArchiveAction(publicationId, issueId, isInstant)
        else trackUnarchiveAction(publicationId, issueId, isInstant)
        val affected =
            newsstandsDatabaseRepository.updateEntitlementArchivedStateSync(publicationId, issueId, isArchived)
        // Example: 1 affected row gives true and 0 gives false.
        return affected > 0
    }

    override fun updateArchivedState(
        publicationId: Int,
        issueId: Int,
        isArchived: Boolean,
        isInstant: Boolean
    ): Observable<Boolean> {
        // The event is sent when this method is called, even if the returned Observable is never
        // subscribed.
        if (isArchived) trackArchiveAction(publicationId, issueId, isInstant)
        else trackUnarchiveAction(publicationId, issueId, isInstant)
        // The count becomes a Boolean only when the repository's Observable emits; errors pass
        // through unmapped.
        return newsstandsDatabaseRepository.updateEntitlementArchivedState(publicationId, issueId, isArchived)
            .map { affected -> affected > 0 }
    }

    override fun updateArchiveStateSync(publicationId: Int, issueId: Int, isArchived: Boolean): Boolean {
        if (isArchived) trackArchiveAction(publicationId, issueId)
        else trackUnarchiveAction(publicationId, issueId)
        val affected =
            newsstandsDatabaseRepository.updateEntitlementArchivedStateSync(publicationId, issueId, isArchived)
        return affected > 0
    }

    private fun trackArchiveAction(publicationId: Int, issueId: Int) {
        // The SparseArray is keyed by string resource ids. Its capacity of 3 is only an initial
        // size, and this variant puts just two entries.
        val trackData = SparseArray<String>(3)
        trackData.put(R.string.an_param_publication_id, publicationId.toString())
        trackData.put(R.string.an_param_issue_id, issueId.toString())
        calnovoAnalyticsRepository.trackEvent(R.string.an_action_library_archive, trackData)
    }

    private fun trackUnarchiveAction(publicationId: Int, issueId: Int) {
        val trackData = SparseArray<String>(3)
        trackData.put(R.string.an_param_publication_id, publicationId.toString())
        trackData.put(R.string.an_param_issue_id, issueId.toString())
        calnovoAnalyticsRepository.trackEvent(R.string.an_action_library_unarchive, trackData)
    }

    private fun trackArchiveAction(publicationId: Int, issueId: Int, isInstant: Boolean) {
        val trackData = SparseArray<String>(3)
        trackData.put(R.string.an_param_publication_id, publicationId.toString())
        trackData.put(R.string.an_param_issue_id, issueId.toString())
        // The access type is resolved to a string at tracking time: the checkout value when
        // isInstant is true, otherwise the entitlement value.
        trackData.put(
            R.string.an_param_access_type,
            if (isInstant) calnovoAnalyticsRepository.getString(R.string.an_value_access_type_checkout) else
                calnovoAnalyticsRepository.getString(R.string.an_value_access_type_entitlement)
        )
        calnovoAnalyticsRepository.trackEvent(R.string.an_action_library_archive, trackData)
    }

    private fun trackUnarchiveAction(publicationId: Int, issueId: Int, isInstant: Boolean) {
        val trackData = SparseArray<String>(3)
        trackData.put(R.string.an_param_publication_id, publicationId.toString())
        trackData.put(R.string.an_param_issue_id, issueId.toString())
        trackData.put(
            R.string.an_param_access_type,
            if (isInstant) calnovoAnalyticsRepository.getString(R.string.an_value_access_type_checkout) else
                calnovoAnalyticsRepository.getString(R.string.an_value_access_type_entitlement)
        )
        calnovoAnalyticsRepository.trackEvent(R.string.an_action_library_unarchive, trackData)
    }
}
