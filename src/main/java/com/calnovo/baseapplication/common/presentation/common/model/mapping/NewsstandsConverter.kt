/*
 * Maps newsstand API DTOs into the models the screens use. One issue with its publication becomes
 * an IssueDetailView, and raw issue lists become IssueView lists. The storefront is split list by
 * list, by type, into a banner group, a story list or an issue list, and banner items are split by
 * action into Banner subclasses. mergeRecommendationsIntoStorefrontDto returns a StorefrontDto, so
 * its result goes through transform like any other storefront.
 */
package com.calnovo.baseapplication.common.presentation.common.model.mapping

import app.data.api.model.Issue
import app.model.BannerGroup
import com.calnovo.baseapplication.common.domain.model.Banner
import com.calnovo.baseapplication.common.domain.model.CampaignBanner
import com.calnovo.baseapplication.common.domain.model.CategoryBanner
import com.calnovo.baseapplication.common.domain.model.DeepLinkBanner
import com.calnovo.baseapplication.common.domain.model.ExternalUrlBanner
import com.calnovo.baseapplication.common.domain.model.IssueListBanner
import com.calnovo.baseapplication.common.domain.model.IssueListElement
import com.calnovo.baseapplication.common.domain.model.PassiveBanner
import com.calnovo.baseapplication.common.domain.model.StaticBanner
import com.calnovo.baseapplication.common.domain.model.StorefrontElement
import com.calnovo.baseapplication.common.domain.model.StoryEntity
import com.calnovo.baseapplication.common.domain.model.StoryListElement
import data.remote.model.dto.IssueOrPublication
import data.remote.model.dto.SubscriptionDto
import data.remote.newsstand.model.CompactListDto
import data.remote.newsstand.model.PublicationIssue
import data.remote.newsstand.model.StorefrontDto
import issue.model.IssueDetailView
import issue.model.IssueView
import issue.model.SubscriptionView

/**
 * Newsstand API data to the models the screens show: issue details, issue lists, the storefront.
 */
object NewsstandsConverter {

    /**
     * Only these two list types get their own kind of row. Any other type, or none at all, is read
     * as an issue list.
     */
    private const val BANNERS = "banners"
    private const val STORIES = "stories"

    /**
     * Issue fields are read directly. The publication may be null; it then gives empty strings, an
     * empty subscription list, and null latest, recent and special issues.
     */
    @JvmStatic
    fun transform(dto: IssueOrPublication, issueId: Int): IssueDetailView = IssueDetailView().apply {
        val issue = dto.issuesDetails
        val publication = dto.publicationDetails
        setIssueId(issueId)
        setIssueName(issue.name)
        setIssueDescription(issue.description)
        setCoverImage(issue.coverImage)
        setPublicationId(issue.publicationId)
        setPublicationName(publication?.name.orEmpty())
        setPublisher(publication?.publisher.orEmpty())
        setFrequency(publication?.frequency.orEmpty())
        setCountry(publication?.country.orEmpty())
        setLanguage(publication?.language.orEmpty())
        setHasPdf(issue.hasPdf)
        // The allow flags copy the has flags, so a format is allowed exactly when the issue has
        // it.
        setAllowPdf(issue.hasPdf)
        setHasXml(issue.hasXml)
        setAllowXml(issue.hasXml)
        setProductView(issue.product)
        setCategories(issue.categories)
        setPriceViews(issue.priceDtos)
        // Each publication subscription is mapped field by field through toSubscriptionView.
        setSubscriptionViews(publication?.subscriptionDtos.orEmpty().map(::toSubscriptionView))
        setIssueLegacyId(issue.legacyId)
        setType(issue.type)
        setShareUrl(issue.shareUrl)
        // The latest issue goes back through this same function, built from that issue alone, so
        // it has no publication data of its own. Its id comes from the issue itself, not from the
        // caller's issueId.
        setLatestIssue(publication?.latestIssue?.let { transform(IssueOrPublication(it), it.id) })
        // Recent and special issues take this publication's name for their cards.
        setRecentIssueList(publication?.recentIssues?.map { toIssueView(it, publication.name) })
        setSpecialIssueList(publication?.specialIssues?.map { toIssueView(it, publication.name) })
    }

