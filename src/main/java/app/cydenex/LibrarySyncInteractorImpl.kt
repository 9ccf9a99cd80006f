/*
 * Keeps archive flags and downloads across a rebuild of the library issue table, using the sync
 * library table as a snapshot. prepareDataToSyncLibrary must run first: it writes the snapshot
 * unless rows already exist, then deletes all library issues. syncLibrary then copies archived
 * flags back onto matching library issues, deletes downloaded issues the library no longer holds,
 * and clears the snapshot. Issues match on issueId and publicationId.
 */
package app.cydenex

import app.library.issues.LibraryIssueRepository
import app.library.issues.SyncLibraryDatabaseRepository
import app.mylibrary.bookmarks.model.DownloadStatus
import app.mylibrary.bookmarks.model.LibraryIssueView

import app.sdk.CalnovoSdkRepository as SdkRepository
import app.library.user.UserManagerRepository

import com.calnovo.baseapplication.common.data.database.mapper.mapIssueViewToSyncLibrary
import com.calnovo.baseapplication.common.data.database.mapper.mapping.mapLibraryIssueTable
import com.calnovo.baseapplication.common.data.database.model.LibraryIssueTable
import com.calnovo.baseapplication.common.data.database.model.SyncLibraryTable
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.utils.IssueIdentifier

import rx.Observable

