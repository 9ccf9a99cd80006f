/*
 * Declares payment data calls: user info, a BrainTree token for a user and payment handler with an
 * optional plan code, and the user's payment profile, each as an Observable.
 */
package app.cydenex

import com.calnovo.baseapplication.common.data.database.model.UserTable
import app.payment.model.UserPaymentProfile
import rx.Observable

interface PaymentRepository {
    fun getUserInfo(): Observable<UserTable>

    /**
     * planCode is optional and defaults to null.
     */
    fun getBrainTreeToken(userId: Long, paymentHandler: String, planCode: String? = null): Observable<String>

    fun getUserPaymentProfile(userId: Long): Observable<UserPaymentProfile>
}
