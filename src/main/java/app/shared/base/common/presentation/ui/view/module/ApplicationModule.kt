/*
 * Holds the Application and builds app objects on request: preferences and configuration
 * repositories, the local database, API clients created by RetrofitAdapter from a string resource
 * and an interface, and interactors assembled from these. No method here keeps state.
 * DaggerApplicationComponent decides whether a result is cached and passes its shared instances in
 * as parameters. Some methods build parts of their own that are not shared, such as new API
 * clients, CountryCurrencyInteractorImpl or GoogleIapRepository instances, or the result of a
 * sibling provide method. Several methods also read the reader SDK's component through
 * ApplicationComponentSingleton for its analytics, database helper and dispatchers.
 */
package app.shared.base.common.presentation.ui.view.module

import android.app.Application
import analytics.repository.AnalyticsRepositoryImpl
import app.cydenex.GuestUserMigrationInteractorImpl
import app.cydenex.IssueDateMigrationUseCaseImpl
import app.cydenex.IssueManager
import app.cydenex.LocalyticsSessionTracker
import app.cydenex.PaymentProfileCountryMatcher
import app.cydenex.SdkLibraryGateway
import app.cydenex.SplashInteractorImpl
import app.data.database.CydenexDatabaseHelper
import app.data.database.CydenexDatabaseRepository
import com.calnovo.baseapplication.common.data.configuration.ProjectConfigurationRepositoryImpl
import app.sdk.CalnovoSdkRepository
import com.calnovo.baseapplication.common.data.configuration.AppInformationRepositoryImpl
import com.calnovo.baseapplication.common.data.configuration.ConfigurationRepositoryImpl
import com.calnovo.baseapplication.common.data.preferences.UserManagerRepositoryImpl
import com.calnovo.baseapplication.common.data.webservice.configuration.RetrofitAdapter
import com.calnovo.baseapplication.common.domain.repository.api.AuthenticationApiRepository
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import com.calnovo.baseapplication.common.domain.repository.api.SettingsApiRepository
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import com.ten.carcraftmag.R
import onboarding.domain.interactor.OnboardingInteractor
import app.settings.adapter.SettingsListAdapter.SettingsListener
import settings.model.SettingItem

/**
 * Builds the app-wide objects: preferences, configuration, the local database, the API clients,
 * analytics and the gateway to the reader SDK, and the interactors made of them.
 */
class ApplicationModule(private val application: Application) {

    /**
     * Each call creates a new repository over the application. The component caches one, so all
     * cached interactors see the same user state.
     */
    fun provideUserManagerRepository() = UserManagerRepositoryImpl(application)

    fun provideConfigurationRepository() = ConfigurationRepositoryImpl(application)

    fun provideAppInformationRepository() = AppInformationRepositoryImpl(application)

    fun provideProjectConfigurationRepository() = ProjectConfigurationRepositoryImpl(application)

    fun provideCydenexDatabaseHelper() = CydenexDatabaseHelper(application)

    /**
     * Takes the helper as a parameter so the component can give this repository and the onboarding
     * state one shared helper.
     */
    fun provideCydenexDatabaseRepository(helper: CydenexDatabaseHelper) = CydenexDatabaseRepository(helper)

    /** The reader SDK's instance, so the cydenex id set here reaches the reader's events too. */
    fun provideAnalyticsRepository() =
        ApplicationComponentSingleton.getApplicationComponent().analyticsRepository() as AnalyticsRepositoryImpl

    /**
     * Each call creates a new newsstands client from the newsstand_api_url resource. The component
     * caches one and passes it to every interactor that takes a NewsstandsApiRepository.
     */
    fun provideNewsstandsApiRepository(): NewsstandsApiRepository =
        RetrofitAdapter.create(application, R.string.newsstand_api_url, NewsstandsApiRepository::class.java)

    fun provideAuthenticationApiRepository(): AuthenticationApiRepository =
        RetrofitAdapter.create(application, R.string.authentication_api_url, AuthenticationApiRepository::class.java)

    fun provideSettingsApiRepository(): SettingsApiRepository =
        RetrofitAdapter.create(application, R.string.settings_api_url, SettingsApiRepository::class.java)

