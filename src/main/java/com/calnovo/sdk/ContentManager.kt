/*
 * Runs the SDK's content operations. Bookmark and issue queries are answered at once by the
 * bookmark interactor and the content provider. Removing data, deleting issues or bookmarks and
 * downloading an issue run as CalnovoTask jobs through launchTask, with optional callbacks.
 * Deleting issues stops the download service and restarts it in a finally block, so it runs again
 * even when a delete fails. Cancelling a download sends that issue back through deleteIssues,
 * which uses the same stop, delete and restart order.
 */
package com.calnovo.sdk

import android.util.Log
import com.calnovo.sdk.common.ReaderCoroutineDispatchers
import com.calnovo.sdk.common.launchTask
import com.calnovo.sdk.domain.SdkContentProvider
import com.calnovo.sdk.domain.download.DownloadServiceInteractor
import com.calnovo.sdk.domain.interactor.BookmarkInteractor
import com.calnovo.sdk.domain.interactor.IssueDownloaderInteractor
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.model.external.PdfBookmark
import com.calnovo.sdk.domain.model.external.StoryBookmark
import com.calnovo.sdk.domain.repository.FileSystemRepository
import com.calnovo.sdk.presentation.common.util.CalnovoTask
import java.io.File

private const val TAG = "ContentManager"

/**
 * Implements CalnovoProContent. The asynchronous operations run through launchTask on the given
 * dispatchers and report back through optional callbacks, which may be null.
 */
