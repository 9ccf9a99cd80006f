/*
 * Builds a SignInFragment whose arguments carry a title and a source screen under the same keys
 * that SignInFragment reads.
 */
package app.signin.view

import android.os.Bundle

/**
 * Returned when no matching button position is found; setupSpecificAuthButtons checks for it.
 */
const val NOT_FOUND_POSITION = -1
const val RESTORING_PURCHASES_WAITING_TIME = 3500L

fun newInstanceOfSignInFragment(title: String, sourceScreen: String) = SignInFragment().apply {
    arguments = Bundle().apply {
        putString("sign_in_title", title)
        putString("sign_in_process_source_screen", sourceScreen)
    }
}
