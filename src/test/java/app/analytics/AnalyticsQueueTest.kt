/*
 * A single test covers the SAC retry queue and the refresh timer. The collector is made to refuse
 * tracking, and the queue is read straight from the sac_messages table of the sac_database SQLite
 * file. The refused click must stay there, a later event must join it rather than be posted, and
 * once the refresh interval is set to 1 the timer must send both and empty the table. The interval
 * is reset in finally, because the engine outlives the test within the JVM.
 */
package app.analytics

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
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
 * The SAC back end's retry queue and the engine's refresh timer. One test: the engine is started
 * once a JVM, with the first test's Application and so its database.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsQueueTest : OnTheStandIn() {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun await(what: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** The messages of the queue's rows. */
    private fun rows(): List<String> =
        SQLiteDatabase.openDatabase(app.getDatabasePath("sac_database").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT message FROM sac_messages", null).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
        }

    /**
     * Lists the type of each received payload's first event.
     */
    private fun receivedTypes() = AnalyticsRoutes.received(backend)
        .map { it.asJsonObject.getAsJsonArray("events")[0].asJsonObject.get("type").asString }

    @Test
    fun refusedPostIsQueuedAndTheRefreshTimerSendsTheQueue() {
        AnalyticsRoutes.refuseTracking(backend, 1)
        Analytics.trackClick("open_issue")
        // The refused click is expected to be the queue's single row.
        await { rows().size == 1 }
        assertTrue(rows()[0], rows()[0].contains("open_issue"))

        AnalyticsEngine.setRefreshInterval(1)
        try {
            Analytics.trackEvent("timed")
            // The new event is queued behind the refused one instead of being posted, so the
            // collector is still empty.
            await { rows().size == 2 }
            assertEquals(listOf<String>(), receivedTypes())

            // The timer is expected to drain both rows; the types are compared as a set, so the
            // order of sending is not checked.
            await { rows().isEmpty() }
            assertEquals(setOf("click", "timed"), receivedTypes().toSet())
        } finally {
            // Runs even when an assertion fails, so the timer does not keep running after this
            // test.
            AnalyticsEngine.setRefreshInterval(0)
        }
    }
}
