/*
 * Syncs a user's bookmarks with CalnovoApi: it reads them for the current user since an optional
 * date, uploads story and PDF bookmarks as one list tagged with the project ID, and deletes
 * bookmarks by ID. UserRepository supplies the user and project IDs at call time, and each request
 * runs inside retryIO.
 */
package com.calnovo.sdk.data.webservice.repository

import com.calnovo.sdk.common.retryIO
import com.calnovo.sdk.data.webservice.CalnovoApi
import com.calnovo.sdk.data.webservice.model.BookmarkDeleteRequestDto
import com.calnovo.sdk.data.webservice.model.BookmarkDto
import com.calnovo.sdk.data.webservice.model.BookmarkRequestDto
import com.calnovo.sdk.data.webservice.model.toApiFormat
import com.calnovo.sdk.data.webservice.model.toBookmarkRequestDto
import com.calnovo.sdk.data.webservice.validate
import com.calnovo.sdk.domain.model.external.PdfBookmark
import com.calnovo.sdk.domain.model.external.StoryBookmark
import com.calnovo.sdk.domain.repository.BookmarkNetworkRepository
import com.calnovo.sdk.domain.repository.UserRepository
import java.util.Date

internal class BookmarkNetworkRepositoryImpl(
    private val calnovoApi: CalnovoApi,
    private val userRepository: UserRepository
) : BookmarkNetworkRepository {

    override suspend fun getBookmarks(from: Date?): List<BookmarkDto> {
        // The user ID lookup sits inside the retryIO block. `from` is passed to toApiFormat even
        // when null, so that extension decides sinceTime when no date is given.
        return retryIO {
            calnovoApi.getBookmarks(
                userId = userRepository.getUserId().toString(),
                sinceTime = from.toApiFormat()
            ).validate()
        }
    }

    override suspend fun putBookmarks(
        storyBookmarks: List<StoryBookmark>,
        pdfBookmarks: List<PdfBookmark>
    ) {
        return retryIO {
            // The project ID is read once per pass of the block, so story and PDF requests carry
            // the same value.
            val projectId = userRepository.getProjectId().toString()
            val storyBookmarksRequest: List<BookmarkRequestDto> =
                storyBookmarks.map { it.toBookmarkRequestDto(projectId) }
            val pdfBookmarksRequest: List<BookmarkRequestDto> =
                pdfBookmarks.map { it.toBookmarkRequestDto(projectId) }
            val bookmarkDtoRequest = storyBookmarksRequest as MutableList<BookmarkRequestDto>
            // PDF requests are appended after the story requests, so one PUT carries both: 2 story
            // and 3 PDF bookmarks give a 5-entry body with stories first.
            bookmarkDtoRequest.addAll(pdfBookmarksRequest)

            calnovoApi.putBookmarks(bookmarkDtoRequest)
        }
    }

    override suspend fun deleteBookmarks(bookmarkIds: List<String>) {
        return retryIO {
            // Each ID becomes its own delete DTO in input order. An empty list still builds and
            // sends an empty request list.
            val bookMarkDeletes = ArrayList<BookmarkDeleteRequestDto>()
            for (bookmarkId in bookmarkIds) {
                bookMarkDeletes.add(BookmarkDeleteRequestDto(bookmarkId))
            }
            calnovoApi.deleteBookmarks(bookMarkDeletes)
        }
    }

}