    /**
     * Wraps a new CalnovoSdkRepository. The component keeps the resulting gateway as the app's
     * single issue manager.
     */
    fun provideIssueManager(): IssueManager = SdkLibraryGateway(CalnovoSdkRepository())

    fun provideSessionRegistrar(analytics: AnalyticsRepositoryImpl) = LocalyticsSessionTracker(analytics)

    /**
     * Passes the application's resources along with the shared configuration and user
     * repositories.
     */
    fun provideOnboardingInteractor(configuration: ConfigurationRepositoryImpl, user: UserManagerRepositoryImpl) =
        OnboardingInteractor(application.resources, configuration, user)

    /**
     * Assembles the SplashInteractorImpl from eleven shared inputs plus parts built here. These
     * parts are a country matcher, a date migration use case, a guest migration interactor, the
     * project id and the SDK's dispatchers.
     */
    fun provideOnboardingState(
        newsstands: NewsstandsApiRepository,
        authentication: AuthenticationApiRepository,
        settings: SettingsApiRepository,
        database: CydenexDatabaseRepository,
        databaseHelper: CydenexDatabaseHelper,
        issueManager: IssueManager,
        user: UserManagerRepositoryImpl,
        configuration: ConfigurationRepositoryImpl,
        analytics: AnalyticsRepositoryImpl,
        projectConfiguration: ProjectConfigurationRepositoryImpl,
        appInformation: AppInformationRepositoryImpl
    ): SplashInteractorImpl {
        // Reads the SDK's component once. Its database helper is taken twice below, for the two
        // migrations, and its dispatchers once.
        val sdk = ApplicationComponentSingleton.getApplicationComponent()
        // PaymentProfileCountryMatcher gets the user repository in two positions, and
        // appInformation is passed in two positions. IssueDateMigrationUseCaseImpl receives both
        // the SDK's database helper and this app's helper. The project id is read from the
        // calnovo_sdk_project_id integer resource.
        return SplashInteractorImpl(
            newsstands, authentication, settings, database, issueManager, user, configuration, analytics,
            projectConfiguration, PaymentProfileCountryMatcher(newsstands, user, user),
            IssueDateMigrationUseCaseImpl(sdk.databaseHelper(), databaseHelper, user), appInformation,
            GuestUserMigrationInteractorImpl(user, configuration, authentication, analytics, sdk.databaseHelper()),
            appInformation, application.resources.getInteger(R.integer.calnovo_sdk_project_id),
            sdk.readerCoroutinesDispatchers()
        )
    }

    // shop, explore and search tabs
    fun provideRecommendationsRepository(): app.repository.recommendations.RecommendationsRepository =
        RetrofitAdapter.create(application, R.string.recommendations_api_url,
            app.repository.recommendations.RecommendationsRepository::class.java)

    /**
     * Creates a new StoryDetailsRepositoryImpl here. The storefront therefore does not share its
     * story details object with the article list.
     */
    fun provideStorefrontInteractor(
        newsstands: NewsstandsApiRepository,
        recommendations: app.repository.recommendations.RecommendationsRepository,
        database: CydenexDatabaseRepository,
        user: UserManagerRepositoryImpl,
        analytics: AnalyticsRepositoryImpl,
        appInformation: AppInformationRepositoryImpl,
        configuration: ConfigurationRepositoryImpl
    ): app.cydenex.StorefrontInteractor = app.cydenex.StorefrontDataSource(
        cydenex.issues.StoryDetailsRepositoryImpl(database, newsstands), newsstands, recommendations, database, user,
        analytics, appInformation, configuration
    )

    /**
     * Shares the one recommendations client with the storefront when the component passes its
     * cached instance.
     */
    fun provideRecommendationTracker(
        recommendations: app.repository.recommendations.RecommendationsRepository,
        configuration: ConfigurationRepositoryImpl
    ): app.cydenex.RecommendationTracker = app.cydenex.RecommendationsInteractorImpl(recommendations, configuration)

    /**
     * Combines the newsstands client with the database repository.
     */
    fun provideCategoryRepository(newsstands: NewsstandsApiRepository, database: CydenexDatabaseRepository):
        app.cydenex.CategoryRepository = app.cydenex.CategoryRepositoryImpl(newsstands, database)

