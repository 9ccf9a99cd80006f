/*
 * getDownloadIssueRequest fills a request from the stored user. downloadIssue takes that request
 * through the download check and four remote calls, then builds one IssueInformation with its file
 * rows, which DownloadServiceInteractor saves and queues. Any failure before that last step throws
 * and stores nothing.
 */
package com.calnovo.sdk.domain.interactor

import com.calnovo.sdk.CalnovoErrorType
import com.calnovo.sdk.PreferencesManager
import com.calnovo.sdk.data.webservice.model.fromApiFormat
import com.calnovo.sdk.domain.download.DownloadServiceInteractor
import com.calnovo.sdk.domain.model.IssueFile
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.repository.IssueRepository
import com.calnovo.sdk.domain.repository.UserRepository
import com.calnovo.sdk.presentation.download.DownloadIssueRequest
import com.calnovo.sdk.presentation.download.DownloadIssueRequestFactory

interface IssueDownloaderInteractor {
    fun getDownloadIssueRequest(issueId: Int): DownloadIssueRequest
    suspend fun downloadIssue(request: DownloadIssueRequest): IssueInformation
}

/**
 * Downloads an issue the user is entitled to: its details, the entitlement check, its pages and
 * stories, then queues its files for the background downloader.
 */
class IssueDownloaderInteractorImpl(
    private val issueRepository: IssueRepository,
    private val userRepository: UserRepository,
    private val downloadIssueRequestFactory: DownloadIssueRequestFactory,
    private val downloadServiceInteractor: DownloadServiceInteractor
) : IssueDownloaderInteractor {

    override fun getDownloadIssueRequest(issueId: Int) =
        downloadIssueRequestFactory.create(userRepository.getCydenexId(), issueId, userRepository.getUserId())

    override suspend fun downloadIssue(request: DownloadIssueRequest): IssueInformation {
        // This check runs before any network call. The mobile-data setting defaults to true, so
        // without a saved value mobile data is allowed.
        downloadServiceInteractor.checkDownloadAllowed(
            userRepository.getSetting(PreferencesManager.DOWNLOAD_USING_MOBILE_DATA, true)
        )
        val detail = issueRepository.getIssueDetail(request.cydenexId, request.issueId)
        val verification = issueRepository.verificationUser(request.userId, request.issueId, userRepository.getProjectId())
        // A refused entitlement stops the download before pages or stories are requested, with the
        // user id as the error text.
        if (!verification.granted) throw CalnovoErrorType.AccessDenied(request.userId.toString())
        val content = issueRepository.getIssueContent(request.cydenexId, request.issueId, request.userId)
        // Stories are fetched only when the request asks for them and the issue allows HTML;
        // otherwise only page files are queued.
        val stories = if (request.withStories && detail.allowHtml)
            issueRepository.getIssueContentStories(request.cydenexId, request.issueId, request.userId.toString())
        else emptyList()

        val issue = IssueInformation().apply {
            issueId = detail.id
            publicationId = detail.publicationId
            userId = request.userId
            issueName = detail.name
            publicationName = detail.publicationName
            // A missing publish date becomes 0, the epoch in milliseconds, while a malformed one
            // makes fromApiFormat throw.
            publishDate = detail.publishDate.fromApiFormat()?.time ?: 0
            pageCount = content.pages.size
            isRightToLeft = detail.rightToLeft
            isAllowHtml = detail.allowHtml
        }
        // Page n becomes page_n.pdf and story id s becomes story_s.html. A page's page field
        // defaults to its number, while a story's is the page it starts on.
        val files = content.pages.map { IssueFile.of(issue.issueId, true, it.number, it.url, "page_${it.number}.pdf", thumbnailUrl = it.thumbnailUrl) } +
            stories.map { IssueFile.of(issue.issueId, false, it.id, it.url, "story_${it.id}.html", it.title, it.page, it.thumbnailUrl) }
        // With SdkContentProviderImpl, the returned issue carries the basePath that saveIssue
        // sets, because the same object is passed along.
        downloadServiceInteractor.download(issue, files)
        return issue
    }
}
