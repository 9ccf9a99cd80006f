/*
 * Passes the issue and article ids unchanged to PreviewArticleRepository, with articleId used as
 * the story id, and returns its result. Unlike the featured article path, no file is written.
 */
package com.calnovo.sdk.domain.interactor

import com.calnovo.sdk.domain.model.external.IssueTocInformation
import com.calnovo.sdk.domain.repository.FileSystemRepository
import com.calnovo.sdk.domain.repository.PreviewArticleRepository

interface PreviewArticleInteractor {
    suspend fun getIssueTocArticleInformation(issueId: Int, articleId: Int): IssueTocInformation
}

class PreviewArticleInteractorImpl(
    private val previewArticleRepository: PreviewArticleRepository,
    private val fileSystemRepository: FileSystemRepository
) : PreviewArticleInteractor {

    override suspend fun getIssueTocArticleInformation(issueId: Int, articleId: Int) =
        previewArticleRepository.getPreviewArticle(issueId, articleId)
}
