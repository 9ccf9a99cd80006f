/*
 * Holds the values handed in at SDK setup and builds the application-wide objects from them:
 * storage, network, download, bookmark and reader services, and the public Auth, Content, Engine,
 * Preferences and Reader entry points. Each method takes its collaborators as parameters, so the
 * object graph follows the parameter lists. Shared preferences feed the user repository, which
 * feeds the token repository and token manager, and the Retrofit adapter needs that manager before
 * any web API can be created. The constructor arguments are the module's only state, and the
 * method bodies read them each time they run. Every method is marked @Singleton.
 */
package com.calnovo.sdk.presentation.dagger.module;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import analytics.repository.AnalyticsRepositoryImpl;
import analytics.repository.AnalyticsRepository;

import com.calnovo.sdk.AuthManager;
import com.calnovo.sdk.ContentManager;
import com.calnovo.sdk.EngineManager;
import com.calnovo.sdk.PreferencesManager;
import com.calnovo.sdk.ReaderManager;
import com.calnovo.sdk.CalnovoApiConfiguration;
import com.calnovo.sdk.CalnovoConfiguration;
import com.calnovo.sdk.CalnovoProAuth;
import com.calnovo.sdk.CalnovoProContent;
import com.calnovo.sdk.CalnovoProEngine;
import com.calnovo.sdk.CalnovoProPreferences;
import com.calnovo.sdk.CalnovoProReader;
import com.calnovo.sdk.common.ReaderCoroutineDispatchers;
import com.calnovo.sdk.data.configuration.ConfigurationRepositoryImpl;
import com.calnovo.sdk.data.connectivity.ConnectivityRepositoryImpl;
import com.calnovo.sdk.data.database.DatabaseHelper;
import com.calnovo.sdk.data.filesystem.FileSystemRepositoryImpl;
import com.calnovo.sdk.data.filesystem.UserRepositoryImpl;
import com.calnovo.sdk.data.notification.NotificationRepositoryImpl;
import com.calnovo.sdk.data.webservice.OauthApi;
import com.calnovo.sdk.data.webservice.RetrofitAdapter;
import com.calnovo.sdk.data.webservice.TokenManager;
import com.calnovo.sdk.data.webservice.TokenRepository;
import com.calnovo.sdk.data.webservice.TokenRepositoryImpl;
import com.calnovo.sdk.data.webservice.CalnovoApi;
import com.calnovo.sdk.data.webservice.repository.BookmarkNetworkRepositoryImpl;
import com.calnovo.sdk.data.webservice.repository.FeaturedArticleRepositoryImpl;
import com.calnovo.sdk.data.webservice.repository.IssueRepositoryImpl;
import com.calnovo.sdk.data.webservice.repository.PreviewArticleRepositoryImpl;
import com.calnovo.sdk.domain.SdkContentProvider;
import com.calnovo.sdk.domain.download.DownloadServiceInteractor;
import com.calnovo.sdk.domain.download.DownloadServiceInteractorImpl;
import com.calnovo.sdk.domain.download.DownloaderEngine;
import com.calnovo.sdk.domain.interactor.BookmarkInteractor;
import com.calnovo.sdk.domain.interactor.BookmarkInteractorImpl;
import com.calnovo.sdk.domain.interactor.DownloaderInteractor;
import com.calnovo.sdk.domain.interactor.DownloaderInteractorImpl;
import com.calnovo.sdk.domain.interactor.DownloaderListenerInteractor;
import com.calnovo.sdk.domain.interactor.DownloaderListenerInteractorImpl;
import com.calnovo.sdk.domain.interactor.FeaturedArticleInteractor;
import com.calnovo.sdk.domain.interactor.FeaturedArticleInteractorImpl;
import com.calnovo.sdk.domain.interactor.FilesInteractor;
import com.calnovo.sdk.domain.interactor.FilesInteractorImpl;
import com.calnovo.sdk.domain.interactor.IssueDownloaderInteractor;
import com.calnovo.sdk.domain.interactor.IssueDownloaderInteractorImpl;
import com.calnovo.sdk.domain.interactor.PreviewArticleInteractor;
import com.calnovo.sdk.domain.interactor.PreviewArticleInteractorImpl;
import com.calnovo.sdk.domain.interactor.SdkContentProviderImpl;
import com.calnovo.sdk.domain.repository.BookmarkNetworkRepository;
import com.calnovo.sdk.domain.repository.ConfigurationRepository;
import com.calnovo.sdk.domain.repository.ConnectivityRepository;
import com.calnovo.sdk.domain.repository.DatabaseRepository;
import com.calnovo.sdk.domain.repository.FeaturedArticleRepository;
import com.calnovo.sdk.domain.repository.FileSystemRepository;
import com.calnovo.sdk.domain.repository.IssueRepository;
import com.calnovo.sdk.domain.repository.NotificationRepository;
import com.calnovo.sdk.domain.repository.PreviewArticleRepository;
import com.calnovo.sdk.domain.repository.UserRepository;
import com.calnovo.sdk.presentation.common.SdkNavigator;
import com.calnovo.sdk.presentation.common.SdkNavigatorImpl;
import com.calnovo.sdk.presentation.download.DownloadIssueRequestFactory;
import com.calnovo.sdk.presentation.download.view.service.DownloaderLauncher;
import com.calnovo.sdk.presentation.download.view.service.DownloaderLauncherImpl;

