/*
 * Opens an issue in the reader, a featured article or an article preview, each as a background
 * task started by launchTask with the given dispatchers. The three issue methods use stored issue
 * information when getIssueInformation returns it and download the issue only when it returns
 * null. openReaderByPage and openReaderByStory then record where reading should resume. On
 * success, sdkNavigator opens the screen and onSuccess runs. Failures go to onError, except in
 * openReaderByStory, where an access-denied failure becomes a preview of the same story.
 */
package com.calnovo.sdk

import android.util.SparseArray
import analytics.repository.AnalyticsRepository as CalnovoAnalyticsRepository
import com.calnovo.sdk.common.ReaderCoroutineDispatchers
import com.calnovo.sdk.common.launchTask
import com.calnovo.sdk.domain.SdkContentProvider
import com.calnovo.sdk.domain.interactor.FeaturedArticleInteractor
import com.calnovo.sdk.domain.interactor.IssueDownloaderInteractor
import com.calnovo.sdk.domain.interactor.PreviewArticleInteractor
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.model.external.IssueTocInformation
import com.calnovo.sdk.presentation.common.SdkNavigator
import com.calnovo.sdk.presentation.common.util.CalnovoTask
import com.calnovo.sdk.presentation.reader.view.custom.ReadMode

/**
 * Implements CalnovoProReader. The issue methods pass launchTask a second block that deletes that
 * single issue through contentManager; the article methods pass null there.
 */
