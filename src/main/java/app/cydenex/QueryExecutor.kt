package app.cydenex

import rx.Observable

interface QueryExecutor<T> {

    /**
     * page is an Int, but pageSize and sort are passed as Strings.
     */
    fun execute(query: String, page: Int, pageSize: String, sort: String?): Observable<T>
}
