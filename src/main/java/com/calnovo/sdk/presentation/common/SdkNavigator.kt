/*
 * Builds an explicit intent for ReaderActivity from an issue, a featured article or an article
 * preview, and starts it. An issue sends its id, last item read and mode. A featured article
 * travels whole as a Parcelable. A preview sends its issue id, title and HTML, so the reader shows
 * that text as given.
 */
package com.calnovo.sdk.presentation.common

import android.content.Context
import android.content.Intent
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.model.external.IssueTocInformation
import com.calnovo.sdk.presentation.reader.view.activity.ReaderActivity

interface SdkNavigator {
    fun navigateToReader(issueInformation: IssueInformation)
    fun navigateToFeaturedArticle(featuredArticleInformation: FeaturedArticleInformation)
    fun navigateToPreviewArticle(issueTocInformation: IssueTocInformation)
}

/**
 * Opens the reader: an issue at its last item read, in its last mode; a featured article; an
 * article's preview.
 */
class SdkNavigatorImpl(private val context: Context) : SdkNavigator {

    /**
     * The mode travels as its enum name, for example ReadMode.PDF as the string PDF.
     */
    override fun navigateToReader(issueInformation: IssueInformation) = start(
        Intent(context, ReaderActivity::class.java)
            .putExtra(ReaderActivity.EXTRA_ISSUE_ID, issueInformation.issueId)
            .putExtra(ReaderActivity.EXTRA_ITEM, issueInformation.lastItemRead)
            .putExtra(ReaderActivity.EXTRA_MODE, issueInformation.lastReaderMode.name)
    )

    override fun navigateToFeaturedArticle(featuredArticleInformation: FeaturedArticleInformation) = start(
        Intent(context, ReaderActivity::class.java)
            .putExtra(ReaderActivity.EXTRA_FEATURED_ARTICLE, featuredArticleInformation)
    )

    override fun navigateToPreviewArticle(issueTocInformation: IssueTocInformation) = start(
        Intent(context, ReaderActivity::class.java)
            .putExtra(ReaderActivity.EXTRA_ISSUE_ID, issueTocInformation.issueId)
            .putExtra(ReaderActivity.EXTRA_TITLE, issueTocInformation.title)
            .putExtra(ReaderActivity.EXTRA_HTML, issueTocInformation.html)
    )

    /**
     * ApplicationModuleComponent passes the Application in as the context. Starting an activity
     * from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws.
     */
    private fun start(intent: Intent) = context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
