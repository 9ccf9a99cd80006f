/*
 * Registers itself with the default EventBus while at least one listener is registered, and passes
 * each download event to every listener. The listener list and the bus registration are shared
 * state: the first register subscribes, and the unregister that empties the list unsubscribes.
 */
package com.calnovo.sdk.domain.interactor

import com.calnovo.sdk.presentation.download.event.DownloadErrorEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueCompletedEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueStartedEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueStoppedEvent
import com.calnovo.sdk.presentation.download.event.DownloadProgressEvent
import com.calnovo.sdk.presentation.download.view.model.DownloaderListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.CopyOnWriteArrayList

interface DownloaderListenerInteractor {
    fun register(listener: DownloaderListener)
    fun unregister(listener: DownloaderListener)
}

/**
 * Passes the downloader's events on to the registered listeners, on the main thread.
 */
class DownloaderListenerInteractorImpl : DownloaderListenerInteractor {

    /**
     * Copy-on-write lets events delivered on the main thread iterate while another thread
     * registers or unregisters, without a ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<DownloaderListener>()

    override fun register(listener: DownloaderListener) {
        listeners.add(listener)
        // The isRegistered check keeps a second listener from registering this object twice, which
        // EventBus refuses with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun unregister(listener: DownloaderListener) {
        listeners.remove(listener)
        // Runs only when the list is empty after removal, so a single remaining listener keeps
        // events flowing.
        if (listeners.isEmpty()) EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivers on the Android main thread whatever thread posted the event, so listeners may
     * touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStarted(event: DownloadIssueStartedEvent) = listeners.forEach { it.onDownloadStarted(event.issueId) }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgress(event: DownloadProgressEvent) = listeners.forEach { it.onDownloadProgress(event.issueId, event.issuePercent) }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCompleted(event: DownloadIssueCompletedEvent) = listeners.forEach { it.onDownloadCompleted(event.issueId) }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStopped(event: DownloadIssueStoppedEvent) = listeners.forEach { it.onDownloadStopped(event.issueId) }

    /**
     * The exception is passed on as received, which for DownloaderInteractor's events is the error
     * after its wrapping.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onError(event: DownloadErrorEvent) = listeners.forEach { it.onDownloadError(event.issueId, event.exception) }
}
