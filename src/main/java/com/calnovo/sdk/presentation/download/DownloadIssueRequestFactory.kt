/*
 * Builds download requests, taking the story flag from the configuration rather than from the
 * caller.
 */
package com.calnovo.sdk.presentation.download

import com.calnovo.sdk.domain.repository.ConfigurationRepository

class DownloadIssueRequest(val cydenexId: Int, val issueId: Int, val userId: Long, val withStories: Boolean)

class DownloadIssueRequestFactory(private val configurationRepository: ConfigurationRepository) {

    /**
     * Read per call, so a changed setting affects only later requests.
     */
    fun create(cydenexId: Int, issueId: Int, userId: Long) =
        DownloadIssueRequest(cydenexId, issueId, userId, configurationRepository.includeStories)
}
