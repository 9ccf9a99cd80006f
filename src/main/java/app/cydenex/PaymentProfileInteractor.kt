/*
 * Extends PaymentRepository with adding a payment profile from a request DTO, with an action code
 * and source screen, and emits the resulting PaymentProfileDto.
 */
package app.cydenex

import data.remote.commerce.dto.PaymentProfileDto
import data.remote.commerce.dto.PaymentProfileRequestDto
import rx.Observable

interface PaymentProfileInteractor : PaymentRepository {

    fun addPaymentProfile(bodyDto: PaymentProfileRequestDto, paymentProfileAction: Int,
                          sourceScreen: String): Observable<PaymentProfileDto>
}
