/*
 * Loads library issues from the network or the local database and converts each table result to
 * presentation objects. It then sets each issue's download status from the issue information
 * supplied by the IssueManager. fetchIssues tries the network first. If that fails, it falls back
 * to the local database and keeps the error in the response. fetchLocalIssues reads only the local
 * database. Both paths share the conversion and status step, so a change to the status matching
 * affects both.
 */
package cydenex.issues

import app.mylibrary.bookmarks.model.DownloadStatus
import app.mylibrary.bookmarks.model.LibraryIssueView
import app.cydenex.IssueManager
import app.cydenex.IssuesInteractor
import com.calnovo.baseapplication.common.data.database.mapper.CydenexDatabaseConverter
import rx.Observable

class IssuesRepositoryImpl constructor (private val issuesInteractor: IssuesInteractor, private val calnovoSdkInteractor: IssueManager) : IssuesRepository{

    // Sets each issue's download status from the matching SDK issue information
    private fun assignDownloadStatus(issues : ArrayList<LibraryIssueView>): Observable<ArrayList<LibraryIssueView>> {
        // Each info item is matched on publication id and issue id. toList then waits for the info
        // stream to finish before emitting the same, mutated issues list once.
        return calnovoSdkInteractor.issuesInformation
                .flatMapIterable { issuesInformation -> issuesInformation }
                .flatMap{ issueInfo ->
                    issues.filter { issue ->
                        issueInfo.publicationId == issue.publicationId && issueInfo.issueId == issue.issueId
                    }.forEach {
                        // Issues with no matching info keep the status they already had.
                        it.downloadStatus = if (issueInfo.isFullDownloaded) DownloadStatus.Downloaded else DownloadStatus.NotDownloaded
                    }
                    Observable.just(issueInfo)
                }
                .toList()
                .flatMap { Observable.just(issues) }
    }

    private fun getIssuesFromLocalDbObservable(): Observable<List<LibraryIssueView>> {
        return issuesInteractor.currentActiveLibraryIssues
                .map { CydenexDatabaseConverter.convertLibraryIssueTableToPresentationObject(it)}
                .flatMap { assignDownloadStatus(ArrayList(it)) }
    }

    private fun getIssuesFromNetworkObservable(): Observable<List<LibraryIssueView>> {
        return issuesInteractor.fetchLibrary()
                .map { CydenexDatabaseConverter.convertLibraryIssueTableToPresentationObject(it) }
                .flatMap { assignDownloadStatus(ArrayList(it)) }
    }

    override fun fetchIssues(): Observable<FetchIssuesResponse> {
        val response = FetchIssuesResponse()
        return getIssuesFromNetworkObservable()
                .doOnNext { response.error = null }
                .onErrorResumeNext {
                    error ->
                    response.error = error
                    getIssuesFromLocalDbObservable()
                }
                .map { issues ->
                    response.issues = issues
                    response
                }
    }

    override fun fetchLocalIssues(): Observable<FetchIssuesResponse> {
        return getIssuesFromLocalDbObservable().map { FetchIssuesResponse(it) }
    }
}
