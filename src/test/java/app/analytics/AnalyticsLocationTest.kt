/*
 * A single test covers the location opt. With a location simulated on the LocationManager shadow,
 * an event tracked before opting in carries no location. After setOpt(OPT_LOCATION, true) the
 * collector is expected to get an "opt-in" event targeting location, later events carry the
 * coordinates, and the flag is stored in the default preferences. received polls the collector in
 * the same way as the other analytics tests.
 */
package app.analytics

import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import core.app.analytics.client.tracking.Analytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AnalyticsRoutes
import standin.OnTheStandIn

/**
 * The location opt: off by the kit's settings, turned on it is stored, reported and the payloads
 * carry the device's location. One test: the engine's location collector is made once a JVM, with
 * the first test's Application.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsLocationTest : OnTheStandIn() {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Idles the main looper, then looks for the first payload whose first event has the given type
     * and returns that event; it gives up after 200 rounds of 50 ms.
     */
    private fun received(type: String): JsonObject {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            AnalyticsRoutes.received(backend).map { it.asJsonObject.getAsJsonArray("events")[0].asJsonObject }
                .firstOrNull { it.get("type").asString == type }?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun locationOptInIsStoredReportedAndSendsTheLocation() {
        // The location is simulated before any tracking, so a fix is already there when the opt
        // turns on.
        val here = Location(LocationManager.PASSIVE_PROVIDER).apply { latitude = 60.17; longitude = 24.94 }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(here)
        Analytics.trackEvent("before")
        // The kit's settings start with location off, so the first event must not carry one.
        assertTrue(!received("before").has("location"))

        AnalyticsEngine.setOpt(AnalyticsEngine.OptOption.OPT_LOCATION, true)
        Analytics.trackEvent("after")

        // The opt-in is reported as an event of its own, with "location" as its target.
        assertEquals("location", received("opt-in").get("target").asString)
        // A delta of 0.0 demands the exact latitude that was simulated.
        assertEquals(60.17, received("after").getAsJsonObject("location").get("lat").asDouble, 0.0)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("setting.location.enabled", false))
    }
}
