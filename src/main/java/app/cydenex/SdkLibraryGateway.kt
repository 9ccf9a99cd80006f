/*
 * Adapts the SDK repository to the IssueManager interface, covering session control (sign-in,
 * sign-out, reset), reader navigation, issue download and deletion, bookmarks and issue
 * information. Most members return the repository's values or Observables directly. The two
 * issue-information members instead wrap a value read from the repository in a new Observable, and
 * the way each wraps it decides when that read happens.
 */
package app.cydenex

import app.sdk.CalnovoSdkRepository
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.model.external.PdfBookmark
import com.calnovo.sdk.domain.model.external.StoryBookmark
import rx.Observable

/**
 * Every IssueManager call is handed straight to CalnovoSdkRepository with unchanged arguments and
 * results; this class adds no caching or threading of its own.
 */
class SdkLibraryGateway(private val calnovoSdkRepository: CalnovoSdkRepository) : IssueManager {

    override fun reset(): Observable<Boolean> {
        return calnovoSdkRepository.reset()
    }

    override fun signIn(userId: Long) {
        calnovoSdkRepository.signIn(userId)
    }

    override fun signInGuest(guestId: Long) {
        calnovoSdkRepository.signInGuest(guestId)
    }

    override fun signOut() {
        calnovoSdkRepository.signOut()
    }

    override fun signOutGuest() {
        calnovoSdkRepository.signOutGuest()
    }

    override fun setCydenexId(cydenexId: Int) {
        calnovoSdkRepository.setCydenexId(cydenexId)
    }

    override fun allowMobileDataDownloads(): Boolean {
        return calnovoSdkRepository.allowMobileDataDownloads()
    }

    override fun openStoryById(issueId: Int, storyId: Int): Observable<Boolean> {
        return calnovoSdkRepository.openStoryById(issueId, storyId)
    }

    override fun getIssueFileSize(issueId: Int): Long {
        return calnovoSdkRepository.getIssueFileSize(issueId)
    }

    override fun openReader(issueId: Int): Observable<Boolean> {
        return calnovoSdkRepository.openReader(issueId)
    }

    override fun openFeaturedArticle(issueId: Int, articleId: Int): Observable<Boolean> {
        return calnovoSdkRepository.openFeaturedArticle(issueId, articleId)
    }

    override fun openPdfByPage(issueId: Int, page: Int): Observable<Boolean> {
        return calnovoSdkRepository.openPdfByPage(issueId, page)
    }

    override fun hasBookmarks(publicationId: Int, issueId: Int): Boolean {
        return calnovoSdkRepository.hasBookmarks(publicationId, issueId)
    }

    override fun downloadIssue(issueId: Int): Observable<Boolean> {
        return calnovoSdkRepository.downloadIssue(issueId)
    }

    override fun deleteIssue(issueId: Int, deleteBookmarks: Boolean): Observable<Boolean> {
        return calnovoSdkRepository.deleteIssue(issueId, deleteBookmarks)
    }

    override fun deleteIssues(issuesIds: List<Int>, deleteBookmarks: Boolean): Observable<Boolean> {
        return calnovoSdkRepository.deleteIssues(issuesIds, deleteBookmarks)
    }

    override fun showArticlesPopUp(): Boolean {
        return calnovoSdkRepository.showArticlesPopUp()
    }

    override val storyBookmarks: List<StoryBookmark>
        get() = calnovoSdkRepository.storyBookmarks

    override val pdfBookmarks: List<PdfBookmark>
        get() = calnovoSdkRepository.pdfBookmarks

    override val issuesInformation: Observable<List<IssueInformation>>
        get() = Observable.defer {
            Observable.just(calnovoSdkRepository.issuesInformation)
        }

    /**
     * Observable.just evaluates its argument immediately. The lookup therefore runs on the
     * caller's thread when this method is called, every subscriber receives that same value, and
     * an exception from the lookup is thrown to the caller instead of reaching onError.
     */
    override fun getIssueInformation(issueId: Int): Observable<IssueInformation> =
        Observable.just(calnovoSdkRepository.getIssueInformation(issueId))

    override fun enableThumbnailsNavigation(): Boolean =
        calnovoSdkRepository.enableThumbnailsNavigation()

    override fun deleteStoryBookmarks(
        bookmarks: List<StoryBookmark>,
    ): Observable<Boolean> =
        calnovoSdkRepository.deleteStoryBookmarks(bookmarks)

    override fun deletePdfBookmarks(bookmarks: List<PdfBookmark>): Observable<Boolean> =
        calnovoSdkRepository.deletePdfBookmarks(bookmarks)
}
