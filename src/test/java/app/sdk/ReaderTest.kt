/*
 * The tests open issue 100 through SdkLibraryGateway over CalnovoSdkRepository. Each open returns
 * an Observable<Boolean>, and opens() subscribes and waits for true, by which time the SDK has
 * asked for a ReaderActivity. startedReader takes that request from the app's shadow and builds
 * the activity with Robolectric. Text mode is checked through the WebView of the StoryViewFragment
 * the pager shows, PDF mode through PdfReaderControl, and dialogs by their fragment tags.
 * downloaded signs in as 42 and waits until the issue is fully downloaded. The preferences on
 * CalnovoPro.sdk() are shared state, so values one test sets can reach the next.
 */
package app.sdk

import android.app.Application
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import app.cydenex.SdkLibraryGateway
import com.calnovo.sdk.CalnovoPro
import com.calnovo.sdk.CalnovoProPreferences
import com.calnovo.sdk.R
import com.calnovo.sdk.presentation.reader.view.activity.ReaderActivity
import com.calnovo.sdk.presentation.reader.view.custom.BookmarkPdfPageDialogFragment
import com.calnovo.sdk.presentation.reader.view.custom.PdfReaderControl
import com.calnovo.sdk.presentation.reader.view.custom.ReadMode
import com.calnovo.sdk.presentation.reader.view.custom.SwitchToTextModeDialogFragment
import com.calnovo.sdk.presentation.reader.view.custom.toc.TocLayout
import com.calnovo.sdk.presentation.reader.view.fragment.StoryViewFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rx.Observable
import standin.OnTheStandIn

/** The reader's jobs, opened through the app's SDK gateway on the stand-in, as reader 42 of issue 100. */
@RunWith(RobolectricTestRunner::class)
class ReaderTest : OnTheStandIn() {

    private val gateway = SdkLibraryGateway(CalnovoSdkRepository())

    /**
     * Idles the main looper and sleeps 25 ms only while done() is false, for at most 200 rounds,
     * then fails through assertTrue if it is still false.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) { if (!done()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
        assertTrue(done())
    }

    /**
     * onNext stores the emitted value, so only an emitted true ends the wait; an error is rethrown
     * as an AssertionError.
     */
    private fun Observable<Boolean>.opens() {
        var done = false
        subscribe({ done = it }, { throw AssertionError(it) })
        idleUntil { done }
    }

    private fun downloaded() {
        gateway.signIn(42)
        gateway.downloadIssue(100).opens()
        // single() requires the information Observable to emit exactly one item.
        idleUntil { gateway.getIssueInformation(100).toBlocking().single().isFullDownloaded }
    }

    /** The reader the SDK asked for, started as Android starts it. */
    private fun startedReader(): ReaderActivity {
        // nextStartedActivity consumes the record, so each call returns the reader started by the
        // latest open.
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        return Robolectric.buildActivity(ReaderActivity::class.java, started).setup().get()
    }

    /** The web view of the story shown in text mode, or null. */
    private fun ReaderActivity.storyView(): WebView? {
        val pager = findViewById<ViewPager>(R.id.reader_story_pager)
        if (!pager.isShown) return null
        // Pages next to the shown one can have fragments too; matching the story index to
        // currentItem picks the shown one.
        val page = supportFragmentManager.fragments.filterIsInstance<StoryViewFragment>().find { it.getCurrentStoryIndex() == pager.currentItem }
        return page?.view?.findViewById(R.id.reader_webview)
    }

    /** The url of the story shown in text mode, or null. */
    private fun ReaderActivity.story(): String? = storyView()?.let { shadowOf(it).lastLoadedUrl }

    /** The shown story's text zoom and background colour. */
    private fun ReaderActivity.storyLook() = storyView()!!.let { listOf(it.settings.textZoom, shadowOf(it).backgroundColor) }

    /** A control of the text mode's bar. */
    private fun ReaderActivity.textBar(id: Int) = findViewById<View>(R.id.reader_text_bar).findViewById<View>(id)

    /**
     * For example, storyId 2 waits for a loaded url ending in "story_2.html".
     */
    private fun ReaderActivity.waitForStory(storyId: Int) = idleUntil { story()?.endsWith("story_$storyId.html") == true }

    @Test
    fun theApplicationInitialisesTheSdkForTheAppsCydenexOnItsBackEnd() {
        // The SDK is expected to be set up with cydenex id 7, to get a token, and then to fetch
        // story 1 of issue 100 under title 7.
        assertEquals(7, CalnovoPro.sdk().preferences.cydenexId)
        gateway.openFeaturedArticle(100, 1).opens()
        assertTrue(backend.requests().contains("POST /sdk/oauth/token"))
        assertTrue(backend.requests().any { it.startsWith("GET /sdk/v1/titles/7/issues/100/stories/1") })
    }

