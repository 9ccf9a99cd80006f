/*
 * Fetches a story's details for an issue, retrying the call through retryIO and checking the
 * response with validate. It builds the TOC information from the story's fields but keeps the
 * caller's issueId rather than the story's own.
 */
package com.calnovo.sdk.data.webservice.repository

import com.calnovo.sdk.common.retryIO
import com.calnovo.sdk.data.webservice.CalnovoApi
import com.calnovo.sdk.data.webservice.validate
import com.calnovo.sdk.domain.model.external.IssueTocInformation
import com.calnovo.sdk.domain.repository.PreviewArticleRepository

class PreviewArticleRepositoryImpl(private val calnovoApi: CalnovoApi) : PreviewArticleRepository {

    override suspend fun getPreviewArticle(issueId: Int, storyId: Int): IssueTocInformation {
        val story = retryIO { calnovoApi.requestPreviewArticle(issueId, storyId).validate() }
        return IssueTocInformation(story.publicationId, issueId, story.id, story.title, story.html)
    }
}
