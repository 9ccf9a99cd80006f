package app.cydenex

import rx.Observable

/**
 * Definition of the use case to checkout/uncheckout an Issue.
 */
interface IssueCheckoutUseCase {

    /**
     * Perform an issue checkout
     *
     * @param publicationId publication of the issue
     * @param issueId issue to checkout
     * @return Observable with information about the result of the operation
     */
    fun checkout(publicationId: Int, issueId: Int): Observable<Boolean>

    /**
     * Perform an issue uncheckout
     *
     * @param publicationId publication of the issue
     * @param issueId issue to uncheckout
     * @return Observable with information about the result of the operation
     */
    fun uncheckout(publicationId: Int, issueId: Int): Observable<Boolean>
}
