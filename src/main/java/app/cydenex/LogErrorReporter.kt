/*
 * Implements ErrorReporter by writing each error to Android's error log under the caller's tag.
 * The extra details go into the message: the error code and field, or the detail text.
 */
package app.cydenex

import android.util.Log

/** Reports errors to the device log. */
class LogErrorReporter : ErrorReporter {

    override fun sendError(throwable: Throwable, tag: String) {
        Log.e(tag, throwable.message, throwable)
    }

    override fun sendError(throwable: Throwable, tag: String, errorCode: Int, field: Int) {
        Log.e(tag, "error $errorCode on field $field: ${throwable.message}", throwable)
    }

    override fun sendError(throwable: Throwable, tag: String, errorDetail: String) {
        Log.e(tag, "$errorDetail: ${throwable.message}", throwable)
    }
}
