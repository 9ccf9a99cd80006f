package com.calnovo.baseapplication.common.domain.exception

/**
 * The installed app is older than the minimum version the back end accepts.
 */
class AndroidVersionException(message: String) : Exception(message) {

    companion object {
        @JvmStatic
        fun minVersionException() = AndroidVersionException("The app version is below the minimum version")
    }
}
