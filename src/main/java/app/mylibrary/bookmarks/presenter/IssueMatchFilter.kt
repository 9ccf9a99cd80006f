/*
 * Rx predicate that keeps only the issue whose issue id and publication id both match the pair
 * given at construction.
 */
package app.mylibrary.bookmarks.presenter

import com.calnovo.sdk.domain.model.external.IssueInformation
import rx.functions.Func1

internal class IssueMatchFilter(private val issueId: Int, private val publicationId: Int) : Func1<IssueInformation, Boolean> {
    override fun call(issue: IssueInformation): Boolean {
        return issue.issueId == issueId && issue.publicationId == publicationId
    }
}
