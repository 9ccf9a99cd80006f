package com.calnovo.sdk.domain.interactor

import com.calnovo.sdk.data.webservice.model.fromApiFormat
import com.calnovo.sdk.domain.model.external.PdfBookmark
import com.calnovo.sdk.domain.model.external.StoryBookmark
import com.calnovo.sdk.domain.repository.BookmarkNetworkRepository
import com.calnovo.sdk.domain.repository.DatabaseRepository
import com.calnovo.sdk.domain.repository.FileSystemRepository
import com.calnovo.sdk.domain.repository.UserRepository
import java.util.Date

interface BookmarkInteractor {
    fun getAllPdfBookmarks(): List<PdfBookmark>
    fun getAllStoryBookmarks(): List<StoryBookmark>
    fun hasBookmarks(publicationId: Int, issueId: Int): Boolean
    suspend fun createOrUpdatePdfBookmarks(bookmarks: List<PdfBookmark>)
    suspend fun createOrUpdateStoryBookmarks(bookmarks: List<StoryBookmark>)
    suspend fun syncBookmarks()
}

/**
 * Bookmarks are kept in the database and mirrored to the server: a change is stored, then sent
 * (a deleted one as a delete); a sync stores the server's bookmarks.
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

    override fun hasBookmarks(publicationId: Int, issueId: Int) =
        getAllPdfBookmarks().any { it.publicationId == publicationId && it.issueId == issueId } ||
            getAllStoryBookmarks().any { it.publicationId == publicationId && it.issueId == issueId }

    override suspend fun createOrUpdatePdfBookmarks(bookmarks: List<PdfBookmark>) {
        bookmarks.forEach { it.updatedAt = Date() }
        databaseRepository.saveBookmarks(emptyList(), bookmarks)
        send(emptyList(), bookmarks.filter { !it.isDeleted }, bookmarks.filter { it.isDeleted }.map { it.bookmarkId })
    }

    override suspend fun createOrUpdateStoryBookmarks(bookmarks: List<StoryBookmark>) {
        bookmarks.forEach { it.updatedAt = Date() }
        databaseRepository.saveBookmarks(bookmarks, emptyList())
        send(bookmarks.filter { !it.isDeleted }, emptyList(), bookmarks.filter { it.isDeleted }.map { it.bookmarkId })
    }

    private suspend fun send(stories: List<StoryBookmark>, pages: List<PdfBookmark>, deletedIds: List<String>) {
        if (stories.isNotEmpty() || pages.isNotEmpty()) bookmarkNetworkRepository.putBookmarks(stories, pages)
        if (deletedIds.isNotEmpty()) bookmarkNetworkRepository.deleteBookmarks(deletedIds)
    }

    override suspend fun syncBookmarks() {
        val userId = userRepository.getUserId()
        val remote = bookmarkNetworkRepository.getBookmarks(null).filter { it.projectId == projectId.toString() }
        databaseRepository.saveBookmarks(
            remote.filter { it.storyId != null }.map { dto ->
                StoryBookmark().apply {
                    bookmarkId = dto.bookmarkId; this.userId = userId; publicationId = dto.publicationId
                    issueId = dto.issueId; storyId = dto.storyId!!; title = dto.title.orEmpty()
                    updatedAt = dto.updatedAt.fromApiFormat() ?: Date()
                }
            },
            remote.filter { it.page != null }.map { dto ->
                PdfBookmark().apply {
                    bookmarkId = dto.bookmarkId; this.userId = userId; publicationId = dto.publicationId
                    issueId = dto.issueId; page = dto.page!!; updatedAt = dto.updatedAt.fromApiFormat() ?: Date()
                }
            }
        )
    }
}
