package app.signin.view

import app.cydenex.AppConfigurationProvider
import app.cydenex.GuestEntitlementsMerger
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import presentation.auth.view.mapper.AuthViewTypeMapper

/** View type of the sign-up row, which the configured options do not carry. */
const val SIGN_UP_VIEW_TYPE = 8

/**
 * Gives the sign-in screen its options and merges the guest's entitlements after a sign-in.
 */
class SignInPresenter(private val configurationRepository: ConfigurationRepository,
                      private val guestEntitlementsMerger: GuestEntitlementsMerger) {

    /** The configured sign-in options in their configured order; sign-up only without the email sign-in. */
    fun getAuthViewTypeOptions(): List<Int> = AppConfigurationProvider(configurationRepository).getAuthViewTypeSignInOptions()

    fun toViewType(option: String): Int = AuthViewTypeMapper.toAuthViewType(option)

    fun mergeGuestUser(sourceScreen: String) {
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { guestEntitlementsMerger.shouldMergeGuestUserEntitlements(sourceScreen) }
        }
    }
}
