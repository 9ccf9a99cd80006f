/*
 * Declares what the story reader's screen offers its presenter. It covers the loading state,
 * loading a story by URL with a theme and text size, applying changed settings, the featured
 * article's conversion box, and tracking calls for hyperlinks and that box.
 */
package com.calnovo.sdk.presentation.reader.view

import com.calnovo.sdk.presentation.reader.model.BaseStoryViewItem
import com.calnovo.sdk.presentation.reader.model.StoryFeaturedViewItem
import com.calnovo.sdk.presentation.reader.view.custom.ReadMode
import com.calnovo.sdk.presentation.reader.view.custom.ReaderFontSize
import com.calnovo.sdk.presentation.reader.view.custom.ReaderTheme

interface StoryViewContract {

    interface View {
        fun getReaderDeviceType(): String
        fun getReaderOrientation(): String
        fun isTablet(): Boolean
        /**
         * StoryViewPresenter passes the current theme's backgroundColor here, an Int, not a
         * ReaderTheme.
         */
        fun setViewsViewMode(viewMode: Int)
        fun showLoading()
        fun hideLoading()
        /**
         * url is the file URI of the story's HTML. StoryViewPresenter calls this only when that
         * file exists; otherwise the loading stays shown.
         */
        fun loadStory(url: String, viewMode: ReaderTheme, fontSize: ReaderFontSize)
        /**
         * StoryViewPresenter passes ReadMode.TEXT, false for adPage, and the index from
         * getCurrentStoryIndex.
         */
        fun trackClickReaderHyperlink(story: BaseStoryViewItem, position: Int, url: String, readingMode: ReadMode, adPage: Boolean?)
        fun getCurrentStoryIndex(): Int
        fun changeFontSize(newFontSize: ReaderFontSize)
        fun changeViewMode(newViewMode: ReaderTheme, oldViewMode: ReaderTheme)
        fun onScrollHtmlBody()
        fun getScreenOrientation(): Int
        fun showUnexpectedError()
        fun showConversionBox()
        fun trackConversionBoxClose(story: StoryFeaturedViewItem)
        fun trackConversionBoxOpened(story: StoryFeaturedViewItem)
        fun trackConversionBoxIssueProfile(story: StoryFeaturedViewItem)
        fun onWebViewClicked()
    }
}
