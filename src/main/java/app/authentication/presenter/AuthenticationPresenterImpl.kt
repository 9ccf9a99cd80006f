package app.authentication.presenter

import android.content.Context
import app.api.ServerSettings
import app.cydenex.GuestEntitlementsMerger
import app.navigation.Navigator
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationPresenter
import com.ten.carcraftmag.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The authentication host's presenter: the guest merge after a sign-in, and the web pages for a
 * forgotten password and the web login, whose addresses are settings (empty: not offered).
 */
class AuthenticationPresenterImpl(private val context: Context,
                                  private val navigator: Navigator,
                                  private val guestEntitlementsMerger: GuestEntitlementsMerger) : AuthenticationPresenter {

    override fun mergeGuestUser(sourceScreen: String) {
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { guestEntitlementsMerger.shouldMergeGuestUserEntitlements(sourceScreen) }
        }
    }

    override fun isExternalForgotPasswordAvailable() = ServerSettings.url(context, R.string.external_forgot_password_url).isNotEmpty()

    override fun goToExternalForgotPasswordView() {
        navigator.navigateToExternalForgotPasswordView(ServerSettings.url(context, R.string.external_forgot_password_url))
    }

    override fun goToFhLoginActivity(sourceScreen: String?) {
        navigator.navigateToFhAuthentication(ServerSettings.url(context, R.string.fh_login_url), sourceScreen ?: "")
    }
}