    /**
     * Builds a short issue card from the issue and a publication name the caller supplies.
     */
    private fun toIssueView(issue: Issue, publicationName: String) =
        IssueView(issue.id, issue.publicationId, issue.name, issue.coverImage, publicationName)

    private fun toSubscriptionView(dto: SubscriptionDto) = SubscriptionView().apply {
        setProductId(dto.productId)
        setDefaultProduct(dto.defaultProduct)
        setAllowFreeTrial(dto.isAllowFreeTrial)
        setProduct(dto.product)
        setPrices(dto.prices)
    }

    /**
     * Each issue names its own publication, read from its nested publication object.
     */
    @JvmStatic
    fun transformPublicationIssueList(issues: List<PublicationIssue>): List<IssueView> =
        issues.map { IssueView(it.id, it.publicationId.toInt(), it.name, it.coverImage, it.publication.name) }

    /** A category's issues (the publication's name is not in them). */
    @JvmStatic
    fun transformIssueList(issues: List<Issue>): List<IssueView> =
        issues.map { IssueView(it.id, it.publicationId, it.name, it.coverImage, null) }

    /** Storefront list items: id is the publication, actionObjectId the issue, title the publication's name. */
    @JvmStatic
    fun transformCompactIssueList(items: List<CompactListDto<*>>): List<IssueView> =
        items.map { IssueView(it.actionObjectId.toInt(), it.id, it.subtitle, it.image, it.title) }

    /**
     * A null storefront or a null set of lists gives an empty result, and a list with null items
     * gives an empty row, because orEmpty is applied at both levels. For lists typed banners,
     * stories and top, the result is a BannerGroup, a StoryListElement and an IssueListElement, in
     * that order.
     */
    @JvmStatic
    fun transform(storefront: StorefrontDto?): List<StorefrontElement> =
        storefront?.lists.orEmpty().map { list ->
            val items = list.items.orEmpty()
            // Banner items become Banner objects one by one, and the whole list becomes a single
            // BannerGroup row.
            if (list.type == BANNERS) BannerGroup(items.map(::toBanner))
            else if (list.type == STORIES) StoryListElement(list.code, list.title, list.type, items.map(::toStory))
            else IssueListElement(list.code, list.title, list.type, transformCompactIssueList(items))
        }

    /** A story item: id is the story, actionObjectId its issue. */
    private fun toStory(item: CompactListDto<*>) = StoryEntity(item.id, item.actionObjectId.toInt(), item.title)

    /**
     * actionObjectId becomes the banner's action id: the string that ExternalUrlBanner opens and
     * that StaticBanner and DeepLinkBanner expose as targetKey. Only a campaign keeps the
     * subtitle, as its campaign code, and only an issue list keeps the item type. An unknown
     * action falls to PassiveBanner; for example, "free_trial" gives a StaticBanner and "promo" a
     * PassiveBanner.
     */
    private fun toBanner(item: CompactListDto<*>): Banner = with(item) {
        when (action) {
            "campaign" -> CampaignBanner(actionObjectId, title, image, subtitle)
            "category" -> CategoryBanner(actionObjectId, title, image)
            "issue_list" -> IssueListBanner(actionObjectId, title, image, type)
            "external_url" -> ExternalUrlBanner(actionObjectId, title, image)
            "free_trial" -> StaticBanner(actionObjectId, title, image)
            "deep_link" -> DeepLinkBanner(actionObjectId, title, image)
            else -> PassiveBanner(actionObjectId, title, image)
        }
    }

    /** The storefront with the recommendations list (when it has items) added after its lists. */
    @JvmStatic
    fun mergeRecommendationsIntoStorefrontDto(storefront: StorefrontDto?,
                                              recommendations: CompactListDto<List<CompactListDto<*>>>?): StorefrontDto =
        StorefrontDto(storefront?.lists.orEmpty() + listOfNotNull(recommendations?.takeIf { !it.items.isNullOrEmpty() }))
}
