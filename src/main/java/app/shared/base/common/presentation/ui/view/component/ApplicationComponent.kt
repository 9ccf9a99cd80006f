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

    // Issue profile and purchase screens
    fun analyticsRepository(): analytics.repository.AnalyticsRepository

    fun userManagerRepository(): app.library.user.UserManagerRepository

    fun configurationRepository(): com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository

    fun issuePurchaseRepository(): app.cydenex.IssuePurchaseRepository

    fun countryCurrencyInteractor(): app.cydenex.CountryCurrencyInteractor

    fun paymentProfileInteractor(): app.cydenex.PaymentProfileInteractor

    fun productPriceInteractor(): app.cydenex.ProductPriceInteractor

    fun recommendationTracker(): app.cydenex.RecommendationTracker

    fun googleIapRepository(): app.repository.iap.GoogleIapRepository

    fun readerCoroutineDispatchers(): com.calnovo.sdk.common.ReaderCoroutineDispatchers
}
