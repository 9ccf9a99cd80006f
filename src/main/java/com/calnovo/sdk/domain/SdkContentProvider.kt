/*
 * Declares the device store of issues. The download service saves issues into it and asks it for
 * pending files, and deletions also go through it; SdkContentProviderImpl backs it with the
 * database and the file system.
 */
package com.calnovo.sdk.domain

import com.calnovo.sdk.domain.model.IssueFile
import com.calnovo.sdk.domain.model.external.IssueInformation

/**
 * The issues stored on the device, with their files.
 */
interface SdkContentProvider {
    fun getIssuesInformation(): List<IssueInformation>
    fun getIssueInformation(issueId: Int): IssueInformation?
    fun saveIssue(issue: IssueInformation, files: List<IssueFile>)
    fun hasPendingFiles(): Boolean
    fun removeAllData()
    fun deleteIssueAndMetadata(publicationId: Int, issueId: Int, deleteBookmarks: Boolean)
    fun deleteIssue(publicationId: Int, issueId: Int, deleteBookmarks: Boolean)
}
