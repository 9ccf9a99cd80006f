/*
 * Declares content operations on issues and bookmarks: queries return lists, sizes or a nullable
 * issue record directly, while deleting, downloading and clearing data return a CalnovoTask and
 * report back through the optional callbacks.
 */
package com.calnovo.sdk

import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.model.external.PdfBookmark
import com.calnovo.sdk.domain.model.external.StoryBookmark
import com.calnovo.sdk.presentation.common.util.CalnovoTask

/**
 * Callback operations report failure through onError with a CalnovoException, and both callbacks may
 * be left null.
 */
interface CalnovoProContent {
    fun getIssuesInfo(): List<IssueInformation>
    fun getIssueSize(issueId: Int): Long
    fun getIssueInfo(issueId: Int): IssueInformation?
    fun deleteIssues(
        issueIds: List<Int>, includeBookmarks: Boolean = true,
        onSuccess: (() -> Unit)? = null, onError: ((CalnovoException) -> Unit)? = null
    ): CalnovoTask
    fun downloadIssue(
        issueId: Int,
        onSuccess: (() -> Unit)? = null, onError: ((CalnovoException) -> Unit)? = null
    ): CalnovoTask
    fun removeAllData(
        onSuccess: (() -> Unit)? = null,
        onError: ((CalnovoException) -> Unit)? = null
    ): CalnovoTask

    /**
     * These return plain lists directly, unlike the bookmark deletions below, which return a
     * CalnovoTask.
     */
    fun getAllPdfBookmarks(): List<PdfBookmark>
    fun getAllStoryBookmarks(): List<StoryBookmark>
    fun deletePdfBookmarks(
        bookmarks: List<PdfBookmark>,
        onSuccess: (() -> Unit)? = null,
        onError: ((CalnovoException) -> Unit)? = null
    ): CalnovoTask

    fun deleteStoryBookmarks(
        bookmarks: List<StoryBookmark>,
        onSuccess: (() -> Unit)? = null,
        onError: ((CalnovoException) -> Unit)? = null
    ): CalnovoTask

    /**
     * Needs both a publication id and an issue id, unlike the issue-only calls above.
     */
    fun hasBookmarks(publicationId: Int, issueId: Int): Boolean
}