import javax.inject.Singleton;

public class ApplicationModule {
   /**
    * Passed only to the issue repository.
    */
   private int applicationId;
   /**
    * Passed to the featured-article and issue repositories.
    */
   private String channel;
   /**
    * Read only by the preferences manager.
    */
   private CalnovoConfiguration calnovoConfiguration;
   /**
    * The Application given at setup. The downloader launcher and analytics repository use its
    * application context, and provideCalnovoApplicationContext returns it as is.
    */
   private final Application app;
   /**
    * Its project id goes to the database helper and the bookmark interactor. The object itself is
    * handed to the Retrofit adapter and token repository, and is exposed as its own binding.
    */
   private CalnovoApiConfiguration calnovoApiConfiguration;

   public ApplicationModule(Application app, CalnovoApiConfiguration calnovoApiConfiguration, CalnovoConfiguration calnovoConfiguration, int applicationId, String channel) {
      this.app = app;
      this.calnovoApiConfiguration = calnovoApiConfiguration;
      this.applicationId = applicationId;
      this.channel = channel;
      this.calnovoConfiguration = calnovoConfiguration;
   }

   @Singleton
   BookmarkNetworkRepository bookmarkRepository(RetrofitAdapter retrofitAdapter, UserRepository userRepository) {
      // Each network repository calls createApi for CalnovoApi itself. Because the bindings are
      // singletons, each call happens at most once per component.
      return new BookmarkNetworkRepositoryImpl(retrofitAdapter.createApi(CalnovoApi.class), userRepository);
   }

   @Singleton
   FeaturedArticleRepository featuredArticleRepository(RetrofitAdapter retrofitAdapter) {
      // Gets its own CalnovoApi from createApi and takes the channel from the constructor.
      return new FeaturedArticleRepositoryImpl(retrofitAdapter.createApi(CalnovoApi.class), this.channel);
   }

   @Singleton
   DatabaseHelper getDatabaseHelper(Application application) {
      // Takes the project id from the API configuration; the bookmark interactor receives the same
      // id.
      return new DatabaseHelper(application, this.calnovoApiConfiguration.getProjectId());
   }

   @Singleton
   FileSystemRepository getFileSystemRepository(Application application) {
      return new FileSystemRepositoryImpl(application);
   }

   @Singleton
   SdkContentProvider getSdkContentProvider(DatabaseRepository databaseRepository, FileSystemRepository fileSystemRepository) {
      // Combines the database and file-system repositories. The download service, content manager
      // and reader manager below all take this binding.
      return new SdkContentProviderImpl(databaseRepository, fileSystemRepository);
   }

   @Singleton
   IssueRepository issueRepository(RetrofitAdapter retrofitAdapter) {
      // The only repository given both applicationId and channel.
      return new IssueRepositoryImpl(retrofitAdapter.createApi(CalnovoApi.class), this.applicationId, this.channel);
   }

   @Singleton
   PreviewArticleRepository previewArticleRepository(RetrofitAdapter retrofitAdapter) {
      return new PreviewArticleRepositoryImpl(retrofitAdapter.createApi(CalnovoApi.class));
   }

