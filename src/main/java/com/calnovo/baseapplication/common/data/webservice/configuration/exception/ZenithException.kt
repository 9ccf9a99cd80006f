package com.calnovo.baseapplication.common.data.webservice.configuration.exception

/** An answer of the newsstand API that carries no data. */
class ZenithException(message: String) : RuntimeException(message) {
    companion object {
        @JvmStatic
        fun emptyDataException(): Throwable = ZenithException("empty data")
    }
}
