package app.cydenex

import app.data.api.model.Issue
import app.library.issues.LibraryIssueRepository
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import rx.Observable
import rx.functions.Func1

class IssueListUseCase(
    newsstandsApiRepository: NewsstandsApiRepository,
    newsstandsDatabaseRepository: LibraryIssueRepository
) : CachedApiUseCase<List<Issue>>(newsstandsApiRepository, newsstandsDatabaseRepository) {

    /**
     * campaignCode and additionalParameter are not used. The cydenex id is read from the
     * database before the API call. On error the whole chain, database read included, is
     * resubscribed up to 3 more times.
     */
    override fun execute(issueListIdentifier: String, page: Int, campaignCode: String, additionalParameter: String?): Observable<List<Issue>> {
        return newsstandsDatabaseRepository.cydenex.flatMap { cydenex ->
            newsstandsApiRepository.getCategoryIssueList(cydenex.cydenexId, issueListIdentifier, page)
        }.map(IssueListIdentityMapper).retry(3L)
    }

    /**
     * Passes the list through unchanged.
     */
    private object IssueListIdentityMapper : Func1<List<Issue>, List<Issue>> {
        override fun call(issues: List<Issue>): List<Issue> = issues
    }
}
