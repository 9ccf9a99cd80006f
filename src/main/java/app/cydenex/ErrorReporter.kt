/*
 * Defines how a throwable is reported under a tag, optionally with an error code and field or a
 * text detail.
 */
package app.cydenex

interface ErrorReporter {

    fun sendError(throwable: Throwable, tag: String)

    fun sendError(throwable: Throwable, tag: String, errorCode: Int, field: Int)

    fun sendError(throwable: Throwable, tag: String, errorDetail: String)
}
