package app.signin.button

/** A screen that hosts the Facebook sign-in button. */
interface FacebookAuthView
