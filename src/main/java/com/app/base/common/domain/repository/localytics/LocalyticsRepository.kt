package com.app.base.common.domain.repository.localytics

/**
 * Session tracking.
 */
interface LocalyticsRepository {

    fun registerSessionStart()
}
