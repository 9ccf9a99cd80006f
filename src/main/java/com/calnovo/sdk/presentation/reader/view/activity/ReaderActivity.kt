package com.calnovo.sdk.presentation.reader.view.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.calnovo.sdk.R
import com.calnovo.sdk.domain.model.ThumbnailItem
import com.calnovo.sdk.common.launchTask
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.model.external.PdfBookmark
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import com.calnovo.sdk.presentation.download.event.DownloadProgressEvent
import com.calnovo.sdk.presentation.reader.view.custom.PdfReaderView
import com.calnovo.sdk.presentation.reader.view.custom.ReadMode
import com.calnovo.sdk.presentation.reader.view.custom.ReaderBottomBar
import com.calnovo.sdk.presentation.reader.view.custom.ReaderTheme
import com.calnovo.sdk.presentation.reader.view.custom.toc.TocLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * The reader: a stored issue at its last page (PdfReaderView) or story (text mode), a featured
 * article, or an article's preview.
 */
class ReaderActivity : Activity(), ReaderBottomBar.BottomBarListeners {

    private lateinit var pdfReaderView: PdfReaderView
    private lateinit var webView: WebView
    private lateinit var issue: IssueInformation
    private var issueId = 0
    private var pdfMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zsdk_activity_reader)
        pdfReaderView = findViewById(R.id.reader_pdf_view)
        webView = findViewById(R.id.reader_web_view)
        val featured = intent.getParcelableExtra<FeaturedArticleInformation>(EXTRA_FEATURED_ARTICLE)
        val html = intent.getStringExtra(EXTRA_HTML)
        val component = ApplicationComponentSingleton.getApplicationComponent()
        issueId = intent.getIntExtra(EXTRA_ISSUE_ID, 0)
        when {
            featured != null -> {
                title = featured.articleName
                webView.loadUrl(File(featured.storyPath).toURI().toString())
            }
            html != null -> {
                title = intent.getStringExtra(EXTRA_TITLE)
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            }
            else -> {
                issue = component.content().getIssueInfo(issueId) ?: return finish()
                val item = intent.getIntExtra(EXTRA_ITEM, 0)
                title = issue.issueName
                pdfMode = intent.getStringExtra(EXTRA_MODE) != ReadMode.TEXT.name
                if (!pdfMode) {
                    webView.loadUrl(File(issue.basePath, "story_$item.html").toURI().toString())
                } else {
                    pdfReaderView.visibility = View.VISIBLE
                    pdfReaderView.setFileSystemRepository(component.fileSystemRepository())
                    pdfReaderView.openIssue(issue, (1..issue.pageCount).map { ThumbnailItem(it, it.toString(), null, null) })
                    pdfReaderView.setCurrentTheme(ReaderTheme.LIGHT)
                    pdfReaderView.setCurrentPage(item.coerceAtLeast(1))
                    pdfReaderView.setBottomBarListeners(this)
                }
            }
        }
        if (!pdfMode) webView.visibility = View.VISIBLE
    }

    override fun onStart() {
        super.onStart()
        if (pdfMode) EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        if (pdfMode) pdfReaderView.resume()
    }

    override fun onPause() {
        if (pdfMode) pdfReaderView.pause()
        super.onPause()
    }

    override fun onStop() {
        if (pdfMode) EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        if (pdfMode) pdfReaderView.destroy()
        super.onDestroy()
    }

    /** The story that starts on the current page, or the last one before it. */
    override fun onViewModeClicked() {
        val page = pdfReaderView.currentPage
        ApplicationComponentSingleton.getApplicationComponent().engineDatabaseRepository().getFiles(issueId)
            .filter { !it.isPage && it.page <= page }.maxByOrNull { it.page }?.let { showStory(it.number) }
    }

    /** Bookmarks the current page, or removes its bookmark. */
    override fun onBookmarkClicked() {
        val component = ApplicationComponentSingleton.getApplicationComponent()
        val page = pdfReaderView.currentPage
        launchTask({
            val bookmarks = component.bookmarkInteractor()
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
            !bookmark.isDeleted
        }, doOnSuccess = pdfReaderView::setBookmarkStatus, coroutineDispatchers = component.readerCoroutinesDispatchers())
    }

    override fun onTableOfContentClicked() {
        val toc = findViewById<TocLayout>(R.id.reader_toc)
        toc.onStoryClickListener = ::showStory
        toc.load(this, issueId)
        toc.visibility = View.VISIBLE
    }

    override fun onPagesOverviewClicked() = pdfReaderView.showBottomNavigation()

    private fun showStory(storyId: Int) {
        findViewById<View>(R.id.reader_toc).visibility = View.GONE
        pdfReaderView.visibility = View.GONE
        webView.visibility = View.VISIBLE
        webView.loadUrl(File(issue.basePath, "story_$storyId.html").toURI().toString())
    }

    /** The pages arrive while the issue downloads. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgress(event: DownloadProgressEvent) {
        if (event.issueId != issueId) return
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
