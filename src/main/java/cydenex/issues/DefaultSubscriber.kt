package cydenex.issues

import rx.Subscriber

/**
 * A subscriber that ignores every event unless a subclass overrides it.
 */
open class DefaultSubscriber<T> : Subscriber<T>() {

    override fun onCompleted() {
    }

    override fun onError(e: Throwable) {
    }

    override fun onNext(t: T?) {
    }
}
