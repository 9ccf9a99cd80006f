package com.calnovo.baseapplication.common.presentation.authentication.view.activity

/**
 * Stand-in for the Auth0 sign-in screen (an outside sign-in service, not served here): the plain
 * form of FenravoAuthenticationActivity on the app's own authentication back end; the key it is
 * opened with names the option, kept as the sign-in type.
 */
class Auth0AuthenticationActivity : FenravoAuthenticationActivity() {

    override val signInType get() = intent.getStringExtra("AUTH0_AUTHENTICATION_KEY") ?: "auth0"
}
