/*
 * download stores the issue with its file rows, then tries to launch the downloader. The launch
 * happens only when the preference allows downloading and at least one file row is still pending.
 * checkDownloadAllowed runs before an issue is queued: it refuses with NetworkError when offline,
 * then with MobileDataDownloadNotAllowed on mobile data unless the caller allows it. Stopping goes
 * straight to the launcher with no check.
 */
package com.calnovo.sdk.domain.download

import com.calnovo.sdk.CalnovoErrorType
import com.calnovo.sdk.domain.SdkContentProvider
import com.calnovo.sdk.domain.model.IssueFile
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.repository.ConfigurationRepository
import com.calnovo.sdk.domain.repository.ConnectivityRepository
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import com.calnovo.sdk.presentation.download.view.service.DownloaderLauncher

/**
 * Queues issues for the background downloader and starts or stops it.
 */
interface DownloadServiceInteractor {
    fun startDownloader()
    fun stopDownloader()
    /** Throws MobileDataDownloadNotAllowed on mobile data unless allowMobileData. */
    fun checkDownloadAllowed(allowMobileData: Boolean)
    fun download(issue: IssueInformation, files: List<IssueFile>)
}

class DownloadServiceInteractorImpl(
    private val sdkContentProvider: SdkContentProvider,
    private val connectivityRepository: ConnectivityRepository,
    private val downloaderLauncher: DownloaderLauncher,
    private val configurationRepository: ConfigurationRepository
) : DownloadServiceInteractor {

    /** Launches the downloader only where the settings allow downloading (the mobile-data rule). */
    override fun startDownloader() {
        // The preference is read from the application component on every call, so a changed
        // setting takes effect at the next start. When nothing is pending, nothing is launched.
        if (ApplicationComponentSingleton.getApplicationComponent().preferences().isDownloadAllowed && sdkContentProvider.hasPendingFiles()) {
            downloaderLauncher.launch()
        }
    }

    override fun stopDownloader() = downloaderLauncher.stop()

    override fun checkDownloadAllowed(allowMobileData: Boolean) {
        // The connection is checked first, so being offline gives NetworkError even when mobile
        // data would also be refused.
        if (!connectivityRepository.isConnected) throw CalnovoErrorType.NetworkError("no connection")
        if (connectivityRepository.isMobileData && !allowMobileData) throw CalnovoErrorType.MobileDataDownloadNotAllowed()
    }

    override fun download(issue: IssueInformation, files: List<IssueFile>) {
        // Saving comes first so that hasPendingFiles in startDownloader sees the new rows. An
        // issue with an empty file list adds nothing pending and may leave the downloader
        // unlaunched.
        sdkContentProvider.saveIssue(issue, files)
        startDownloader()
    }
}
