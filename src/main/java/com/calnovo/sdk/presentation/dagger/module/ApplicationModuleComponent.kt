/*
 * Implements ApplicationComponent as a web of lazy properties. Constructing it runs nothing; each
 * accessor builds its object, and every object that object needs, on first call. For example, the
 * first auth() builds tokenManager (and through it userRepository, sharedPreferences and app),
 * oauthApi, downloadService with its connectivity, sdkContentProvider and launcher, analytics,
 * bookmarkInteractor and dispatchers. Later calls return the same instances.
 */
package com.calnovo.sdk.presentation.dagger.module

import com.calnovo.sdk.presentation.dagger.component.ApplicationComponent

/**
 * The ApplicationComponent built by hand from ApplicationModule: each binding made once, on first
 * use, as its @Singleton says.
 */
class ApplicationModuleComponent(private val module: ApplicationModule) : ApplicationComponent {

    /**
     * Kotlin's lazy is synchronized by default, so two threads asking for a binding at once still
     * get a single instance. Because the properties are lazy, these declarations need no
     * particular order.
     */
    private val app by lazy { module.provideCalnovoApplicationContext() }
    private val dispatchers by lazy { module.provideCoroutineDispatchers() }
    private val sharedPreferences by lazy { module.providePreferences(app) }
    private val userRepository by lazy { module.provideUserRepository(sharedPreferences) }
    private val databaseHelper by lazy { ApplicationModule_GetDatabaseHelperFactory.proxyGetDatabaseHelper(module, app) }
    private val fileSystem by lazy { module.getFileSystemRepository(app) }
    private val connectivity by lazy { module.provideConnectivityRepository(app) }
    private val configuration by lazy { module.provideConfigurationRepository() }
    private val analytics by lazy { module.provideCalnovoAnalyticsRepository() }
    /**
     * The token repository is built inside this block, so it exists once but no other binding can
     * reach it. The same holds for each provider called inline below.
     */
    private val tokenManager by lazy { module.provideTokenManager(module.provideTokenRepository(userRepository)) }
    /**
     * One adapter, carrying the token manager, backs every network repository here: oauthApi,
     * issues, bookmarks, featured articles and preview articles.
     */
    private val retrofitAdapter by lazy { module.provideRetrofitAdapter(tokenManager) }
    private val oauthApi by lazy { module.provideOauthApi(retrofitAdapter) }
    private val issueRepository by lazy { module.issueRepository(retrofitAdapter) }
    private val bookmarkRepository by lazy {
        ApplicationModule_BookmarkRepositoryFactory.proxyBookmarkRepository(module, retrofitAdapter, userRepository)
    }
    private val featuredArticleRepository by lazy {
        ApplicationModule_FeaturedArticleRepositoryFactory.proxyFeaturedArticleRepository(module, retrofitAdapter)
    }
    private val sdkContentProvider by lazy { module.getSdkContentProvider(databaseHelper, fileSystem) }
    private val downloaderLauncher by lazy { module.provideDownloaderLauncher() }
    private val downloadService by lazy {
        module.provideDownloadServiceInteractor(connectivity, sdkContentProvider, downloaderLauncher, configuration)
    }
    private val issueDownloader by lazy {
        module.provideIssueDownloaderInteractor(
            issueRepository, userRepository, module.provideDownloadIssueRequestFactory(configuration), downloadService
        )
    }
    private val bookmarkInteractor by lazy {
        module.provideBookmarkInteractor(userRepository, databaseHelper, bookmarkRepository, fileSystem)
    }
    private val downloaderInteractor by lazy {
        // The downloader engine and the notification repository are made only here, so no accessor
        // can hand them out.
        module.provideDownloaderInteractor(
            databaseHelper, module.provideDownloaderEngine(databaseHelper, connectivity, fileSystem, app), module.provideNotificationRepository(app)
        )
    }
    private val downloaderListenerInteractor by lazy { module.provideDownloaderListenerInteractor() }
    private val content by lazy {
        module.provideCalnovoContent(downloadService, issueDownloader, bookmarkInteractor, sdkContentProvider, fileSystem, dispatchers)
    }
    /**
     * Building the reader also builds content. The navigator receives app, an Application rather
     * than an Activity, as the context it starts ReaderActivity from.
     */
    private val reader by lazy {
        module.provideCalnovoReader(
            issueDownloader,
            module.provideFeaturedArticleInteractor(userRepository, issueRepository, featuredArticleRepository, fileSystem),
            module.providePreviewArticleInteractor(module.previewArticleRepository(retrofitAdapter), fileSystem),
            sdkContentProvider, content, analytics, dispatchers, module.provideSdkNavigator(app)
        )
    }
    private val engine by lazy { module.provideCalnovoEngine(downloadService) }
    private val preferences by lazy { module.provideCalnovoPreferences(userRepository, connectivity, engine, analytics) }
    private val auth by lazy {
        module.provideCalnovoAuth(tokenManager, oauthApi, userRepository, downloadService, analytics, bookmarkInteractor, dispatchers)
    }

    override fun content() = content
    override fun reader() = reader
    override fun engine() = engine
    override fun preferences() = preferences
    override fun auth() = auth
    override fun readerCoroutinesDispatchers() = dispatchers
    /**
     * Both accessors hand out the one databaseHelper, which the bookmark and downloader
     * interactors and sdkContentProvider also share.
     */
    override fun engineDatabaseRepository() = databaseHelper
    override fun databaseHelper() = databaseHelper
    override fun userRepository() = userRepository
    override fun fileSystemRepository() = fileSystem
    override fun downloaderInteractor() = downloaderInteractor
    override fun downloaderListenerInteractor() = downloaderListenerInteractor
    override fun bookmarkInteractor() = bookmarkInteractor
    override fun analyticsRepository() = analytics
    override fun application() = app
}
