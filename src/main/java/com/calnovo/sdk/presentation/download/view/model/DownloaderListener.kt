/*
 * Callbacks keyed by issue id alone for a download's start, progress, completion, stop and
 * failure.
 */
package com.calnovo.sdk.presentation.download.view.model

interface DownloaderListener {
    fun onDownloadStarted(issueId: Int)
    fun onDownloadProgress(issueId: Int, percent: Float)
    fun onDownloadCompleted(issueId: Int)
    fun onDownloadStopped(issueId: Int)
    fun onDownloadError(issueId: Int, exception: Exception)
}
