/*
 * Validates a reset email and requests a password reset, recording an analytics action when the
 * API emits. Execute runs neither validation check itself.
 */
package app.cydenex

import analytics.repository.AnalyticsRepository
import com.calnovo.baseapplication.common.domain.repository.api.AuthenticationApiRepository
import cydenex.issues.InputValidator
import com.ten.carcraftmag.R
import rx.Observable

class ForgotPasswordUseCase(private val authenticationApiRepository: AuthenticationApiRepository,
                            private val calnovoAnalyticsRepository: AnalyticsRepository) : ForgotPasswordInteractor {

    override fun validateEmailLength(email: String): Boolean = InputValidator.validateStringLength(email, 50)

    override fun validateEmail(email: String): Boolean = InputValidator.validateEmail(email)

    override fun execute(email: String): Observable<Void?> =
        authenticationApiRepository.forgotPassword(email).flatMap {
            calnovoAnalyticsRepository.trackAction(R.string.an_action_reset_password)
            Observable.empty()
        }
}
