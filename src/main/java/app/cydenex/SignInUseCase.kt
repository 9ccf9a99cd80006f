/*
 * Declares a username and password sign-in whose result is emitted as an RxJava Observable of
 * Boolean.
 */
package app.cydenex

import rx.Observable

interface SignInUseCase {

    fun execute(username: String, password: String): Observable<Boolean>
}