class ContentManager(
    private val downloadServiceInteractor: DownloadServiceInteractor,
    private val issueDownloaderInteractor: IssueDownloaderInteractor,
    private val sdkContentProvider: SdkContentProvider,
    private val fileSystemRepository: FileSystemRepository,
    private val bookmarksInteractor: BookmarkInteractor,
    private val coroutineDispatchers: ReaderCoroutineDispatchers
) : CalnovoProContent {

    /**
     * The methods from here through hasBookmarks are not wrapped in launchTask, so they run on the
     * caller's thread and pass the delegate's result through unchanged.
     */
    override fun getAllPdfBookmarks(): List<PdfBookmark> {
        return bookmarksInteractor.getAllPdfBookmarks()
    }

    override fun getAllStoryBookmarks(): List<StoryBookmark> {
        return bookmarksInteractor.getAllStoryBookmarks()
    }

    override fun getIssuesInfo(): List<IssueInformation> {
        return sdkContentProvider.getIssuesInformation()
    }

    override fun getIssueInfo(issueId: Int): IssueInformation? {
        return sdkContentProvider.getIssueInformation(issueId)
    }

    override fun hasBookmarks(publicationId: Int, issueId: Int): Boolean {
        return bookmarksInteractor.hasBookmarks(publicationId, issueId)
    }

    /**
     * Finds the issue's basePath and sums the size of that directory. Any exception is logged and
     * turns the result into 0, so an unknown id and an empty directory both give 0.
     */
    override fun getIssueSize(issueId: Int): Long {
        var size: Long

        try {
            val issueInformation = getIssueInfo(issueId)

            if (issueInformation != null) {
                val basePath = issueInformation.basePath
                size = fileSystemRepository.sizeOfDirectory(File(basePath))
            } else {
                // Sends an unknown issue id into the catch below, so it is logged and returns 0
                // like any other failure.
                throw NullPointerException()
            }

        } catch (exc: Exception) {
            val errorMessage = "Unexpected error while getting directory Size: $issueId"
            Log.e(TAG, errorMessage, exc)
            size = 0
        }

        return size
    }

    override fun removeAllData(
        onSuccess: (() -> Unit)?,
        onError: ((exception: CalnovoException) -> Unit)?
    ): CalnovoTask {
        // The downloader is stopped before the stored content is removed, and unlike the issue
        // deletion path it is not started again here.
        return launchTask(
            task = {
                downloadServiceInteractor.stopDownloader()
                sdkContentProvider.removeAllData()
            },
            doOnSuccess = { onSuccess?.invoke() },
            doOnError = { onError?.invoke(it) },
            coroutineDispatchers = coroutineDispatchers
        )
    }

    override fun deleteIssues(
        issueIdList: List<Int>,
        deleteBookmarks: Boolean,
        onSuccess: (() -> Unit)?,
        onError: ((exception: CalnovoException) -> Unit)?
    ): CalnovoTask {
        // The caller's deleteBookmarks value replaces the helper's default of true.
        return launchTask(
            task = { deleteIssuesAndStartDownloader(issueIdList, deleteBookmarks) },
            doOnSuccess = { onSuccess?.invoke() },
            doOnError = { onError?.invoke(it) },
            coroutineDispatchers = coroutineDispatchers
        )
    }

    /**
     * Runs on the task's dispatcher. An unknown issue id ends the loop with a ContentError, which
     * propagates out of the task body.
     */
    @Throws(CalnovoErrorType.ContentError::class)
    private fun deleteIssuesAndStartDownloader(
        issueIdList: List<Int>,
        deleteBookmarks: Boolean = true
    ) {
        // An empty list returns at once, and the downloader is neither stopped nor restarted.
        if (issueIdList.isNotEmpty()) {
            // Stopped once before any deletion and restarted after every id has been handled, or
            // after the first unknown one.
            downloadServiceInteractor.stopDownloader()

            // For example, with ids [3, 7] where only 3 is known, issue 3 is deleted, 7 throws
            // ContentError, and the finally block still restarts the downloader before the error
            // propagates.
            try { issueIdList.forEach { issueId ->
                val issueInfo = getIssueInfo(issueId)

                if (issueInfo != null) {
                    val publicationId = issueInfo.publicationId

                    // An issue that is not fully downloaded goes through deleteIssueAndMetadata,
                    // while a complete one goes through deleteIssue. Both receive the same
                    // deleteBookmarks flag.
                    if (!issueInfo.isFullDownloaded) {
                        sdkContentProvider.deleteIssueAndMetadata(
                            publicationId,
                            issueId,
                            deleteBookmarks
                        )
                    } else {
                        sdkContentProvider.deleteIssue(publicationId, issueId, deleteBookmarks)
                    }
                } else {
                    // Issues earlier in the list stay deleted.
                    throw CalnovoErrorType.ContentError(issueId, "Issue does not exist on SDK")
                }
            } } finally {
                downloadServiceInteractor.startDownloader()
            }
        }
    }

    /**
     * Bookmarks are not removed here but marked isDeleted and saved through createOrUpdate. The
     * caller's own objects are changed in place, so the flag stays set on them even if saving
     * fails.
     */
    override fun deletePdfBookmarks(
        pdfBookmarks: List<PdfBookmark>,
        onSuccess: (() -> Unit)?,
        onError: ((exception: CalnovoException) -> Unit)?
    ): CalnovoTask {
        return launchTask(
            task = {
                pdfBookmarks.forEach { it.isDeleted = true }
                bookmarksInteractor.createOrUpdatePdfBookmarks(pdfBookmarks)
            },
            doOnSuccess = { onSuccess?.invoke() },
            doOnError = { onError?.invoke(it) },
            coroutineDispatchers = coroutineDispatchers
        )
    }

    /**
     * Uses the same mark-and-save deletion as deletePdfBookmarks, applied to story bookmarks.
     */
    override fun deleteStoryBookmarks(
        storyBookmarks: List<StoryBookmark>,
        onSuccess: (() -> Unit)?,
        onError: ((exception: CalnovoException) -> Unit)?
    ): CalnovoTask {
        return launchTask(
            task = {
                storyBookmarks.forEach { it.isDeleted = true }
                bookmarksInteractor.createOrUpdateStoryBookmarks(storyBookmarks)
            },
            doOnSuccess = { onSuccess?.invoke() },
            doOnError = { onError?.invoke(it) },
            coroutineDispatchers = coroutineDispatchers
        )
    }

    override fun downloadIssue(
        issueId: Int,
        onSuccess: (() -> Unit)?,
        onError: ((exception: CalnovoException) -> Unit)?
    ): CalnovoTask {
        // A null from getIssueInfo is not equal to true, so an id with no local information still
        // goes to the downloader. Only a stored issue marked fully downloaded is skipped.
        return launchTask(
            task = {
                // A stored, complete issue is not downloaded again.
                if (getIssueInfo(issueId)?.isFullDownloaded != true) {
                // The request is built from the issue id alone and passed directly to the download
                // call.
                val downloadRequest = issueDownloaderInteractor.getDownloadIssueRequest(issueId)
                issueDownloaderInteractor.downloadIssue(downloadRequest)
                }
            },
            onCancel = { deleteIssues(listOf(issueId)) },
            doOnSuccess = { onSuccess?.invoke() },
            doOnError = { onError?.invoke(it) },
            coroutineDispatchers = coroutineDispatchers
        )
    }
}
