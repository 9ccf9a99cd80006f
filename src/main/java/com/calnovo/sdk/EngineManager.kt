/*
 * Implements CalnovoProEngine. Starting and stopping are delegated to the download service
 * interactor, and listener registration to the downloader listener interactor of the published SDK
 * component. Each notification property starts as the app's launch intent and the host app may
 * replace it. The initializers and the registration calls read ApplicationComponentSingleton, so a
 * component must already be set there before an EngineManager is built or used.
 */
package com.calnovo.sdk

import android.content.Intent
import com.calnovo.sdk.domain.download.DownloadServiceInteractor
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import com.calnovo.sdk.presentation.download.view.model.DownloaderListener

class EngineManager(private val downloadServiceInteractor: DownloadServiceInteractor) : CalnovoProEngine {

    // a download notification opens the app unless the app sets another intent for it
    override var downloadErrorPendingIntent = launchIntent()
    /**
     * Each property calls launchIntent separately, so each holds its own Intent object and
     * changing one leaves the others as they were.
     */
    override var downloadPausedNoInternetPendingIntent = launchIntent()
    override var downloadPausedMobileDataPendingIntent = launchIntent()
    override var downloadProgressPendingIntent = launchIntent()
    override var downloadCompletedPendingIntent = launchIntent()

    private fun launchIntent(): Intent = with(ApplicationComponentSingleton.getApplicationComponent().application()) {
        // Falls back to an empty Intent when the package has no launch activity.
        packageManager.getLaunchIntentForPackage(packageName) ?: Intent()
    }

    override fun startDownloader(onError: ((CalnovoException) -> Unit)?) {
        // Only a CalnovoException is caught and handed to onError; without onError it is
        // swallowed, and any other exception reaches the caller.
        try {
            downloadServiceInteractor.startDownloader()
        } catch (e: CalnovoException) {
            onError?.invoke(e)
        }
    }

    override fun stopDownloader() = downloadServiceInteractor.stopDownloader()

    override fun registerDownloaderStatus(listener: DownloaderListener) =
        ApplicationComponentSingleton.getApplicationComponent().downloaderListenerInteractor().register(listener)

    override fun unregisterDownloaderStatus(listener: DownloaderListener) =
        ApplicationComponentSingleton.getApplicationComponent().downloaderListenerInteractor().unregister(listener)
}
