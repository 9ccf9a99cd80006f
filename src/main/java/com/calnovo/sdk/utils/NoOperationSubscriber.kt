/*
 * An RxJava subscriber that ignores items, completion and errors; subclasses override what they
 * need.
 */
package com.calnovo.sdk.utils

import rx.Subscriber

open class NoOperationSubscriber<T> : Subscriber<T>() {
    override fun onCompleted() {}
    override fun onError(e: Throwable) {}
    override fun onNext(t: T) {}
}
