/*
 * Fetches one featured story's details by cydenex, issue and story IDs through CalnovoApi. It adds
 * the channel fixed at construction, and returns the DTO after validate() inside retryIO.
 */
package com.calnovo.sdk.data.webservice.repository

import com.calnovo.sdk.common.retryIO
import com.calnovo.sdk.data.webservice.CalnovoApi
import com.calnovo.sdk.data.webservice.model.StoryDetailsDto
import com.calnovo.sdk.data.webservice.validate
import com.calnovo.sdk.domain.repository.FeaturedArticleRepository

internal class FeaturedArticleRepositoryImpl(
    private val calnovoApi: CalnovoApi,
    val channel: String
) : FeaturedArticleRepository {
    override suspend fun getFeaturedArticle(
        cydenexId: Int,
        issueId: Int,
        storyId: Int
    ): StoryDetailsDto {
        return retryIO {
            calnovoApi.requestFeaturedArticle(cydenexId, issueId, storyId,
                channel,
                true).validate()
        }
    }
}
