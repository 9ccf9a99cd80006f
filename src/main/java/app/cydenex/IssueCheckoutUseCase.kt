package app.cydenex

import rx.Observable

/**
 * Definition of the use case to checkout/uncheckout an Issue.
 */
interface IssueCheckoutUseCase {

    /**
     * Perform an issue checkout
     *
     * @param issueId issue to checkout
     * @param cydenexId identification id.
     * @return Observable with information about the result of the operation
     */
    fun checkout(issueId: Int, cydenexId: Int): Observable<Boolean>

    /**
     * Perform an issue uncheckout
     *
     * @param issueId issue to uncheckout
     * @param cydenexId identification id.
     * @return Observable with information about the result of the operation
     */
    fun uncheckout(issueId: Int, cydenexId: Int): Observable<Boolean>
}
