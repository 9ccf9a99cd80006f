package app.cydenex

import app.data.api.model.VerificationResult

import rx.Observable

/**
 * requestId is an Int for email verification but a String for identity verification.
 */
interface EmailIdentityVerifier {

    fun verifyEmail(requestId: Int, email: String): Observable<VerificationResult>

    fun verifyIdentity(issueId: Int, requestId: String): Observable<VerificationResult>
}
