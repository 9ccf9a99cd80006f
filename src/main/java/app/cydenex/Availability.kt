/*
 * Two-state marker, Unavailable or Available, as singleton subclasses.
 */
package app.cydenex

sealed class Availability {

    object Unavailable : Availability()

    object Available : Availability()
}
