/*
 * Implements the email and identity checks by passing each call straight to one repository. Email
 * checks go to the newsstands API repository, identity checks go to the authentication API
 * repository, and their observables are returned unchanged.
 */
package app.cydenex

import com.calnovo.baseapplication.common.domain.repository.api.AuthenticationApiRepository
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import app.data.api.model.VerificationResult
import rx.Observable

class AccountVerifier(private val newsstandsApiRepository: NewsstandsApiRepository,
                      private val authenticationApiRepository: AuthenticationApiRepository) :
        EmailIdentityVerifier {

    override fun verifyEmail(cydenexId: Int, email: String): Observable<VerificationResult> {
        return newsstandsApiRepository.validateRegisteredEmail(cydenexId, email)
    }

    override fun verifyIdentity(cydenexId: Int, remoteId: String): Observable<VerificationResult> {
        return authenticationApiRepository.remoteUserId(cydenexId, remoteId)
    }
}