   @Singleton
   BookmarkInteractor provideBookmarkInteractor(UserRepository userRepository, DatabaseRepository databaseRepository, BookmarkNetworkRepository bookmarkNetworkRepository, FileSystemRepository fileSystemRepository) {
      return new BookmarkInteractorImpl(userRepository, databaseRepository, bookmarkNetworkRepository, fileSystemRepository, this.calnovoApiConfiguration.getProjectId());
   }

   @Singleton
   ConnectivityRepository provideConnectivityRepository(Application application) {
      return new ConnectivityRepositoryImpl(application);
   }

   @Singleton
   ReaderCoroutineDispatchers provideCoroutineDispatchers() {
      // One dispatcher set, taken by the auth, content and reader managers built below.
      return new ReaderCoroutineDispatchers();
   }

   @Singleton
   DownloadIssueRequestFactory provideDownloadIssueRequestFactory(ConfigurationRepository configurationRepository) {
      return new DownloadIssueRequestFactory(configurationRepository);
   }

   @Singleton
   DownloadServiceInteractor provideDownloadServiceInteractor(ConnectivityRepository connectivityRepository, SdkContentProvider sdkContentProvider, DownloaderLauncher downloaderLauncher, ConfigurationRepository configurationRepository) {
      // The constructor takes sdkContentProvider first, unlike the parameter order here, so keep
      // the constructor's order when editing the argument list.
      return new DownloadServiceInteractorImpl(sdkContentProvider, connectivityRepository, downloaderLauncher, configurationRepository);
   }

   @Singleton
   DownloaderEngine provideDownloaderEngine(DatabaseRepository databaseRepository, ConnectivityRepository connectivityRepository, FileSystemRepository fileSystemRepository, Application application) {
      // Passes the application context rather than the Application itself.
      return new DownloaderEngine(databaseRepository, connectivityRepository, fileSystemRepository, application.getApplicationContext());
   }

   @Singleton
   DownloaderInteractor provideDownloaderInteractor(DatabaseRepository databaseRepository, DownloaderEngine downloaderEngine, NotificationRepository notificationRepository) {
      // The constructor order is engine, database, notifications, not the parameter order.
      return new DownloaderInteractorImpl(downloaderEngine, databaseRepository, notificationRepository);
   }

   @Singleton
   DownloaderLauncher provideDownloaderLauncher() {
      return new DownloaderLauncherImpl(this.app.getApplicationContext());
   }

   @Singleton
   DownloaderListenerInteractor provideDownloaderListenerInteractor() {
      return new DownloaderListenerInteractorImpl();
   }

   @Singleton
   FeaturedArticleInteractor provideFeaturedArticleInteractor(UserRepository userRepository, IssueRepository issueRepository, FeaturedArticleRepository featuredArticleRepository, FileSystemRepository fileSystemRepository) {
      return new FeaturedArticleInteractorImpl(userRepository, issueRepository, featuredArticleRepository, fileSystemRepository);
   }

   @Singleton
   FilesInteractor provideFilesInteractor() {
      return new FilesInteractorImpl();
   }

   @Singleton
   IssueDownloaderInteractor provideIssueDownloaderInteractor(IssueRepository issueRepository, UserRepository userRepository, DownloadIssueRequestFactory downloadIssueRequestFactory, DownloadServiceInteractor downloadServiceInteractor) {
      return new IssueDownloaderInteractorImpl(issueRepository, userRepository, downloadIssueRequestFactory, downloadServiceInteractor);
   }

   @Singleton
   NotificationRepository provideNotificationRepository(Application application) {
      return new NotificationRepositoryImpl(application);
   }

   @Singleton
   OauthApi provideOauthApi(RetrofitAdapter retrofitAdapter) {
      // Comes from the adapter's getOauthApi, not from createApi like the CalnovoApi repositories.
      return retrofitAdapter.getOauthApi();
   }

   @Singleton
   SharedPreferences providePreferences(Application application) {
      // The user repository reads from this file, so renaming it leaves previously stored values
      // behind.
      return application.getSharedPreferences("calnovo_sdk_prefs", Context.MODE_PRIVATE);
   }

   @Singleton
   PreviewArticleInteractor providePreviewArticleInteractor(PreviewArticleRepository previewArticleRepository, FileSystemRepository fileSystemRepository) {
      return new PreviewArticleInteractorImpl(previewArticleRepository, fileSystemRepository);
   }

