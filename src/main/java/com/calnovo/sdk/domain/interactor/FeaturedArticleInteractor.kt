/*
 * getFeaturedArticle makes two remote calls in order, first the article and then the issue
 * details, both keyed by the user's cydenex id. It then writes the article's HTML into the issue's
 * directory and returns the combined information with the file's path.
 */
package com.calnovo.sdk.domain.interactor

import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation
import com.calnovo.sdk.domain.repository.FeaturedArticleRepository
import com.calnovo.sdk.domain.repository.FileSystemRepository
import com.calnovo.sdk.domain.repository.IssueRepository
import com.calnovo.sdk.domain.repository.UserRepository
import java.io.File

interface FeaturedArticleInteractor {
    suspend fun getFeaturedArticle(issueId: Int, articleId: Int): FeaturedArticleInformation
}

/**
 * Fetches a free article and its issue's details and stores the article's HTML for the reader.
 */
class FeaturedArticleInteractorImpl(
    private val userRepository: UserRepository,
    private val issueRepository: IssueRepository,
    private val featuredArticleRepository: FeaturedArticleRepository,
    private val fileSystemRepository: FileSystemRepository
) : FeaturedArticleInteractor {

    override suspend fun getFeaturedArticle(issueId: Int, articleId: Int): FeaturedArticleInformation {
        val cydenexId = userRepository.getCydenexId()
        val story = featuredArticleRepository.getFeaturedArticle(cydenexId, issueId, articleId)
        val issue = issueRepository.getIssueDetail(cydenexId, issueId)
        // The file is named after the story id, for example featured_42.html, so fetching the same
        // article again overwrites the earlier file.
        val file = File(fileSystemRepository.issueDirectory(issue.publicationId, issueId), "featured_${story.id}.html")
        // The issue directory may not exist yet when the issue was never downloaded.
        file.parentFile?.mkdirs()
        file.writeText(story.html)
        return FeaturedArticleInformation(
            issue.publicationId, issueId, story.id, story.title, issue.publicationName, issue.name, issue.coverImage, file.path
        )
    }
}
