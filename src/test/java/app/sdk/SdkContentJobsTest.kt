/*
 * Drives the reader SDK through its gateway and its Dagger component against the inherited
 * backend. It checks downloads, removal of stored issues, bookmark sync and the mobile-data
 * switch. Each test signs user 42 in and uses backend.refuse to make one request to a path fail.
 * It then reads the outcome from listener callbacks, the notification with id 100, the stored
 * issue 100 and the backend's request log. The until and await helpers pump the Robolectric main
 * looper so work posted there can finish, and requests() counts only entries logged after this
 * instance was built.
 */
package app.sdk

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.CompoundButton
import androidx.test.core.app.ApplicationProvider
import app.cydenex.SdkLibraryGateway
import com.calnovo.baseapplication.common.presentation.settings.view.activity.PreferencesActivity
import com.calnovo.sdk.CalnovoErrorType
import com.calnovo.sdk.CalnovoPro
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.model.external.PdfBookmark
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import com.calnovo.sdk.presentation.download.view.model.DownloaderListener
import com.ten.carcraftmag.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import rx.Observable
import standin.OnTheStandIn

/** The reader SDK's downloads, stored issues, bookmark sync and mobile-data setting, on the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SdkContentJobsTest : OnTheStandIn() {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val gateway = SdkLibraryGateway(CalnovoSdkRepository())
    /**
     * A getter, so each use asks the singleton again rather than keeping whatever component
     * existed when the test instance was created.
     */
    private val component get() = ApplicationComponentSingleton.getApplicationComponent()

    /** Runs the main looper until what gives a value. */
    private fun <T> until(what: () -> T?): T {
        // Polls at most 200 times with a 25 ms sleep each round, so about five seconds of sleep
        // plus idling time, before failing; a null from what means not yet, so every condition is
        // written as a value or null.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /** The error of the observable, or null once it succeeded. */
    private fun Observable<Boolean>.await(): Throwable? {
        // Result lets null mean still pending while a successful false stays distinct from it; an
        // observable that completes without emitting never sets result and so ends in the timeout.
        var result: Result<Boolean>? = null
        subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
        return until { result }.exceptionOrNull()
    }

    /**
     * Blocks on the gateway's single emission for issue 100; the tests read a null result as the
     * issue not being stored.
     */
    private fun issue(): IssueInformation? = gateway.getIssueInformation(100).toBlocking().single()

    /**
     * The download notification is read under id 100 from the shadow NotificationManager; null
     * when none is posted.
     */
    private fun notification(): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(100)

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /**
     * Captured when the instance is created, so requests() skips what the backend logged before:
     * with 5 earlier entries, drop(5) leaves only this test's requests.
     */
    private val seenBefore = backend.requests().size

    /**
     * Matches by prefix, so anything after the prefix, such as a query string, still counts.
     */
    private fun requests(prefix: String) = backend.requests().drop(seenBefore).count { it.startsWith(prefix) }

    private fun fileRequests(name: String) = requests("GET /sdk/files/100/$name")

    /** Signs the seed user in and waits for the bookmark sync that signing in starts. */
    private fun signIn() {
        // The count is taken before signing in, so the wait ends only on a new bookmark request
        // and not on one from an earlier sign-in.
        val synced = requests("GET /sdk/v1/users/42/bookmarks")
        gateway.signIn(42)
        until { if (requests("GET /sdk/v1/users/42/bookmarks") > synced) true else null }
    }

    /**
     * Stores a bookmark for user 42 on issue 100 of publication 10 through the interactor;
     * runBlocking makes the store finish before the bookmark is returned for the tests to compare
     * by bookmarkId.
     */
    private fun bookmark(page: Int) = PdfBookmark().also {
        it.userId = 42; it.publicationId = 10; it.issueId = 100; it.page = page
        runBlocking { component.bookmarkInteractor().createOrUpdatePdfBookmarks(listOf(it)) }
    }

    private fun sync() = runBlocking { component.bookmarkInteractor().syncBookmarks() }

    /**
     * Locks the backend's data object so this read does not interleave with other code locking the
     * same object; a server bookmark matches on its bookmarkId string.
     */
    private fun serverHas(bookmark: PdfBookmark) = synchronized(backend.data()) {
        backend.data().getAsJsonObject("sdk").getAsJsonArray("bookmarks").any { it.asJsonObject.get("bookmarkId").asString == bookmark.bookmarkId }
    }

    @Test
    fun downloadReportsProgressAndItsEndToListenersAndInANotificationThatOpensTheApp() {
        val heard = mutableListOf<String>()
        val listener = object : DownloaderListener {
            override fun onDownloadStarted(issueId: Int) { heard.add("started $issueId") }
            override fun onDownloadProgress(issueId: Int, percent: Float) { heard.add("${percent.toInt()}%") }
            override fun onDownloadCompleted(issueId: Int) { heard.add("completed $issueId") }
            override fun onDownloadStopped(issueId: Int) { heard.add("stopped $issueId") }
            override fun onDownloadError(issueId: Int, exception: Exception) { heard.add("error $issueId") }
        }
        // Registered before anything starts so the very first started event is heard; the expected
        // list below depends on that.
        CalnovoPro.sdk().engine.registerDownloaderStatus(listener)
        signIn()
        // One refusal of this file makes the first run end in error; the expected list shows
        // progress reaching 80% before the error.
        backend.refuse("GET /sdk/files/100/story_2.html", 1)
        // The observable succeeds even though a file then fails: the failure is reported through
        // the listener and the Download failed notification instead.
        assertEquals(null, gateway.downloadIssue(100).await())
        until { notification()?.takeIf { it.text() == "Download failed" } }

        // This pending run yields started then stopped with no progress, and the notification is
        // removed.
        component.downloaderInteractor().downloadPendingFiles { true }
        assertEquals("stopped 100", until { heard.lastOrNull()?.takeIf { it.startsWith("stopped") } })
        assertEquals(null, notification())

        // Restarting the engine's downloader resumes the queued issue; only 100% is heard this
        // time, then completed.
        component.engine().startDownloader()
        assertEquals("completed 100", until { heard.lastOrNull()?.takeIf { it.startsWith("completed") } })
        // Unregistered before the comparison so no later callback can append to heard.
        CalnovoPro.sdk().engine.unregisterDownloaderStatus(listener)
        assertEquals(
            listOf("started 100", "20%", "40%", "60%", "80%", "error 100", "started 100", "stopped 100", "started 100", "100%", "completed 100"),
            heard
        )
        // The Downloaded notification's content intent must target the same component as the
        // package's launch intent.
        val opens = shadowOf(until { notification()?.takeIf { it.text() == "Downloaded" } }.contentIntent).savedIntent
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, opens.component)
    }

    @Test
    fun downloadingAgainFetchesOnlyMissingFilesKeepsTheReadersPlaceAndSkipsACompleteIssue() {
        signIn()
        // story_1 is refused once, so it is fetched twice in all, while page_1, delivered the
        // first time, is fetched only once.
        backend.refuse("GET /sdk/files/100/story_1.html", 1)
        assertEquals(null, gateway.downloadIssue(100).await())
        until { notification()?.takeIf { it.text() == "Download failed" } }
        // lastItemRead is set to 3 in the database between runs; the second download must leave it
        // at 3.
        component.databaseHelper().updateIssue(issue()!!.apply { lastItemRead = 3 })

        assertEquals(null, gateway.downloadIssue(100).await())
        until { issue()?.takeIf { it.isFullDownloaded } }
        // A third call on the complete issue adds no content request, so the content endpoint is
        // counted twice, once per download that did work.
        assertEquals(null, gateway.downloadIssue(100).await())

        assertEquals(2, requests("GET /sdk/v1/titles/7/issues/100/content"))
        assertEquals(1, fileRequests("page_1.pdf"))
        assertEquals(2, fileRequests("story_1.html"))
        assertEquals(3, issue()!!.lastItemRead)
        assertTrue(issue()!!.isFullDownloaded)
    }

    @Test
    fun storedIssuesAreListedSizedAndDeletedWithTheirBookmarksOrAllRemoved() {
        signIn()
        // Refusing page_3 leaves the issue incomplete with files still queued, which the following
        // failed deletion must not disturb.
        backend.refuse("GET /sdk/files/100/page_3.pdf", 1)
        assertEquals(null, gateway.downloadIssue(100).await())
        until { notification()?.takeIf { it.text() == "Download failed" } }
        // an unknown issue fails the deletion, and the downloader carries on with what is queued
        assertTrue(gateway.deleteIssues(listOf(999), true).await() is CalnovoErrorType.ContentError)
        until { issue()?.takeIf { it.isFullDownloaded } }
        assertEquals(listOf("Car Craft January"), gateway.issuesInformation.toBlocking().single().map { it.issueName })
        // The size is only checked as positive here; after reset it must be 0.
        assertTrue(gateway.getIssueFileSize(100) > 0)

        // Deleting with true removes the stored issue and its local bookmarks, and after sync the
        // server copy too.
        val bookmark = bookmark(3)
        assertEquals(null, gateway.deleteIssue(100, true).await())
        assertEquals(null, issue())
        assertFalse(gateway.hasBookmarks(10, 100))
        sync()
        assertFalse(serverHas(bookmark))
        assertFalse(gateway.hasBookmarks(10, 100))

        // Downloading again gives reset something to clear; afterwards the list is empty and the
        // size 0.
        assertEquals(null, gateway.downloadIssue(100).await())
        assertEquals(null, gateway.reset().await())
        assertEquals(emptyList<IssueInformation>(), gateway.issuesInformation.toBlocking().single())
        assertEquals(0, gateway.getIssueFileSize(100))
    }

    @Test
    fun bookmarkChangesTheServerRefusedAreSentAgainAndADeletedOneStaysDeleted() {
        signIn()
        val kept = bookmark(1)
        // A signed-in user's new bookmark reaches the server at once, with no explicit sync.
        assertTrue(serverHas(kept))
        // Each of the next PUT and DELETE is refused once, so the following creation and deletion
        // fail on the server but stay local.
        backend.refuse("PUT /sdk/v1/bookmarks", 1)
        backend.refuse("DELETE /sdk/v1/bookmarks", 1)

        val made = bookmark(3)
        assertFalse(serverHas(made))
        // The deletion still succeeds locally; meanwhile the refused PUT is sent again, so made is
        // on the server, while kept remains there because its DELETE was refused.
        assertEquals(null, gateway.deletePdfBookmarks(gateway.pdfBookmarks.filter { it.page == 1 }).await())
        assertTrue(serverHas(made))
        assertTrue(serverHas(kept))

        // The explicit sync resends the refused deletion, removing kept from the server and from
        // the local list while made stays.
        sync()
        assertFalse(serverHas(kept))
        val listed = gateway.pdfBookmarks.map { it.bookmarkId }
        assertTrue(made.bookmarkId in listed && kept.bookmarkId !in listed)
    }

    @Test
    fun backgroundDownloaderHoldsToTheMobileDataSetting() {
        // Reports an active, connected mobile network, so the downloader's mobile-data rule
        // applies.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
        )
        signIn()
        backend.refuse("GET /sdk/files/100/page_1.pdf", 1)
        assertEquals(null, gateway.downloadIssue(100).await())
        until { notification()?.takeIf { it.text() == "Download failed" } }

        // The switch comes from the real preferences screen, so each click goes through the app's
        // own handling of the setting.
        val mobileData = Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()
            .findViewById<CompoundButton>(R.id.preferences_mobile_data)
        // The first click turns mobile downloads off; signing in again leaves the failure
        // notification unchanged.
        mobileData.performClick()
        signIn()
        assertEquals("Download failed", notification()!!.text())
        // With the setting off this run posts the paused notification instead of fetching, a new
        // download is refused with MobileDataDownloadNotAllowed, and page_1 stays at the single
        // refused request.
        component.downloaderInteractor().downloadPendingFiles { false }
        assertEquals("Paused: downloads over mobile data are off", notification()!!.text())
        assertTrue(gateway.downloadIssue(100).await() is CalnovoErrorType.MobileDataDownloadNotAllowed)
        assertEquals(1, fileRequests("page_1.pdf"))

        // Turning the setting back on lets the queued issue finish with no explicit start.
        mobileData.performClick()
        until { issue()?.takeIf { it.isFullDownloaded } }
    }
}
