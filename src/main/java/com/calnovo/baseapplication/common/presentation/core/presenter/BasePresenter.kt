package com.calnovo.baseapplication.common.presentation.core.presenter

import rx.Scheduler
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * Holds the presenter's schedulers and its running subscriptions, so that they can all be
 * cancelled together.
 */
abstract class BasePresenter(
    protected val observeOnScheduler: Scheduler,
    protected val subscribeOnScheduler: Scheduler
) {

    private var subscriptions = CompositeSubscription()

    protected fun addSubscription(subscription: Subscription?) {
        subscription?.let { subscriptions.add(it) }
    }

    fun unSubscribeRX() {
        subscriptions.unsubscribe()
        subscriptions = CompositeSubscription()
    }
}
