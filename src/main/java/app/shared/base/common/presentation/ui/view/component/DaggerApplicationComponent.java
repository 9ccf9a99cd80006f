/*
 * Implements ApplicationComponent by wiring each accessor to a factory method of the
 * ApplicationModule that was passed to the Builder. Most accessors sit behind DoubleCheck
 * providers: the first get() builds the object and the providers it reads, and every later call
 * returns that same instance. Accessors that call the module or a constructor directly build a new
 * object on each call. The constructor assigns the base providers first and then the shop,
 * purchase, account and library groups, whose lambdas read the base providers. One database
 * repository, user repository and analytics instance therefore reach every cached interactor that
 * takes them.
 */
package app.shared.base.common.presentation.ui.view.component;

import analytics.repository.AnalyticsRepositoryImpl;
import app.cydenex.IssueManager;
import app.cydenex.OnboardingState;
import app.cydenex.SessionRegistrar;
import app.data.database.CydenexDatabaseHelper;
import app.data.database.CydenexDatabaseRepository;
import com.calnovo.baseapplication.common.data.configuration.ProjectConfigurationRepositoryImpl;
import app.shared.base.common.presentation.ui.view.module.ApplicationModule;

import com.calnovo.baseapplication.common.data.configuration.AppInformationRepositoryImpl;
import com.calnovo.baseapplication.common.data.configuration.ConfigurationRepositoryImpl;
import com.calnovo.baseapplication.common.data.preferences.UserManagerRepositoryImpl;
import com.calnovo.baseapplication.common.domain.repository.api.AuthenticationApiRepository;
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository;
import com.calnovo.baseapplication.common.domain.repository.api.SettingsApiRepository;
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import onboarding.domain.interactor.OnboardingInteractor;

