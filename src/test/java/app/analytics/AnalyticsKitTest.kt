package app.analytics

import android.app.Application
import android.os.Looper
import android.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import core.app.analytics.client.tracking.Analytics
import fi.fenravo.kit.sanomakit_base.FenravoKit
import fi.fenravo.kit.sanomakit_base.f.ConsentManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AnalyticsRoutes
import standin.StandInBackend

/** The analytics kit as the Application starts it, on the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsKitTest {

    companion object {
        lateinit var backend: StandInBackend

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = StandInBackend.start()
            backend.pointAppAtIt()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun <T> await(what: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** The first event of each SAC payload the collector received, by its type. */
    private fun received(type: String): JsonObject? = AnalyticsRoutes.received(backend)
        .map { it.asJsonObject.getAsJsonArray("events")[0].asJsonObject }
        .firstOrNull { it.get("type")?.asString == type }

    private fun sacPosts() = backend.requests().count { it == "POST /sac/sat20.json" }

    @Test
    fun eventTrackedThroughTheFacadeReachesTheCollector() {
        Analytics.trackEvent("app_start", mapOf("source" to "test"))

        val custom = await { received("app_start") }.getAsJsonArray("custom").toString()
        assertTrue(custom, custom.contains("""{"key":"source","value":"test"}"""))
    }

    @Test
    fun refusedEventIsKeptAndResentWithTheNextOne() {
        AnalyticsRoutes.refuseTracking(backend, 1)
        val before = sacPosts()
        Analytics.trackClick("open_issue")
        await { if (sacPosts() > before) true else null }
        assertEquals(null, received("click"))

        Analytics.trackScreen("shop", "issue list")

        await { received("content") }
        await { received("click") }
    }

    @Test
    fun consentIsDownloadedOnceAndCached() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SKit_Consent_USE_IAB", true).commit()

        FenravoKit.initialize(app, null)
        await { ConsentManager.getInstance().consentString.takeIf { it == "BOyes-stand-in-consent" } }
        FenravoKit.initialize(app, null)
        Thread.sleep(500)

        assertEquals(listOf("GET /consent/consent_yes.json"), backend.requests().filter { it.startsWith("GET /consent") })
    }

    @Test
    fun ratasKeyValuesReachTheAdIdListeners() {
        val adIds = mutableListOf<String>()
        AnalyticsEngine.addAdIdListener { adIds.add(it) }

        AnalyticsEngine.setLogin("reader-1", AnalyticsEngine.LoginType.LOGIN_TYPE_USERNAME)

        assertEquals("seg=motoring;age=35-44", await { adIds.lastOrNull() })
        assertTrue(backend.requests().contains("GET /ratas/-/-"))
    }
}
