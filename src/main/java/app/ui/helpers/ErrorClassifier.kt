package app.ui.helpers

import com.calnovo.baseapplication.common.data.webservice.configuration.exception.RetrofitException
import com.calnovo.sdk.CalnovoErrorType
import java.io.IOException

/**
 * Tells the kinds of error the screens answer differently apart.
 */
object ErrorClassifier {

    /** The server could not be reached (no connection, timeout). */
    @JvmStatic
    fun isNetworkError(error: Throwable?): Boolean =
        (error is RetrofitException && error.kind == RetrofitException.NETWORK) || error is IOException

    /** The user's preferences forbid downloading over mobile data. */
    @JvmStatic
    fun isForbiddenDownloadError(error: Throwable?): Boolean = error is CalnovoErrorType.MobileDataDownloadNotAllowed
}
