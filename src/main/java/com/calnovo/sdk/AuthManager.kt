/*
 * Implements CalnovoProAuth by writing ids to the UserRepository. The repository answers the
 * signed-in user id first and falls back to the guest id, so signing out means writing 0. Signing
 * in stores the user id, then starts a bookmark sync on the SDK dispatchers and starts the
 * downloader. Signing out stops the downloader first.
 */
package com.calnovo.sdk

import analytics.repository.AnalyticsRepository
import app.analytics.AnalyticsEngine
import com.calnovo.sdk.common.ReaderCoroutineDispatchers
import com.calnovo.sdk.common.launchTask
import com.calnovo.sdk.data.webservice.OauthApi
import com.calnovo.sdk.data.webservice.TokenManager
import com.calnovo.sdk.domain.download.DownloadServiceInteractor
import com.calnovo.sdk.domain.interactor.BookmarkInteractor
import com.calnovo.sdk.domain.repository.UserRepository

/**
 * A signed-in user gets the server's bookmarks and resumes the downloads; signing out stops them
 * and clears the analytics login.
 */
class AuthManager(
    private val tokenManager: TokenManager,
    private val userRepository: UserRepository,
    private val downloadServiceInteractor: DownloadServiceInteractor,
    private val oauthApi: OauthApi,
    private val analyticsRepository: AnalyticsRepository,
    private val bookmarkInteractor: BookmarkInteractor,
    private val coroutineDispatchers: ReaderCoroutineDispatchers
) : CalnovoProAuth {

    override fun signIn(userId: Long) {
        userRepository.setUserId(userId)
        // Fire and forget: the returned CalnovoTask is dropped and launchTask's default doOnError
        // ignores failures, so a failed sync is not reported to the caller.
        launchTask({ bookmarkInteractor.syncBookmarks() }, coroutineDispatchers = coroutineDispatchers)
        downloadServiceInteractor.startDownloader()
    }

    override fun signInGuest(guestId: Long) {
        userRepository.setGuestId(guestId)
    }

    override fun signOut() {
        downloadServiceInteractor.stopDownloader()
        // Zero counts as no user, because UserRepositoryImpl.getUserId only takes a user id above
        // 0 and otherwise falls back to the guest id.
        userRepository.setUserId(0)
        AnalyticsEngine.setLogin(null, null)
    }

    override fun signOutGuest() {
        // After this, getUserId gives 0 unless a user id above 0 is still stored.
        userRepository.setGuestId(0)
    }
}
