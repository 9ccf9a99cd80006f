/*
 * Identity Rx function for lists whose elements may be null, such as the one-element result of
 * firstOrNull().toList().
 */
package app.mylibrary.bookmarks.presenter

import com.calnovo.sdk.domain.model.external.IssueInformation
import rx.functions.Func1

internal object IssueListPassthrough: Func1<List<IssueInformation?>, List<IssueInformation?>> {
    override fun call(issues: List<IssueInformation?>): List<IssueInformation?> {
        return issues
    }
}
