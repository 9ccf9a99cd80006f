/*
 * Groups the SDK's error kinds as nested exception classes, each building its message text and
 * fixing the numeric code handed to its base exception.
 */
package com.calnovo.sdk

sealed class CalnovoErrorType {

    /**
     * This and ConfigurationError extend CalnovoRuntimeException, so catching CalnovoException does
     * not catch them.
     */
    class SdkNotInitialized : CalnovoRuntimeException("SDK not initialized", 70)

    class AccessDenied constructor(val userId: String) :
        CalnovoException("User $userId has no access granted to this title", 20)

    /**
     * The code is the HTTP status itself: ApiError(404, "gone", "Z1") reads "Error 404 zenithCode
     * Z1 gone", and without zenithCode two spaces come before the message.
     */
    class ApiError constructor(val httpCode: Int, sdkMessage: String?, zenithCode: String? = null)
        : CalnovoException("Error $httpCode ${if (zenithCode != null) "zenithCode $zenithCode" else ""} $sdkMessage", httpCode)

    class NetworkError constructor(sdkMessage: String = "") :
        CalnovoException("Network error $sdkMessage", 408)

    class MobileDataDownloadNotAllowed : CalnovoException("Mobile data download not enabled", 40)

    class InternalError constructor(sdkMessage: String = "") :
        CalnovoException("Internal error $sdkMessage", 50)

    class ContentError constructor(sdkMessage: String = "") :
        CalnovoException("Content error $sdkMessage", 60) {
        /**
         * Prefixes the issue id, so ContentError(7, "x") reads "Content error in issue 7 x" with
         * code 60.
         */
        constructor(issueId: Int, sdkMessage: String = "") :
            this("in issue $issueId $sdkMessage")
    }

    class ConfigurationError constructor(sdkMessage: String) :
        CalnovoRuntimeException(sdkMessage, 80)

}
