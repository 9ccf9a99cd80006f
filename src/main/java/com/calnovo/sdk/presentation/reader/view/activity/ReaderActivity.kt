/*
 * Hosts three kinds of reading, chosen in onCreate from the intent: a featured article shown as a
 * one-story pager, HTML given in the intent shown in a WebView, or a stored issue. For an issue,
 * it reads the issue's files from the engine database and splits them into pages and stories. It
 * then opens either PdfReaderView or a ViewPager of StoryViewFragment pages, and onViewModeClicked
 * switches between the two while keeping the place. Each page or story shown is saved on the
 * stored issue by savePosition. Theme and text size live in StoryViewPresenter's companion and
 * reach open stories as EventBus events; this activity is registered only between onStart and
 * onStop.
 */
package com.calnovo.sdk.presentation.reader.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import com.calnovo.sdk.CalnovoProPreferences
import com.calnovo.sdk.R
import com.calnovo.sdk.domain.model.ThumbnailItem
import com.calnovo.sdk.common.launchTask
import com.calnovo.sdk.domain.model.IssueFile
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.model.external.PdfBookmark
import com.calnovo.sdk.presentation.common.util.UIUtilsSDK
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import com.calnovo.sdk.presentation.download.event.DownloadProgressEvent
import com.calnovo.sdk.presentation.reader.StoryViewPresenter
import com.calnovo.sdk.presentation.reader.event.ChangeFontEvent
import com.calnovo.sdk.presentation.reader.event.ChangeThemeModeEvent
import com.calnovo.sdk.presentation.reader.model.BaseStoryViewItem
import com.calnovo.sdk.presentation.reader.model.PdfToBookmarkViewItem
import com.calnovo.sdk.presentation.reader.model.StoriesAvailableOnPageViewItem
import com.calnovo.sdk.presentation.reader.model.StoryFeaturedViewItem
import com.calnovo.sdk.presentation.reader.model.StoryViewItem
import com.calnovo.sdk.presentation.reader.view.custom.BookmarkPdfPageDialogFragment
import com.calnovo.sdk.presentation.reader.view.custom.OnClickPdfToBookmarkItemListener
import com.calnovo.sdk.presentation.reader.view.custom.OnClickStoryItemListener
import com.calnovo.sdk.presentation.reader.view.custom.PdfControlListener
import com.calnovo.sdk.presentation.reader.view.custom.PdfReaderView
import com.calnovo.sdk.presentation.reader.view.custom.ReadMode
import com.calnovo.sdk.presentation.reader.view.custom.ReaderBottomBar
import com.calnovo.sdk.presentation.reader.view.custom.ReaderFontSize
import com.calnovo.sdk.presentation.reader.view.custom.ReaderTheme
import com.calnovo.sdk.presentation.reader.view.custom.StoriesAvailableOnPageView
import com.calnovo.sdk.presentation.reader.view.custom.SwitchToTextModeDialogFragment
import com.calnovo.sdk.presentation.reader.view.custom.toc.TocLayout
import com.calnovo.sdk.presentation.reader.view.fragment.StoryViewFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * The reader: a stored issue at its last page (PdfReaderView) or story (text mode: the stories as
 * pages of StoryViewFragment), a featured article, or an article's preview. The reader's settings
 * decide the modes and offers it shows; where the user reads is stored with the issue.
 */
