package com.calnovo.sdk.presentation.reader.view.activity

/** The activity that hosts the story reader's pages. */
interface HtmlReaderActivityInterface {
    fun onActionUp()
    fun onReaderScrolled()
    fun showBars()
    fun hideBars()
}

/** The activity that shows a featured article: the conversion box leads to the issue's profile. */
interface FeaturedArticleReaderInterface {
    fun clickOnNavigateToIssueProfile()
}
