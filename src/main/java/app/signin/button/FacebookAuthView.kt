package app.signin.button

/** A screen that hosts the Facebook sign-in button; it is told when that sign-in is done. */
interface FacebookAuthView {
    fun onAuthenticationSuccess()
}
