/*
 * Declares a single call that records that a session has started.
 */
package app.cydenex

interface SessionRegistrar {
    fun registerSessionStart()
}
