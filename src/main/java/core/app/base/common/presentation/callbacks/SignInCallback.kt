package core.app.base.common.presentation.callbacks

/**
 * A host that lays the sign-in panel over its content and takes it away.
 */
interface SignInCallback {
    fun onShowSignIn()
    fun onHideSignIn()
}
