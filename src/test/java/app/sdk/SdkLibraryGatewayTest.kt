/*
 * Checks the SDK gateway's downloads, reader opening, issue deletion, featured articles and
 * bookmark sync. Users sign in through the app's own authentication form, which passes the user on
 * to the SDK, instead of signing in on the gateway. Each test subscribes to a gateway observable
 * and pumps the Robolectric main looper until it signals. It then inspects stored issue records,
 * files under the issue's basePath, started activities or the backend's request log.
 */
package app.sdk

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import app.cydenex.SdkLibraryGateway
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationActivity
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.sdk.CalnovoErrorType
import com.calnovo.sdk.R
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation
import com.calnovo.sdk.presentation.reader.view.activity.ReaderActivity
import com.calnovo.sdk.presentation.reader.view.custom.PdfReaderControl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.Observable
import java.io.File
import com.ten.carcraftmag.R as AppR
import standin.OnTheStandIn

@RunWith(RobolectricTestRunner::class)
class SdkLibraryGatewayTest : OnTheStandIn() {

    /**
     * A fresh gateway over a new CalnovoSdkRepository for each test instance.
     */
    private val gateway = SdkLibraryGateway(CalnovoSdkRepository())

    /** Runs the main looper until the observable ends; its error, or null. */
    private fun Observable<Boolean>.await(): Throwable? {
        // Result keeps a pending null apart from a successful false; the loop gives up after 200
        // rounds of idle plus 25 ms, and an observable that completes without emitting ends in the
        // AssertionError.
        var result: Result<Boolean>? = null
        subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            result?.let { return it.exceptionOrNull() }
            Thread.sleep(25)
        }
        throw AssertionError("no result")
    }

    /** Signs the seed reader in through the app's sign-in form; the app hands the user to the SDK. */
    private fun signInThroughTheApp() {
        val form = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        form.findViewById<EditText>(AppR.id.email).setText("reader@mail.example")
        form.findViewById<EditText>(AppR.id.password).setText("correct-horse")
        form.findViewById<View>(AppR.id.submit).performClick()
        // Idles and sleeps only while the form is still open; once it is finishing the remaining
        // rounds do nothing.
        repeat(200) { if (!form.isFinishing) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
    }

    @Test
    fun aReaderSignedInThroughTheAppOpensTheIssueTheyOwn() {
        signInThroughTheApp()
        val app = ApplicationProvider.getApplicationContext<CalnovoApplication>()
        // Goes through the application component's issue manager, not the gateway; success is
        // shown by the reader being the next started activity.
        assertEquals(null, app.applicationComponent.issueManager().openReader(100).await())
        assertEquals(ReaderActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun downloadBringsAnOwnedIssuesFilesAndRefusesAnotherIssue() {
        signInThroughTheApp()
        assertEquals(null, gateway.downloadIssue(100).await())
        repeat(200) { if (gateway.getIssueInformation(100).toBlocking().single().isFullDownloaded) return@repeat; Thread.sleep(25) }
        val issue = gateway.getIssueInformation(100).toBlocking().single()
        assertTrue(issue.isFullDownloaded)
        // Reads real files under basePath, so the download must have written page and story files
        // into that folder.
        assertTrue(File(issue.basePath, "page_2.pdf").readText().contains("page 2"))
        assertTrue(File(issue.basePath, "story_1.html").readText().contains("chassis"))
        // Issue 101 is refused as AccessDenied and never stored, so only 100 is listed.
        assertTrue(gateway.downloadIssue(101).await() is CalnovoErrorType.AccessDenied)
        assertEquals(listOf(100), gateway.issuesInformation.toBlocking().single().map { it.issueId })
    }

    @Test
    fun openPdfByPageShowsThatPageInTheReaderOnceDownloaded() {
        signInThroughTheApp()
        assertEquals(null, gateway.openPdfByPage(100, 1).await())
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(ReaderActivity::class.java.name, started.component!!.className)
        // The reader is built from the very intent the gateway started, so that intent's extras
        // decide the page shown.
        val reader = Robolectric.buildActivity(ReaderActivity::class.java, started).setup().get()
        val pages = reader.findViewById<PdfReaderControl>(R.id.pdf_reader_controller)
        repeat(200) { if (!pages.isShown) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
        assertTrue(pages.isShown)
        // For openPdfByPage(100, 1) the control's current page is expected to be 2, so the two
        // numberings differ by one here.
        assertEquals(2, pages.getCurrentPage())
    }

    @Test
    fun deletingOnlyThePdfRemovesTheIssueAndItsFilesButKeepsItsBookmarks() {
        signInThroughTheApp()
        // Waits for the sign-in bookmark sync so a bookmark for issue 100 exists before the issue
        // is deleted.
        repeat(200) { if (gateway.pdfBookmarks.isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
        assertEquals(null, gateway.downloadIssue(100).await())
        repeat(200) { if (!gateway.getIssueInformation(100).toBlocking().single().isFullDownloaded) Thread.sleep(25) }
        val folder = File(gateway.getIssueInformation(100).toBlocking().single().basePath)
        // With false the issue record and its folder go, but hasBookmarks still finds the
        // bookmarks afterwards.
        assertEquals(null, gateway.deleteIssue(100, false).await())
        assertEquals(null, gateway.getIssueInformation(100).toBlocking().single())
        assertTrue(!folder.exists())
        assertTrue(gateway.hasBookmarks(10, 100))
    }

    @Test
    fun featuredArticleOpensInTheReaderAndOnlyAFeaturedOne() {
        // Works without signing in; the story file must already be at storyPath when the reader
        // intent is started.
        assertEquals(null, gateway.openFeaturedArticle(100, 1).await())
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        val article = started.getParcelableExtra<FeaturedArticleInformation>(ReaderActivity.EXTRA_FEATURED_ARTICLE)!!
        assertEquals("Building a hot rod", article.articleName)
        assertTrue(File(article.storyPath).readText().contains("Start with the chassis"))
        // Asking for item 3 of issue 101 fails with ApiError rather than opening the reader.
        assertTrue(gateway.openFeaturedArticle(101, 3).await() is CalnovoErrorType.ApiError)
    }

    @Test
    fun signedInUsersBookmarksComeFromTheServerAndTheirDeletionGoesBack() {
        signInThroughTheApp()
        repeat(200) { if (gateway.pdfBookmarks.isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
        // The server supplies this user exactly one bookmark, on page 2.
        assertEquals(listOf(2), gateway.pdfBookmarks.map { it.page })
        assertEquals(null, gateway.deletePdfBookmarks(gateway.pdfBookmarks).await())
        assertTrue(gateway.pdfBookmarks.isEmpty())
        // The local list empties and the backend logged a DELETE, so the deletion reached the
        // server.
        assertTrue(backend.requests().contains("DELETE /sdk/v1/bookmarks"))
    }
}