   @Singleton
   RetrofitAdapter provideRetrofitAdapter(TokenManager tokenManager) {
      // Needs the token manager, so preferences, user repository, token repository and token
      // manager are all built before any web API.
      return new RetrofitAdapter(this.calnovoApiConfiguration, tokenManager);
   }

   @Singleton
   SdkNavigator provideSdkNavigator(Application application) {
      return new SdkNavigatorImpl(application.getApplicationContext());
   }

   @Singleton
   TokenRepository provideTokenRepository(UserRepository userRepository) {
      // Reads both the stored user data and the API configuration.
      return new TokenRepositoryImpl(userRepository, this.calnovoApiConfiguration);
   }

   @Singleton
   TokenManager provideTokenManager(TokenRepository tokenRepository) {
      return new TokenManager(tokenRepository);
   }

   @Singleton
   UserRepository provideUserRepository(SharedPreferences preferences) {
      return new UserRepositoryImpl(preferences);
   }

   @Singleton
   AnalyticsRepository provideCalnovoAnalyticsRepository() {
      return new AnalyticsRepositoryImpl(this.app.getApplicationContext());
   }

   @Singleton
   Application provideCalnovoApplicationContext() {
      // Returns the constructor's Application, not a new context; the field is final, so the value
      // never changes.
      return this.app;
   }

   @Singleton
   CalnovoProAuth provideCalnovoAuth(TokenManager tokenManager, OauthApi oauthApi, UserRepository userRepository, DownloadServiceInteractor downloadServiceInteractor, AnalyticsRepository analyticsRepository, BookmarkInteractor bookmarkInteractor, ReaderCoroutineDispatchers dispatchers) {
      // oauthApi is fourth in the AuthManager constructor but second in this parameter list, so
      // the argument list follows the constructor.
      return new AuthManager(tokenManager, userRepository, downloadServiceInteractor, oauthApi, analyticsRepository, bookmarkInteractor, dispatchers);
   }

   @Singleton
   CalnovoProContent provideCalnovoContent(DownloadServiceInteractor downloadServiceInteractor, IssueDownloaderInteractor issueDownloaderInteractor, BookmarkInteractor bookmarkInteractor, SdkContentProvider sdkContentProvider, FileSystemRepository fileSystemRepository, ReaderCoroutineDispatchers dispatchers) {
      // bookmarkInteractor moves to fifth place in the ContentManager constructor.
      return new ContentManager(downloadServiceInteractor, issueDownloaderInteractor, sdkContentProvider, fileSystemRepository, bookmarkInteractor, dispatchers);
   }

   @Singleton
   CalnovoProEngine provideCalnovoEngine(DownloadServiceInteractor downloadServiceInteractor) {
      return new EngineManager(downloadServiceInteractor);
   }

   @Singleton
   CalnovoProPreferences provideCalnovoPreferences(UserRepository userRepository, ConnectivityRepository connectivityRepository, CalnovoProEngine engine, AnalyticsRepository analyticsRepository) {
      // The engine argument is the singleton CalnovoProEngine binding. calnovoConfiguration comes from
      // the constructor, not from injection.
      return new PreferencesManager(userRepository, connectivityRepository, this.calnovoConfiguration, engine, analyticsRepository);
   }

   @Singleton
   CalnovoProReader provideCalnovoReader(IssueDownloaderInteractor issueDownloaderInteractor, FeaturedArticleInteractor featuredArticleInteractor, PreviewArticleInteractor previewArticleInteractor, SdkContentProvider sdkContentProvider, CalnovoProContent content, AnalyticsRepository analyticsRepository, ReaderCoroutineDispatchers dispatchers, SdkNavigator navigator) {
      // Takes the CalnovoProContent binding, so the content manager is built before the reader
      // manager.
      return new ReaderManager(issueDownloaderInteractor, featuredArticleInteractor, previewArticleInteractor, sdkContentProvider, content, analyticsRepository, dispatchers, navigator);
   }

   @Singleton
   ConfigurationRepository provideConfigurationRepository() {
      // Has no inputs; the download request factory and download service interactor both receive
      // this binding.
      return new ConfigurationRepositoryImpl();
   }

   @Singleton
   CalnovoApiConfiguration provideCalnovoApiConfiguration() {
      // Exposes the constructor's configuration object itself, which is the same object the module
      // reads the project id from.
      return this.calnovoApiConfiguration;
   }
}
