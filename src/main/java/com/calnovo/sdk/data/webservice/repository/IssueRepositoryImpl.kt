/*
 * Fetches issue data from CalnovoApi: issue details, a user's entitlement check, issue content
 * metadata and the issue's story list. Each response goes through validate() inside retryIO. The
 * applicationId and channel given at construction are added to the calls that use them, so callers
 * pass only IDs.
 */
package com.calnovo.sdk.data.webservice.repository

import com.calnovo.sdk.common.retryIO
import com.calnovo.sdk.data.webservice.CalnovoApi
import com.calnovo.sdk.data.webservice.model.EntitlementVerificationDto
import com.calnovo.sdk.data.webservice.model.IssueDetailsDto
import com.calnovo.sdk.data.webservice.model.IssueMetadataDto
import com.calnovo.sdk.data.webservice.model.StoryDto
import com.calnovo.sdk.data.webservice.validate
import com.calnovo.sdk.domain.repository.IssueRepository

internal class IssueRepositoryImpl(
    private val calnovoApi: CalnovoApi,
    private val applicationId: Int,
    private val channel: String
) : IssueRepository {

    override suspend fun getIssueDetail(cydenexId: Int, issueId: Int): IssueDetailsDto {
        return retryIO {
            calnovoApi.requestIssueDetail(cydenexId, issueId, channel).validate()
        }
    }

    /**
     * Unlike the other calls here, this one sends neither channel nor applicationId, only the
     * user, issue and project IDs.
     */
    override suspend fun verificationUser(
        userId: Long,
        issueId: Int,
        projectId: Int
    ): EntitlementVerificationDto {
        return retryIO {
            calnovoApi.userVerification(
                userId, issueId, projectId).validate()
        }
    }

    override suspend fun getIssueContent(
        cydenexId: Int,
        issueId: Int,
        userId: Long
    ): IssueMetadataDto {
        return retryIO {
            // The Long user ID is turned into a string here, whereas getIssueContentStories
            // receives it already as a String.
            calnovoApi.requestIssueContent(
                cydenexId,
                issueId,
                applicationId,
                userId.toString(),
                channel,
                true).validate()
        }
    }

    override suspend fun getIssueContentStories(
        cydenexId: Int,
        issueId: Int,
        userId: String
    ): List<StoryDto> {
        return retryIO {
            // This sends the same argument list as getIssueContent to the stories endpoint and
            // returns the stories as a list.
            calnovoApi.requestContentStories(cydenexId,
                issueId,
                applicationId,
                userId,
                channel,
                true).validate()
        }
    }
}
