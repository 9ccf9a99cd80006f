/*
 * Controls the downloader: it starts and stops it, registers listeners for its status, and holds
 * the Intents for download error, pause, progress and completion events.
 */
package com.calnovo.sdk

import android.content.Intent

import com.calnovo.sdk.presentation.download.view.model.DownloaderListener

interface CalnovoProEngine {
    var downloadErrorPendingIntent: Intent
    var downloadPausedNoInternetPendingIntent: Intent
    var downloadPausedMobileDataPendingIntent: Intent
    var downloadProgressPendingIntent: Intent
    var downloadCompletedPendingIntent: Intent
    /**
     * CalnovoPro.initialize calls this with no handler, so start failures there go unreported.
     */
    fun startDownloader(
        onError: ((CalnovoException) -> Unit)? = null
    )
    fun stopDownloader()
    /**
     * Pair each registration with an unregister call on the same listener.
     */
    fun registerDownloaderStatus(listener: DownloaderListener)
    fun unregisterDownloaderStatus(listener: DownloaderListener)
}
