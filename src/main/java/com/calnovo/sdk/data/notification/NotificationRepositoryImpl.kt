/*
 * Posts one download notification per issue, using the issue id as the notification id. Progress,
 * completion and error notices therefore replace each other, and cancel(issueId) removes whichever
 * is showing. The low-importance channel is created when the repository is built. Tap intents are
 * read from the engine's properties at each post, so a host change applies to the next
 * notification. Progress notices are ongoing; completed and generic error notices cancel on tap;
 * the two paused notices do neither.
 */
package com.calnovo.sdk.data.notification

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.calnovo.sdk.CalnovoErrorType
import com.calnovo.sdk.CalnovoException
import com.calnovo.sdk.R
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.repository.NotificationRepository
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton

class NotificationRepositoryImpl(private val application: Application) : NotificationRepository {

    private val manager = NotificationManagerCompat.from(application).apply {
        createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(application.getString(R.string.zsdk_download_channel)).build()
        )
    }

    /**
     * Looked up through the singleton on every use rather than held in a field.
     */
    private val engine get() = ApplicationComponentSingleton.getApplicationComponent().engine()

    override fun showProgress(issue: IssueInformation, percent: Float) =
        show(issue, R.string.zsdk_download_progress, engine.downloadProgressPendingIntent) {
            // The float percent is truncated against a maximum of 100, so 42.9 shows as 42.
            setProgress(100, percent.toInt(), false).setOngoing(true)
        }

    override fun showCompleted(issue: IssueInformation) =
        show(issue, R.string.zsdk_download_completed, engine.downloadCompletedPendingIntent) { setAutoCancel(true) }

    /**
     * A network error and a mobile-data refusal show as paused; any other exception shows as an
     * error.
     */
    override fun showError(issue: IssueInformation, exception: CalnovoException) = when (exception) {
        is CalnovoErrorType.NetworkError ->
            show(issue, R.string.zsdk_download_paused_no_internet, engine.downloadPausedNoInternetPendingIntent) {}
        is CalnovoErrorType.MobileDataDownloadNotAllowed ->
            show(issue, R.string.zsdk_download_paused_mobile_data, engine.downloadPausedMobileDataPendingIntent) {}
        else -> show(issue, R.string.zsdk_download_error, engine.downloadErrorPendingIntent) { setAutoCancel(true) }
    }

    override fun cancel(issueId: Int) = manager.cancel(issueId)

    private fun show(issue: IssueInformation, text: Int, intent: Intent, build: NotificationCompat.Builder.() -> Unit) {
        // Using the issue id as the request code gives each issue its own PendingIntent, and
        // FLAG_UPDATE_CURRENT puts the latest intent's extras into it.
        val tap = PendingIntent.getActivity(
            application, issue.issueId, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        manager.notify(
            issue.issueId,
            NotificationCompat.Builder(application, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("${issue.publicationName} ${issue.issueName}")
                .setContentText(application.getString(text))
                .setContentIntent(tap)
                .apply(build)
                .build()
        )
    }

    private companion object {
        const val CHANNEL = "calnovo_downloads"
    }
}