class ReaderActivity : AppCompatActivity(), ReaderBottomBar.BottomBarListeners, HtmlReaderActivityInterface,
    FeaturedArticleReaderInterface, PdfControlListener, OnClickPdfToBookmarkItemListener, OnClickStoryItemListener,
    SwitchToTextModeDialogFragment.SwitchToTextModeActionsListener {

    /**
     * Both the component and preferences are fetched from ApplicationComponentSingleton on every
     * access, not held.
     */
    private val component get() = ApplicationComponentSingleton.getApplicationComponent()
    private val preferences get() = component.preferences()
    private lateinit var pdfReaderView: PdfReaderView
    private lateinit var webView: WebView
    private lateinit var storyPager: ViewPager
    private lateinit var textBar: ReaderBottomBar
    /**
     * Set only when onCreate reaches the stored-issue path; the featured and HTML paths return
     * before it.
     */
    private lateinit var issue: IssueInformation
    private var featured: FeaturedArticleInformation? = null
    private var issueId = 0
    /**
     * pdfMode tells which view is in front. pdfOpened records that PdfReaderView was set up, so
     * openIssue runs once, and pause, resume and destroy go only to an opened view.
     */
    private var pdfMode = false
    private var pdfOpened = false
    /**
     * Set when the switch-to-text dialog is first built, so it shows at most once per activity
     * instance.
     */
    private var textModeOffered = false
    /**
     * The page last reported by onPageChanged, starting at 1; bookmarks and switching to text mode
     * use it.
     */
    private var page = 1
    /**
     * Sorted in onCreate: pages by number, stories by the page they start on. A story's pager
     * position is its index in stories.
     */
    private var pages = emptyList<IssueFile>()
    private var stories = emptyList<IssueFile>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zsdk_activity_reader)
        pdfReaderView = findViewById(R.id.reader_pdf_view)
        webView = findViewById(R.id.reader_web_view)
        storyPager = findViewById(R.id.reader_story_pager)
        textBar = findViewById(R.id.reader_text_bar)
        featured = intent.getParcelableExtra(EXTRA_FEATURED_ARTICLE)
        val html = intent.getStringExtra(EXTRA_HTML)
        issueId = intent.getIntExtra(EXTRA_ISSUE_ID, 0)
        // A featured article returns here with a single StoryFeaturedViewItem in the pager; no
        // issue is loaded and the text bar is not set up.
        featured?.let {
            title = it.articleName
            return showStories(listOf(StoryFeaturedViewItem(it.publicationId, it.issueId, it.storyId, it.storyPath, it.articleName, it.publicationName)), 0)
        }
        // HTML from the intent is shown as is, with no base URL, and again no issue is loaded.
        if (html != null) {
            title = intent.getStringExtra(EXTRA_TITLE)
            webView.visibility = View.VISIBLE
            return webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
        // An issue unknown to the content store closes the activity.
        issue = component.content().getIssueInfo(issueId) ?: return finish()
        title = issue.issueName
        val files = component.engineDatabaseRepository().getFiles(issueId)
        // Files flagged isPage are the pdf pages; all the others are stories.
        pages = files.filter { it.isPage }.sortedBy { it.number }
        stories = files.filter { !it.isPage }.sortedBy { it.page }
        storyPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = onStorySelected(position)
        })
        textBar.setReadingMode(ReadMode.TEXT)
        textBar.setElements(preferences.isPdfModeEnabled, false, true, false)
        textBar.setElementsListeners(this)
        textBar.setCurrentTheme(StoryViewPresenter.theme)
        findViewById<StoriesAvailableOnPageView>(R.id.reader_stories_on_page).setOnClickStoryItemListener(this)
        // An issue not read yet opens in the default mode; a mode that is switched off, or text
        // where the issue has none, gives way to the other.
        val item = intent.getIntExtra(EXTRA_ITEM, 0)
        // An EXTRA_ITEM of 0 means no saved place, so the preferred default mode applies.
        // Otherwise EXTRA_MODE names the mode, and PDF is used when it is absent.
        val mode = if (item == 0) preferences.defaultReaderMode else ReadMode.valueOf(intent.getStringExtra(EXTRA_MODE) ?: ReadMode.PDF.name)
        // Example: mode PDF, item 12, text allowed and pdf switched off: storyOn(12) opens the
        // last story starting on or before page 12. Mode TEXT, item 7, text not allowed: the pdf
        // opens at story 7's start page, or at page 1 if no story has number 7.
        if (textAllowed() && (mode == ReadMode.TEXT || !preferences.isPdfModeEnabled)) showStory(if (mode == ReadMode.TEXT) item else storyOn(item))
        else openPdf(if (mode == ReadMode.TEXT) stories.find { it.number == item }?.page ?: 1 else item)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so download progress arrives only while the
        // activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // PdfReaderView gets resume, pause and destroy only after openPdf has set it up.
        if (pdfOpened) pdfReaderView.resume()
    }

    override fun onPause() {
        if (pdfOpened) pdfReaderView.pause()
        super.onPause()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        if (pdfOpened) pdfReaderView.destroy()
        super.onDestroy()
    }

    /**
     * Text mode needs the issue to allow HTML, the setting to be on, and at least one story. The
     * pdf view hides its text-mode button when this is false.
     */
    private fun textAllowed() = issue.isAllowHtml && preferences.isTextModeEnabled && stories.isNotEmpty()

    /** The story that starts on the page, or the last one before it. */
    private fun storyOn(page: Int) = stories.lastOrNull { it.page <= page }?.number ?: 0

    /**
     * Brings the pdf view to the front. A page of 0 or less, as from item 0 in onCreate, opens
     * page 1.
     */
    private fun openPdf(page: Int) {
        pdfMode = true
        storyPager.visibility = View.GONE
        textBar.visibility = View.GONE
        pdfReaderView.visibility = View.VISIBLE
        // Set-up happens on the first call only; later calls just apply the theme and move to the
        // page.
        if (!pdfOpened) {
            pdfOpened = true
            pdfReaderView.setFileSystemRepository(component.fileSystemRepository())
            pdfReaderView.openIssue(issue, pages.map { ThumbnailItem(it.number, it.number.toString(), null, it.thumbnailUrl) })
            pdfReaderView.toggleTextModeButton(!textAllowed())
            pdfReaderView.setPdfCtrlListeners(this)
            pdfReaderView.setBottomBarListeners(this)
            // When the activity is already resumed, onResume has passed without calling resume, so
            // it is called here.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) pdfReaderView.resume()
        }
        pdfReaderView.setCurrentTheme(StoryViewPresenter.theme)
        // The view counts spreads in landscape; the page is turned into its spread's index.
        pdfReaderView.setCurrentPage(pdfReaderView.convertPdfIndexToRelativeIndex(page.coerceAtLeast(1)))
    }

    /**
     * Hides the contents and the pdf view and shows the story pager at the story with this number.
     */
    private fun showStory(storyId: Int) {
        pdfMode = false
        findViewById<View>(R.id.reader_toc).visibility = View.GONE
        pdfReaderView.visibility = View.GONE
        textBar.visibility = View.VISIBLE
        // The pager is built on first use only. Each story's path is its fileName under the
        // issue's basePath, and isDownloaded becomes the item's completed flag.
        if (storyPager.adapter == null) showStories(stories.map {
            StoryViewItem(issue.publicationId, issueId, it.number, File(issue.basePath, it.fileName).path, it.isDownloaded)
        }, 0)
        storyPager.visibility = View.VISIBLE
        // A storyId that is not in stories gives index -1, which is coerced to 0, the first story.
        storyPager.currentItem = stories.indexOfFirst { it.number == storyId }.coerceAtLeast(0)
        // Called directly so that the position is saved and the last-story check runs even when
        // the pager reports no change.
        onStorySelected(storyPager.currentItem)
    }

    /**
     * Shared by the featured path, with one item, and the issue path, with all stories.
     */
    private fun showStories(items: List<BaseStoryViewItem>, position: Int) {
        storyPager.visibility = View.VISIBLE
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the StoryViewFragment on screen is
        // resumed. Each fragment gets its position, the count and its item.
        storyPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = items.size
            override fun getItem(position: Int): Fragment = StoryViewFragment.newInstance(position, items.size, items[position])
        }
        storyPager.currentItem = position
    }

    private fun onStorySelected(position: Int) {
        // Positions map to stories by index. For a featured article stories stays empty, so
        // nothing is saved.
        val story = stories.getOrNull(position) ?: return
        savePosition(story.number, ReadMode.TEXT)
        // Reaching the last story ends the issue; with 10 stories, position 9 shows the thank-you
        // page.
        if (position == stories.size - 1) showThankYouPage()
    }

    /** Where the user reads is kept with the stored issue, so that the reader reopens there. */
    private fun savePosition(item: Int, mode: ReadMode) {
        val database = component.engineDatabaseRepository()
        // An issue missing from the database is skipped. lastItemRead holds a story number in TEXT
        // mode or a page number in PDF mode, the same pair onCreate takes as EXTRA_ITEM and
        // EXTRA_MODE.
        database.getIssue(issueId)?.let { it.lastItemRead = item; it.lastReaderMode = mode; database.updateIssue(it) }
    }

    /** The thank-you page ends the issue when the app asks for one; its button does the app's action. */
    private fun showThankYouPage() {
        if (!preferences.hasThankYouPage()) return
        val thankYou = findViewById<View>(R.id.reader_thank_you)
        val button = findViewById<Button>(R.id.reader_thank_you_button)
        thankYou.visibility = View.VISIBLE
        // A tap anywhere on the overlay hides it.
        thankYou.setOnClickListener { it.visibility = View.GONE }
        // A button text resource of 0 means the button is hidden and keeps its old text.
        button.visibility = if (preferences.thankYouForReadingButtonTextRes != 0) View.VISIBLE else View.GONE
        if (preferences.thankYouForReadingButtonTextRes != 0) button.setText(preferences.thankYouForReadingButtonTextRes)
        preferences.thankYouForReadingActionMessage?.let { findViewById<TextView>(R.id.reader_thank_you_message).setText(it) }
        button.setOnClickListener {
            preferences.thankYouForReadingButtonAction(CalnovoProPreferences.IssueViewIdentifier(issue.publicationId, issueId))
        }
    }

    override fun onViewModeClicked() {
        // From pdf, on page 12 with stories starting on pages 3 and 10, the story starting on page
        // 10 opens. From text, the current story's start page opens, or the last pdf page when no
        // story is at that position.
        if (pdfMode) showStory(storyOn(page)) else openPdf(stories.getOrNull(storyPager.currentItem)?.page ?: page)
    }

    override fun onSwitchToTextModeClicked() = onViewModeClicked()

    /**
     * Bookmarks the current page, or removes its bookmark; in landscape, where two pages show, the
     * user picks the page.
     */
    override fun onBookmarkClicked() {
        // Landscape pairs an even page with the next one, and page 1 stands alone. Page 7 and page
        // 6 both give 6 and 7. Pages past pageCount are dropped, so with 10 pages, page 10 stands
        // alone.
        val spread = if (UIUtilsSDK.isLandscape(this) && page > 1)
            (page - page % 2).let { listOf(it, it + 1) }.filter { it <= issue.pageCount } else listOf(page)
        // A single page is toggled at once, without the dialog.
        if (spread.size == 1) return toggleBookmark(page)
        // This issue's bookmarked pages decide which dialog items start as bookmarked.
        val bookmarked = component.bookmarkInteractor().getAllPdfBookmarks().filter { it.issueId == issueId }.map { it.page }
        BookmarkPdfPageDialogFragment.newInstance(spread.map { n ->
            PdfToBookmarkViewItem(n, n in bookmarked, File(issue.basePath, "thumb_$n.jpg"), pages.find { it.number == n }?.thumbnailUrl.orEmpty())
        }).apply {
            setThemePalette(R.color.zsdk_reader_toolbar_text_sepia, R.color.zsdk_reader_background_light)
            setOnClickPdfToBookmarkItemListener(this@ReaderActivity)
        }.show(supportFragmentManager, BookmarkPdfPageDialogFragment.TAG)
    }

    override fun onPdfBookmarkFromDialogClicked(page: Int) = toggleBookmark(page)

    private fun toggleBookmark(page: Int) {
        // The component is read once here and captured by the task.
        val component = component
        launchTask({
            val bookmarks = component.bookmarkInteractor()
            // An existing bookmark of the page is marked deleted rather than removed; otherwise a
            // new one is filled from the user, the issue and the page.
            val bookmark = bookmarks.getAllPdfBookmarks().find { it.issueId == issueId && it.page == page }
                ?.apply { isDeleted = true }
                ?: PdfBookmark().also {
                    it.userId = component.userRepository().getUserId()
                    it.publicationId = issue.publicationId
                    it.issueId = issueId
                    it.page = page
                    it.publishDate = issue.publishDate
                }
            bookmarks.createOrUpdatePdfBookmarks(listOf(bookmark))
            // The negation of isDeleted is the task's result and goes to the pdf view's
            // setBookmarkStatus.
            !bookmark.isDeleted
        }, doOnSuccess = pdfReaderView::setBookmarkStatus, coroutineDispatchers = component.readerCoroutinesDispatchers())
    }

    override fun onTableOfContentClicked() {
        val toc = findViewById<TocLayout>(R.id.reader_toc)
        // Tapping a contents entry switches to text mode at that story.
        toc.onStoryClickListener = ::showStory
        toc.load(this, issueId)
        toc.visibility = View.VISIBLE
    }

    override fun onPagesOverviewClicked() = pdfReaderView.showBottomNavigation()

    /** A step through the text sizes, smaller (-1) or larger (1); the shown stories and the next ones take it. */
    override fun onFontSizeClicked(step: Int) {
        val sizes = ReaderFontSize.values()
        // The index is clamped to 0..size-1, so a step of 1 at the largest size keeps the largest
        // size.
        StoryViewPresenter.fontSize = sizes[(StoryViewPresenter.fontSize.ordinal + step).coerceIn(0, sizes.size - 1)]
        EventBus.getDefault().post(ChangeFontEvent(StoryViewPresenter.fontSize))
    }

    /** The next theme, after the last the first again. */
    override fun onThemeClicked() {
        val old = StoryViewPresenter.theme
        // Ordinal plus one, modulo the count: the last theme wraps to the first. The old theme
        // travels in the event too.
        StoryViewPresenter.theme = ReaderTheme.values()[(old.ordinal + 1) % ReaderTheme.values().size]
        textBar.setCurrentTheme(StoryViewPresenter.theme)
        EventBus.getDefault().post(ChangeThemeModeEvent(StoryViewPresenter.theme, old))
    }

    /**
     * A page shown: it is stored as the place to reopen; its stories are offered ("articles on this
     * page", and once the offer of text mode) when the settings let the article pop-up show.
     */
    override fun onPageChanged(index: Int) {
        page = index
        savePosition(index, ReadMode.PDF)
        // The bookmark icon follows the new page, from the stored bookmarks of this issue.
        pdfReaderView.setBookmarkStatus(component.bookmarkInteractor().getAllPdfBookmarks().any { it.issueId == issueId && it.page == index })
        val onPage = stories.filter { it.page == index }
        if (onPage.isNotEmpty() && textAllowed() && preferences.showArticlePopup) {
            findViewById<StoriesAvailableOnPageView>(R.id.reader_stories_on_page).apply { visibility = View.VISIBLE }
                .show(onPage.map { StoriesAvailableOnPageViewItem(it.title, it.number, null, it.thumbnailUrl) })
            if (!textModeOffered) SwitchToTextModeDialogFragment.newInstance().apply {
                // Set as the dialog is built, so later pages with stories skip the dialog.
                textModeOffered = true
                setSwitchToTextModeActionsListener(this@ReaderActivity)
            }.show(supportFragmentManager, SwitchToTextModeDialogFragment.TAG)
        }
        // Reaching the issue's last page shows the thank-you page, when one is configured.
        if (index == issue.pageCount) showThankYouPage()
    }

    override fun onClickStoryItem(storyId: Int, v: View) = showStory(storyId)

    override fun onClickOtherStories(stories: List<StoriesAvailableOnPageViewItem>?, v: View) = onTableOfContentClicked()

    override fun onBeginPageChange() {}
    override fun onBlankDocCreated() {}
    override fun onHyperLinkClicked(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    override fun onMailToLinkClicked(email: String) = startActivity(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null)))

    /** A tap on a page shows or hides its bar, as a tap on a story does. */
    override fun onPageClicked() = if (findViewById<View>(R.id.bottom_bar).isShown) pdfReaderView.hideBottomNavigation(false)
        else pdfReaderView.showBottomNavigation()
    override fun onScale(scale: Float, originalScale: Float, ratio: Double) {}
    override fun onScaleEnd() {}
    override fun onSwipeUp() {}

    /** A tap on a story shows or hides its bar; scrolling hides it. */
    override fun onActionUp() = if (textBar.isShown) hideBars() else showBars()

    override fun onReaderScrolled() = hideBars()

    override fun showBars() {
        // A featured article keeps the text bar hidden.
        if (featured == null) textBar.visibility = View.VISIBLE
    }

    override fun hideBars() {
        textBar.visibility = View.GONE
    }

    /** The conversion box of a featured article leads to the app's screen of its issue. */
    override fun clickOnNavigateToIssueProfile() {
        // The app's listener, if set, gets the featured article's publication and issue. The
        // reader closes either way.
        featured?.let { preferences.conversionBoxActionListener?.onConversionBoxClicked(it.publicationId, it.issueId) }
        finish()
    }

    /** The pages arrive while the issue downloads. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgress(event: DownloadProgressEvent) {
        // Events for other issues, or those arriving before the pdf view is set up, are ignored.
        if (event.issueId != issueId || !pdfOpened) return
        // The percentage is truncated to an Int.
        pdfReaderView.setDownloadProgress(event.issuePercent.toInt())
        pdfReaderView.downloaderResponseEvent(0)
    }

    companion object {
        const val EXTRA_ISSUE_ID = "calnovo_sdk_issue_id"
        const val EXTRA_ITEM = "calnovo_sdk_item"
        const val EXTRA_MODE = "calnovo_sdk_mode"
        const val EXTRA_TITLE = "calnovo_sdk_title"
        const val EXTRA_HTML = "calnovo_sdk_html"
        const val EXTRA_FEATURED_ARTICLE = "EXTRA_FEATURED_ARTICLE_BUNDLE_KEY"
    }
}
