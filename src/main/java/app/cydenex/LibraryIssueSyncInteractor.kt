/*
 * Syncs one page of library issues from the API into the local database. The fetch is retried,
 * only issues with status 1 or 3 are kept, and each kept issue is inserted or removed. A removed
 * issue also has its downloaded copy deleted through the SDK. The result emits one boolean per
 * kept issue, or a single false for an empty page.
 */
package app.cydenex

import app.data.api.cydenex.LibraryIssueDto
import app.library.issues.LibraryIssueRepository
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import app.sdk.CalnovoSdkRepository as SdkRepository
import com.calnovo.baseapplication.common.data.database.mapper.mapping.mapLibraryIssueItemDto
import rx.Observable

class LibraryIssueSyncInteractor(
    private val newsstandsApiRepository: NewsstandsApiRepository,
    private val newsstandsDatabaseRepository: LibraryIssueRepository,
    private val sdkRepository: SdkRepository
) : LibraryIssuesSyncDBInteractor {

    override fun syncLibraryIssuesDBObservable(cydenexId: Int, userId: Long?, page: Int, requestStartDate: String) =
        newsstandsApiRepository.getLibraryIssues(cydenexId, userId, page, requestStartDate)
            .retry(3)
            .flatMap { if (it.isEmpty()) Observable.just(false) else filterItems(it).flatMap { items -> updateDB(items) } }

    private fun filterItems(it: List<LibraryIssueDto>): Observable<List<LibraryIssueDto>> =
        Observable.just(it.filter { item -> item.status == 1 || item.status == 3 })

    private fun updateDB(itemList: List<LibraryIssueDto>) =
        Observable.just(itemList)
            .flatMapIterable { it }
            .flatMap { updateLibraryIssueDB(it) }

    // A checked-out issue that is no longer checked out is removed; everything else is stored.
    private fun updateLibraryIssueDB(issue: LibraryIssueDto): Observable<Boolean> {
        val checkout = issue.checkout
        return if (checkout != null && issue.isCheckout && checkout.isCheckedOut != true) {
            removeLibraryIssueObservable(issue)
        } else {
            newsstandsDatabaseRepository.insertLibraryIssue(mapLibraryIssueItemDto(issue))
        }
    }

    private fun removeLibraryIssueObservable(issue: LibraryIssueDto): Observable<Boolean> {
        // An issue without a publication is removed using publication id 0.
        val publicationId = issue.publication?.id ?: 0
        val issueId = issue.id
        return newsstandsDatabaseRepository.removeLibraryIssue(publicationId, issueId)
            .flatMap { deleteDownloadedIssue(it, issueId) }
    }

    private fun deleteDownloadedIssue(isSuccess: Boolean, issueId: Int) =
        if (isSuccess && sdkRepository.getIssueInformation(issueId) != null)
            sdkRepository.deleteIssues(listOf(issueId), true)
        else
            Observable.just(true)
}
