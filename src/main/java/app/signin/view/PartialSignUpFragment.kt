package app.signin.view

import android.os.Bundle

object PartialSignUpFragmentFactory {
    fun newInstanceOfPartialSignUpFragment(sourceScreen: String) = PartialSignUpFragment().apply {
        arguments = Bundle().apply { putString(SIGN_UP_SOURCESCREEN, sourceScreen) }
    }
}

/**
 * Sign-up started from a partial account (a web or deep-link sign-in): the same form.
 */
class PartialSignUpFragment : SignUpFormFragment()
