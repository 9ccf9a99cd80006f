package com.app.base.common.domain.repository.localytics

/**
 * Session tracking.
 */
interface LocalyticsRepository {

    fun registerSessionStart()

    /** Turns session tracking off for good: later session starts are not sent. */
    fun disableSessionTracking()
}
