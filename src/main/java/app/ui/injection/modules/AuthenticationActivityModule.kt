/*
 * Supplies the authentication presenter as a new AuthenticationPresenterImpl built from the given
 * context, navigator and guest entitlements merger. The module holds no state of its own.
 */
package app.ui.injection.modules

import android.content.Context
import app.authentication.presenter.AuthenticationPresenterImpl
import app.cydenex.GuestEntitlementsMerger
import app.navigation.Navigator
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationPresenter

class AuthenticationActivityModule {

    fun provideAuthenticationPresenter(context: Context, navigator: Navigator, merger: GuestEntitlementsMerger): AuthenticationPresenter =
        AuthenticationPresenterImpl(context, navigator, merger)
}