    @Test
    @Config(qualifiers = "land")
    fun inLandscapeTheReaderOpensThePageAndBookmarksThePageChosenOfItsSpreadOnTheServer() {
        downloaded()
        gateway.openPdfByPage(100, 1).opens()
        val reader = startedReader()
        // In landscape, opening page 1 is expected to leave the control on page 2.
        assertEquals(2, reader.findViewById<PdfReaderControl>(R.id.pdf_reader_controller).getCurrentPage())
        reader.findViewById<View>(R.id.bottom_bar_bookmark).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val spread = reader.supportFragmentManager.findFragmentByTag(BookmarkPdfPageDialogFragment.TAG) as DialogFragment
        // The bookmark dialog shows the spread; clicking its right thumbnail must bookmark page 3,
        // first in the gateway and then in the server data.
        spread.requireView().findViewById<View>(R.id.iv_thumbnail_right).performClick()
        idleUntil { gateway.pdfBookmarks.any { it.page == 3 } }
        idleUntil { backend.data().getAsJsonObject("sdk").getAsJsonArray("bookmarks").any { it.asJsonObject["page"]?.asInt == 3 } }
    }

    @Test
    @Config(qualifiers = "land")
    fun inLandscapeTheStripShownAgainAfterItsSheetWasHiddenKeepsThePagesInReadingOrderAndMarksTheCover() {
        downloaded()
        gateway.openPdfByPage(100, 0).opens()
        val reader = startedReader()
        val sheet = BottomSheetBehavior.from(reader.findViewById<View>(R.id.pdf_pages_bottom_sheet))
        // The sheet is hidden and then collapsed, with an idle after each step so the behaviour's
        // callbacks run in between.
        sheet.state = BottomSheetBehavior.STATE_HIDDEN
        shadowOf(Looper.getMainLooper()).idle()
        sheet.state = BottomSheetBehavior.STATE_COLLAPSED
        shadowOf(Looper.getMainLooper()).idle()
        val strip = reader.findViewById<RecyclerView>(R.id.navigation_recycler_view)
        // The cover item is expected to be selected and the second item to cover pages "2 - 3".
        assertEquals(listOf(true, false), (0..1).map { strip.getChildAt(it).findViewById<View>(R.id.ll_landsc_thumbnails_cont).isSelected })
        assertEquals("2 - 3", strip.getChildAt(1).findViewById<TextView>(R.id.tv_folio_number).text.toString())
        assertEquals(1, reader.findViewById<PdfReaderControl>(R.id.pdf_reader_controller).getCurrentPage())
    }

    @Test
    fun aStoryOpensInTextModeAndShowsOnceItsFileIsDownloaded() {
        gateway.signIn(42)
        gateway.openStoryById(100, 2).opens()
        // No issue is downloaded here, so the story shows only once its own file has been fetched.
        startedReader().waitForStory(2)
    }

    @Test
    fun aStoryOfAnIssueNotOwnedOpensItsPreview() {
        gateway.openStoryById(100, 2).opens()
        val preview = startedReader().findViewById<WebView>(R.id.reader_web_view)
        assertTrue(preview.isShown)
        // The preview is loaded with loadDataWithBaseURL, and its data must contain the story's
        // text.
        assertTrue(shadowOf(preview).lastLoadDataWithBaseURL.data.contains("Lean or rich?"))
    }

    @Test
    fun aFeaturedArticleShowsInTheStoryReader() {
        gateway.openFeaturedArticle(100, 1).opens()
        val reader = startedReader()
        idleUntil { reader.story()?.endsWith("featured_1.html") == true }
    }

    @Test
    fun largerTextAndTheDarkThemeChangeTheShownStoryAndTheNextStoryOpensWithThem() {
        downloaded()
        gateway.openStoryById(100, 1).opens()
        val reader = startedReader()
        reader.waitForStory(1)
        reader.textBar(R.id.bottom_bar_font_larger).performClick()
        repeat(3) { reader.textBar(R.id.bottom_bar_theme).performClick() } // light, sepia, grey, dark
        // One click on the larger font is expected to give text zoom 125, with the dark theme's
        // background colour.
        val larger = listOf(125, reader.getColor(R.color.zsdk_reader_background_dark))
        assertEquals(larger, reader.storyLook())

        gateway.openStoryById(100, 2).opens()
        val next = startedReader()
        next.waitForStory(2)
        // The next reader must start with the same zoom and colour, so the settings outlast the
        // reader.
        assertEquals(larger, next.storyLook())
        // back to the usual size and theme for the other tests
        next.textBar(R.id.bottom_bar_font_smaller).performClick()
        next.textBar(R.id.bottom_bar_theme).performClick()
    }

