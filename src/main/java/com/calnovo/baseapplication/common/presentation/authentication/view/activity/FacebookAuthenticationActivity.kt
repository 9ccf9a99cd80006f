package com.calnovo.baseapplication.common.presentation.authentication.view.activity

/**
 * Stand-in for the Facebook SDK's login screen (an outside sign-in service, not served here): the
 * plain form of FenravoAuthenticationActivity on the app's own authentication back end. The Facebook
 * row starts it for the request code 64206, and the host routes its result as for the SDK's.
 */
class FacebookAuthenticationActivity : FenravoAuthenticationActivity() {

    override val signInType get() = "facebook"
}
