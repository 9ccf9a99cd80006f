/*
 * Keys for the intent extras and saved-state bundle used by WebViewActivity, plus the load status
 * values ActivityWebViewClient moves between BEGIN, LOADING, LOADED and ERROR.
 */
package com.calnovo.baseapplication.common.presentation.common.view.activity

object WebViewConstants {
    const val EXTRA_URL = "EXTRA_URL"
    const val EXTRA_TITLE = "EXTRA_TITLE"
    const val EXTRA_STATUS = "EXTRA_STATUS"
    const val EXTRA_SCREEN_TRACK_NAME = "EXTRA_SCREEN_TRACK_NAME"
    val TAG = WebViewActivity::class.java.simpleName
    internal const val MAILTO = "mailto:"

    internal const val STATUS_BEGIN = 0
    internal const val STATUS_LOADING = 1
    internal const val STATUS_LOADED = 2
    internal const val STATUS_ERROR = 3
}
