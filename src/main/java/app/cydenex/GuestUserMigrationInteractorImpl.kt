/*
 * Moves a guest user's entitlements onto the signed-in account. When Google in-app purchases are
 * supported and both the guest id and the user id are positive, the server merges the two users
 * with the DEVICE source type. Local issues and bookmarks are then updated to the signed-in id,
 * the guest id is removed and an analytics event records the source screen.
 */
package app.cydenex

import android.util.SparseArray
import com.ten.carcraftmag.R
import analytics.repository.AnalyticsRepository as CalnovoAnalyticsRepository
import com.calnovo.baseapplication.common.domain.repository.api.AuthenticationApiRepository
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import app.library.user.UserManagerRepository
import com.calnovo.sdk.domain.repository.ContentOwnerMigrationRepository

class GuestUserMigrationInteractorImpl(
    private val userManager: UserManagerRepository,
    private val configurationRepository: ConfigurationRepository,
    private val authenticationApiRepository: AuthenticationApiRepository,
    private val analyticsRepository: CalnovoAnalyticsRepository,
    private val contentOwnerMigrationRepository: ContentOwnerMigrationRepository
) : GuestEntitlementsMerger {

    override suspend fun shouldMergeGuestUserEntitlements(sourceScreen: String) {
        // Zero or negative ids count as absent, so a guest id of 0 skips the merge.
        if (configurationRepository.isGoogleIapSupported() &&
            userManager.getGuestUserId() > 0 &&
            userId > 0) {
            mergeGuestUserEntitlements(sourceScreen, userManager.getGuestUserId())
        }
    }

    /**
     * The steps run in order, so if a suspend step throws, the later steps never run and the guest
     * id stays stored.
     */
    override suspend fun mergeGuestUserEntitlements(sourceScreen: String, guestUserId: Long) {
        mergeRemoteContents(guestUserId)
        mergeLocalContents()
        removeGuestUser()
        sendMergeEntitlementsEvent(sourceScreen)
    }

    private suspend fun mergeLocalContents() = with(contentOwnerMigrationRepository) {
        updateIssues(userId)
        updateBookmarks(userId)
    }

    private suspend fun mergeRemoteContents(guestUserId: Long) =
        authenticationApiRepository.mergeUsers(guestUserId, userId, SourceType.DEVICE.sourceType)

    private fun removeGuestUser() {
        userManager.removeGuestUserId()
    }

    private fun sendMergeEntitlementsEvent(sourceScreen: String) {
        SparseArray<String>()
            .apply { put(R.string.an_param_source_screen, sourceScreen) }
            .also { analyticsRepository.sendEvent(R.string.an_event_merge_entitlements, it) }
    }

    /**
     * The id is read from the user manager on first access, then cached for this instance's
     * lifetime.
     */
    private val userId: Long by lazy { userManager.getUserId() }

    enum class SourceType(val sourceType: Int) {
        USER(1),
        DEVICE(2)
    }
}
