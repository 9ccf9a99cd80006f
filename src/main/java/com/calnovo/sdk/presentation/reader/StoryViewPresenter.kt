package com.calnovo.sdk.presentation.reader

import com.calnovo.sdk.presentation.reader.model.BaseStoryViewItem
import com.calnovo.sdk.presentation.reader.model.StoryFeaturedViewItem
import com.calnovo.sdk.presentation.reader.view.StoryViewContract
import com.calnovo.sdk.presentation.reader.view.custom.ReadMode
import com.calnovo.sdk.presentation.reader.view.custom.ReaderFontSize
import com.calnovo.sdk.presentation.reader.view.custom.ReaderTheme
import com.calnovo.sdk.presentation.reader.view.custom.ReaderWebView
import java.io.File

/**
 * Shows a story once its file is on the device (until then, the loading); a featured article ends
 * with the conversion box.
 */
class StoryViewPresenter(private val view: StoryViewContract.View) : ReaderWebView.ReaderWebViewListener {

    private var story: BaseStoryViewItem? = null

    fun setStoryViewItem(story: BaseStoryViewItem?) {
        this.story = story
    }

    fun loadStory() {
        val story = story ?: return view.showUnexpectedError()
        view.setViewsViewMode(theme.backgroundColor)
        view.showLoading()
        val file = File(story.storyPath)
        if (file.exists()) view.loadStory(file.toURI().toString(), theme, fontSize)
    }

    override fun onStoryLoaded() {
        view.hideLoading()
        (story as? StoryFeaturedViewItem)?.let {
            view.showConversionBox()
            view.trackConversionBoxOpened(it)
        }
    }

    override fun onHyperlinkClicked(url: String) {
        story?.let { view.trackClickReaderHyperlink(it, view.getCurrentStoryIndex(), url, ReadMode.TEXT, false) }
    }

    override fun onScrolled() = view.onScrollHtmlBody()

    override fun onClicked() = view.onWebViewClicked()

    companion object {
        /** The theme and text size the user chose last in the reader's text bar; every story loads with them. */
        var theme = ReaderTheme.LIGHT
        var fontSize = ReaderFontSize.MEDIUM
    }
}
