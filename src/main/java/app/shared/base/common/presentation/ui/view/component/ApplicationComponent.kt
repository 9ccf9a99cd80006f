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

    fun inject(activity: BaseActivity)

    fun onboardingState(): OnboardingState

    fun onboardingInteractor(): OnboardingInteractor

    fun sessionRegistrar(): SessionRegistrar

    fun issueManager(): IssueManager

    // shop, explore and search tabs
    fun storefrontInteractor(): app.cydenex.StorefrontInteractor

    fun recommendationTracker(): app.cydenex.RecommendationTracker

    fun categoryRepository(): app.cydenex.CategoryRepository

    fun categoryVisibilityUseCase(): app.cydenex.CategoryVisibilityUseCase

    fun searchResultsInteractor(): app.cydenex.SearchResultsInteractor

    fun searchResultsApi(): app.search.view.results.SearchResultsApi

    fun articleListInteractor(): app.cydenex.ArticleListInteractor

    // account area: sign-in, settings, payment summary
    fun configurationRepository(): com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
    fun guestEntitlementsMerger(): app.cydenex.GuestEntitlementsMerger
    fun authenticationInteractor(): app.cydenex.AuthenticationInteractor
    fun signInAnalyticsTracker(): app.cydenex.AnalyticsTracker
    fun forgotPasswordInteractor(): app.cydenex.ForgotPasswordInteractor
    fun passwordChangeUseCase(): app.cydenex.PasswordChangeUseCase
    fun appStateInteractor(): app.cydenex.AppStateInteractor
    fun paymentInformationInteractor(): app.cydenex.PaymentInformationInteractor
    fun subscriptionStatusInteractor(): app.cydenex.IssueValidationStateInteractor
    fun userManagerRepository(): app.library.user.UserManagerRepository
}
