/*
 * Declares observable card expiry years, and the months for a selected year.
 */
package app.cydenex

import rx.Observable

interface ExpirationDateProvider {
    fun getExpirationCreditCardYears(): Observable<Array<String>>
    fun getExpirationCreditCardMonths(selectedYear: Int): Observable<Array<String>>
}
