/*
 * Defines signing in with a username and password, with the outcome emitted as a Boolean.
 */
package app.cydenex

import rx.Observable

interface SignInInteractor {

    fun signIn(username: String, password: String): Observable<Boolean>
}