    /**
     * Depends only on the configuration repository it is given.
     */
    fun provideCategoryVisibilityUseCase(configuration: ConfigurationRepositoryImpl): app.cydenex.CategoryVisibilityUseCase =
        app.cydenex.CategoryVisibilityUseCaseImpl(configuration)


    /**
     * Calls provideConfigurationRepository() itself. This interactor gets a new
     * ConfigurationRepositoryImpl instead of the one the component shares.
     */
    fun provideSearchResultsInteractor(): app.cydenex.SearchResultsInteractor =
        app.cydenex.SearchResultsInteractorImpl(provideConfigurationRepository())

    /**
     * Creates a search client from the search_api_url resource. provideIssueRepository builds a
     * different interface against the same resource.
     */
    fun provideSearchResultsApi(): app.search.view.results.SearchResultsApi =
        RetrofitAdapter.create(application, R.string.search_api_url, app.search.view.results.SearchResultsApi::class.java)

    /**
     * Creates its own ArticlesRepository client from newsstand_api_url, the same resource as the
     * newsstands client, and its own StoryDetailsRepositoryImpl.
     */
    fun provideArticleListInteractor(
        newsstands: NewsstandsApiRepository,
        database: CydenexDatabaseRepository,
        analytics: AnalyticsRepositoryImpl,
        configuration: ConfigurationRepositoryImpl
    ) = app.cydenex.ArticleListInteractor(
        RetrofitAdapter.create(application, R.string.newsstand_api_url,
            app.core.base.common.domain.repository.api.ArticlesRepository::class.java),
        database, cydenex.issues.StoryDetailsRepositoryImpl(database, newsstands), analytics, configuration
    )

    // My library
    fun provideIssueCheckoutUseCase(user: UserManagerRepositoryImpl) = app.cydenex.IssueCheckoutInteractor(
        RetrofitAdapter.create(application, R.string.entitlement_api_url, app.library.api.EntitlementApiRepository::class.java), user)

    /**
     * Combines the database repository with analytics.
     */
    fun provideArchiveStateUpdater(database: CydenexDatabaseRepository, analytics: AnalyticsRepositoryImpl) =
        app.cydenex.ArchiveStateRepository(database, analytics)

    /**
     * Nests three layers: LibraryIssueSyncInteractor with a new CalnovoSdkRepository, then
     * LibraryIssuesRepositoryImpl with the database in two positions, then IssuesInteractorImpl
     * over that repository, the database and the user.
     */
    fun provideIssuesInteractor(
        newsstands: NewsstandsApiRepository,
        database: CydenexDatabaseRepository,
        user: UserManagerRepositoryImpl,
        configuration: ConfigurationRepositoryImpl
    ) = app.cydenex.IssuesInteractorImpl(app.cydenex.LibraryIssuesRepositoryImpl(
        app.cydenex.LibraryIssueSyncInteractor(newsstands, database, CalnovoSdkRepository()), database, user, configuration, database),
        database, user)
    // Issue profile and purchase screens
    fun provideIssuePurchaseRepository(
        database: CydenexDatabaseRepository, newsstands: NewsstandsApiRepository, user: UserManagerRepositoryImpl,
        configuration: ConfigurationRepositoryImpl, projectConfiguration: ProjectConfigurationRepositoryImpl
    ) = app.cydenex.CydenexPurchaseInteractor(
        RetrofitAdapter.create(application, R.string.commerce_api_url, app.library.api.CommerceApiRepository::class.java),
        database, newsstands, database,
        RetrofitAdapter.create(application, R.string.entitlement_api_url, app.library.api.EntitlementApiRepository::class.java),
        user, configuration, projectConfiguration,
        RetrofitAdapter.create(application, R.string.catalog_api_url, app.library.api.CatalogApiRepository::class.java),
        app.cydenex.CountryCurrencyInteractorImpl(), application.resources.getInteger(R.integer.calnovo_sdk_project_id)
    )

