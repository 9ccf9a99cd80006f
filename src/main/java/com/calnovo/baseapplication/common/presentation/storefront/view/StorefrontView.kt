/*
 * Implemented by StorefrontFragment, where each call finds its views again and does nothing once
 * the view is gone. Both story errors show the same panel and messages as list errors.
 */
package com.calnovo.baseapplication.common.presentation.storefront.view

import com.calnovo.baseapplication.common.domain.model.StorefrontElement
import com.calnovo.baseapplication.common.domain.model.StoryEntity

/** The shop tab as its presenter drives it. */
interface StorefrontView {
    fun showLoading()
    fun hideLoading()
    fun loadStorefrontLists(storefrontElements: List<StorefrontElement>)
    fun onNetworkError()
    fun onUnexpectedError()
    fun showBlockingProgress()
    fun hideBlockingProgress()
    fun onGetStoryNetworkError(storyEntity: StoryEntity)
    fun onGetStoryUnexpectedError(storyEntity: StoryEntity)
}
