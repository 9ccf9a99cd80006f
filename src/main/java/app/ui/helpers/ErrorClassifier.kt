package app.ui.helpers

import com.calnovo.baseapplication.common.data.webservice.configuration.exception.RetrofitException
import com.calnovo.sdk.CalnovoErrorType
import java.io.IOException

/** Tells the kinds of failure apart for the screens' error messages. */
object ErrorClassifier {

    /** The server could not be reached (no connection, timeout). */
    @JvmStatic
    fun isNetworkError(error: Throwable?): Boolean = when (error) {
        is RetrofitException -> error.kind == RetrofitException.NETWORK
        is CalnovoErrorType.NetworkError, is IOException -> true
        else -> false
    }
}
