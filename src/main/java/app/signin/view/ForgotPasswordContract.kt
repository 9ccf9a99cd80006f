/*
 * Declares the forgot-password request for an email and the cancelling of its loading.
 */
package app.signin.view

interface ForgotPasswordContract {
    fun forgotPasswordProcess(email: String)
    fun onLoadingCancelled()
}
