/*
 * Lists the SDK-wide objects that other parts fetch: the public entry points (content, reader,
 * engine, preferences, auth) and the repositories, interactors and dispatchers behind them.
 * ApplicationModuleComponent implements it, building each object once.
 * DaggerReaderStoryComponent.Builder requires one before it builds.
 */
package com.calnovo.sdk.presentation.dagger.component

import analytics.repository.AnalyticsRepository
import android.app.Application
import com.calnovo.sdk.CalnovoProAuth
import com.calnovo.sdk.CalnovoProContent
import com.calnovo.sdk.CalnovoProEngine
import com.calnovo.sdk.CalnovoProPreferences
import com.calnovo.sdk.CalnovoProReader
import com.calnovo.sdk.common.ReaderCoroutineDispatchers
import com.calnovo.sdk.data.database.DatabaseHelper
import com.calnovo.sdk.domain.interactor.BookmarkInteractor
import com.calnovo.sdk.domain.interactor.DownloaderInteractor
import com.calnovo.sdk.domain.interactor.DownloaderListenerInteractor
import com.calnovo.sdk.domain.repository.DatabaseRepository
import com.calnovo.sdk.domain.repository.FileSystemRepository
import com.calnovo.sdk.domain.repository.UserRepository

interface ApplicationComponent {
    fun content(): CalnovoProContent
    fun reader(): CalnovoProReader
    fun engine(): CalnovoProEngine
    fun preferences(): CalnovoProPreferences
    fun auth(): CalnovoProAuth
    fun readerCoroutinesDispatchers(): ReaderCoroutineDispatchers
    /**
     * In ApplicationModuleComponent, this and databaseHelper() return the same object, seen once
     * as a DatabaseRepository and once as a DatabaseHelper.
     */
    fun engineDatabaseRepository(): DatabaseRepository
    fun databaseHelper(): DatabaseHelper
    fun userRepository(): UserRepository
    fun fileSystemRepository(): FileSystemRepository
    fun downloaderInteractor(): DownloaderInteractor
    fun downloaderListenerInteractor(): DownloaderListenerInteractor
    fun bookmarkInteractor(): BookmarkInteractor
    fun analyticsRepository(): AnalyticsRepository
    /**
     * The same Application that SdkNavigatorImpl starts activities from.
     */
    fun application(): Application
}
