/*
 * Exposes reader and download settings as properties, plus the thank-you page, its button
 * configuration and optional listeners for sharing, conversion boxes and paywall buttons.
 */
package com.calnovo.sdk

import com.calnovo.sdk.presentation.reader.view.custom.ReadMode

interface CalnovoProPreferences {
    var defaultReaderMode: ReadMode
    var isBookmarkEnabled: Boolean
    var isPdfModeEnabled: Boolean
    var isTextModeEnabled: Boolean
    var cydenexId: Int
    var showArticlePopup: Boolean
    var showThumbnailsBar: Boolean
    var downloadUsingMobileData: Boolean
    val isDownloadAllowed: Boolean
    fun hasThankYouPage(): Boolean
    fun showThankYouPage(showThankYouPage: Boolean)
    /**
     * Pairs with the three thankYouForReading properties below, which expose the text resource,
     * message and action; the action and message may be left null.
     */
    fun setThankYouForReadingButtonAction(buttonTextRes: Int, action: ((IssueViewIdentifier) -> Unit)? = null, message:Int? = null)
    val thankYouForReadingButtonTextRes: Int
    val thankYouForReadingActionMessage: Int?
    val thankYouForReadingButtonAction: (IssueViewIdentifier) -> Unit
    val shareActionListener: CalnovoConfiguration.ShareArticleListener?
    val conversionBoxActionListener: CalnovoConfiguration.ConversionBoxListener?
    val paywallConversionButtonListener: CalnovoConfiguration.PaywallConversionButtonListener?
    data class IssueViewIdentifier (val publicationId: Int, val issueId: Int)
}
