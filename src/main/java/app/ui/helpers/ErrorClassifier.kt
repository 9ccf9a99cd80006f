package app.ui.helpers

import com.calnovo.baseapplication.common.data.webservice.configuration.exception.RetrofitException
import com.calnovo.sdk.CalnovoErrorType
import java.io.IOException

/**
 * Sorts the errors the screens show: no connection, or a download refused on mobile data.
 */
object ErrorClassifier {

    @JvmStatic
    fun isNetworkError(throwable: Throwable): Boolean =
        throwable is IOException || throwable is CalnovoErrorType.NetworkError ||
            (throwable is RetrofitException && throwable.kind == RetrofitException.NETWORK)

    @JvmStatic
    fun isForbiddenDownloadError(throwable: Throwable): Boolean =
        throwable is CalnovoErrorType.MobileDataDownloadNotAllowed
}
