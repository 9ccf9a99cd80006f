package app.cydenex

import rx.Observable

interface QueryExecutor<T> {

    /**
     * One page of the list named by issueListIdentifier, in the sortBy order when one is given.
     */
    fun execute(issueListIdentifier: String, page: Int, campaignCode: String, sortBy: String?): Observable<T>
}
