package app.mylibrary.bookmarks.subscription

import rx.Subscription

/**
 * Subscriptions kept by key, so that one can be cancelled alone.
 */
class SubscriptionMap<K> {
    private val subscriptions = HashMap<K, Subscription>()

    fun add(key: K, subscription: Subscription) {
        subscriptions.put(key, subscription)?.unsubscribe()
    }

    fun unsubscribe(key: K) {
        subscriptions.remove(key)?.unsubscribe()
    }

    fun unsubscribeAll() {
        subscriptions.values.forEach { it.unsubscribe() }
        subscriptions.clear()
    }
}
