/*
 * Creates a new SignInPresenter from the configuration repository and guest entitlements merger
 * passed to provideSignInPresenter, so each call yields a separate presenter instance.
 */
package app.ui.di.module

import app.cydenex.GuestEntitlementsMerger
import app.signin.view.SignInFragment
import app.signin.view.SignInPresenter
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository

/**
 * Builds the sign-in options screen's presenter.
 */
class AuthenticationModule(private val fragment: SignInFragment) {

    fun provideSignInPresenter(configurationRepository: ConfigurationRepository, merger: GuestEntitlementsMerger) =
        SignInPresenter(configurationRepository, merger)
}
