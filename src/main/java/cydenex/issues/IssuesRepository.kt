/*
 * Declares two ways to obtain library issues as observable streams of responses.
 */
package cydenex.issues

import rx.Observable

interface IssuesRepository{
    fun fetchIssues(): Observable<FetchIssuesResponse>
    fun fetchLocalIssues(): Observable<FetchIssuesResponse>
}
