/*
 * Backs the issue store with the database for rows and the file system for each issue's directory,
 * and keeps the two in step. Saving records the directory path on the issue, and every delete
 * removes both the rows and the directory. The two delete entry points differ only in the
 * withFiles flag passed to the database.
 */
package com.calnovo.sdk.domain.interactor

import com.calnovo.sdk.domain.SdkContentProvider
import com.calnovo.sdk.domain.model.IssueFile
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.repository.DatabaseRepository
import com.calnovo.sdk.domain.repository.FileSystemRepository

class SdkContentProviderImpl(
    private val databaseRepository: DatabaseRepository,
    private val fileSystemRepository: FileSystemRepository
) : SdkContentProvider {

    override fun getIssuesInformation() = databaseRepository.getIssues()

    override fun getIssueInformation(issueId: Int) = databaseRepository.getIssue(issueId)

    override fun saveIssue(issue: IssueInformation, files: List<IssueFile>) {
        // basePath is set on the caller's object before saving, so the issue the caller holds
        // carries it too.
        issue.basePath = fileSystemRepository.issueDirectory(issue.publicationId, issue.issueId).path
        databaseRepository.saveIssue(issue, files)
    }

    /**
     * Loads every pending row only to test whether the list is empty.
     */
    override fun hasPendingFiles() = databaseRepository.getPendingFiles().isNotEmpty()

    override fun removeAllData() {
        // Rows are cleared first, then all issue directories.
        databaseRepository.clearAll()
        fileSystemRepository.deleteAll()
    }

    /** Also drops the files still queued for download. */
    override fun deleteIssueAndMetadata(publicationId: Int, issueId: Int, deleteBookmarks: Boolean) =
        delete(publicationId, issueId, deleteBookmarks, true)

    override fun deleteIssue(publicationId: Int, issueId: Int, deleteBookmarks: Boolean) =
        delete(publicationId, issueId, deleteBookmarks, false)

    private fun delete(publicationId: Int, issueId: Int, deleteBookmarks: Boolean, withFiles: Boolean) {
        // withFiles decides whether the issue's file rows are removed too, while the directory
        // below is removed in both cases.
        databaseRepository.deleteIssue(issueId, withFiles)
        // Bookmarks are kept unless deletion is asked for, so they can outlive the issue and its
        // files.
        if (deleteBookmarks) databaseRepository.deleteBookmarks(issueId)
        fileSystemRepository.deleteDirectory(fileSystemRepository.issueDirectory(publicationId, issueId))
    }
}
