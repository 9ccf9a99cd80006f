/*
 * Changes a password in four steps: it reads the stored user, sends the change to the
 * authentication API with that user's email, converts the response to a user record and stores it,
 * then logs an analytics action. Separate helpers check password length, whitespace and
 * confirmation for form input.
 */
package app.cydenex

import analytics.repository.AnalyticsRepository as CalnovoAnalyticsRepository
import app.library.issues.AuthenticationDatabaseRepository
import com.calnovo.baseapplication.common.domain.repository.api.AuthenticationApiRepository
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.domain.model.mapping.AuthenticationDomainConverter
import cydenex.issues.InputValidator
import rx.Observable

class PasswordChangeUseCaseImpl(private val authenticationApiRepository: AuthenticationApiRepository,
                                private val authenticationDatabaseRepository: AuthenticationDatabaseRepository,
                                private val calnovoAnalyticsRepository: CalnovoAnalyticsRepository) : PasswordChangeUseCase {

    override fun execute(oldPassword: String, newPassword: String): Observable<Boolean> {
        // A missing user or email sends an empty string as the email.
        return authenticationDatabaseRepository.user
                .flatMap { user -> authenticationApiRepository.changePassword(user?.email ?: "", oldPassword, newPassword) }
                .flatMap { authResponse ->
                    val userTable = AuthenticationDomainConverter.convert(authResponse)
                    authenticationDatabaseRepository.insertUser(userTable)
                }.map {
                    // Tracking runs only after the insert emits, so a failed API call or a failed
                    // insert logs nothing; the insert's value passes through unchanged.
                    trackingActionChangePassword()
                    it
                }
    }

    private fun trackingActionChangePassword() {
        calnovoAnalyticsRepository.trackAction(R.string.an_action_change_password)
    }

    override fun validatePasswordLength(password: String): Boolean {
        return InputValidator.validateStringRange(password, 8, 30)
    }

    override fun validatePasswordWhiteSpaces(password: String): Boolean {
       // Returns true exactly when the validator's whitespace check returns false.
       return !InputValidator.validateWhiteSpaces(password)
    }

    override fun matchPasswords(password: String, passwordConfirmation: String): Boolean {
        // The comparison is exact and case-sensitive.
        return password == passwordConfirmation
    }
}
