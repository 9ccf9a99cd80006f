/*
 * Declares ways to open content by issue: an article preview, a full article, or the reader at its
 * start, at a page number or at a story.
 */
package com.calnovo.sdk

import com.calnovo.sdk.presentation.common.util.CalnovoTask

/**
 * Each open call returns a CalnovoTask, with optional callbacks and failures delivered to onError.
 */
interface CalnovoProReader {
    fun openArticlePreview(
        issueId: Int, articleId: Int,
        onSuccess: (() -> Unit)? = null,
        onError: ((CalnovoException) -> Unit)? = null
    ): CalnovoTask
    /**
     * Takes the same arguments as openArticlePreview, and only the method chosen differs.
     */
    fun openArticle(
        issueId: Int,
        articleId: Int,
        onSuccess: (() -> Unit)? = null,
        onError: ((CalnovoException) -> Unit)? = null
    ): CalnovoTask
    fun openReader(
        issueId: Int,
        onSuccess: (() -> Unit)? = null,
        onError: ((CalnovoException) -> Unit)? = null
    ): CalnovoTask
    /**
     * pageNumber and storyId set where the reader opens inside the given issue, while openReader
     * takes the issue alone.
     */
    fun openReaderByPage(
        issueId: Int,
        pageNumber: Int,
        onSuccess: (() -> Unit)? = null,
        onError: ((CalnovoException) -> Unit)? = null
    ): CalnovoTask
    fun openReaderByStory(
        issueId: Int,
        storyId: Int,
        onSuccess: (() -> Unit)? = null,
        onError: ((CalnovoException) -> Unit)? = null
    ): CalnovoTask
}
