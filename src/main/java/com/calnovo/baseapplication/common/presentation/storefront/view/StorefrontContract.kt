/*
 * Implemented by StorefrontPresenter; StorefrontAdapter and StorefrontFragment call it for clicks,
 * swipes, retries and loading.
 */
package com.calnovo.baseapplication.common.presentation.storefront.view

import com.calnovo.baseapplication.common.domain.model.Banner
import com.calnovo.baseapplication.common.domain.model.StoryEntity
import issue.model.IssueView

/** What the shop tab asks of its presenter. */
interface StorefrontContract {
    fun loadStorefront()
    fun onClickBannerItem(bannerItem: Banner)
    fun onClickIssueItem(sender: Any?, issueView: IssueView, sourceScreen: String)
    fun onClickRecommendationItem(sender: Any?, issueView: IssueView, sourceScreen: String)
    fun onClickRetryButton()
    fun onClickStoryItem(storyEntity: StoryEntity)
    fun onLoadingCancelled()
    fun onSwipedToRefresh()
    /**
     * listIndex is the list kind: StorefrontAdapter sends 0 for issue lists, 1 for story lists and
     * 3 for recommendations.
     */
    fun onViewAllClicked(listCode: String, listTitle: String, listType: String, listIndex: Int)
}
