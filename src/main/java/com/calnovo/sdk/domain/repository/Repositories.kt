package com.calnovo.sdk.domain.repository

import com.calnovo.sdk.CalnovoException
import com.calnovo.sdk.data.webservice.model.BookmarkDto
import com.calnovo.sdk.data.webservice.model.EntitlementVerificationDto
import com.calnovo.sdk.data.webservice.model.IssueDetailsDto
import com.calnovo.sdk.data.webservice.model.IssueMetadataDto
import com.calnovo.sdk.data.webservice.model.StoryDetailsDto
import com.calnovo.sdk.data.webservice.model.StoryDto
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.model.external.IssueTocInformation
import com.calnovo.sdk.domain.model.external.PdfBookmark
import com.calnovo.sdk.domain.model.external.StoryBookmark
import com.calnovo.sdk.domain.model.IssueFile
import java.io.File
import java.util.Date

/**
 * The signed-in user of the SDK (a guest id stands in while no user is signed in), the project and
 * title it serves, its access token and its settings.
 */
interface UserRepository {
    fun getUserId(): Long
    fun setUserId(userId: Long)
    fun setGuestId(guestId: Long)
    fun getProjectId(): Int
    fun setProjectId(projectId: Int)
    fun getCydenexId(): Int
    fun setCydenexId(cydenexId: Int)
    fun getAccessToken(): String?
    fun setAccessToken(token: String?)
    fun getSetting(key: String, default: Boolean): Boolean
    fun setSetting(key: String, value: Boolean)
}

interface ConnectivityRepository {
    val isConnected: Boolean
    val isMobileData: Boolean
}

interface ConfigurationRepository {
    /** Whether an issue is downloaded with its stories (HTML) besides its pages. */
    val includeStories: Boolean
}

interface FileSystemRepository {
    fun issueDirectory(publicationId: Int, issueId: Int): File
    fun sizeOfDirectory(directory: File): Long
    fun deleteDirectory(directory: File): Boolean
    fun deleteAll()
}

/**
 * The downloader's notification of an issue (one an issue): its progress, its end, a pause or a
 * failure; each opens the intent that the engine holds for it.
 */
interface NotificationRepository {
    fun showProgress(issue: IssueInformation, percent: Float)
    fun showCompleted(issue: IssueInformation)
    fun showError(issue: IssueInformation, exception: CalnovoException)
    fun cancel(issueId: Int)
}

/**
 * The SDK's stored issues, their files and bookmarks.
 */
interface DatabaseRepository {
    fun getIssues(): List<IssueInformation>
    fun getIssue(issueId: Int): IssueInformation?
    fun saveIssue(issue: IssueInformation, files: List<IssueFile>)
    fun updateIssue(issue: IssueInformation)
    fun deleteIssue(issueId: Int, withFiles: Boolean)
    fun getFiles(issueId: Int): List<IssueFile>
    fun getPendingFiles(): List<IssueFile>
    fun updateFile(file: IssueFile)
    fun getPdfBookmarks(): List<PdfBookmark>
    fun getStoryBookmarks(): List<StoryBookmark>
    fun saveBookmarks(storyBookmarks: List<StoryBookmark>, pdfBookmarks: List<PdfBookmark>)
    fun getPendingStoryBookmarks(): List<StoryBookmark>
    fun getPendingPdfBookmarks(): List<PdfBookmark>
    fun deleteBookmarks(issueId: Int)
    fun clearAll()
}

interface BookmarkNetworkRepository {
    suspend fun getBookmarks(from: Date?): List<BookmarkDto>
    suspend fun putBookmarks(storyBookmarks: List<StoryBookmark>, pdfBookmarks: List<PdfBookmark>)
    suspend fun deleteBookmarks(bookmarkIds: List<String>)
}

interface FeaturedArticleRepository {
    suspend fun getFeaturedArticle(cydenexId: Int, issueId: Int, storyId: Int): StoryDetailsDto
}

interface IssueRepository {
    suspend fun getIssueDetail(cydenexId: Int, issueId: Int): IssueDetailsDto
    suspend fun verificationUser(userId: Long, issueId: Int, projectId: Int): EntitlementVerificationDto
    suspend fun getIssueContent(cydenexId: Int, issueId: Int, userId: Long): IssueMetadataDto
    suspend fun getIssueContentStories(cydenexId: Int, issueId: Int, userId: String): List<StoryDto>
}

interface PreviewArticleRepository {
    suspend fun getPreviewArticle(issueId: Int, storyId: Int): IssueTocInformation
}

/**
 * Hands the issues and bookmarks stored on this device over to another user (a guest who signed
 * in).
 */
interface ContentOwnerMigrationRepository {
    suspend fun updateIssues(userId: Long)
    suspend fun updateBookmarks(userId: Long)
}
