package app.signin.view

import app.cydenex.GuestEntitlementsMerger
import app.cydenex.SignInOptions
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

    /** The configured options the sign-in screen offers, in their configured order, then sign-up. */
    fun getAuthViewTypeOptions(): List<Int> =
        configurationRepository.authOptions.filter { it in SignInOptions.SIGN_IN_OPTIONS }.map { toViewType(it) } +
                (if (configurationRepository.isSignUpAllowed) listOf(SIGN_UP_VIEW_TYPE) else emptyList())

    fun toViewType(option: String): Int = AuthViewTypeMapper.toAuthViewType(option)

    fun mergeGuestUser(sourceScreen: String) {
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { guestEntitlementsMerger.shouldMergeGuestUserEntitlements(sourceScreen) }
        }
    }
}
