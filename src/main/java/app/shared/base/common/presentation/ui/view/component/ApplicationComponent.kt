/*
 * Declares the app-wide graph that screen components read from: an inject method for BaseActivity
 * and one accessor per shared object, grouped by the part of the app that uses it. In
 * DaggerApplicationComponent, some accessors return one cached instance on every call and others
 * build a new object on each call. A caller therefore cannot assume that two calls return the same
 * object unless the implementation caches that accessor.
 */
package app.shared.base.common.presentation.ui.view.component

import app.cydenex.IssueManager
import app.cydenex.OnboardingState
import app.cydenex.SessionRegistrar
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import onboarding.domain.interactor.OnboardingInteractor

/**
 * The app-wide objects, built once, that the screens' components take theirs from.
 */
interface ApplicationComponent {

    /**
     * DaggerApplicationComponent only checks that the activity is not null and sets nothing on it.
     */
    fun inject(activity: BaseActivity)

    /**
     * DaggerApplicationComponent returns the same SplashInteractorImpl on every call. The first
     * call builds it together with eleven of its dependencies.
     */
    fun onboardingState(): OnboardingState

    fun onboardingInteractor(): OnboardingInteractor

    fun sessionRegistrar(): SessionRegistrar

    fun issueManager(): IssueManager

    // issue lists, cover, more info and table of contents
    fun cydenexDatabaseRepository(): app.data.database.CydenexDatabaseRepository
    // shop, explore and search tabs
    fun storefrontInteractor(): app.cydenex.StorefrontInteractor

    fun recommendationTracker(): app.cydenex.RecommendationTracker

    fun categoryRepository(): app.cydenex.CategoryRepository

    fun categoryVisibilityUseCase(): app.cydenex.CategoryVisibilityUseCase

    fun searchResultsInteractor(): app.cydenex.SearchResultsInteractor

    fun searchResultsApi(): app.search.view.results.SearchResultsApi

    fun articleListInteractor(): app.cydenex.ArticleListInteractor

    // My library: the tab's and the issues-by-title screen's objects
    fun userManagerRepository(): app.library.user.UserManagerRepository

    fun issueCheckoutUseCase(): app.cydenex.IssueCheckoutUseCase

    fun archiveStateUpdater(): app.cydenex.ArchiveStateUpdater

    fun analyticsRepository(): analytics.repository.AnalyticsRepository

    fun issuesInteractor(): app.cydenex.IssuesInteractor

    /**
     * DaggerApplicationComponent builds a new LibrarySyncInteractorImpl on each call, while the
     * other library objects are cached.
     */
    fun librarySync(): app.cydenex.LibrarySync
    // Issue profile and purchase screens


    fun configurationRepository(): com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository

    fun issuePurchaseRepository(): app.cydenex.IssuePurchaseRepository

    fun countryCurrencyInteractor(): app.cydenex.CountryCurrencyInteractor

    fun paymentProfileInteractor(): app.cydenex.PaymentProfileInteractor

    fun productPriceInteractor(): app.cydenex.ProductPriceInteractor


    fun googleIapRepository(): app.repository.iap.GoogleIapRepository

    /**
     * DaggerApplicationComponent delegates this to the reader SDK's own component on each call.
     */
    fun readerCoroutineDispatchers(): com.calnovo.sdk.common.ReaderCoroutineDispatchers
    // account area: sign-in, settings, payment summary
    fun guestEntitlementsMerger(): app.cydenex.GuestEntitlementsMerger
    fun authenticationInteractor(): app.cydenex.AuthenticationInteractor
    fun emailIdentityVerifier(): app.cydenex.EmailIdentityVerifier
    fun signInAnalyticsTracker(): app.cydenex.AnalyticsTracker
    fun forgotPasswordInteractor(): app.cydenex.ForgotPasswordInteractor
    fun passwordChangeUseCase(): app.cydenex.PasswordChangeUseCase
    fun appStateInteractor(): app.cydenex.AppStateInteractor
    fun paymentInformationInteractor(): app.cydenex.PaymentInformationInteractor
    fun subscriptionStatusInteractor(): app.cydenex.IssueValidationStateInteractor
    /**
     * DaggerApplicationComponent returns the same object as analyticsRepository(), so both
     * accessors reach one analytics instance.
     */
    fun localyticsRepository(): com.app.base.common.domain.repository.localytics.LocalyticsRepository
    fun cydenexRepository(): app.cydenex.CydenexRepository

    // checkouts, bookmarks, regions, errors, the issue profile's repositories
    fun aycrCommonInteractor(): app.cydenex.AycrCommonInteractor

    fun bookmarkRepository(): app.cydenex.BookmarkRepository

    fun regionsRepository(): app.repository.regions.RegionsRepository

    fun errorReporter(): app.cydenex.ErrorReporter

    /**
     * DaggerApplicationComponent builds this on each call. It reuses the cached object from
     * subscriptionStatusInteractor().
     */
    fun issueRepository(): app.cydenex.IssueRepository2

    fun storeSessionRepository(): app.cydenex.StoreSessionRepository

    /**
     * DaggerApplicationComponent builds this on each call from the cached
     * subscriptionStatusInteractor() and a new productPriceInteractor().
     */
    fun subscriptionRepository(): app.cydenex.SubscriptionRepository
}
