/*
 * Declares a suspending entry point that processes a SignInRequest and returns nothing.
 */
package app.cydenex

import app.signin.SignInRequest

interface SignInHandler {
    suspend fun handleSignIn(signInRequest: SignInRequest)
}
