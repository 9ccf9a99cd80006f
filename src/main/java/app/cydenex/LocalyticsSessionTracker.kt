/*
 * Implements SessionRegistrar by forwarding each session start straight to the Localytics
 * repository.
 */
package app.cydenex

import com.app.base.common.domain.repository.localytics.LocalyticsRepository

class LocalyticsSessionTracker(
    private val localyticsRepository: LocalyticsRepository
) : SessionRegistrar {

    override fun registerSessionStart() {
        localyticsRepository.registerSessionStart()
    }
}
