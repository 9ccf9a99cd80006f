/*
 * Rx predicate object that keeps only issues whose download is complete, so partial downloads are
 * skipped.
 */
package app.mylibrary.bookmarks.presenter

import com.calnovo.sdk.domain.model.external.IssueInformation
import rx.functions.Func1

internal object FullyDownloadedFilter : Func1<IssueInformation, Boolean> {
    override fun call(issue: IssueInformation): Boolean {
        return issue.isFullDownloaded
    }
}
