package com.calnovo.sdk.presentation.reader.view.activity

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import java.io.File

/**
 * The reader: an article's HTML (a featured article, a preview, or a story of a stored issue in
 * text mode), else the stored issue's first story.
 */
class ReaderActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        val featured = intent.getParcelableExtra<FeaturedArticleInformation>(EXTRA_FEATURED_ARTICLE)
        val html = intent.getStringExtra(EXTRA_HTML)
        when {
            featured != null -> {
                title = featured.articleName
                webView.loadUrl(File(featured.storyPath).toURI().toString())
            }
            html != null -> {
                title = intent.getStringExtra(EXTRA_TITLE)
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            }
            else -> {
                val issue = ApplicationComponentSingleton.getApplicationComponent().content()
                    .getIssueInfo(intent.getIntExtra(EXTRA_ISSUE_ID, 0)) ?: return finish()
                title = issue.issueName
                val item = intent.getIntExtra(EXTRA_ITEM, 0)
                val story = File(issue.basePath, "story_$item.html")
                if (story.exists()) webView.loadUrl(story.toURI().toString())
            }
        }
    }

    companion object {
        const val EXTRA_ISSUE_ID = "calnovo_sdk_issue_id"
        const val EXTRA_ITEM = "calnovo_sdk_item"
        const val EXTRA_MODE = "calnovo_sdk_mode"
        const val EXTRA_TITLE = "calnovo_sdk_title"
        const val EXTRA_HTML = "calnovo_sdk_html"
        const val EXTRA_FEATURED_ARTICLE = "EXTRA_FEATURED_ARTICLE_BUNDLE_KEY"
    }
}
