/*
 * Declares what a bookmark repository must provide: an observable list of bookmarks, the sorting
 * options, reading and saving the library bookmark filter, and deleting mixed, story or PDF
 * bookmark lists, where each delete reports its result as an observable Boolean.
 */
package app.cydenex

import app.mylibrary.bookmarks.model.Bookmark
import app.mylibrary.bookmarks.model.BookmarkFilter
import com.calnovo.sdk.domain.model.external.PdfBookmark
import com.calnovo.sdk.domain.model.external.StoryBookmark
import rx.Observable

interface BookmarkRepository {

    fun getBookmarksView(): Observable<List<Bookmark>>

    fun getBookmarksSorting() : Array<String>

    fun getMyLibraryBookmarkFilter() : BookmarkFilter

    fun saveMyLibraryBookmarkFilter(bookmarkFilter: BookmarkFilter)

    fun deleteAllBookmarks(bookmarksList: List<Bookmark>): Observable<Boolean>

    fun deleteStoryBookmarks(storyBookmarks: List<StoryBookmark>): Observable<Boolean>

    fun deletePdfBookmarks(pdfBookmarks: List<PdfBookmark>): Observable<Boolean>
}
