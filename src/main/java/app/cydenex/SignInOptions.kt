/*
 * Lists the raw auth option strings treated as sign-in options.
 */
package app.cydenex

object SignInOptions {
    val SIGN_IN_OPTIONS: ArrayList<String> = arrayListOf(
        "facebook",
        "signin_label",
        "fenravo_kit",
        "auth0"
    )
}
