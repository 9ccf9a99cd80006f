package com.calnovo.sdk

import android.content.Intent
import com.calnovo.sdk.domain.download.DownloadServiceInteractor
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import com.calnovo.sdk.presentation.download.view.model.DownloaderListener

class EngineManager(private val downloadServiceInteractor: DownloadServiceInteractor) : CalnovoProEngine {

    override var downloadErrorPendingIntent = Intent()
    override var downloadPausedNoInternetPendingIntent = Intent()
    override var downloadPausedMobileDataPendingIntent = Intent()
    override var downloadProgressPendingIntent = Intent()
    override var downloadCompletedPendingIntent = Intent()

    override fun startDownloader(onError: ((CalnovoException) -> Unit)?) {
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
