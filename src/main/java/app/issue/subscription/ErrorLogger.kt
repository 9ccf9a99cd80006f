/*
 * Logs any throwable at error level, with its message, under the shared tag.
 */
package app.issue.subscription

import android.util.Log

object ErrorLogger : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Log.e(LogTag.TAG, it.message, it)
    }
}