/**
 * The app's object graph. Every object is built once, on first use, by ApplicationModule; a
 * provider that takes others is created after them.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
   private final Provider<UserManagerRepositoryImpl> userManagerRepositoryProvider;
   private final Provider<ConfigurationRepositoryImpl> configurationRepositoryProvider;
   private final Provider<AppInformationRepositoryImpl> appInformationRepositoryProvider;
   private final Provider<ProjectConfigurationRepositoryImpl> projectConfigurationRepositoryProvider;
   /**
    * Kept as its own provider so that the database repository and the onboarding state receive the
    * same helper instance.
    */
   private final Provider<CydenexDatabaseHelper> cydenexDatabaseHelperProvider;
   private final Provider<CydenexDatabaseRepository> cydenexDatabaseRepositoryProvider;
   /**
    * Backs both analyticsRepository() and localyticsRepository(). Its first get() asks the reader
    * SDK's component, so that component must exist before then.
    */
   private final Provider<AnalyticsRepositoryImpl> analyticsRepositoryProvider;
   private final Provider<NewsstandsApiRepository> newsstandsApiRepositoryProvider;
   private final Provider<AuthenticationApiRepository> authenticationApiRepositoryProvider;
   private final Provider<SettingsApiRepository> settingsApiRepositoryProvider;
   /**
    * Holds the app's single cached SdkLibraryGateway. Authentication, the onboarding state,
    * bookmarks, checkouts and the issue repository all take it from here.
    */
   private final Provider<IssueManager> issueManagerProvider;
   private final Provider<SessionRegistrar> sessionRegistrarProvider;
   private final Provider<OnboardingInteractor> onboardingInteractorProvider;
   private final Provider<OnboardingState> onboardingStateProvider;

   private DaggerApplicationComponent(Builder builder) {
      // Builder.build has already rejected a missing module, so this value is non-null.
      ApplicationModule module = builder.applicationModule;
      // DoubleCheck wraps the factory so that the first get() runs it once under a lock and caches
      // the result. A method reference such as module::provideUserManagerRepository is bound to
      // this module instance.
      this.userManagerRepositoryProvider = DoubleCheck.provider(module::provideUserManagerRepository);
      this.configurationRepositoryProvider = DoubleCheck.provider(module::provideConfigurationRepository);
      this.appInformationRepositoryProvider = DoubleCheck.provider(module::provideAppInformationRepository);
      this.projectConfigurationRepositoryProvider = DoubleCheck.provider(module::provideProjectConfigurationRepository);
      this.cydenexDatabaseHelperProvider = DoubleCheck.provider(module::provideCydenexDatabaseHelper);
      // The helper is read inside the lambda, at get() time, so the repository and the onboarding
      // state share one helper. Java requires a final field to be assigned before a lambda reads
      // it by name, which fixes this ordering.
      this.cydenexDatabaseRepositoryProvider = DoubleCheck.provider(
            () -> module.provideCydenexDatabaseRepository(cydenexDatabaseHelperProvider.get()));
      this.analyticsRepositoryProvider = DoubleCheck.provider(module::provideAnalyticsRepository);
      this.newsstandsApiRepositoryProvider = DoubleCheck.provider(module::provideNewsstandsApiRepository);
      this.authenticationApiRepositoryProvider = DoubleCheck.provider(module::provideAuthenticationApiRepository);
      this.settingsApiRepositoryProvider = DoubleCheck.provider(module::provideSettingsApiRepository);
      this.issueManagerProvider = DoubleCheck.provider(module::provideIssueManager);
      // Receives the same analytics instance that every other analytics consumer in this component
      // gets.
      this.sessionRegistrarProvider = DoubleCheck.provider(
            () -> module.provideSessionRegistrar(analyticsRepositoryProvider.get()));
      this.onboardingInteractorProvider = DoubleCheck.provider(() -> module.provideOnboardingInteractor(
            configurationRepositoryProvider.get(), userManagerRepositoryProvider.get()));
      // The first onboardingState() call pulls eleven providers, from
      // newsstandsApiRepositoryProvider to appInformationRepositoryProvider. Later accessors that
      // need any of them, such as storefrontInteractor(), reuse the instances built here instead
      // of creating their own.
      this.onboardingStateProvider = DoubleCheck.provider(() -> module.provideOnboardingState(
            newsstandsApiRepositoryProvider.get(), authenticationApiRepositoryProvider.get(),
            settingsApiRepositoryProvider.get(), cydenexDatabaseRepositoryProvider.get(),
            cydenexDatabaseHelperProvider.get(), issueManagerProvider.get(), userManagerRepositoryProvider.get(),
            configurationRepositoryProvider.get(), analyticsRepositoryProvider.get(),
            projectConfigurationRepositoryProvider.get(), appInformationRepositoryProvider.get()));
      // Runs while applicationModule is still unassigned. This works because initializeShopTabs
      // takes the module as a parameter and reads only base providers that are already set.
      initializeShopTabs(module);
      // Used by the accessors below that call the module directly on every request, such as
      // paymentProfileInteractor() and issueRepository().
      this.applicationModule = module;
      // This final field's lambda needs only base providers. Its purchase interactor also builds
      // its own commerce, entitlement and catalog clients inside the module.
      this.issuePurchaseRepositoryProvider = DoubleCheck.provider(() -> module.provideIssuePurchaseRepository(
            cydenexDatabaseRepositoryProvider.get(), newsstandsApiRepositoryProvider.get(),
            userManagerRepositoryProvider.get(), configurationRepositoryProvider.get(),
            projectConfigurationRepositoryProvider.get()));
      // The account and library lambdas read fields through this only when get() is called, which
      // cannot happen before the constructor returns.
      initAccount(module);
      initLibrary(module);
   }

   public static Builder builder() {
      return new Builder();
   }

   /** BaseActivity has nothing to inject; its subclasses build their own components. */
   @Override
   public void inject(BaseActivity activity) {
      // Throws NullPointerException for a null activity; the activity itself is left unchanged.
      Preconditions.checkNotNull(activity);
   }

   @Override
   public OnboardingState onboardingState() {
      return this.onboardingStateProvider.get();
   }

   @Override
   public OnboardingInteractor onboardingInteractor() {
      return this.onboardingInteractorProvider.get();
   }

   @Override
   public SessionRegistrar sessionRegistrar() {
      return this.sessionRegistrarProvider.get();
   }

   @Override
   public IssueManager issueManager() {
      return this.issueManagerProvider.get();
   }

   // My library
   private Provider<app.cydenex.IssueCheckoutUseCase> issueCheckoutUseCaseProvider;
   private Provider<app.cydenex.ArchiveStateUpdater> archiveStateUpdaterProvider;
   private Provider<app.cydenex.IssuesInteractor> issuesInteractorProvider;

   private void initLibrary(ApplicationModule module) {
      // Holds one cached IssueCheckoutInteractor. issueRepository() does not read this provider;
      // it gets a separate checkout use case built inside the module.
      this.issueCheckoutUseCaseProvider = DoubleCheck.provider(
            () -> module.provideIssueCheckoutUseCase(this.userManagerRepositoryProvider.get()));
      // Shares the database repository and analytics instance with the shop and account
      // interactors.
      this.archiveStateUpdaterProvider = DoubleCheck.provider(() -> module.provideArchiveStateUpdater(
            this.cydenexDatabaseRepositoryProvider.get(), this.analyticsRepositoryProvider.get()));
      // The first issuesInteractor() call builds a fresh library sync chain inside the module
      // around the shared newsstands client, database, user and configuration.
      this.issuesInteractorProvider = DoubleCheck.provider(() -> module.provideIssuesInteractor(
            this.newsstandsApiRepositoryProvider.get(), this.cydenexDatabaseRepositoryProvider.get(),
            this.userManagerRepositoryProvider.get(), this.configurationRepositoryProvider.get()));
   }

   @Override
   public app.library.user.UserManagerRepository userManagerRepository() {
      return this.userManagerRepositoryProvider.get();
   }

   @Override
   public app.cydenex.IssuesInteractor issuesInteractor() {
      return this.issuesInteractorProvider.get();
   }

   @Override
   public app.cydenex.LibrarySync librarySync() {
      // Not cached: each call creates a new LibrarySyncInteractorImpl with a fresh
      // CalnovoSdkRepository. The shared database repository is passed in two argument positions.
      return new app.cydenex.LibrarySyncInteractorImpl(this.cydenexDatabaseRepositoryProvider.get(),
            new app.sdk.CalnovoSdkRepository(), this.userManagerRepositoryProvider.get(), this.cydenexDatabaseRepositoryProvider.get());
   }

   @Override
   public app.cydenex.IssueCheckoutUseCase issueCheckoutUseCase() {
      return this.issueCheckoutUseCaseProvider.get();
   }

   @Override
   public app.cydenex.ArchiveStateUpdater archiveStateUpdater() {
      return this.archiveStateUpdaterProvider.get();
   }
   // Issue profile and purchase screens
   private final Provider<app.cydenex.CydenexPurchaseInteractor> issuePurchaseRepositoryProvider;
   /**
    * Assigned in the constructor after the shop group and before the purchase provider. It is read
    * by every accessor that calls the module per request.
    */
   private final ApplicationModule applicationModule;

   @Override
   public analytics.repository.AnalyticsRepository analyticsRepository() {
      return this.analyticsRepositoryProvider.get();
   }

   @Override
   public com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository configurationRepository() {
      return this.configurationRepositoryProvider.get();
   }

   @Override
   public app.cydenex.IssuePurchaseRepository issuePurchaseRepository() {
      // Returns the same cached CydenexPurchaseInteractor on every call, typed as
      // IssuePurchaseRepository.
      return issuePurchaseRepositoryProvider.get();
   }

   @Override
   public app.cydenex.CountryCurrencyInteractor countryCurrencyInteractor() {
      // Not cached: each call returns a new CountryCurrencyInteractorImpl, and the module builds
      // further separate ones for purchase, price, issue and store-session objects.
      return new app.cydenex.CountryCurrencyInteractorImpl();
   }

   @Override
   public app.cydenex.PaymentProfileInteractor paymentProfileInteractor() {
      // Not cached: each call builds a new interactor with its own commerce client and country
      // matcher. The database, newsstands, user and analytics inputs are the shared instances.
      return applicationModule.providePaymentProfileInteractor(cydenexDatabaseRepositoryProvider.get(),
            newsstandsApiRepositoryProvider.get(), userManagerRepositoryProvider.get(), analyticsRepositoryProvider.get());
   }

   @Override
   public app.repository.iap.GoogleIapRepository googleIapRepository() {
      // Not cached: each call creates a new GoogleIapRepository for the application.
      return applicationModule.provideGoogleIapRepository();
   }

   @Override
   public com.calnovo.sdk.common.ReaderCoroutineDispatchers readerCoroutineDispatchers() {
      // Reads the reader SDK's component on every call. The dispatchers returned are therefore
      // whatever that component holds, with nothing kept here.
      return com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton.getApplicationComponent()
            .readerCoroutinesDispatchers();
   }

   @Override
   public app.cydenex.ProductPriceInteractor productPriceInteractor() {
      // Not cached: each call builds a new ProductPriceInteractor. subscriptionRepository() also
      // calls this method, so it gets its own price interactor each time.
      return applicationModule.provideProductPriceInteractor(cydenexDatabaseRepositoryProvider.get(),
            newsstandsApiRepositoryProvider.get(), userManagerRepositoryProvider.get());
   }

   public static final class Builder {
      private ApplicationModule applicationModule;

      private Builder() {
      }

      public Builder applicationModule(ApplicationModule applicationModule) {
         // Throws NullPointerException as soon as null is passed, before build() is reached.
         this.applicationModule = Preconditions.checkNotNull(applicationModule);
         return this;
      }

      public ApplicationComponent build() {
         // Throws IllegalStateException when applicationModule() was never called on this builder.
         Preconditions.checkBuilderRequirement(this.applicationModule, ApplicationModule.class);
         return new DaggerApplicationComponent(this);
      }
   }

   // issue lists, cover, more info and table of contents
   @Override
   public CydenexDatabaseRepository cydenexDatabaseRepository() {
      // Returns the one repository built over the shared helper; storefront, library, account and
      // issue objects all receive this instance.
      return this.cydenexDatabaseRepositoryProvider.get();
   }

   // shop, explore and search tabs
   private Provider<app.repository.recommendations.RecommendationsRepository> recommendationsRepositoryProvider;
   private Provider<app.cydenex.StorefrontInteractor> storefrontInteractorProvider;
   private Provider<app.cydenex.RecommendationTracker> recommendationTrackerProvider;
   private Provider<app.cydenex.CategoryRepository> categoryRepositoryProvider;
   private Provider<app.cydenex.CategoryVisibilityUseCase> categoryVisibilityUseCaseProvider;
   private Provider<app.cydenex.SearchResultsInteractor> searchResultsInteractorProvider;
   private Provider<app.search.view.results.SearchResultsApi> searchResultsApiProvider;
   private Provider<app.cydenex.ArticleListInteractor> articleListInteractorProvider;

   private void initializeShopTabs(ApplicationModule module) {
      // A single recommendations client is shared by the storefront interactor and the
      // recommendation tracker.
      this.recommendationsRepositoryProvider = DoubleCheck.provider(module::provideRecommendationsRepository);
      // The first storefrontInteractor() call pulls seven providers. The module then wraps the
      // shared database and newsstands client in a new StoryDetailsRepositoryImpl.
      this.storefrontInteractorProvider = DoubleCheck.provider(() -> module.provideStorefrontInteractor(
            newsstandsApiRepositoryProvider.get(), recommendationsRepositoryProvider.get(),
            cydenexDatabaseRepositoryProvider.get(), userManagerRepositoryProvider.get(), analyticsRepositoryProvider.get(),
            appInformationRepositoryProvider.get(), configurationRepositoryProvider.get()));
      this.recommendationTrackerProvider = DoubleCheck.provider(() -> module.provideRecommendationTracker(
            recommendationsRepositoryProvider.get(), configurationRepositoryProvider.get()));
      this.categoryRepositoryProvider = DoubleCheck.provider(() -> module.provideCategoryRepository(
            newsstandsApiRepositoryProvider.get(), cydenexDatabaseRepositoryProvider.get()));
      this.categoryVisibilityUseCaseProvider = DoubleCheck.provider(
            () -> module.provideCategoryVisibilityUseCase(configurationRepositoryProvider.get()));
      // provideSearchResultsInteractor takes no arguments and creates its own
      // ConfigurationRepositoryImpl. This interactor therefore does not hold the instance that
      // configurationRepositoryProvider caches.
      this.searchResultsInteractorProvider = DoubleCheck.provider(module::provideSearchResultsInteractor);
      this.searchResultsApiProvider = DoubleCheck.provider(module::provideSearchResultsApi);
      // The article list receives its own articles client and StoryDetailsRepositoryImpl from the
      // module, separate from the storefront's.
      this.articleListInteractorProvider = DoubleCheck.provider(() -> module.provideArticleListInteractor(
            newsstandsApiRepositoryProvider.get(), cydenexDatabaseRepositoryProvider.get(),
            analyticsRepositoryProvider.get(), configurationRepositoryProvider.get()));
   }

   @Override
   public app.cydenex.StorefrontInteractor storefrontInteractor() {
      return this.storefrontInteractorProvider.get();
   }

   @Override
   public app.cydenex.RecommendationTracker recommendationTracker() {
      return this.recommendationTrackerProvider.get();
   }

   @Override
   public app.cydenex.CategoryRepository categoryRepository() {
      return this.categoryRepositoryProvider.get();
   }

   @Override
   public app.cydenex.CategoryVisibilityUseCase categoryVisibilityUseCase() {
      return this.categoryVisibilityUseCaseProvider.get();
   }

   @Override
   public app.cydenex.SearchResultsInteractor searchResultsInteractor() {
      return this.searchResultsInteractorProvider.get();
   }

   @Override
   public app.search.view.results.SearchResultsApi searchResultsApi() {
      return this.searchResultsApiProvider.get();
   }

   @Override
   public app.cydenex.ArticleListInteractor articleListInteractor() {
      return this.articleListInteractorProvider.get();
   }

   // account area: sign-in, settings, payment summary
   private Provider<app.cydenex.GuestEntitlementsMerger> guestEntitlementsMergerProvider;
   private Provider<app.cydenex.AuthenticationInteractor> authenticationInteractorProvider;
   private Provider<app.cydenex.AnalyticsTracker> signInAnalyticsTrackerProvider;
   private Provider<app.cydenex.ForgotPasswordInteractor> forgotPasswordInteractorProvider;
   private Provider<app.cydenex.PasswordChangeUseCase> passwordChangeUseCaseProvider;
   private Provider<app.cydenex.AppStateInteractor> appStateInteractorProvider;
   private Provider<app.cydenex.PaymentInformationInteractor> paymentInformationInteractorProvider;
   private Provider<app.cydenex.IssueValidationStateInteractor> subscriptionStatusInteractorProvider;

   private void initAccount(ApplicationModule module) {
      // Cached here, but provideOnboardingState builds a second GuestUserMigrationInteractorImpl
      // inside the SplashInteractorImpl. The two instances share their inputs but not the object
      // itself.
      this.guestEntitlementsMergerProvider = DoubleCheck.provider(() -> module.provideGuestEntitlementsMerger(
            userManagerRepositoryProvider.get(), configurationRepositoryProvider.get(),
            authenticationApiRepositoryProvider.get(), analyticsRepositoryProvider.get()));
      // Shares the one issue manager with onboarding, bookmarks and the issue repository.
      this.authenticationInteractorProvider = DoubleCheck.provider(() -> module.provideAuthenticationInteractor(
            authenticationApiRepositoryProvider.get(), cydenexDatabaseRepositoryProvider.get(),
            userManagerRepositoryProvider.get(), issueManagerProvider.get()));
      this.signInAnalyticsTrackerProvider = DoubleCheck.provider(() -> module.provideSignInAnalyticsTracker(
            userManagerRepositoryProvider.get(), analyticsRepositoryProvider.get()));
      this.forgotPasswordInteractorProvider = DoubleCheck.provider(() -> module.provideForgotPasswordInteractor(
            authenticationApiRepositoryProvider.get(), analyticsRepositoryProvider.get()));
      this.passwordChangeUseCaseProvider = DoubleCheck.provider(() -> module.providePasswordChangeUseCase(
            authenticationApiRepositoryProvider.get(), cydenexDatabaseRepositoryProvider.get(),
            analyticsRepositoryProvider.get()));
      this.appStateInteractorProvider = DoubleCheck.provider(() -> module.provideAppStateInteractor(
            cydenexDatabaseRepositoryProvider.get(), userManagerRepositoryProvider.get(),
            appInformationRepositoryProvider.get(), analyticsRepositoryProvider.get(),
            configurationRepositoryProvider.get()));
      // The module reads the user's cydenex id when this provider is first resolved. Because the
      // instance is cached, that id value stays with it for the component's lifetime.
      this.paymentInformationInteractorProvider = DoubleCheck.provider(() -> module.providePaymentInformationInteractor(
            cydenexDatabaseRepositoryProvider.get(), analyticsRepositoryProvider.get(),
            userManagerRepositoryProvider.get()));
      // Cached and shared: issueRepository() and subscriptionRepository() both use this instance
      // through subscriptionStatusInteractor().
      this.subscriptionStatusInteractorProvider = DoubleCheck.provider(() -> module.provideSubscriptionStatusInteractor(
            configurationRepositoryProvider.get(), userManagerRepositoryProvider.get()));
   }

   @Override
   public app.cydenex.GuestEntitlementsMerger guestEntitlementsMerger() {
      return this.guestEntitlementsMergerProvider.get();
   }

   @Override
   public app.cydenex.AuthenticationInteractor authenticationInteractor() {
      return this.authenticationInteractorProvider.get();
   }

   @Override
   public app.cydenex.EmailIdentityVerifier emailIdentityVerifier() {
      // Not cached: each call creates a new AccountVerifier over the shared newsstands and
      // authentication clients.
      return new app.cydenex.AccountVerifier(newsstandsApiRepositoryProvider.get(), authenticationApiRepositoryProvider.get());
   }

   @Override
   public app.cydenex.AnalyticsTracker signInAnalyticsTracker() {
      return this.signInAnalyticsTrackerProvider.get();
   }

   @Override
   public app.cydenex.ForgotPasswordInteractor forgotPasswordInteractor() {
      return this.forgotPasswordInteractorProvider.get();
   }

   @Override
   public app.cydenex.PasswordChangeUseCase passwordChangeUseCase() {
      return this.passwordChangeUseCaseProvider.get();
   }

   @Override
   public app.cydenex.AppStateInteractor appStateInteractor() {
      return this.appStateInteractorProvider.get();
   }

   @Override
   public app.cydenex.PaymentInformationInteractor paymentInformationInteractor() {
      return this.paymentInformationInteractorProvider.get();
   }

   @Override
   public app.cydenex.IssueValidationStateInteractor subscriptionStatusInteractor() {
      return this.subscriptionStatusInteractorProvider.get();
   }

   @Override
   public com.app.base.common.domain.repository.localytics.LocalyticsRepository localyticsRepository() {
      // Returns the same AnalyticsRepositoryImpl as analyticsRepository(), viewed as a
      // LocalyticsRepository.
      return this.analyticsRepositoryProvider.get();
   }

   @Override
   public app.cydenex.CydenexRepository cydenexRepository() {
      // Not cached: each call builds a new CydenexRepositoryImpl from five shared instances.
      return applicationModule.provideCydenexRepository(newsstandsApiRepositoryProvider.get(),
            cydenexDatabaseRepositoryProvider.get(), userManagerRepositoryProvider.get(), issueManagerProvider.get(),
            analyticsRepositoryProvider.get());
   }

   // checkouts, bookmarks, regions, errors, the issue profile's repositories
   @Override
   public app.cydenex.AycrCommonInteractor aycrCommonInteractor() {
      // Not cached: each call builds a new interactor with a new connectivity repository inside
      // the module.
      return applicationModule.provideAycrCommonInteractor(issueManagerProvider.get());
   }

   @Override
   public app.cydenex.BookmarkRepository bookmarkRepository() {
      // Not cached: each call builds a new BookmarkRepositoryImpl over the shared issue manager
      // and database.
      return applicationModule.provideBookmarkRepository(issueManagerProvider.get(), cydenexDatabaseRepositoryProvider.get());
   }

   @Override
   public app.repository.regions.RegionsRepository regionsRepository() {
      // Not cached: each call returns a new RegionsRepository that has no dependencies here.
      return new app.repository.regions.RegionsRepository();
   }

   @Override
   public app.cydenex.ErrorReporter errorReporter() {
      // Not cached: each call returns a new LogErrorReporter.
      return new app.cydenex.LogErrorReporter();
   }

   @Override
   public app.cydenex.IssueRepository2 issueRepository() {
      // Not cached: the subscription status interactor is the cached one. The module adds a fresh
      // checkout use case, currency interactor and search client on every call.
      return applicationModule.provideIssueRepository(cydenexDatabaseRepositoryProvider.get(),
            userManagerRepositoryProvider.get(), configurationRepositoryProvider.get(), issueManagerProvider.get(),
            newsstandsApiRepositoryProvider.get(), subscriptionStatusInteractor());
   }

   @Override
   public app.cydenex.StoreSessionRepository storeSessionRepository() {
      // Not cached: each call builds a new store session object with its own GoogleIapRepository
      // and commerce client.
      return applicationModule.provideStoreSessionRepository(authenticationApiRepositoryProvider.get(),
            userManagerRepositoryProvider.get());
   }

   @Override
   public app.cydenex.SubscriptionRepository subscriptionRepository() {
      // Not cached: each call combines the cached subscription status interactor with a new
      // ProductPriceInteractor and the shared user repository.
      return new app.cydenex.SubscriptionStatusInteractor(subscriptionStatusInteractor(), productPriceInteractor(),
            userManagerRepositoryProvider.get());
   }
}