class LibrarySyncInteractorImpl(
    private val syncLibraryDatabaseRepository: SyncLibraryDatabaseRepository,
    private val calnovoSdkRepository: SdkRepository,
    private val userManagerRepository: UserManagerRepository,
    private val newsstandsDatabaseRepository: LibraryIssueRepository
) : LibrarySync {

    /**
     * Each SDK entry sets the download status of views with the same publicationId and issueId. A
     * fully downloaded entry gives Downloaded and any other gives NotDownloaded. Views with no
     * entry keep the mapper's status.
     */
    private fun mapDownloadedLibraryIssuesToIssueView(
        libraryIssuesTables: List<LibraryIssueTable>,
        issuesInformation: List<IssueInformation>
    ): List<LibraryIssueView> {
        val libraryIssuesViews: MutableList<LibraryIssueView> = libraryIssuesTables.mapTo(ArrayList()) { mapLibraryIssueTable(it) }

        issuesInformation.forEach { issueInformation ->
            libraryIssuesViews
                .filter { issueInformation.publicationId == it.publicationId && issueInformation.issueId == it.issueId }
                .forEach { it.downloadStatus = if (issueInformation.isFullDownloaded) DownloadStatus.Downloaded else DownloadStatus.NotDownloaded }
        }

        return libraryIssuesViews
    }

    private fun removeAllLibraryObservable(): Observable<Boolean> = newsstandsDatabaseRepository.deleteLibraryIssues()

    private fun removeIssuesDownloadedAbsentInCurrentLibrary(syncLibraryItems: List<SyncLibraryTable>, currentLibraryIssues: List<LibraryIssueTable>) {
        val syncIssuesIdentifier: List<IssueIdentifier> = syncLibraryItems
            .filter(SyncLibraryTable::isDownloaded)
            .map { IssueIdentifier(it.issueId, it.publicationId) }

        val currentLibraryIssuesIdentifier: List<IssueIdentifier> = currentLibraryIssues.map { IssueIdentifier(it.issueId, it.publicationId) }

        // Only downloaded snapshot rows missing from the current library are deleted, and only by
        // issueId. The empty check skips an SDK call with nothing to delete, and the empty error
        // handler swallows failures.
        syncIssuesIdentifier.filterNot { currentLibraryIssuesIdentifier.contains(it) }
            .takeIf(List<IssueIdentifier>::isNotEmpty)?.map { it.issueId }?.let { calnovoSdkRepository.deleteIssues(it, true).subscribe({}, {}) }
    }

    /**
     * Keeps issues that are archived or fully downloaded. toList gathers them into a single
     * insert, which gets an empty array when none qualify.
     */
    private fun saveSyncLibraryItemsObservable(): Observable<Boolean> =
        zipDownloadedLibraryIssuesInIssueViews()
            .flatMap { Observable.from(it) }
            .filter { it.isArchived || it.downloadStatus == DownloadStatus.Downloaded }
            .map { mapIssueViewToSyncLibrary(it) }
            .toList()
            .flatMap { syncLibraryDatabaseRepository.insertSyncLibraryItems(it.toTypedArray()) }

    private fun syncArchiveState(syncLibraryItems: List<SyncLibraryTable>, currentLibraryIssues: List<LibraryIssueTable>) {
        // This copy lets matched rows be removed, so each snapshot row updates at most one library
        // issue and the loop stops once all rows are used.
        val syncLibraryItemList = ArrayList(syncLibraryItems)

        //Update current library issue state
        for (currentLibraryIssue in currentLibraryIssues) {
            if (syncLibraryItemList.isEmpty()) break

            var toRemove: SyncLibraryTable? = null
            for (syncLibraryItem in syncLibraryItemList) {
                if (syncLibraryItem.issueId == currentLibraryIssue.issueId && syncLibraryItem.publicationId == currentLibraryIssue.publicationId) {
                    currentLibraryIssue.archived = syncLibraryItem.isArchived
                    newsstandsDatabaseRepository.insertLibraryIssue(currentLibraryIssue)
                    toRemove = syncLibraryItem
                    break
                }
            }

            if (toRemove != null)
                syncLibraryItemList.remove(toRemove)
        }
    }

    /**
     * Runs as side effects inside syncLibrary's zip combiner and always returns true, even when
     * the snapshot is empty.
     */
    private fun syncData(syncLibraryItems: List<SyncLibraryTable>, currentLibraryIssues: List<LibraryIssueTable>): Observable<Boolean> {
        if (syncLibraryItems.isNotEmpty()) {
            syncArchiveState(syncLibraryItems, currentLibraryIssues)

            removeIssuesDownloadedAbsentInCurrentLibrary(syncLibraryItems, currentLibraryIssues)
        }

        return Observable.just(true)
    }

    private fun zipDownloadedLibraryIssuesInIssueViews(): Observable<List<LibraryIssueView>> {
        // getIssuesInformation runs when this method is called, not when the result is subscribed.
        return Observable.zip(
            newsstandsDatabaseRepository.getLibraryIssues(),
            Observable.just(calnovoSdkRepository.getIssuesInformation())
        ) { libraryIssuesTables, issuesInformation -> mapDownloadedLibraryIssuesToIssueView(libraryIssuesTables, issuesInformation) }
    }

    override fun prepareDataToSyncLibrary(): Observable<Boolean> {
        // Cleared at call time, whether or not the returned Observable is ever subscribed.
        userManagerRepository.removeLastTimeLibraryRequested()
        // Existing snapshot rows are kept and only the library is cleared. Otherwise the snapshot
        // is saved before the deletion.
        return syncLibraryDatabaseRepository.getSyncLibraryItems().flatMap { syncLibraryItems ->
            if (syncLibraryItems.size > 0)
                removeAllLibraryObservable()
            else
                saveSyncLibraryItemsObservable().flatMap { removeAllLibraryObservable() }
        }
    }

    override fun syncLibrary(): Observable<Boolean> {
        // defer builds the zip on each subscription. The emitted value comes from
        // removeSyncLibraryItems, not from syncData.
        return Observable.defer {
            Observable.zip(
                syncLibraryDatabaseRepository.getSyncLibraryItems(),
                newsstandsDatabaseRepository.getLibraryIssues()
            ) { syncLibraryItems, currentLibraryIssues -> syncData(syncLibraryItems, currentLibraryIssues) }
        }.flatMap { syncLibraryDatabaseRepository.removeSyncLibraryItems() }
    }
}
