/*
 * Defines the operations on the issue library: user sessions, downloading and deleting issues,
 * opening them in the reader, and bookmarks and reader options. Actions return
 * Observable<Boolean>, while bookmark lists, file size, bookmark presence and the reader option
 * flags are returned synchronously as plain values. The issues are identified by Int ids, and the
 * sessions by Long user or guest ids.
 */
package app.cydenex

import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.model.external.PdfBookmark
import com.calnovo.sdk.domain.model.external.StoryBookmark
import rx.Observable

interface IssueManager {

    val pdfBookmarks: List<PdfBookmark>

    val storyBookmarks: List<StoryBookmark>

    /**
     * Unlike the bookmark lists, issue information is delivered through an observable, one list
     * per emission.
     */
    val issuesInformation: Observable<List<IssueInformation>>

    fun setCydenexId(cydenexId: Int)

    fun signIn(userId: Long)

    fun signInGuest(guestId: Long)

    fun signOut()

    fun signOutGuest()

    fun reset(): Observable<Boolean>

    fun downloadIssue(id: Int): Observable<Boolean>

    /**
     * deleteBookmarks is chosen per call. deleteIssues applies one value to every id.
     */
    fun deleteIssue(issueId: Int, deleteBookmarks: Boolean): Observable<Boolean>

    fun deleteIssues(issuesIds: List<Int>, deleteBookmarks: Boolean): Observable<Boolean>

    fun openReader(issueId: Int): Observable<Boolean>

    fun openStoryById(issueId: Int, storyId: Int): Observable<Boolean>

    fun openPdfByPage(issueId: Int, page: Int): Observable<Boolean>

    fun getIssueInformation(id: Int): Observable<IssueInformation>

    fun getIssueFileSize(issueId: Int): Long

    fun openFeaturedArticle(issueId: Int, articleId: Int): Observable<Boolean>

    /**
     * Bookmark presence is checked per publication and issue pair, not by issue id alone.
     */
    fun hasBookmarks(publicationId: Int, issueId: Int): Boolean

    fun deleteStoryBookmarks(bookmarks: List<StoryBookmark>): Observable<Boolean>

    fun deletePdfBookmarks(bookmarks: List<PdfBookmark>): Observable<Boolean>

    fun allowMobileDataDownloads(): Boolean

    fun showArticlesPopUp(): Boolean

    fun enableThumbnailsNavigation(): Boolean
}
