/*
 * Callbacks to show or hide a blocking progress indicator and to report an unexpected error.
 */
package com.calnovo.baseapplication.common.presentation.home.view.activity

interface BlockingProgressView {
    fun showBlockingProgress()
    fun hideBlockingProgress()
    fun showUnexpectedError()
}
