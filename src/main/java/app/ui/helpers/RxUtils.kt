package app.ui.helpers

import android.util.Log
import rx.Observable
import rx.Subscription

/**
 * Subscriptions whose errors never reach RxJava's default handler, which would crash the app.
 */
object RxUtils {

    private const val TAG = "RxUtils"

    @JvmStatic
    fun <T> subscribeErrorSafe(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit): Subscription =
        observable.subscribe({ onNext(it) }, { onError(it) })

    /**
     * An error is only logged.
     */
    fun <T> Observable<T>.subscribeErrorSafe(onNext: (T) -> Unit): Subscription =
        subscribeErrorSafe(this, onNext) { Log.e(TAG, "Unhandled error", it) }
}
