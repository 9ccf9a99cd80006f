/*
 * Stand-in for kotlinx-coroutines-rx1's awaitFirst (that library is not served here): suspends
 * until the Observable emits its first item, or fails with its error.
 */
package kotlinx.coroutines.rx1

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import rx.Observable

suspend fun <T> Observable<T>.awaitFirst(): T = suspendCancellableCoroutine { continuation ->
    val subscription = first().subscribe({ continuation.resume(it) }, { continuation.resumeWithException(it) })
    continuation.invokeOnCancellation { subscription.unsubscribe() }
}
