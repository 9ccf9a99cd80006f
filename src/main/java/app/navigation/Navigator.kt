/*
 * Declares the screen changes that presenters ask for, one method per destination, so that
 * presenters depend on this interface and not on Android screens. Callers pass identifiers, view
 * models or URLs, and many requests also carry a sourceScreen string. Several destinations come as
 * overloads that differ in the identifiers they take and in whether the deep-link flag has a
 * default. Nothing here holds state; an implementation decides how each request is carried out.
 */
package app.navigation

import app.device.model.DeviceInfo
import app.mylibrary.bookmarks.model.LibraryIssueView
import issue.model.BundleResult
import issue.model.IssueDetailView
import issue.model.IssueView
import issue.model.OrderResultView
import issue.model.PriceView

/**
 * Screen-to-screen navigation, as the presenters ask for it. A screen opened without saying
 * otherwise is not opened from a deep link.
 */
interface Navigator {
    fun navigateToHome()
    fun navigateToHomeAndOpenFeaturedArticle(issueId: Int, articleId: Int)
    fun navigateToHomeAndSelectShopTab()
    fun navigateToHomeAndSelectExploreTab()
    fun navigateToHomeAndSelectSearchTab()
    fun navigateToHomeAndSelectLibraryTab()
    fun navigateToDefaultTab()
    /**
     * Kotlin callers may leave out isDeepLinked here. Java callers see only the full signature,
     * because the interface generates no overloads for default arguments.
     */
    fun navigateToCategoryIssueList(categoryId: Int, listTitle: String, isDeepLinked: Boolean = false)
    /**
     * The overload that takes a sender has no default, so every caller must state whether the
     * screen came from a deep link.
     */
    fun navigateToCategoryIssueList(sender: Any?, categoryId: Int, listTitle: String, isDeepLinked: Boolean)
    fun navigateToSignInForResult(title: String, sourceScreen: String)
    fun navigateToSignUpForResult(sourceScreen: String)
    fun navigateToFHPartialSignInForResult(sourceScreen: String)
    fun navigateToSignInFormForResult(sourceScreen: String)
    fun navigateToFHPartialSignInFromDeepLink()
    fun navigateToSignUpWithEmailDeepLink(userEmail: String)
    fun navigateToChangePassword()
    fun navigateToExternalForgotPasswordView(url: String)
    fun navigateToIssueList(issueListIdentifier: String, listTitle: String, listType: String, viewTypeId: Int,
                            isDeepLinked: Boolean = false)
    /**
     * This overload adds a nullable sortedOption and needs an explicit isDeepLinked. The other
     * overload has no sort option at all.
     */
    fun navigateToIssueList(issueListIdentifier: String, listTitle: String, listType: String, sortedOption: String?,
                            viewTypeId: Int, isDeepLinked: Boolean)
    fun navigateToIssueDetailWithinCampaign(sender: Any?, issueView: IssueView, campaignCode: String, sourceScreen: String)
    fun navigateToIssueDetail(sender: Any?, issueView: IssueView, sourceScreen: String, isDeepLinked: Boolean = false)
    /**
     * Resolution depends on the argument count. navigateToIssueDetail(5, 7, "shop") picks this
     * overload with isDeepLinked false, while navigateToIssueDetail(7, "shop", true) picks the
     * publication-only overload below.
     */
    fun navigateToIssueDetail(issueId: Int, publicationId: Int, sourceScreen: String, isDeepLinked: Boolean = false)
    /**
     * This overload has only a publication id and no issue id, and its deep-link flag has no
     * default.
     */
    fun navigateToIssueDetail(publicationId: Int, sourceScreen: String, isDeepLinked: Boolean)
    fun navigateToIssueDetailForResult(sender: Any?, issueView: IssueView, sourceScreen: String,
                                       isDeepLinked: Boolean = false)
    fun navigateToPublicationIssueList(type: Int, publicationId: Int)
    fun navigateToIssueCover(sender: Any?, issueDetailView: IssueDetailView)
    fun navigateToIssueMoreDetail(issueDetailView: IssueDetailView)
    fun navigateToTocList(issueName: String, issueId: Int, publicationId: Int)
    fun navigateToUrl(url: String)
    fun openLatestNews(screenTitle: String, url: String)
    fun navigateToFenravoAuthenticationForResult()
    fun navigateToPlingAuthentication(key: String)
    fun navigateToFenravoChangePassword()
    fun navigateToRestorePurchases()
    fun navigateToSyncLibrary()
    fun navigateToUserProfile()
    fun navigateToInternationalStore()
    fun navigateToPaymentSummary(sourceScreen: String)
    fun navigateToPaymentInformation()
    fun navigateToPaymentInformationForResult(paymentActionKey: Int, sourceScreen: String)
    fun navigateToPreferences()
    fun navigateToThirdPartyLibraries()
    fun navigateToLegalInformation()
    fun navigateToPurchaseSummary(issueDetailView: IssueDetailView, isSinglePurchase: Boolean)
    /**
     * campaignCode may be null here, unlike navigateToIssueDetailWithinCampaign, which requires
     * one.
     */
    fun navigateToPurchaseSummaryWithCampaignCode(issueDetailView: IssueDetailView, isSinglePurchase: Boolean,
                                                  campaignCode: String?)
    fun navigateToAycrPurchaseSummary(bundleDetailView: PriceView, isFreeTrial: Boolean)
    fun navigateToAycrThankYouPage(bundleResult: BundleResult, isFreeTrial: Boolean)
    fun navigateToThankYouPage(orderResultView: OrderResultView, appliedCampaignCode: String?, isFreeTrial: Boolean)
    /**
     * This overload takes no campaign code; the one above it takes a code that may be null.
     */
    fun navigateToThankYouPage(orderResultView: OrderResultView, isFreeTrial: Boolean)
    fun navigateToFreeTrialDisclaimerPage(targetKey: Long, isDeeplinked: Boolean = false)
    fun navigateToRecommendationsIssueList(title: String, recommendationListId: Int)
    fun navigateToCookiesPolicy()
    fun navigateToTermsOfService(url: String)
    fun navigateToPrivacyPolicy(url: String)
    fun navigateToContactUsUrl()
    fun navigateToContactUsEmail(deviceInfo: DeviceInfo)
    fun navigateToFhAuthentication(url: String, screenTrackName: String)
    fun navigateToHowTo()
    fun navigateToCampaignList(campaignPayload: String, listTitle: String, campaignCode: String?,
                               isDeepLinked: Boolean = false)
    fun navigateToBookmarksByTitle(publicationIdentifier: Int, issueTitle: String)
    /**
     * Any number of untyped extra arguments may follow the grouped issues, including none.
     */
    fun navigateToTitleIssues(groupedIssues: Array<LibraryIssueView>, vararg args: Any)
    fun navigateToOnboarding()
    fun navigateToDeepLinkActivity(url: String)
    fun navigateToHelp(deviceInfo: DeviceInfo)
    fun shareIssue(shareUrl: String)
    fun navigateToPlayStore()
    fun closeScreen()
}
