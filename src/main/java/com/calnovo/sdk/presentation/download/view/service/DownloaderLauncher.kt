package com.calnovo.sdk.presentation.download.view.service

import android.content.Context
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import java.util.concurrent.Executors

interface DownloaderLauncher {
    fun launch()
    fun stop()
}

/**
 * Runs the downloader on a background thread of its own, one run at a time; a launch during a
 * run queues another run.
 */
class DownloaderLauncherImpl(private val context: Context) : DownloaderLauncher {

    private val executor = Executors.newSingleThreadExecutor()

    @Volatile
    private var stopped = false

    override fun launch() {
        stopped = false
        executor.execute {
            ApplicationComponentSingleton.getApplicationComponent().downloaderInteractor().downloadPendingFiles { stopped }
        }
    }

    override fun stop() {
        stopped = true
    }
}
