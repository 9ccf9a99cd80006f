/*
 * Builds the library's bookmark list from the SDK's PDF and story bookmarks, joined to the stored
 * library issues by issue id. It deletes chosen list entries by matching them back to the SDK
 * bookmarks they came from. Only the sorting choice persists, in a private preference file. The
 * other filter fields always come back as All.
 */
package app.cydenex

import android.content.Context
import app.library.issues.LibraryIssueRepository
import app.mylibrary.bookmarks.model.Bookmark
import app.mylibrary.bookmarks.model.BookmarkFilter
import app.mylibrary.bookmarks.model.BookmarkGrouping
import app.mylibrary.bookmarks.model.DownloadStatus
import app.mylibrary.bookmarks.model.getSortingFrom
import com.calnovo.sdk.domain.model.external.PdfBookmark
import com.calnovo.sdk.domain.model.external.StoryBookmark
import com.ten.carcraftmag.R
import rx.Observable

/**
 * The reader SDK's page and story bookmarks as the library lists them, named after the library's
 * issues, the SDK's pages (from 1) as the list's page indexes (from 0); the list's sorting is kept
 * in the preferences.
 */
class BookmarkRepositoryImpl(
    private val context: Context,
    private val issueManager: IssueManager,
    private val libraryIssueRepository: LibraryIssueRepository
) : BookmarkRepository {

    private val prefs = context.getSharedPreferences("bookmarks", Context.MODE_PRIVATE)

    /**
     * Each call reads the library issues once and indexes them by issueId; associateBy keeps the
     * last row when ids repeat. A bookmark whose issue is not stored gets empty names and false
     * checkout flags. PDF entries come first, then story entries.
     */
    override fun getBookmarksView(): Observable<List<Bookmark>> = libraryIssueRepository.getLibraryIssues().map { issues ->
        val rows = issues.associateBy { it.issueId }
        // An SDK page of 5 becomes pdfIndex 4, while storyId and title stay null.
        issueManager.pdfBookmarks.map {
            Bookmark(it.issueId, it.publicationId, rows[it.issueId]?.publicationName.orEmpty(), rows[it.issueId]?.name.orEmpty(), true,
                it.page - 1, null, null, it.publishDate, it.updatedAt.time, rows[it.issueId]?.isCheckout ?: false,
                rows[it.issueId]?.isAnExpiredCheckout ?: false)
        } + issueManager.storyBookmarks.map {
            // Story entries get isPdf false and a null pdfIndex, carrying the story id and title
            // instead.
            Bookmark(it.issueId, it.publicationId, rows[it.issueId]?.publicationName.orEmpty(), rows[it.issueId]?.name.orEmpty(), false,
                null, it.storyId, it.title, it.publishDate, it.updatedAt.time, rows[it.issueId]?.isCheckout ?: false,
                rows[it.issueId]?.isAnExpiredCheckout ?: false)
        }
    }

    override fun getBookmarksSorting(): Array<String> = context.resources.getStringArray(R.array.bookmarks_sorting)

    /**
     * Only sorting is read back, and it is 0 when nothing was saved. Download status and grouping
     * are fixed to All.
     */
    override fun getMyLibraryBookmarkFilter(): BookmarkFilter =
        BookmarkFilter(prefs.getInt(SORTING, 0).getSortingFrom(), DownloadStatus.All, BookmarkGrouping.All)

    override fun saveMyLibraryBookmarkFilter(bookmarkFilter: BookmarkFilter) {
        prefs.edit().putInt(SORTING, bookmarkFilter.sorting.value).apply()
    }

    override fun deleteAllBookmarks(bookmarksList: List<Bookmark>): Observable<Boolean> {
        // A PDF bookmark matches on issue id and pdfIndex == page - 1, undoing the conversion in
        // getBookmarksView. For example, list index 4 matches SDK page 5. Story bookmarks match on
        // issue id and story id.
        val pdf = issueManager.pdfBookmarks.filter { b -> bookmarksList.any { it.isPdf && it.issueId == b.issueId && it.pdfIndex == b.page - 1 } }
        val stories = issueManager.storyBookmarks.filter { b -> bookmarksList.any { !it.isPdf && it.issueId == b.issueId && it.storyId == b.storyId } }
        // zip waits for both deletions and emits true only when both report true. An error from
        // either one fails the result.
        return Observable.zip(deletePdfBookmarks(pdf), deleteStoryBookmarks(stories)) { a, b -> a && b }
    }

    override fun deleteStoryBookmarks(storyBookmarks: List<StoryBookmark>): Observable<Boolean> =
        issueManager.deleteStoryBookmarks(storyBookmarks)

    override fun deletePdfBookmarks(pdfBookmarks: List<PdfBookmark>): Observable<Boolean> =
        issueManager.deletePdfBookmarks(pdfBookmarks)

    companion object {
        private const val SORTING = "sorting"
    }
}
