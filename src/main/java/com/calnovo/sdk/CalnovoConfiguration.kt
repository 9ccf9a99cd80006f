package com.calnovo.sdk

/**
 * What the host app lets the reader do on its behalf: share an article, follow the conversion box
 * or a paywall's conversion button to the app's own screens.
 */
class CalnovoConfiguration @JvmOverloads constructor(
    val shareArticleListener: ShareArticleListener? = null,
    val conversionBoxListener: ConversionBoxListener? = null,
    val paywallConversionButtonListener: PaywallConversionButtonListener? = null
) {
    interface ShareArticleListener {
        fun onShareArticle(publicationId: Int, issueId: Int, storyId: Int)
    }

    interface ConversionBoxListener {
        fun onConversionBoxClicked(publicationId: Int, issueId: Int)
    }

    interface PaywallConversionButtonListener {
        fun onPaywallConversionButtonClicked(publicationId: Int, issueId: Int)
    }
}
