/*
 * Receives a presenter's failures, split into network and unexpected errors.
 */
package app.settings.presenter

interface ErrorView {
    fun onNetworkError()
    fun onUnexpectedError()
}
