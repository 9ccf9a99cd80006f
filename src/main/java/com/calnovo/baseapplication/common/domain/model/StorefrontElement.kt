package com.calnovo.baseapplication.common.domain.model

import issue.model.IssueView

/** One row of the storefront (home): a list of issues or a group of banners. */
abstract class StorefrontElement

/** A storefront list of issues. */
class IssueListElement(val code: String, val title: String, val type: String, val issues: List<IssueView>) : StorefrontElement()

/** A storefront list of stories; a tap opens the story in the reader. */
class StoryListElement(val code: String, val title: String, val type: String, val stories: List<StoryEntity>) : StorefrontElement()

/** A storefront banner; what a tap opens depends on its kind. */
sealed class Banner(val actionId: String, val title: String, val image: String)

class CampaignBanner(actionId: String, title: String, image: String, val campaignCode: String) : Banner(actionId, title, image)

class CategoryBanner(actionId: String, title: String, image: String) : Banner(actionId, title, image)

class IssueListBanner(actionId: String, title: String, image: String, val type: String) : Banner(actionId, title, image)

class ExternalUrlBanner(actionId: String, title: String, image: String) : Banner(actionId, title, image) {
    fun getOpenExternalUrl(): String = actionId
}

/** A free-trial offer; targetKey is the product id. */
class StaticBanner(actionId: String, title: String, image: String) : Banner(actionId, title, image) {
    val targetKey: String get() = actionId
}

/** Opens a screen of the app; targetKey is the deep link. */
class DeepLinkBanner(actionId: String, title: String, image: String) : Banner(actionId, title, image) {
    val targetKey: String get() = actionId
}

class PassiveBanner(actionId: String, title: String, image: String) : Banner(actionId, title, image)
