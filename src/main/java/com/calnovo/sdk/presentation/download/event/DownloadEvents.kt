/*
 * Each event names its publication and issue. Progress adds a Float percent, and an error adds its
 * CalnovoException.
 */
package com.calnovo.sdk.presentation.download.event

import com.calnovo.sdk.CalnovoException

// Posted on the EventBus by the background downloader.

class DownloadIssueStartedEvent(val publicationId: Int, val issueId: Int)

class DownloadProgressEvent(val publicationId: Int, val issueId: Int, val issuePercent: Float)

class DownloadIssueStoppedEvent(val publicationId: Int, val issueId: Int)

class DownloadIssueCompletedEvent(val publicationId: Int, val issueId: Int)

class DownloadErrorEvent(val publicationId: Int, val issueId: Int, val exception: CalnovoException)
