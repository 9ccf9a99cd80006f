/*
 * Adds deletion of a payment profile by id and type to PaymentRepository, with the outcome emitted
 * as a Boolean.
 */
package app.cydenex

import rx.Observable

interface PaymentInformationInteractor : PaymentRepository {

    fun deletePaymentInformation(profileId: Long, paymentProfileType: String): Observable<Boolean>
}