    /**
     * Reads calnovo_sdk_cydenex_id, a different integer resource from the project id. It also
     * builds its own commerce client and country matcher, with the user in two matcher positions.
     */
    fun providePaymentProfileInteractor(
        database: CydenexDatabaseRepository, newsstands: NewsstandsApiRepository, user: UserManagerRepositoryImpl,
        analytics: AnalyticsRepositoryImpl
    ) = app.cydenex.PaymentProfileInteractorImpl(
        RetrofitAdapter.create(application, R.string.commerce_api_url, app.library.api.CommerceApiRepository::class.java),
        database, analytics, PaymentProfileCountryMatcher(newsstands, user, user),
        application.resources.getInteger(R.integer.calnovo_sdk_cydenex_id)
    )

    /**
     * Each call creates a new CountryCurrencyInteractorImpl for the price interactor.
     */
    fun provideProductPriceInteractor(
        database: CydenexDatabaseRepository, newsstands: NewsstandsApiRepository, user: UserManagerRepositoryImpl
    ) = app.cydenex.ProductPriceInteractor(app.cydenex.CountryCurrencyInteractorImpl(), database, newsstands, user)

    /**
     * provideStoreSessionRepository also calls this method, so each caller gets a new repository.
     */
    fun provideGoogleIapRepository() = app.repository.iap.GoogleIapRepository(application)
    // account area: sign-in, settings, payment summary
    fun provideGuestEntitlementsMerger(user: UserManagerRepositoryImpl, configuration: ConfigurationRepositoryImpl,
                                       authentication: AuthenticationApiRepository, analytics: AnalyticsRepositoryImpl) =
        GuestUserMigrationInteractorImpl(user, configuration, authentication, analytics,
            ApplicationComponentSingleton.getApplicationComponent().databaseHelper())

    /**
     * Receives the shared issue manager so that sign-in and the other issue users act on one
     * gateway.
     */
    fun provideAuthenticationInteractor(authentication: AuthenticationApiRepository, database: CydenexDatabaseRepository,
                                        user: UserManagerRepositoryImpl, issueManager: IssueManager) =
        app.cydenex.AuthenticationInteractorImpl(authentication, database, user, issueManager)

    /**
     * Combines the user repository with analytics.
     */
    fun provideSignInAnalyticsTracker(user: UserManagerRepositoryImpl, analytics: AnalyticsRepositoryImpl) =
        app.cydenex.SignInOutAnalyticsTracker(user, analytics)

    /**
     * Combines the authentication client with analytics.
     */
    fun provideForgotPasswordInteractor(authentication: AuthenticationApiRepository, analytics: AnalyticsRepositoryImpl) =
        app.cydenex.ForgotPasswordUseCase(authentication, analytics)

    /**
     * Combines the authentication client, the database repository and analytics.
     */
    fun providePasswordChangeUseCase(authentication: AuthenticationApiRepository, database: CydenexDatabaseRepository,
                                     analytics: AnalyticsRepositoryImpl) =
        app.cydenex.PasswordChangeUseCaseImpl(authentication, database, analytics)

    /**
     * Supplies the settings list as an anonymous SettingsConfigurationInteractor. It also creates
     * a new ConnectivityRepositoryImpl for the application.
     */
    fun provideAppStateInteractor(database: CydenexDatabaseRepository, user: UserManagerRepositoryImpl,
                                  appInformation: AppInformationRepositoryImpl, analytics: AnalyticsRepositoryImpl,
                                  configuration: ConfigurationRepositoryImpl) =
        app.cydenex.AppStateInteractorImpl(database, user, appInformation,
            object : app.cydenex.SettingsConfigurationInteractor {
                // Eight entries, each pairing a title string with the SettingsListener method it
                // binds. listOf keeps them in the order written.
                override val settingItems = listOf(
                    SettingItem(R.string.settings_payment_info, SettingsListener::clickOnPaymentProfile),
                    SettingItem(R.string.settings_restore_purchases, SettingsListener::clickOnRestorePurchases),
                    SettingItem(R.string.settings_preferences, SettingsListener::clickOnPreferences),
                    SettingItem(R.string.settings_international_stores, SettingsListener::clickOnStores),
                    SettingItem(R.string.settings_how_to, SettingsListener::clickOnHowTo),
                    SettingItem(R.string.settings_faqs, SettingsListener::clickOnFaqs),
                    SettingItem(R.string.settings_contact_us, SettingsListener::clickOnContactUs),
                    SettingItem(R.string.legal_notices_item, SettingsListener::clickOnLegal))
            }, analytics, com.calnovo.sdk.data.connectivity.ConnectivityRepositoryImpl(application), configuration)