    @Test
    fun theTableOfContentsOpensAStory() {
        downloaded()
        gateway.openReader(100).opens()
        val reader = startedReader()
        reader.findViewById<View>(R.id.bottom_bar_toc).performClick()
        // The TocLayout's first child is the list; once it has two rows, the second row is clicked
        // and must open story 2.
        val list = reader.findViewById<TocLayout>(R.id.reader_toc).getChildAt(0) as RecyclerView
        idleUntil { list.childCount == 2 }
        list.getChildAt(1).performClick()
        reader.waitForStory(2)
    }

    @Test
    fun theArticlesOnAPageOpenItsStory() {
        downloaded()
        gateway.openPdfByPage(100, 1).opens()
        val reader = startedReader()
        val articles = reader.findViewById<View>(R.id.reader_stories_on_page)
        // The panel for page 1 names its story, and clicking the panel opens story 1.
        assertEquals("Building a hot rod", articles.findViewById<TextView>(R.id.tv_subtitle).text)
        articles.findViewById<View>(R.id.ll_main_story_content).performClick()
        reader.waitForStory(1)
    }

    @Test
    fun theOfferOfTextModeOpensThePagesStory() {
        downloaded()
        gateway.openPdfByPage(100, 2).opens()
        val reader = startedReader()
        shadowOf(Looper.getMainLooper()).idle()
        // Opening page 2 is expected to bring up the offer dialog, whose positive button opens
        // story 2.
        val offer = reader.supportFragmentManager.findFragmentByTag(SwitchToTextModeDialogFragment.TAG) as DialogFragment
        offer.requireView().findViewById<View>(R.id.zsdk_dialog_fragment_switch_to_text_mode_positive_b).performClick()
        reader.waitForStory(2)
    }

    @Test
    fun theReaderReopensWhereTheUserLeftOff() {
        downloaded()
        gateway.openStoryById(100, 1).opens()
        // Paging to index 1 and then reopening the issue is expected to show story 2.
        startedReader().findViewById<ViewPager>(R.id.reader_story_pager).currentItem = 1
        gateway.openReader(100).opens()
        startedReader().waitForStory(2)
    }

    @Test
    fun theReaderSettingsChooseItsModeAndItsOffers() {
        downloaded()
        val preferences = CalnovoPro.sdk().preferences
        // A default of TEXT makes openReader show story 1.
        preferences.defaultReaderMode = ReadMode.TEXT
        gateway.openReader(100).opens()
        startedReader().waitForStory(1)

        // With text mode off, a story request opens the PDF view and hides the mode switch.
        preferences.isTextModeEnabled = false
        gateway.openStoryById(100, 2).opens()
        var reader = startedReader()
        assertTrue(reader.findViewById<View>(R.id.reader_pdf_view).isShown)
        assertFalse(reader.findViewById<View>(R.id.bottom_bar_view_mode).isShown)

        preferences.isTextModeEnabled = true
        // With PDF mode off, a page request opens that page's story in text mode.
        preferences.isPdfModeEnabled = false
        gateway.openPdfByPage(100, 2).opens()
        startedReader().waitForStory(2)

        preferences.isPdfModeEnabled = true
        // With the article popup off, neither the stories-on-page panel nor the text-mode offer is
        // expected.
        preferences.showArticlePopup = false
        gateway.openPdfByPage(100, 1).opens()
        reader = startedReader()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(reader.findViewById<View>(R.id.reader_stories_on_page).isShown)
        assertEquals(null, reader.supportFragmentManager.findFragmentByTag(SwitchToTextModeDialogFragment.TAG))
    }

    @Test
    fun theThankYouPageEndsTheIssueWithTheAppsAction() {
        downloaded()
        var shown: CalnovoProPreferences.IssueViewIdentifier? = null
        CalnovoPro.sdk().preferences.showThankYouPage(true)
        // The button is labelled from the resource, and clicking it passes the issue's identifier
        // to the callback.
        CalnovoPro.sdk().preferences.setThankYouForReadingButtonAction(R.string.zsdk_conversion_box_navigate, { shown = it })
        gateway.openPdfByPage(100, 2).opens()
        val button = startedReader().findViewById<Button>(R.id.reader_thank_you_button)
        // Opening page 2 is expected to show the thank-you button.
        assertTrue(button.isShown)
        assertEquals("See the issue", button.text.toString())
        button.performClick()
        assertEquals(CalnovoProPreferences.IssueViewIdentifier(10, 100), shown)
    }
}
