/*
 * downloadPendingFiles reads all pending file rows once and groups them by issue. It hands each
 * file to DownloaderEngine in turn and updates the issue row, the EventBus and the notification
 * after every file. Each issue stands alone: a failure posts an error and moves on to the next
 * issue, and a deletion found mid-loop skips the rest of that issue. isStopped, by contrast, ends
 * the whole run.
 */
package com.calnovo.sdk.domain.interactor

import com.calnovo.sdk.CalnovoErrorType
import com.calnovo.sdk.CalnovoException
import com.calnovo.sdk.domain.download.DownloaderEngine
import com.calnovo.sdk.domain.repository.DatabaseRepository
import com.calnovo.sdk.domain.repository.NotificationRepository
import com.calnovo.sdk.presentation.download.event.DownloadErrorEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueCompletedEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueStartedEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueStoppedEvent
import com.calnovo.sdk.presentation.download.event.DownloadProgressEvent
import com.calnovo.sdk.presentation.reader.event.StoryAvailableEvent
import org.greenrobot.eventbus.EventBus

interface DownloaderInteractor {
    /** Downloads the files still pending, issue by issue, until done or isStopped; a deleted issue stops. */
    fun downloadPendingFiles(isStopped: () -> Boolean)
}

/**
 * Reports each issue's start, progress, completion, stop or failure on the EventBus and in its
 * notification.
 */
class DownloaderInteractorImpl(
    private val downloaderEngine: DownloaderEngine,
    private val databaseRepository: DatabaseRepository,
    private val notificationRepository: NotificationRepository
) : DownloaderInteractor {

    override fun downloadPendingFiles(isStopped: () -> Boolean) {
        val bus = EventBus.getDefault()
        // The pending list is taken once at the start, so files queued while the loop runs wait
        // until the next call.
        issues@ for ((issueId, pending) in databaseRepository.getPendingFiles().groupBy { it.issueId }) {
            // Pending rows whose issue row is gone are skipped without any event.
            val issue = databaseRepository.getIssue(issueId) ?: continue
            val total = databaseRepository.getFiles(issueId).size
            // Progress counts files downloaded before this run. For example, 10 files of which 4
            // are pending start at done = 6.
            var done = total - pending.size
            bus.post(DownloadIssueStartedEvent(issue.publicationId, issueId))
            try {
                // false sorts before true, so pages come first and stories after, and sortedBy
                // keeps each group's order.
                for (file in pending.sortedBy { !it.isPage }) {
                    // The issue is read again before each file, so a deletion during the run stops
                    // only this issue rather than the whole loop.
                    if (databaseRepository.getIssue(issueId) == null) {
                        bus.post(DownloadIssueStoppedEvent(issue.publicationId, issueId))
                        notificationRepository.cancel(issueId)
                        continue@issues
                    }
                    // Checked between files only, so a stop never interrupts a file in flight.
                    // return ends the run and leaves the remaining files pending.
                    if (isStopped()) {
                        bus.post(DownloadIssueStoppedEvent(issue.publicationId, issueId))
                        notificationRepository.cancel(issueId)
                        return
                    }
                    downloaderEngine.download(issue, file)
                    // A story is announced as soon as its file is on disk, before the issue is
                    // finished.
                    if (!file.isPage) bus.post(StoryAvailableEvent(issue.publicationId, issueId, file.number))
                    done++
                    // The stored row again, so that where the reader stopped meanwhile stays.
                    val stored = databaseRepository.getIssue(issueId) ?: issue
                    // pending holds the same objects that the engine marked, so this becomes true
                    // once no page from this run is left. Pages from earlier runs are not in
                    // pending and already count as done.
                    stored.isPdfDownloadCompleted = pending.none { it.isPage && !it.isDownloaded }
                    // In the example above, the issue is complete when done reaches 10.
                    stored.isFullDownloaded = done == total
                    databaseRepository.updateIssue(stored)
                    // The percentage runs from 0 to 100; for example, 7 of 10 done gives 70.0.
                    bus.post(DownloadProgressEvent(issue.publicationId, issueId, 100f * done / total))
                    notificationRepository.showProgress(issue, 100f * done / total)
                }
                bus.post(DownloadIssueCompletedEvent(issue.publicationId, issueId))
                notificationRepository.showCompleted(issue)
            } catch (e: Exception) {
                // Any other exception, such as an IOException from the socket, is wrapped as a
                // NetworkError carrying its text, so listeners receive an SDK error type.
                val error = e as? CalnovoException ?: CalnovoErrorType.NetworkError(e.toString())
                bus.post(DownloadErrorEvent(issue.publicationId, issueId, error))
                notificationRepository.showError(issue, error)
            }
        }
    }
}
