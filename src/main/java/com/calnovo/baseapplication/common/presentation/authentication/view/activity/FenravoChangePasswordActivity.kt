package com.calnovo.baseapplication.common.presentation.authentication.view.activity

/**
 * Stand-in for the Fenravo account's change-password screen (an outside service, not served here):
 * the app's change-password screen, on its own authentication back end. The profile opens it for a
 * user who signed in with that account.
 */
class FenravoChangePasswordActivity : ChangePasswordActivity()