internal class ReaderManager constructor(
    private val issueDownloaderInteractor: IssueDownloaderInteractor,
    private val featuredArticleInteractor: FeaturedArticleInteractor,
    private val previewArticleInteractor: PreviewArticleInteractor,
    private val sdkContentProvider: SdkContentProvider,
    private val contentManager: CalnovoProContent,
    private val calnovoAnalyticsRepository: CalnovoAnalyticsRepository,
    private val coroutineDispatchers: ReaderCoroutineDispatchers,
    private val sdkNavigator: SdkNavigator
) : CalnovoProReader {

    override fun openReader(
        issueId: Int,
        onSuccess: (() -> Unit)?,
        onError: ((CalnovoException) -> Unit)?
    ): CalnovoTask {

        return launchTask(
            {
                // The elvis fallback means a download is built and run only when no stored
                // information exists. The downloaded result is used as is.
                sdkContentProvider.getIssueInformation(issueId)
                    ?: run {
                        issueDownloaderInteractor.downloadIssue(
                            issueDownloaderInteractor.getDownloadIssueRequest(issueId)
                        )
                    }
            },
            { contentManager.deleteIssues(listOf(issueId)); },
            { navigateToReader(it, onSuccess) },
            { onError?.invoke(it) },
            coroutineDispatchers
        )
    }

    override fun openReaderByPage(
        issueId: Int, pageIndex: Int, onSuccess: (() -> Unit)?,
        onError: ((CalnovoException) -> Unit)?
    ): CalnovoTask {

        return launchTask(
            {
                // Same lookup-or-download step as openReader. The result is then changed before
                // navigation.
                val issueInformation = sdkContentProvider.getIssueInformation(issueId)
                    ?: run { issueDownloaderInteractor.downloadIssue(
                        issueDownloaderInteractor.getDownloadIssueRequest(issueId)
                    )}

                // apply returns the same object, so the changed information becomes the task
                // result that navigateToReader receives.
                issueInformation.apply {
                    // The zero-based page index is stored one higher, so page index 0 is saved as
                    // lastItemRead 1.
                    this.lastItemRead = pageIndex + 1
                    // Pairs the page position with the PDF mode, so the stored item is read as a
                    // page number.
                    this.lastReaderMode = ReadMode.PDF
                }
            },
            { contentManager.deleteIssues(listOf(issueId)); },
            { navigateToReader(it, onSuccess) },
            { onError?.invoke(it) },
            coroutineDispatchers
        )
    }

    override fun openReaderByStory(
        issueId: Int,
        storyId: Int,
        onSuccess: (() -> Unit)?,
        onError: ((CalnovoException) -> Unit)?
    ): CalnovoTask {

        return launchTask(
            {
                val issueInformation = sdkContentProvider.getIssueInformation(issueId)
                    ?: run { issueDownloaderInteractor.downloadIssue(
                        issueDownloaderInteractor.getDownloadIssueRequest(issueId)
                    )}

                issueInformation.apply {
                    // Unlike the page variant, the story id is stored unchanged and paired with
                    // TEXT mode.
                    this.lastItemRead = storyId
                    this.lastReaderMode = ReadMode.TEXT
                }
            },
            { contentManager.deleteIssues(listOf(issueId)); },
            { navigateToReader(it, onSuccess) },
            {
                // Only AccessDenied falls back to the preview. The same callbacks are forwarded,
                // so the caller is told the outcome of the preview task instead.
                if (it is CalnovoErrorType.AccessDenied) {
                    openArticlePreview(issueId, storyId, onSuccess, onError)
                } else {
                    onError?.invoke(it)
                }
            },
            coroutineDispatchers
        )
    }

    override fun openArticle(
        issueId: Int,
        articleId: Int,
        onSuccess: (() -> Unit)?,
        onError: ((CalnovoException) -> Unit)?
    ) : CalnovoTask {

        return launchTask(
                { featuredArticleInteractor.getFeaturedArticle(issueId, articleId) },
                null,
                {
                    // The analytics parameters are built from the loaded article before
                    // navigating.
                    val params = obtainParams(it)
                    sdkNavigator.navigateToFeaturedArticle(it)
                    // The opening action is tracked only after navigation was requested, and
                    // before onSuccess runs.
                    calnovoAnalyticsRepository.trackAction(R.string.zsdk_an_action_reader_explore_opening, params)

                    onSuccess?.invoke()
                },
                { onError?.invoke(it) },
                coroutineDispatchers
        )
    }

    override fun openArticlePreview(issueId: Int, articleId: Int,
                                    onSuccess: (() -> Unit)?,
                                    onError: ((CalnovoException) -> Unit)?): CalnovoTask {

        return launchTask(
                { previewArticleInteractor.getIssueTocArticleInformation(issueId, articleId) },
                null,
                {
                    // The preview opens with the table-of-contents information loaded for that
                    // article, with no analytics call.
                    sdkNavigator.navigateToPreviewArticle(it)
                    onSuccess?.invoke()
                },
                { onError?.invoke(it) },
                coroutineDispatchers
        )
    }

    /**
     * Shared success path of the three issue methods. It opens the reader, then notifies the
     * caller.
     */
    private fun navigateToReader(issueInformation: IssueInformation,
                                 onSuccess: (() -> Unit)?): CalnovoTask {

        sdkNavigator.navigateToReader(issueInformation)
        onSuccess?.invoke()
        // Returns a new CalnovoTask that is not linked to any running work.
        return CalnovoTask()
    }

    /**
     * Keys are string resource ids and values are strings, so numeric ids are converted with
     * toString.
     */
    private fun obtainParams(featuredArticleInformation: FeaturedArticleInformation) : SparseArray<String>{

        val params = SparseArray<String>()
        params.put(R.string.zsdk_an_param_publication_id, featuredArticleInformation.publicationId.toString())
        params.put(R.string.zsdk_an_param_issue_id, featuredArticleInformation.issueId.toString())
        // The article id parameter is filled from storyId.
        params.put(R.string.zsdk_an_param_article_id, featuredArticleInformation.storyId.toString())
        params.put(R.string.zsdk_an_param_article_name, featuredArticleInformation.articleName)
        params.put(R.string.zsdk_an_param_publication_name, featuredArticleInformation.publicationName)

        return params
    }
}
