/*
 * The bar inflates its layout into itself, then looks up its buttons and progress bars once. A
 * button's visibility depends both on the read mode and on the flags setElements gets. All clicks
 * go to the one BottomBarListeners set through setElementsListeners. The read mode is stored, so a
 * later setElements cannot show the pages overview in text mode. setReadingMode, by contrast,
 * shows the pages overview in PDF mode whatever flag came before. Both progress bars take values
 * that their own bounds limit.
 */
package com.calnovo.sdk.presentation.reader.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.calnovo.sdk.R

/**
 * The reader's bottom bar: switch to text, bookmark the page, table of contents, pages overview
 * (PDF) or text size and theme (text), with the download and reading progress.
 */
class ReaderBottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * onFontSizeClicked gets a step of -1 from the smaller button and 1 from the larger one; the
     * receiver turns that into a size.
     */
    interface BottomBarListeners {
        fun onViewModeClicked()
        fun onBookmarkClicked()
        fun onTableOfContentClicked()
        fun onPagesOverviewClicked()
        fun onFontSizeClicked(step: Int)
        fun onThemeClicked()
    }

    private val viewMode: ImageButton
    private val bookmark: ImageButton
    private val tableOfContent: ImageButton
    private val pagesOverview: ImageButton
    private val downloadProgress: ProgressBar
    private val readingProgress: ProgressBar
    /**
     * The order is fixed as smaller, larger, theme; setElementsListeners addresses them as indexes
     * 0, 1 and 2.
     */
    private val textControls: List<View>
    /**
     * Defaults to PDF, so before setReadingMode is called, setElements may show the pages
     * overview.
     */
    private var readMode = ReadMode.PDF

    init {
        orientation = VERTICAL
        // Attaching to this bar makes the inflated views its children, which the findViewById
        // calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.zsdk_reader_bottom_bar, this, true)
        viewMode = findViewById(R.id.bottom_bar_view_mode)
        bookmark = findViewById(R.id.bottom_bar_bookmark)
        tableOfContent = findViewById(R.id.bottom_bar_toc)
        pagesOverview = findViewById(R.id.bottom_bar_pages)
        downloadProgress = findViewById(R.id.bottom_bar_download_progress)
        readingProgress = findViewById(R.id.bottom_bar_reading_progress)
        textControls = listOf(R.id.bottom_bar_font_smaller, R.id.bottom_bar_font_larger, R.id.bottom_bar_theme).map { findViewById(it) }
    }

    fun setReadingMode(readMode: ReadMode) {
        this.readMode = readMode
        // This ignores any earlier setElements flag: switching back to PDF shows the overview even
        // if it was hidden by flag.
        pagesOverview.visibility = if (readMode == ReadMode.PDF) View.VISIBLE else View.GONE
        textControls.forEach { it.visibility = if (readMode == ReadMode.TEXT) View.VISIBLE else View.GONE }
    }

    fun setElements(viewMode: Boolean, bookmark: Boolean, tableOfContent: Boolean, pagesOverview: Boolean) {
        this.viewMode.visibility = if (viewMode) View.VISIBLE else View.GONE
        this.bookmark.visibility = if (bookmark) View.VISIBLE else View.GONE
        this.tableOfContent.visibility = if (tableOfContent) View.VISIBLE else View.GONE
        // Both conditions must hold: in text mode the overview stays hidden even when asked for.
        this.pagesOverview.visibility = if (pagesOverview && readMode == ReadMode.PDF) View.VISIBLE else View.GONE
    }

    fun setViewModeVisibility(visible: Boolean) {
        viewMode.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTableOfContentVisibility(visible: Boolean) {
        tableOfContent.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBookmarkStatus(isBookmarked: Boolean) {
        bookmark.isSelected = isBookmarked
    }

    /**
     * Each call replaces all seven click handlers with ones bound to the new listeners.
     */
    fun setElementsListeners(listeners: BottomBarListeners) {
        viewMode.setOnClickListener { listeners.onViewModeClicked() }
        bookmark.setOnClickListener { listeners.onBookmarkClicked() }
        tableOfContent.setOnClickListener { listeners.onTableOfContentClicked() }
        pagesOverview.setOnClickListener { listeners.onPagesOverviewClicked() }
        textControls[0].setOnClickListener { listeners.onFontSizeClicked(-1) }
        textControls[1].setOnClickListener { listeners.onFontSizeClicked(1) }
        textControls[2].setOnClickListener { listeners.onThemeClicked() }
    }

    fun setCurrentTheme(theme: ReaderTheme) {
        // Light and sepia themes get the light bar colour; grey and dark get the dark one.
        setBackgroundColor(ContextCompat.getColor(context, if (theme == ReaderTheme.LIGHT || theme == ReaderTheme.SEPIA) R.color.zsdk_reader_bar_light else R.color.zsdk_reader_bar_dark))
    }

    fun setDownloadProgress(percentage: Int) {
        downloadProgress.progress = percentage
    }

    fun setReadingProgress(percentage: Float) {
        // The fraction is dropped, so 42.9 shows as 42.
        readingProgress.progress = percentage.toInt()
    }

    fun showProgressBar() {
        downloadProgress.visibility = View.VISIBLE
    }

    /**
     * GONE frees the space the bar took, unlike INVISIBLE.
     */
    fun hideProgressBar() {
        downloadProgress.visibility = View.GONE
    }
}
