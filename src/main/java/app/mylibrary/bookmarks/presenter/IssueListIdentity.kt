/*
 * Rx function that returns the list unchanged, letting flatMapIterable emit each issue of a list
 * separately.
 */
package app.mylibrary.bookmarks.presenter

import com.calnovo.sdk.domain.model.external.IssueInformation
import rx.functions.Func1

internal object IssueListIdentity: Func1<List<IssueInformation>, List<IssueInformation>> {
    override fun call(issues: List<IssueInformation>): List<IssueInformation> {
        return issues
    }
}
