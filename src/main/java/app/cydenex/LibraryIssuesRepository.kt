/*
 * Declares one operation: loading library issue table rows as an Rx Observable.
 */
package app.cydenex

import com.calnovo.baseapplication.common.data.database.model.LibraryIssueTable
import rx.Observable

interface LibraryIssuesRepository {
    fun loadLibraryIssues(): Observable<List<LibraryIssueTable>>
}
