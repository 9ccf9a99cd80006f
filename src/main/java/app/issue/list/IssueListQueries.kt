/*
 * Each query first reads the stored newsstand from the library database, then flatMaps it into the
 * matching API request, passing its id. PublicationIssuesQuery also keeps a classification that
 * callers set.
 */
package app.issue.list

import app.cydenex.QueryExecutor
import app.library.issues.LibraryIssueRepository
import app.reader.base.common.domain.interactor.ClassifiableQueryExecutor
import data.remote.newsstand.model.CompactListDto
import data.remote.newsstand.model.PublicationIssue
import rx.Observable

/** One page of a storefront, category or campaign list, in the stored newsstand. */
class CompactListQuery(private val api: IssueListApi, private val database: LibraryIssueRepository) :
    QueryExecutor<CompactListDto<List<CompactListDto<*>>>> {

    /**
     * getList is typed with Any, so its result is cast to the star-projected type the interface
     * expects. Generics are erased, so this cast is not checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun execute(issueListIdentifier: String, page: Int, campaignCode: String, sortBy: String?): Observable<CompactListDto<List<CompactListDto<*>>>> =
        database.cydenex.flatMap { api.getList(it.cydenexId, issueListIdentifier, page, campaignCode, sortBy) } as Observable<CompactListDto<List<CompactListDto<*>>>>
}

/** One page of a publication's issues of the set classification (0 recent, else special). */
class PublicationIssuesQuery(private val api: IssueListApi, private val database: LibraryIssueRepository) :
    ClassifiableQueryExecutor<List<PublicationIssue>> {

    private var classification = 0

    override fun setClassification(classification: Int) {
        this.classification = classification
    }

    /**
     * classification is read when the flatMap lambda runs, so a setClassification call made
     * between execute and subscription still changes the request.
     */
    override fun execute(issueListIdentifier: String, page: Int, campaignCode: String, sortBy: String?): Observable<List<PublicationIssue>> =
        database.cydenex.flatMap { api.getPublicationIssues(it.cydenexId, issueListIdentifier, classification, page) }
}
