/*
 * Creates a SignUpFormFragment with an arguments bundle. The source screen is always stored, while
 * email and account id are written only when non-null, so a missing key means the caller gave no
 * value.
 */
package app.signin.view

import android.os.Bundle

const val SIGN_UP_SOURCESCREEN = "SIGN_UP_SOURCESCREEN"
const val EXTRA_PARAM_EMAIL = "email"
const val EXTRA_PARAM_ACCOUNT_ID = "account_id"

object SignUpFormFragmentFactory {
fun newInstanceOfSignUpFormFragment(sourceScreen: String, email: String? = null, accountId: String? = null) = SignUpFormFragment().apply {
    arguments = Bundle().apply {
        putString(SIGN_UP_SOURCESCREEN, sourceScreen)
        email?.let { putString(EXTRA_PARAM_EMAIL, it) }
        accountId?.let { putString(EXTRA_PARAM_ACCOUNT_ID, it) }
    }
}
}