    /**
     * Each call creates a new repository from the five instances it is given.
     */
    fun provideCydenexRepository(newsstands: NewsstandsApiRepository, database: CydenexDatabaseRepository,
                                 user: UserManagerRepositoryImpl, issueManager: IssueManager, analytics: AnalyticsRepositoryImpl) =
        app.cydenex.CydenexRepositoryImpl(newsstands, database, user, issueManager, analytics)

    /**
     * getCydenexId() is called once, here, and that value is stored in the new interactor. The
     * interactor also gets its own commerce client.
     */
    fun providePaymentInformationInteractor(database: CydenexDatabaseRepository, analytics: AnalyticsRepositoryImpl,
                                            user: UserManagerRepositoryImpl) =
        app.cydenex.DeletePaymentInteractor(
            RetrofitAdapter.create(application, R.string.commerce_api_url, app.library.api.CommerceApiRepository::class.java),
            database, analytics, user.getCydenexId())

    /**
     * Builds its own entitlement and fulfillment clients and its own GoogleIapRepository, so none
     * of these are shared with other objects.
     */
    fun provideSubscriptionStatusInteractor(configuration: ConfigurationRepositoryImpl, user: UserManagerRepositoryImpl):
            app.cydenex.IssueValidationStateInteractor =
        app.cydenex.SubscriptionStatusChecker(configuration, user,
            RetrofitAdapter.create(application, R.string.entitlement_api_url, app.library.api.EntitlementApiRepository::class.java),
            RetrofitAdapter.create(application, R.string.fulfillment_api_url, app.data.remote.FulfillmentApiRepository::class.java),
            app.repository.iap.GoogleIapRepository(application))

    // checkouts, bookmarks, the issue profile's repositories
    fun provideAycrCommonInteractor(issueManager: IssueManager) =
        app.cydenex.AycrCommonInteractor(issueManager, com.calnovo.sdk.data.connectivity.ConnectivityRepositoryImpl(application))

    /**
     * Passes the application with the shared issue manager and database.
     */
    fun provideBookmarkRepository(issueManager: IssueManager, database: CydenexDatabaseRepository) =
        app.cydenex.BookmarkRepositoryImpl(application, issueManager, database)

    /**
     * Passes the database in two positions and adds a new currency interactor. It also adds a
     * checkout use case from provideIssueCheckoutUseCase, separate from the component's cached
     * one, and a search middleware client from search_api_url.
     */
    fun provideIssueRepository(
        database: CydenexDatabaseRepository, user: UserManagerRepositoryImpl, configuration: ConfigurationRepositoryImpl,
        issueManager: IssueManager, newsstands: NewsstandsApiRepository, subscriptionStatus: app.cydenex.IssueValidationStateInteractor
    ): app.cydenex.IssueRepository2 = app.cydenex.CydenexIssueRepository(
        database, user, configuration, database, issueManager, newsstands, app.cydenex.CountryCurrencyInteractorImpl(),
        provideIssueCheckoutUseCase(user), subscriptionStatus,
        RetrofitAdapter.create(application, R.string.search_api_url,
            com.cydenex.base.common.domain.repository.api.ApiSearchMiddlewareRepository::class.java)
    )

    /**
     * Builds a new currency interactor, a GoogleIapRepository from provideGoogleIapRepository()
     * and a commerce client on each call.
     */
    fun provideStoreSessionRepository(authentication: AuthenticationApiRepository, user: UserManagerRepositoryImpl) =
        app.cydenex.GoogleInAppPurchaseInteractorImpl(app.cydenex.CountryCurrencyInteractorImpl(), authentication,
            provideGoogleIapRepository(), user,
            RetrofitAdapter.create(application, R.string.commerce_api_url, app.library.api.CommerceApiRepository::class.java))
}
