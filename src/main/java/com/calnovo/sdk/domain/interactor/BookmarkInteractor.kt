/*
 * Sits between callers and the database and server. Reads go only to the local database. Writes
 * mark bookmarks pending and then call sendPending, while syncBookmarks first sends and then
 * fetches and merges. sendPending splits the pending rows into bookmarks to put and ids to delete,
 * and clears the pending flag only when both calls succeed. That pending flag is also what keeps
 * fetched copies from overwriting local changes.
 */
package com.calnovo.sdk.domain.interactor

import com.calnovo.sdk.data.webservice.model.fromApiFormat
import com.calnovo.sdk.domain.model.external.PdfBookmark
import com.calnovo.sdk.domain.model.external.StoryBookmark
import com.calnovo.sdk.domain.repository.BookmarkNetworkRepository
import com.calnovo.sdk.domain.repository.DatabaseRepository
import com.calnovo.sdk.domain.repository.FileSystemRepository
import com.calnovo.sdk.domain.repository.UserRepository
import java.util.Date
import kotlin.coroutines.cancellation.CancellationException

interface BookmarkInteractor {
    fun getAllPdfBookmarks(): List<PdfBookmark>
    fun getAllStoryBookmarks(): List<StoryBookmark>
    fun hasBookmarks(publicationId: Int, issueId: Int): Boolean
    suspend fun createOrUpdatePdfBookmarks(bookmarks: List<PdfBookmark>)
    suspend fun createOrUpdateStoryBookmarks(bookmarks: List<StoryBookmark>)
    suspend fun syncBookmarks()
}

/**
 * Bookmarks are kept in the database and mirrored to the server: a change is stored, pending, then
 * sent (a deleted one as a delete) with every change not sent yet; one that fails stays pending and
 * is sent again with the next change or sync. A sync stores the server's bookmarks, except over a
 * pending change.
 */
class BookmarkInteractorImpl(
    private val userRepository: UserRepository,
    private val databaseRepository: DatabaseRepository,
    private val bookmarkNetworkRepository: BookmarkNetworkRepository,
    private val fileSystemRepository: FileSystemRepository,
    private val projectId: Int
) : BookmarkInteractor {

    override fun getAllPdfBookmarks() = databaseRepository.getPdfBookmarks()

    override fun getAllStoryBookmarks() = databaseRepository.getStoryBookmarks()

    /**
     * Reads both full lists and scans them, so the cost grows with all stored bookmarks, not just
     * those of this issue.
     */
    override fun hasBookmarks(publicationId: Int, issueId: Int) =
        getAllPdfBookmarks().any { it.publicationId == publicationId && it.issueId == issueId } ||
            getAllStoryBookmarks().any { it.publicationId == publicationId && it.issueId == issueId }

    override suspend fun createOrUpdatePdfBookmarks(bookmarks: List<PdfBookmark>) {
        // Every given bookmark is stamped with the current time and marked pending, which replaces
        // any updatedAt the caller set.
        bookmarks.forEach { it.updatedAt = Date(); it.isPending = true }
        // Stored before sending, so the change survives a failed send and is retried by the next
        // write or sync.
        databaseRepository.saveBookmarks(emptyList(), bookmarks)
        sendPending()
    }

    override suspend fun createOrUpdateStoryBookmarks(bookmarks: List<StoryBookmark>) {
        bookmarks.forEach { it.updatedAt = Date(); it.isPending = true }
        databaseRepository.saveBookmarks(bookmarks, emptyList())
        sendPending()
    }

    private suspend fun sendPending() {
        val stories = databaseRepository.getPendingStoryBookmarks()
        val pages = databaseRepository.getPendingPdfBookmarks()
        // Deleted pending rows are sent by id only. For example, 2 stories and 1 page pending,
        // with one story deleted, give a deletedIds of size 1.
        val deletedIds = stories.filter { it.isDeleted }.map { it.bookmarkId } + pages.filter { it.isDeleted }.map { it.bookmarkId }
        try {
            // The put is skipped when every pending row is a deletion. In the example, 3 > 1, so
            // the other story and the page are put; with nothing pending, both calls are skipped.
            if (stories.size + pages.size > deletedIds.size) {
                bookmarkNetworkRepository.putBookmarks(stories.filter { !it.isDeleted }, pages.filter { !it.isDeleted })
            }
            if (deletedIds.isNotEmpty()) bookmarkNetworkRepository.deleteBookmarks(deletedIds)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return
        }
        // The objects read at the start are cleared and saved back, and deleted rows are saved
        // with isDeleted still set.
        stories.forEach { it.isPending = false }
        pages.forEach { it.isPending = false }
        databaseRepository.saveBookmarks(stories, pages)
    }

    /**
     * The set of ids still pending after sendPending, used so that fetched copies never replace a
     * local change that failed to send.
     */
    private fun pendingIds() =
        (databaseRepository.getPendingStoryBookmarks().map { it.bookmarkId } + databaseRepository.getPendingPdfBookmarks().map { it.bookmarkId }).toSet()

    override suspend fun syncBookmarks() {
        sendPending()
        val userId = userRepository.getUserId()
        // Unlike sendPending, this call catches nothing, so a failure here reaches the caller.
        val fetched = bookmarkNetworkRepository.getBookmarks(null)
        val pending = pendingIds()
        // projectId is compared as text because the DTO holds it as a String. For example, with
        // projectId 12 only rows whose projectId is "12" are kept.
        val remote = fetched.filter { it.projectId == projectId.toString() && it.bookmarkId !in pending }
        // A fetched row with both storyId and page set goes into both lists, and a row with
        // neither is dropped.
        databaseRepository.saveBookmarks(
            remote.filter { it.storyId != null }.map { dto ->
                StoryBookmark().apply {
                    // The DTO carries no user, so each bookmark gets the current user's id.
                    bookmarkId = dto.bookmarkId; this.userId = userId; publicationId = dto.publicationId
                    issueId = dto.issueId; storyId = dto.storyId!!; title = dto.title.orEmpty()
                    // A missing updatedAt falls back to now. A malformed one makes fromApiFormat
                    // throw, which ends the sync before anything is saved.
                    updatedAt = dto.updatedAt.fromApiFormat() ?: Date()
                }
            },
            remote.filter { it.page != null }.map { dto ->
                PdfBookmark().apply {
                    bookmarkId = dto.bookmarkId; this.userId = userId; publicationId = dto.publicationId
                    // The page is set with no title, and the same fallback to now applies.
                    issueId = dto.issueId; page = dto.page!!; updatedAt = dto.updatedAt.fromApiFormat() ?: Date()
                }
            }
        )
    }
}
