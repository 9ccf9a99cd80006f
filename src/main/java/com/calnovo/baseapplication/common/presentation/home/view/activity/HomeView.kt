package com.calnovo.baseapplication.common.presentation.home.view.activity

import core.app.base.common.presentation.common.base.BaseView
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation

interface HomeView : BaseView {
    fun openDeepLink(url: String)
    fun openIssueDetail(featuredArticleInformation: FeaturedArticleInformation, sourceView: String)
    /**
     * Takes plain ids, unlike openIssueDetail, which takes a whole FeaturedArticleInformation.
     */
    fun openFeaturedArticle(articleId: Int, issueId: Int)
    fun registerSessionStart()
}
