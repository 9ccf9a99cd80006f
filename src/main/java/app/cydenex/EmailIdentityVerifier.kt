package app.cydenex

import app.data.api.model.VerificationResult

import rx.Observable

/**
 * Checks, for a cydenex, whether an email is registered and which user a remote id belongs to.
 */
interface EmailIdentityVerifier {

    fun verifyEmail(cydenexId: Int, email: String): Observable<VerificationResult>

    fun verifyIdentity(cydenexId: Int, remoteId: String): Observable<VerificationResult>
}
